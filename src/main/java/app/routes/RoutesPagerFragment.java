/*
 * Hosts the routes screen: tabs and a ViewPager of per-type route lists, a hint line and a row of
 * action buttons. It owns the RoutesViewModel that the child list fragments share, waits for its
 * routesLoaded signal before building the pager, then restores the page and keeps per-tab badges
 * of selected routes current. The buttons clear or fill the selection for the current type, open
 * settings, or hand the selection to the application and pop this fragment off the back stack.
 * Window insets are applied as padding to the tab bar, pager and buttons.
 */
package app.routes;

import res.BaseFragment;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.math.MathUtils;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.tabs.TabLayout;

import app.util.RemoteConfig;
import app.util.UiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ua.in.citybus.CityBusApplication;
import ua.in.citybus.MainActivity;
import ua.in.citybus.materialshowcaseview.ShowcaseTutorial;
import ua.in.citybus.model.Route;

/**
 * The fragment itself is the click and long-click listener for the action buttons and tells them
 * apart in onClick by view id.
 */
public class RoutesPagerFragment extends BaseFragment implements View.OnClickListener, View.OnLongClickListener {

    private RoutesViewModel viewModel;
    private ViewPager viewPager;
    private LinearLayout actionButtons;
    private TabLayout tabLayout;

    // Used by PageChangeListener
    static RoutesViewModel getViewModel(RoutesPagerFragment fragment) {
        return fragment.viewModel;
    }

    @Override
    public int getPageIndex() {
        return 2;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        RemoteConfig.logScreen(getContext(), "routes");
        View root = inflater.inflate(LayoutRes.fragment_routes, parent, false);
        final TextView hintTextView = root.findViewById(IdRes.routes_hint);
        final View progressBar = root.findViewById(IdRes.progress);

        viewPager = root.findViewById(IdRes.view_pager);
        tabLayout = root.findViewById(IdRes.tab_layout);
        // The pager is built only once the view model reports its routes loaded; until then the
        // progress view stays visible.
        viewModel.routesLoaded.observe(getViewLifecycleOwner(), ready -> setupPager(progressBar, hintTextView, ready));

        actionButtons = root.findViewById(IdRes.action_buttons);
        for (int i = 0; i < actionButtons.getChildCount(); ++i) {
            actionButtons.getChildAt(i).setOnClickListener(this);
        }
        // Only the first action button gets a long-click handler.
        actionButtons.getChildAt(0).setOnLongClickListener(this);
        showTutorial();
        return root;
    }

