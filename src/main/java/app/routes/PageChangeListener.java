package app.routes;

import androidx.viewpager.widget.ViewPager;

/**
 * Keeps the view model's pageIndex in step with the page shown, so it is saved on clear.
 */
class PageChangeListener implements ViewPager.OnPageChangeListener {

    final RoutesPagerFragment fragment;

    PageChangeListener(RoutesPagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void b(int i) {
    }

    @Override
    public void c(int page) {
        RoutesViewModel viewModel = RoutesPagerFragment.getViewModel(fragment);
        viewModel.pageIndex = page;
    }
}
