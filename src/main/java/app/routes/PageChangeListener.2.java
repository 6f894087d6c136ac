package app.routes;

import androidx.viewpager.widget.ViewPager;

/**
 * Keeps the view model's page index in step with the visible page, so it survives view recreation.
 */
class PageChangeListener implements ViewPager.OnPageChangeListener {
    final RouteTabsFragment fragment;

    PageChangeListener(RouteTabsFragment fragment) { this.fragment = fragment; }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void b(int state) {
    }

    @Override
    public void c(int position) {
        RouteTabsFragment.getViewModel(fragment).pageIndex = position;
    }
}
