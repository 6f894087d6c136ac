/*
 * Runs the stop panel of the tracking page. It follows selectedStop to set or hide the panel, and
 * it follows trackingEnabled to start or pause arrival polling in the activity-scoped
 * StopArrivalsViewModel. Its owner passes trackers to showArrivals, which builds sorted Arrival
 * rows for the adapter. A row tap writes selectedBus back to the shared TrackingViewModel.
 */
package app.arrivals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;

import app.util.ViewEventListener;

import res.IdRes;

import ua.in.citybus.model.Arrival;
import ua.in.citybus.model.ArrivalTracker;
import ua.in.citybus.model.Route;
import ua.in.citybus.model.Stop;
import ua.in.citybus.model.StopTiming;

/**
 * Lists the vehicles arriving at the selected stop, soonest first, below the map. Tapping one
 * selects that vehicle.
 */
class StopListPresenter implements ViewEventListener {

    private final TrackingViewModel viewModel;
    private final View panel;
    private final TextView stopName;
    private final RouteListAdapter adapter;

    StopListPresenter(TrackingMapFragment fragment, TrackingViewModel vm, View contentView,
                      ViewGroup controlsLayout, View trackingPanel) {
        viewModel = vm;
        panel = contentView.findViewById(IdRes.tracking_stop_panel);
        stopName = contentView.findViewById(IdRes.tracking_stop_name);
        RecyclerView list = contentView.findViewById(IdRes.tracking_arrivals_list);
        list.setLayoutManager(new LinearLayoutManager(fragment.getContext()));
        // Starts empty; showArrivals replaces the items each time it runs.
        adapter = new RouteListAdapter(new ArrayList<>(), this, true, fragment.getContext());
        list.setAdapter(adapter);

        vm.selectedStop.observe(fragment.getViewLifecycleOwner(), stop -> {
            if (stop == null) {
                // A null stop hides the panel. A new stop only updates the name, and the panel
                // becomes visible only once showArrivals runs.
                hideArrivals();
            } else {
                stopName.setText(stop.getName());
            }
        });
        // Polling starts once the page is laid out, and pauses after long continuous use until
        // tracking is enabled again or the page starts again.
        StopArrivalsViewModel arrivals = new ViewModelProvider(fragment.requireActivity()).get(StopArrivalsViewModel.class);
        vm.trackingEnabled.observe(fragment.getViewLifecycleOwner(), enabled -> {
            if (enabled) {
                arrivals.reload(false);
            } else {
                arrivals.pause();
            }
        });
    }

    /**
     * Shows the trackers' arrivals at the selected stop; a tracker whose route does not serve the
     * stop, or that passed it more than 30 s ago, is left out.
     */
    void showArrivals(ArrayList<ArrivalTracker> trackers) {
        Stop stop = viewModel.selectedStop.getValue();
        // With no stop selected, the trackers are ignored and the panel stays as it is.
        if (stop == null) return;

        ArrayList<Arrival> arrivals = new ArrayList<>(trackers.size());
        for (ArrivalTracker tracker : trackers) {
            Route route = tracker.getRoute();
            // The forward direction is checked first, so a stop served in both directions uses its
            // forward timing.
            StopTiming timing = route.getStopsList(Route.DIRECTION_FORWARD).get(stop.getId());
            if (timing == null) timing = route.getStopsList(Route.DIRECTION_BACKWARD).get(stop.getId());
            // Trackers with a negative getBestIndex are skipped, as are routes with no timing for
            // this stop.
            if (timing == null || tracker.getBestIndex() < 0) continue;
            Arrival arrival = new Arrival(tracker, timing);
            // The cutoff is inclusive: getMinutes of -30 is kept and -31 is dropped.
            if (arrival.getMinutes() >= -30) arrivals.add(arrival);
        }
        // Sorts ascending by minutes. Collections.sort is stable, so ties keep the order of the
        // input trackers.
        Collections.sort(arrivals, (a, b) -> Integer.compare(a.getMinutes(), b.getMinutes()));

        adapter.setItems(arrivals);
        // Re-applies the highlight of the selected vehicle, because the rows were just replaced.
        adapter.selectArrival(viewModel.selectedBus.getValue());
        // The whole list is replaced, so the adapter gets a full refresh instead of per-item
        // notifications.
        adapter.notifyDataSetChanged();
        stopName.setText(stop.getName());
        panel.setVisibility(View.VISIBLE);
    }

    void hideArrivals() {
        panel.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(View v, int pos) {
        // The bound check guards against a stale tap position after the items shrank.
        if (pos < adapter.getItemCount()) viewModel.selectedBus.setValue(adapter.getItem(pos).getVehicle());
    }

    @Override
    public void onItemLongClick(View v, int pos) {
    }
}
