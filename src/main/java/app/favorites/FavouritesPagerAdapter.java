/*
 * Supplies exactly two pages: position 0 builds a new FavouriteRoutesFragment, and every other
 * position builds a FavouriteStopsFragment. The base class saves and restores their state.
 */
package app.favorites;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

class FavouritesPagerAdapter extends FragmentStatePagerAdapter {

    FavouritesPagerAdapter(FragmentManager fm) {
        // resume only the current fragment
        super(fm, 1);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new FavouriteRoutesFragment();
        }
        return new FavouriteStopsFragment();
    }
}
