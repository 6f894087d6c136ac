/*
 * Stores the page the user selects in the owning fragment's view model as pageIndex; the other two
 * pager callbacks do nothing.
 */
package app.routes;

import androidx.viewpager.widget.ViewPager;

/**
 * Each constructor sets exactly one of the two fragment fields and leaves the other null, so
 * onPageSelected picks its view model by checking tabsFragment first.
 */
class PageChangeListener implements ViewPager.OnPageChangeListener {

    final RoutesPagerFragment fragment;
    final RouteTabsFragment tabsFragment;

    PageChangeListener(RoutesPagerFragment fragment) {
        this.fragment = fragment;
        this.tabsFragment = null;
    }

    PageChangeListener(RouteTabsFragment fragment) { this.tabsFragment = fragment; this.fragment = null; }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onPageSelected(int page) {
        if (tabsFragment != null) {
            RouteTabsFragment.getViewModel(tabsFragment).pageIndex = page;
            return;
        }
        RoutesViewModel viewModel = RoutesPagerFragment.getViewModel(fragment);
        viewModel.pageIndex = page;
    }
}
