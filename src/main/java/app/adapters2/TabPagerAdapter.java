/*
 * Supplies two pager pages: position 0 creates a mobile money page and position 1 creates a card
 * page, each built new when the pager asks for it. getCount fixes the page count at 2.
 */
package app.adapters2;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.transactions.AddCardFragment;
import app.transactions.AddMobileMoneyFragment;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

    public TabPagerAdapter(FragmentManager fm, int behavior) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new AddMobileMoneyFragment();
            case 1:
                return new AddCardFragment();

        }
        return null;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
