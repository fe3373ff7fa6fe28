/*
 * Hosts a two-tab pager for adding a payment account, with the mobile number first and the card
 * second.
 */
package com.obrador.masolo.additions;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obrador.masolo.R;

import app.adapters2.TabPagerAdapter;

/** Adds a payment account: a mobile-money number on the first tab, a card on the second. */
public class AddNewCardActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_card);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.addnewcard_titre));

        ViewPager pager = findViewById(R.id.addnewcardPager);
        TabLayout tabs = findViewById(R.id.addnewcardTabs);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page's fragment is resumed;
        // the others stay started.
        pager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT));
        tabs.setupWithViewPager(pager);
        // Titles are set after setupWithViewPager because that call rebuilds the tabs from the
        // adapter; getTabAt(1) needs the adapter to return at least two pages, or it yields null.
        tabs.getTabAt(0).setText(getString(R.string.addnewcard_mobile));
        tabs.getTabAt(1).setText(getString(R.string.addnewcard_carte));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
