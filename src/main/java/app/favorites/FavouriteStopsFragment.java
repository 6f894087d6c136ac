/*
 * Loads the favourite stops into a field and shows them in a draggable list, or shows the empty
 * state. Deleting works as it does for routes: database, then list, then either the notify call or
 * the empty state. A tap looks up the stop. If a tracking map fragment exists and the activity is
 * on page 1, the tap marks the stop as favourite and sets it as that map's selected stop;
 * otherwise it opens the stop details. A long tap always opens the details. Both paths first check
 * that the fragment is still attached under a FavouritesTabsFragment.
 */
package app.favorites;

import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.arrivals.TrackingMapFragment;
import app.stops.StopDetailFragment;
import app.util.RouteSwipeCallback;
import app.util.ViewEventListener;
import app.widget.ListDivider;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import ua.in.citybus.CityBusApplication;
import ua.in.citybus.MainActivity;
import ua.in.citybus.model.FavStop;
import ua.in.citybus.model.Stop;

/**
 * Displays favourite stops.
 */
public class FavouriteStopsFragment extends Fragment {

    /**
     * Set in onCreateView and given to the adapter, so getStops and the adapter always see the
     * same list.
     */
    private List<FavStop> stops;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reloaded each time the view is built.
        stops = CityBusApplication.getDatabase().getFavStops();
        // display title
        View view = inflater.inflate(LayoutRes.favouritesListFragment, container, false);
        ((TextView) view.findViewById(IdRes.infoText)).setText(StringRes.favouriteStopsInfo);
        final View emptyView = view.findViewById(IdRes.emptyView);
        final View mainView = view.findViewById(IdRes.mainView);
        final RecyclerView recyclerFavouritesView = (RecyclerView) view.findViewById(IdRes.favouritesList);
        // show message about empty list or list itself
        if (!stops.isEmpty()) {
            // prepare list adapter
            StopsListAdapter adapter = new StopsListAdapter(stops, new ViewEventListener() {
                @Override
                public void onItemClick(View v, int idx) {
                    // process deletion manually
                    if (v.getId() == IdRes.deleteButton) {
                        FavStop favStop = getStops().get(idx);
                        // Removed from the database before it leaves the list.
                        CityBusApplication.getDatabase().removeFavStop(favStop);
                        FirebaseAnalytics
                                .getInstance(CityBusApplication.getInstance())
                                .logEvent("stops_delete", null);
                        // idx comes from the adapter click and indexes this same list, so the list
                        // and the adapter stay in step.
                        getStops().remove(idx);
                        // The last deletion shows the empty state instead of notifying a removal.
                        if (getStops().isEmpty()) {
                            showEmptyState(mainView, emptyView);
                        } else {
                            recyclerFavouritesView.getAdapter().notifyItemRemoved(idx);
                        }
                    } else {
                        FavStop favStop = getStops().get(idx);
                        // make sure the fragment is still attached
                        FavouritesTabsFragment tabsFragment = (FavouritesTabsFragment) getParentFragment();
                        // getParentFragment is null once the fragment is detached; isAdded also
                        // guards the getActivity and fragment manager calls below.
                        if (favStop != null && tabsFragment != null && isAdded()) {
                            // If the stop is no longer in the database, nothing happens, and the
                            // panel does not collapse either.
                            Stop stop = CityBusApplication.getDatabase().getStop(favStop.getStopId());
                            if (stop != null) {
                                // if the tracking map is shown, select the stop there
                                FragmentManager fm = tabsFragment.getParentFragmentManager();
                                // Looked up in the tabs fragment's parent manager, the same one
                                // that later swaps in the stop details.
                                TrackingMapFragment trackingFragment = (TrackingMapFragment) fm
                                        .findFragmentByTag("tracking_fragment");
                                MainActivity mainActivity = (MainActivity) getActivity();
                                // The cast needs the host activity to be a MainActivity.
                                if (trackingFragment != null && mainActivity != null) {
                                    // replace item on map
                                    if (mainActivity.getCurrentPage() == 1) {
                                        // mark the stop as favourite
                                        stop.setFavourite(true);
                                        // The flag is set on this freshly loaded Stop before it is
                                        // pushed to the map's view model.
                                        trackingFragment
                                                .getTrackingViewModel()
                                                .selectedStop
                                                .setValue(stop);
                                    } else {
                                        // The map exists but another page is showing, so the
                                        // details open instead.
                                        openStop(FavouriteStopsFragment.this, favStop, fm, tabsFragment);
                                   }
                                } else {
                                    // otherwise open the stop details
                                    openStop(FavouriteStopsFragment.this, favStop, fm, tabsFragment);
                                }
                                // collapse upper menu when selecting an item
                                tabsFragment.collapse();
                            }
                        }
                    }
                }

                @Override
                public void onItemLongClick(View v, int idx) {
                    // A long tap skips the map check and always opens the details.
                    FavStop favStop = getStops().get(idx);
                    // make sure the fragment is still attached
                    FavouritesTabsFragment tabsFragment = (FavouritesTabsFragment) getParentFragment();
                    if (favStop != null && tabsFragment != null && isAdded()) {
                        // The stop is loaded only to confirm it exists; only favStop is passed on.
                        Stop stop = CityBusApplication.getDatabase().getStop(favStop.getStopId());
                        if (stop != null) {
                            FragmentManager fm = tabsFragment.getParentFragmentManager();
                            openStop(FavouriteStopsFragment.this, favStop, fm, tabsFragment);
                        }
                    }
                }
            });
            // display divider between items
            recyclerFavouritesView.addItemDecoration(new ListDivider(recyclerFavouritesView.getContext(), 0, 0));
            // set up and attach the ItemTouchHelper
            ItemTouchHelper touchHelper = new ItemTouchHelper(new RouteSwipeCallback(adapter, false, true));
            // The helper is attached and handed to the adapter before the adapter is set, so drags
            // have a helper from the first touch.
            touchHelper.attachToRecyclerView(recyclerFavouritesView);
            adapter.setTouchHelper(touchHelper);
            recyclerFavouritesView.setAdapter(adapter);
        } else {
            showEmptyState(mainView, emptyView);
        }
        return view;
    }

    public void showEmptyState(View mainView, View emptyView) {
        mainView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    @NonNull
    List<FavStop> getStops() {
        return stops;
    }

    /**
     * A static entry point that the anonymous listener calls with the outer instance.
     */
    static void openStop(FavouriteStopsFragment favouriteStopsFragment, FavStop favStop, FragmentManager fm, FavouritesTabsFragment tabsFragment) {
        favouriteStopsFragment.showStopFragment(favStop, fm, tabsFragment);
    }

    /**
     * Passes the stop id under "stop_id", collapses the panel, then replaces the main container
     * after 100 ms, putting the change on the back stack so Back returns to the previous screen.
     */
    private void showStopFragment(FavStop favStop, FragmentManager fm, FavouritesTabsFragment tabsFragment) {
        final StopDetailFragment stopDetailFragment = new StopDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("stop_id", favStop.getStopId());
        stopDetailFragment.setArguments(bundle);
        // collapse tabs fragment when viewing arrivals
        tabsFragment.collapse();
        // wait until all animation effects stop
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            // Committing after the state is saved would throw IllegalStateException, so the
            // delayed transaction is dropped in that case.
            if (fm.isStateSaved()) {
                return;
            }
            fm.beginTransaction()
                    .replace(IdRes.fragment_container, stopDetailFragment, "stops_smart_fragment")
                    .addToBackStack("stops_smart_fragment")
                    .commit();
        }, 100L);
    }
}