    /**
     * Page choice: a non-negative "page_id" argument wins over the saved pageIndex, and the result
     * is clamped to the pages that exist. Example: pageIndex 5 with three vehicle types becomes 2.
     * The clamped value is written back so currentVehicleType matches the visible page.
     */
    private void setupPager(View progressBar, TextView hintTextView, boolean ready) {
        if (!ready) return;
        progressBar.setVisibility(View.GONE); // Remove progress first
        RoutesPagerAdapter adapter = new RoutesPagerAdapter(getChildFragmentManager(), viewModel.vehicleTypes, getContext());
        viewPager.setAdapter(adapter);
        int pageId = viewModel.pageIndex;
        if (getArguments() != null) {
            int id = getArguments().getInt("page_id", -1);
            if (id >= 0) pageId = id;
        }
        pageId = MathUtils.clamp(pageId, 0, adapter.getCount() - 1);
        viewModel.pageIndex = pageId;
        viewPager.setCurrentItem(pageId);
        // The listener is added after setCurrentItem, so the initial page does not pass through
        // it; pageIndex was already set above.
        viewPager.addOnPageChangeListener(new PageChangeListener(this));
        tabLayout.setupWithViewPager(viewPager);
        // Each tab gets the icon resource "ic_vehicle_type_N" for its vehicle type, relying on
        // tabs being in the same order as vehicleTypes.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                int vehicleTypeIconId = UiUtils.getResourceId(getContext(), String.format(Locale.US, "ic_vehicle_type_%d", viewModel.vehicleTypes.get(i)), "drawable");
                tab.setIcon(vehicleTypeIconId);
                // Shrink the bottom margin of the tab's first child
                View child = tab.view.getChildAt(0);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
                // Integer division, so a 12px margin becomes 4px.
                lp.bottomMargin /= 3;
                child.setLayoutParams(lp);
            }
        }
        // Registered only after the tabs exist, since updateCounts sets a badge on each tab.
        viewModel.favoriteIds.observe(getViewLifecycleOwner(), favoriteIds -> updateCounts(hintTextView, favoriteIds));
    }

    /**
     * routeCounts maps a route id to its vehicle type, so this counts selected routes per type.
     * Example: favourites 10 and 11 of type 1 and 12 of type 2 give badges 2 and 1; ids missing
     * from the map are skipped, and types with zero hide their badge.
     */
    private void updateCounts(TextView hintTextView, ArrayList<Long> favoriteIds) {
        hintTextView.setText(favoriteIds.isEmpty() ? StringRes.routes_hint_empty : StringRes.routes_hint_selected);
        SparseIntArray selectedCounts = new SparseIntArray();
        for (long id : favoriteIds) {
            Integer vehicleType = viewModel.routeCounts.get(id);
            if (vehicleType != null) {
                selectedCounts.put(vehicleType, selectedCounts.get(vehicleType, 0) + 1);
            }
        }
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                int vehicleType = viewModel.vehicleTypes.get(i);
                int selectedCount = selectedCounts.get(vehicleType, 0);
                BadgeDrawable badge = tab.getOrCreateBadge();
                badge.setNumber(selectedCount);
                badge.setVisible(selectedCount > 0);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
            @NonNull
            @Override
            public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
                // System bar insets give the tab bar's top padding; display cutout insets give the
                // left and right padding of all three views.
                Insets statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                Insets navigationBarInsets = insets.getInsets(WindowInsetsCompat.Type.displayCutout());
                ((ViewGroup) tabLayout.getParent())
                        .setPadding(navigationBarInsets.left, statusBarInsets.top, navigationBarInsets.right, 0);
                viewPager
                        .setPadding(navigationBarInsets.left, 0, navigationBarInsets.right, 0);
                actionButtons.setPadding(navigationBarInsets.left, actionButtons.getPaddingTop(), navigationBarInsets.right, 0);
                // Returning CONSUMED stops these insets from being dispatched further to child
                // views.
                return WindowInsetsCompat.CONSUMED;
            }
        });
        ViewCompat.requestApplyInsets(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment; child RouteListFragments fetch the same instance through
        // getParentFragment.
        this.viewModel = new ViewModelProvider(this).get(RoutesViewModel.class);
    }

    @Override
    public boolean onLongClick(View v) {
        // Only works on an empty selection, restoring the application's selected route ids;
        // otherwise it returns false so the long click is not consumed.
        if (!viewModel.favoriteIds.getValue().isEmpty()) return false;
        final ArrayList<Long> favoriteIds = new ArrayList<>(CityBusApplication.getInstance().getSelectedRouteIds());
        viewModel.favoriteIds.setValue(favoriteIds);
        return true;
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        // Toggles the selection: any selected ids are cleared, otherwise every route of the type
        // on the current page is selected. The same list is mutated and republished with setValue.
        if (viewId == IdRes.select_all_button) {
            ArrayList<Long> favoriteIds = viewModel.favoriteIds.getValue();
            if (!favoriteIds.isEmpty()) {
                favoriteIds.clear();
            } else {
                final List<Route> routes = viewModel.routesForType(viewModel.currentVehicleType());
                favoriteIds.clear();
                for (int i = 0; i < routes.size(); i++) {
                    favoriteIds.add(routes.get(i).getId());
                }
            }
            viewModel.favoriteIds.setValue(favoriteIds);
        } else if (viewId == IdRes.settings_button) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).navigateToPage(3);
            }
        } else if (viewId == IdRes.show_routes_button) {
            // An empty selection only shows a toast and keeps the screen open.
            if (viewModel.favoriteIds.getValue().isEmpty()) {
                UiUtils.showCenteredToast(getContext(), getString(StringRes.no_routes_selected), Toast.LENGTH_SHORT);
            } else {
                CityBusApplication.getInstance().setSelectedRoutes(viewModel.favoriteIds.getValue());
                popBackStack();
            }
        }
    }

    /**
     * The routes tutorial step targets the action button row, so this must run after actionButtons
     * is found.
     */
    private void showTutorial() {
        if (getActivity() != null) {
            ShowcaseTutorial showcase = ((MainActivity) getActivity()).getShowcase();
            if (showcase.shouldShowRoutes()) {
                showcase.showRoutesStep(actionButtons);
            }
        }
    }

    /**
     * popBackStack after the manager has saved state throws IllegalStateException, so it is
     * skipped then, as it is when the fragment is detached.
     */
    void popBackStack() {
        if (!isAdded()) return;
        if (!getParentFragmentManager().isStateSaved()) {
            getParentFragmentManager().popBackStack();
        }
    }
}
