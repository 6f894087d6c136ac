/*
 * Shows the routes of one vehicle type, chosen by the "routes_type" argument, using the
 * RoutesViewModel shared with the parent fragment. When the list is non-empty, it builds a
 * RouteAdapter2 from the current favorite ids and observes favoriteIds and updatedCounts to rebind
 * only the rows affected. A click toggles a route in the unsaved favorites held by the view model.
 * A long click on a checkbox stores that single route and closes the parent RouteTabsFragment. An
 * empty list instead shows an empty view whose click is handed to UiUtils.handleNoRoutesClick.
 */
package app.routes;

import res.IdRes;
import res.LayoutRes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.util.UiUtils;
import app.util.ViewEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ua.in.citybus.CityBusApplication;
import ua.in.citybus.model.Route;

public class RouteListFragment2 extends Fragment {
    private RoutesViewModel viewModel;
    /**
     * Starts as an empty list so onCreateView shows the empty view when no arguments were
     * supplied.
     */
    private List<Route> routes = new ArrayList<>(0);

    /**
     * Diffs the old and new ids both ways. With old [1,2] and new [1], removed is [2] and the
     * count is 1, so only route 2's row rebinds. With old [1,2] and new [2,3], the count is 2, so
     * every row refreshes. A count of 0 does nothing. The adapter's copy is replaced before
     * notifying so rebinding reads the new ids.
     */
    private void updateSelection(RouteAdapter2 adapter, ArrayList<Long> ids) {
        List<Long> oldIds = adapter.getSelectedIds();
        List<Long> removedIds = new ArrayList(oldIds);
        removedIds.removeAll(ids);
        List<Long> addedIds = new ArrayList(ids);
        addedIds.removeAll(oldIds);
        adapter.setSelectedIds(ids);
        int count = addedIds.size() + removedIds.size();
        if( count == 1 ) {
            for (int i=0; i<routes.size(); i++) {
                Route route = routes.get(i);
                if( route != null && (addedIds.contains(route.getId()) || removedIds.contains(route.getId())) ) {
                    adapter.notifyItemChanged(i);
                }
            }
        } else if( count > 0 ) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Rows with a positive count, or whose route is in the update, are refreshed whenever an
     * update arrives.
     */
    private void updateCounts(RouteAdapter2 adapter, HashMap<Long,Integer> updatedIds) {
        // A null update map refreshes nothing.
        if( updatedIds != null ) {
            for (int i=0; i<routes.size(); i++) {
                if( routes.get(i).getCount()>0 || updatedIds.containsKey(routes.get(i).getId()) ) {
                    adapter.notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * The type goes into the arguments Bundle, which survives fragment recreation and is read back
     * in onCreate.
     */
    public static RouteListFragment2 newInstance(int type) {
        RouteListFragment2 fragment = new RouteListFragment2();
        Bundle args = new Bundle();
        args.putInt("routes_type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ViewModel is scoped to the parent fragment, so every tab shares the instance
        // RouteTabsFragment created. This fragment must therefore be hosted in a parent fragment.
        viewModel = new ViewModelProvider(getParentFragment()).get(RoutesViewModel.class);
        Bundle arguments = getArguments();
        if( arguments != null ) {
            int type = arguments.getInt("routes_type");
            routes = viewModel.routesForType(type);
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.routes_list, container, false);
        RecyclerView list = view.findViewById(IdRes.list);
        // Guards against routesForType returning null as well as an empty list.
        if( routes == null || routes.isEmpty() ) {
            list.setVisibility(View.GONE);
            View empty = view.findViewById(IdRes.empty);
            empty.setVisibility(View.VISIBLE);
            empty.setOnClickListener((v)-> {
                UiUtils.handleNoRoutesClick(inflater.getContext());
            });
        } else {
            RouteAdapter2 adapter = new RouteAdapter2(routes, viewModel.favoriteIds.getValue(), new ViewEventListener() {
                @Override
                public void onItemClick(View view, int i) {
                    int id = view.getId();
                    boolean checkbox = id == IdRes.checkbox;
                    // A row click arrives with the row view, so the checkbox is found and toggled
                    // here. A click on the checkbox itself has already toggled it, and either way
                    // its checked state becomes the selection.
                    CheckBox checkBox = checkbox ? (CheckBox) view : (CheckBox) view.findViewById(IdRes.checkbox);
                    if (!checkbox) {
                        checkBox.setChecked(!checkBox.isChecked());
                    }
                    setRouteSelected(routes.get(i).getId(), checkBox.isChecked(), false);
                }

                @Override
                public void onItemLongClick(View view, int i) {
                    // Only a long click on the checkbox selects and saves.
                    if( view.getId() == IdRes.checkbox ) {
                        ((CheckBox)view).setChecked(true);
                        setRouteSelected(routes.get(i).getId(), true, true);
                    }
                }
            });
            list.setAdapter(adapter);

            LifecycleOwner owner = getViewLifecycleOwner();
            // Both observers are bound to the view lifecycle, so they stop with the view and are
            // added again when it is recreated.
            viewModel.favoriteIds.observe(owner, ids -> updateSelection(adapter, ids));
            viewModel.updatedCounts.observe(owner, updFavoriteIds -> updateCounts(adapter, updFavoriteIds));
        }
        return view;
    }

    /**
     * With saveSelection set, this replaces the favorites with the single route, stores them in
     * settings and closes the parent. Otherwise it adds or removes the route and posts the same
     * list object again. Because the adapter keeps its own copy, updateSelection still sees the
     * difference, and the parent's badge observer fires.
     */
    public void setRouteSelected(long routeId, boolean selected, boolean saveSelection) {
        ArrayList<Long> favoriteIds = viewModel.favoriteIds.getValue();
        if( saveSelection ) {   // single route item selection
            favoriteIds.clear();
            favoriteIds.add(routeId);
            CityBusApplication.getSettings().setSelectedRoutes(favoriteIds);
            RouteTabsFragment parent = (RouteTabsFragment)getParentFragment();
            if(parent!=null) {
                parent.close();
            }
        } else { // add/remove item from unsaved favorites
            if( selected ) {
                favoriteIds.add(routeId);
            } else {
                favoriteIds.remove(routeId);
            }
            viewModel.favoriteIds.setValue(favoriteIds);
        }
    }
}
