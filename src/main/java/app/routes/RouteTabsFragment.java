/*
 * Hosts a tabbed pager of route lists with a bar of buttons. It creates the RoutesViewModel scoped
 * to itself, which the child lists reach through their parent, and waits for routesLoaded. It then
 * builds the pager, picks the starting page, gives each tab an icon, and observes favoriteIds to
 * update the tab badges and the label of the select-all button. button3 toggles between selecting
 * every route of the current type and clearing the selection. button1 stores a non-empty selection
 * in settings before close(), and any other clicked view just calls close(). A long press on
 * button3 refills an empty selection from the stored route ids.
 */
package app.routes;

import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import app.ui.ViewBundles;

import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.util.UiUtils;

import com.google.android.material.badge.BadgeDrawable;

import androidx.core.math.MathUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ua.in.citybus.CityBusApplication;
import ua.in.citybus.model.Route;

public class RouteTabsFragment extends ViewBundles implements View.OnClickListener, View.OnLongClickListener {
    private RoutesViewModel viewModel;
    private TabLayout tabLayout;

    /**
     * Returns null until onCreateView has created the ViewModel.
     */
    static RoutesViewModel getViewModel(RouteTabsFragment fragment) {
        return fragment.viewModel;
    }

    /**
     * Groups the favorites by vehicle type through routeCounts, skipping ids missing from it.
     * Favorites [5,7,9] with types 2, 2 and 3 give counts {2:2, 3:1}. Tab i shows the count for
     * vehicleTypes.get(i), and the badge is hidden at zero.
     */
    private void updateTabBadges(Button saveButton, ArrayList<Long> favoriteIds) {
        saveButton.setText( !favoriteIds.isEmpty()
                ? StringRes.title_routes_deselect_all : StringRes.title_routes_saveButton);
        SparseIntArray counts = new SparseIntArray();
        for (Long routeId : favoriteIds) {
            Integer type = viewModel.routeCounts.get(routeId);
            if( type != null ) {
                counts.put(type, counts.get(type, 0) + 1);
            }
        }
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                int count = counts.get(viewModel.vehicleTypes.get(i), 0);
                BadgeDrawable badge = tab.getOrCreateBadge();
                badge.setNumber(count);
                badge.setVisible(count>0);
            }
        }
    }

    /**
     * When loading failed, the progress bar stays up and no pager is built. A non-negative
     * "page_id" argument overrides the remembered page index, which is then clamped to the tabs,
     * so page 5 with 3 tabs becomes 2.
     */
    private void setupPager(View view, ViewPager pager, Button saveButton, Boolean success) {
        if( success ) {
            view.findViewById(IdRes.progressBar).setVisibility(View.GONE);
            RouteTabsAdapter adapter = new RouteTabsAdapter(getChildFragmentManager(), viewModel.vehicleTypes);
            pager.setAdapter(adapter);
            int pageIndex = viewModel.pageIndex;
            if( getArguments() != null ) {
                int page = getArguments().getInt("page_id", -1);
                if( page>=0 ) { pageIndex = page; }
            }
            viewModel.pageIndex = MathUtils.clamp(pageIndex, 0, adapter.getCount()-1);
            pager.setCurrentItem(viewModel.pageIndex);
            pager.addOnPageChangeListener(new PageChangeListener(this));
            // setupWithViewPager creates the tabs from the pager, so icons can only be set
            // afterwards. Type 3, for example, looks up the drawable named "ic_vehicle_type_3".
            tabLayout.setupWithViewPager(pager);
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) {
                    String name = String.format(Locale.US, "ic_vehicle_type_%d", viewModel.vehicleTypes.get(i));
                    tab.setIcon(UiUtils.getResourceId(getContext(), name, "drawable"));
                }
            }
            // Badges are observed only once the tabs exist, because updateTabBadges iterates over
            // them.
            viewModel.favoriteIds.observe(getViewLifecycleOwner(), favoriteIds -> updateTabBadges(saveButton, favoriteIds));
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Scoped to this fragment, so the children's getParentFragment lookups return this same
        // instance.
        viewModel = new ViewModelProvider(this).get(RoutesViewModel.class);
        View view = inflater.inflate(LayoutRes.fragment_routes_pager, container, false);

        view.findViewById(IdRes.progressBar).setVisibility(View.VISIBLE);

        view.findViewById(android.R.id.button1).setOnClickListener(this);
        view.findViewById(android.R.id.button2).setOnClickListener(this);
        Button saveButton = view.findViewById(android.R.id.button3);
        saveButton.setText(StringRes.title_routes_saveButton);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(this);
        saveButton.setOnLongClickListener(this);

        ViewPager pager = view.findViewById(IdRes.pager);
        tabLayout = view.findViewById(IdRes.tabs);

        LifecycleOwner owner = getViewLifecycleOwner();
        // Pager setup waits for the loading result, and the progress bar stays visible until then.
        viewModel.routesLoaded.observe(owner, success -> setupPager(view, pager, saveButton, success));

        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both branches edit the current list in place, then call setValue so the lists and badges
        // observing favoriteIds update.
        if( id == android.R.id.button3 ) {  // select all or deselect all
            ArrayList<Long> favoriteIds = viewModel.favoriteIds.getValue();
            if( !favoriteIds.isEmpty() ) {
                favoriteIds.clear();
            } else { // select all
                List<Route> routes = viewModel.routesForType(viewModel.currentVehicleType());
                favoriteIds.clear();
                for (int i = 0, n = routes.size(); i < n; i++) {
                    favoriteIds.add(routes.get(i).getId());
                }
            }
            viewModel.favoriteIds.setValue(favoriteIds);
        } else if( id == android.R.id.button1 ) {  // saveSelected
            // An empty selection shows a toast and keeps the fragment open.
            if (viewModel.favoriteIds.getValue().isEmpty()) {
                UiUtils.showCenteredToast(getContext(), getString(StringRes.msg_routes_empty), 0);
                return;
            }
            CityBusApplication.getSettings().setSelectedRoutes(viewModel.favoriteIds.getValue());
            close();
        } else {
            close();
        }
    }

    @Override
    public boolean onLongClick(View v) { // fill an empty selection with the stored route ids
        if (!viewModel.favoriteIds.getValue().isEmpty()) {
            return false;
        }
        ArrayList<Long> routeIds = new ArrayList<>(CityBusApplication.getInstance().getSelectedRouteIds());
        viewModel.favoriteIds.setValue(routeIds);
        return true;
    }
}
