/*
 * Shows a list of settings sections and swaps in one section's fragment when a row is tapped.
 * showSection hides the list, sets the action bar title and pushes a back-stack entry named after
 * that title. onCreate reads that name back after recreation. onBackPressed, which the Up button
 * also reaches, pops the entry and shows the list again.
 */
package com.obrador.masolo.activities.settings;

import android.app.Fragment;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.obrador.masolo.R;

/**
 * Settings: a list of sections (about, contact, privacy policy, my accounts, identity documents);
 * a tap shows that section's fragment in place of the list, and back returns to the list.
 */
public class SettingsActivity extends AppCompatActivity {
    private ListView sectionList;

    /**
     * Maps the tapped row to its fragment: 0 about, 1 contact, 2 privacy policy, 3 accounts, and 4
     * or any later row falls to the default, so the switch order must match
     * R.array.settings_sections. Each case must be an android.app.Fragment because the framework
     * fragment manager is used, not the support one.
     */
    private void showSection(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = new AboutFragment();
                break;
            case 1:
                fragment = new ContactFragment();
                break;
            case 2:
                fragment = new PrivacyPolicyFragment();
                break;
            case 3:
                fragment = new MesComptesFragment();
                break;
            default:
                fragment = new KYCFragment();
                break;
        }
        sectionList.setVisibility(View.GONE);
        String title = getResources().getStringArray(R.array.settings_sections)[position];
        getSupportActionBar().setTitle(title);
        // The title doubles as the back-stack entry name so onCreate can restore it; since the
        // list is hidden while a section shows, at most one entry is pushed at a time.
        getFragmentManager().beginTransaction().replace(R.id.settings_container, fragment).addToBackStack(title).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.settings_title));
        sectionList = findViewById(R.id.settings_list);
        sectionList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.settings_sections)));
        sectionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showSection(position);
            }
        });
        // After a rotation the fragment manager restores the pushed section, so the list is hidden
        // again and the title is taken from the top entry's name.
        int entries = getFragmentManager().getBackStackEntryCount();
        if (entries > 0) {
            sectionList.setVisibility(View.GONE);
            getSupportActionBar().setTitle(getFragmentManager().getBackStackEntryAt(entries - 1).getName());
        }
    }

    @Override
    public void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStackImmediate();
            sectionList.setVisibility(View.VISIBLE);
            getSupportActionBar().setTitle(getString(R.string.settings_title));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
