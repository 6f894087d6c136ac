/*
 * Pager adapter that creates one RouteListFragment2 per route type, in list order, so the page
 * count equals the list size.
 */
package app.routes;

import androidx.fragment.app.FragmentManager;

import java.util.List;

class RouteTabsAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
    private final List<Integer> routeTypes;

    RouteTabsAdapter(FragmentManager fragmentManager, List<Integer> routeTypes) {
        // The value 1 is FragmentStatePagerAdapter's BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so
        // only the visible page is resumed.
        super(fragmentManager, 1);
        this.routeTypes = routeTypes;
    }

    @Override
    public int getCount() {
        return routeTypes.size();
    }

    @Override
    public RouteListFragment2 getItem(int position) {
        return RouteListFragment2.newInstance(routeTypes.get(position));
    }
}
