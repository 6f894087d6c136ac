/*
 * Shows the routes of one vehicle type, given by the "routes_type" argument, in a list or in a
 * two-column grid on wide screens. It reads routes and favourite ids from the RoutesViewModel held
 * by the parent pager fragment, so every page shares one set of favourites. Clicks either open a
 * route dialog or toggle a favourite, which writes the updated list back to the view model.
 * Observers on favourite ids and updated counts then redraw only the rows that need it.
 */
package app.routes;

import res.IdRes;
import res.LayoutRes;

import app.ui.ViewBundles;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.DialogQueue;
import app.util.UiUtils;
import app.util.ViewEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ua.in.citybus.CityBusApplication;
import ua.in.citybus.model.Route;

/**
 * A fragment representing a list of routes.
 */
public class RouteListFragment extends Fragment {

    private RoutesViewModel viewModel;
    /**
     * Starts empty so a fragment created without arguments shows the no-routes view instead of
     * failing.
     */
    private List<Route> routes = new ArrayList<>(0);

    public RouteListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is scoped to the parent fragment, which creates the same RoutesViewModel
        // for itself, so all pages see the same state.
        this.viewModel = new ViewModelProvider(getParentFragment()).get(RoutesViewModel.class);
        final Bundle args = getArguments();
        if (args != null) {
            int routesType = args.getInt("routes_type");
            routes = viewModel.routesForType(routesType);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(LayoutRes.fragment_route_list, container, false);
        final RecyclerView routeListView = view.findViewById(IdRes.route_list);
        // With no routes the list is hidden and the placeholder shown; no adapter or observers are
        // set up for this view.
        if (routes == null || routes.isEmpty()) {
            routeListView.setVisibility(View.GONE);
            final View noRoutesView = view.findViewById(IdRes.no_routes);
            noRoutesView.setVisibility(View.VISIBLE);
            noRoutesView.setOnClickListener(v -> UiUtils.handleNoRoutesClick(inflater.getContext()));
            return view;
        }
        RouteAdapter adapter = new RouteAdapter(routes, viewModel.favoriteIds.getValue(), new ViewEventListener() {
            @Override
            public void onItemClick(View v, int position) {
                // A tap on the card opens details; a tap on the row itself toggles the checkbox
                // first, while a tap on the checkbox has already toggled it, and both then save
                // the checkbox's new state.
                if (v.getId() == IdRes.route_card) {
                    onRouteItemClick(RouteListFragment.this, v, position);
                    return;
                }
                boolean fromCheckbox = (v.getId() == IdRes.route_checkbox);
                final CheckBox itemCheckBox = (CheckBox) (fromCheckbox ? v : v.findViewById(IdRes.route_checkbox));
                if (!fromCheckbox) itemCheckBox.setChecked(!itemCheckBox.isChecked());
                setFavorite(routes.get(position).getId(), itemCheckBox.isChecked(), false);
            }

            @Override
            public void onItemLongClick(View v, int position) {
                // A long click reaches here only from the checkbox, so the cast holds; it selects
                // just this route and leaves the screen.
                setFavorite(routes.get(position).getId(), ((CheckBox) v).isChecked(), true);
            }
        });
        routeListView.setAdapter(adapter);
        viewModel.favoriteIds.observe(getViewLifecycleOwner(), favoriteIds -> updateFavorites(adapter, favoriteIds));
        viewModel.updatedCounts.observe(getViewLifecycleOwner(), counts -> updateCounters(adapter, counts));
        Context context = inflater.getContext();
        RecyclerView.LayoutManager manager;
        // At 590dp or wider the list becomes a two-column grid; GridLayoutManager extends
        // LinearLayoutManager, so the cast below covers both cases.
        if (UiUtils.getScreenWidthDp(context) >= 590f) {
            manager = new GridLayoutManager(context, 2);
        } else {
            manager = new LinearLayoutManager(context);
        }
        ((LinearLayoutManager) manager).setOrientation(RecyclerView.VERTICAL);
        routeListView.setLayoutManager(manager);
        return view;
    }

    /**
     * Diffs the adapter's old ids against the new ones. Example: old [5, 7], new [5, 7, 9] gives
     * added [9] and removed [], one change, so only the row of route 9 is rebound. Two or more
     * changes rebind every row, and no change does nothing. The adapter's snapshot must be
     * replaced before notifying, since binding reads it.
     */
    private void updateFavorites(RouteAdapter adapter, ArrayList<Long> updatedIds) {
        final List<Long> oldIds = adapter.getFavoriteIds();
        final List<Long> removedIds = new ArrayList<>(oldIds);
        removedIds.removeAll(updatedIds);
        final List<Long> newIds = new ArrayList<>(updatedIds);
        newIds.removeAll(oldIds);
        adapter.setFavoriteIds(updatedIds);
        int changeCount = newIds.size() + removedIds.size();
        if (changeCount == 1) {
            for (int i = 0; i < routes.size(); i++) {
                final Route route = routes.get(i);
                if (route != null && (newIds.contains(route.getId()) || removedIds.contains(route.getId()))) {
                    adapter.notifyItemChanged(i, new Object());
                }
            }
        } else if (changeCount > 0) {
            adapter.notifyDataSetChanged();
        }
    }

    private void updateCounters(RouteAdapter adapter, HashMap<Long, Integer> counts) {
        if (counts == null) return;
        for (int i = 0; i < routes.size(); i++) {
            // Rows whose route is in the update are rebound, so a count that falls to zero is
            // shown too; rows whose count stays zero keep their view.
            if (routes.get(i).getCount() > 0 || counts.containsKey(routes.get(i).getId())) {
                adapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * The "routes_type" key must match the one read in onCreate.
     */
    public static RouteListFragment newInstance(int vehicleType) {
        final RouteListFragment fragment = new RouteListFragment();
        final Bundle args = new Bundle();
        args.putInt("routes_type", vehicleType);
        fragment.setArguments(args);
        return fragment;
    }

    private static void onRouteItemClick(RouteListFragment fragment, View v, int position) {
        fragment.showRouteDetails(v, position);
    }

    /**
     * The dialog gets the anchor view's bundle plus the route id and a flag to show its neutral
     * button; showDialogIfIdle is given the fixed id 70.
     */
    private void showRouteDetails(View anchorView, int position) {
        final Bundle args = ViewBundles.fromView(anchorView);
        args.putLong("route_id", routes.get(position).getId());
        args.putBoolean("show_neutral_button", true);
        DialogQueue.getInstance().showDialogIfIdle(70, args);
    }

    /**
     * With loadRoutes set, the shared favourite list is replaced by this single route, handed to
     * the application as the selection, and the pager is closed. Otherwise the id is added or
     * removed, and setValue republishes the same list so observers refresh.
     */
    public void setFavorite(long routeId, boolean isFavorite, boolean loadRoutes) {
        ArrayList<Long> favoriteIds = viewModel.favoriteIds.getValue();
        if (loadRoutes) { // Handle long click
            final ArrayList<Long> favoriteIds2 = favoriteIds;
            favoriteIds2.clear();
            favoriteIds2.add(routeId);
            CityBusApplication.getInstance().setSelectedRoutes(favoriteIds2);
            final RoutesPagerFragment parent = (RoutesPagerFragment) getParentFragment();
            if (parent != null) parent.popBackStack();
            return;
        }
        if (isFavorite) favoriteIds.add(routeId);
        else favoriteIds.remove(routeId);
        viewModel.favoriteIds.setValue(favoriteIds);
    }

}
