/*
 * Shows three transaction lists as swipeable tabs. A single Bundle holding empty amsisdn and
 * bmsisdn strings is attached to the fragments. The fragments are added to a FragmentTabAdapter
 * with their titles, and the TabLayout builds its tabs from that adapter.
 */
package com.obrador.masolo.additions;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obrador.masolo.R;

import app.transactions.FragmentTabAdapter;
import app.transactions.PaymentListFragment;
import app.transactions.PendingPaymentsFragment;
import app.transactions.ReceivePaymentsFragment;

public class ReportingActivity extends AppCompatActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentTabAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reporting);

        tabLayout = findViewById(R.id.tablayout_id);
        viewPager = findViewById(R.id.viewpager_id);

        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The same Bundle instance is given as arguments to the fragments that receive it, so they
        // read identical empty values.
        Bundle bundle = new Bundle();
        bundle.putString("amsisdn", "");
        bundle.putString("bmsisdn", "");

        PaymentListFragment one = new PaymentListFragment();
        one.setArguments(bundle);

        ReceivePaymentsFragment two = new ReceivePaymentsFragment();
        two.setArguments(bundle);

        PendingPaymentsFragment three = new PendingPaymentsFragment();
        two.setArguments(bundle);


        // The order of the addFragment calls fixes both the page order and the tab order.
        pagerAdapter.addFragment(one, getString(R.string.enrec));
        pagerAdapter.addFragment(two, getString(R.string.rec));
        pagerAdapter.addFragment(three, getString(R.string.enttec));

        viewPager.setAdapter(pagerAdapter);

        // setupWithViewPager creates one tab for each adapter page, using the titles passed to
        // addFragment, and keeps the selected tab in step with swipes.
        tabLayout.setupWithViewPager(viewPager);
    }


    /**
     * The action-bar home arrow behaves like the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
