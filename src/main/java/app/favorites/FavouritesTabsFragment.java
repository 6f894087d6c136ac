/*
 * Builds the favourites panel: a ViewPager of routes and stops with a TabLayout above it. The
 * first page comes from the stored preference, or from a "page_id" argument when one is present.
 * Each page change is stored back and shows the save button only on the routes page. button2
 * closes the panel. The save button needs a non-empty route selection, then collapses the panel
 * and queues the save dialog.
 */
package app.favorites;

import res.DrawableRes;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import app.ui.ViewBundles;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.util.AppPreferences;
import app.util.DialogQueue;
import app.util.UiUtils;

import ua.in.citybus.CityBusApplication;

public class FavouritesTabsFragment extends ViewBundles implements View.OnClickListener {

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onClick(View v) {
        // Only button2 and button3 get this listener, so every other id here is the save button.
        if (v.getId() == android.R.id.button2) {
            close();
        } else { // save current list
            // With nothing selected, a toast is shown instead of the dialog.
            if (CityBusApplication.getInstance().getSelectedRouteIds().isEmpty()) {
                UiUtils.showCenteredToast(getContext(), getString(StringRes.emptySelectionMessage),
                        Toast.LENGTH_SHORT);
            } else {
                this.collapse();
                // Opens the save dialog, dialog id 80, after the panel collapses.
                DialogQueue.getInstance().showDialog(80, null);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutRes.favouritesTabsFragment, container, false);
        int activeFragmentIndex = AppPreferences.getLatestFavTypeIndex();
        if (getArguments() != null) {
            // -1 stands for "no argument", so only a non-negative page_id overrides the
            // preference.
            int pageIndex = getArguments().getInt("page_id", -1);
            if (pageIndex >= 0)
                activeFragmentIndex = pageIndex;
        }
        final Button savePageButton = (Button) rootView.findViewById(android.R.id.button3);
        savePageButton.setOnClickListener(this);
        // Set from the starting page, because onPageSelected does not fire for the first page.
        savePageButton.setVisibility(activeFragmentIndex == 0 ? View.VISIBLE : View.GONE);
        savePageButton.setText(StringRes.save);
        rootView.findViewById(android.R.id.button2).setOnClickListener(this);
        rootView.findViewById(android.R.id.button1).setVisibility(View.GONE); // never show ok button
        ViewPager viewPager = (ViewPager) rootView.findViewById(IdRes.favouritesPager);
        FavouritesPagerAdapter pagerAdapter = new FavouritesPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // An index at or past the page count falls back to the first page; for example, 2 with a
        // count of 2 gives 0.
        viewPager.setCurrentItem(activeFragmentIndex >= pagerAdapter.getCount() ? 0 : activeFragmentIndex);
        // keep in memory
        viewPager.setOffscreenPageLimit(2);
        // set/save last active pager mode (route or stop)
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int i) {
                // Stored so the next panel opens on this page.
                AppPreferences.setLatestFavTypeIndex(i);
                // the save button is shown only on the routes page
                savePageButton.setVisibility(i == 0 ? View.VISIBLE : View.GONE);
            }
        });
        TabLayout tabLayout = (TabLayout) rootView.findViewById(IdRes.favouritesTabs);
        // Builds one tab per adapter page, so tabs 0 and 1 exist for the icon and text calls
        // below.
        tabLayout.setupWithViewPager(viewPager);
        TabLayout.Tab routesTab = tabLayout.getTabAt(0);
        TabLayout.Tab stopsTab = tabLayout.getTabAt(1);
        routesTab.setIcon(DrawableRes.routesTabIcon);
        stopsTab.setIcon(DrawableRes.stopsTabIcon);
        routesTab.setText(StringRes.routesTab);
        stopsTab.setText(StringRes.stopsTab);
        return rootView;
    }
}
