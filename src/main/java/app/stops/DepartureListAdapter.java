/*
 * Binds each Arrival in the list to a departure row. It looks up the full Route from the
 * application's route repository by the tracker's route id, then fills in the palette, fare, stop
 * sequence, note, chips, minutes, distance and status from the route, the tracker and the arrival.
 * onCreateViewHolder inflates a row and gives its holder one click listener, which reports the
 * holder's current position to the listener handed to the base class. Every view that a branch may
 * hide or change is set again on each bind, because RecyclerView reuses rows for other arrivals.
 */
package app.stops;

import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;

import app.util.UiUtils;
import app.util.ViewEventListener;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import ua.in.citybus.CityBusApplication;
import ua.in.citybus.model.Arrival;
import ua.in.citybus.model.ArrivalTracker;
import ua.in.citybus.model.Route;

public class DepartureListAdapter extends BaseArrivalsAdapter<RecyclerView.ViewHolder> {

    public DepartureListAdapter(List<Arrival> arrivals, ViewEventListener listener) {
        super(arrivals, listener, false);
    }

    /**
     * The position is read when the click happens, not when the holder is created, because a
     * recycled holder may now show another arrival. NO_POSITION, which a holder reports while it
     * is not bound to an adapter position, drops the click.
     */
    private void onItemClick(DepartureHolder holder, View view) {
        int position = holder.getBindingAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            listener.onItemClick(view, position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Context context;
        DepartureHolder departureHolder = (DepartureHolder) holder;
        Arrival arrival = getItem(position);
        ArrivalTracker tracker = arrival.getVehicle();
        // The Route comes from the repository by id, so palette, price, note and description lines
        // are taken from the repository's Route, not from the tracker's own route object.
        Route route = CityBusApplication.getInstance()
                .getCityRouteRepository().getRoute(tracker.getRoute().getId());
        departureHolder.container.setBackgroundResource(route.getPaletteRes());
        departureHolder.routeNumber.setText(route.getVehicleTypeRes());
        departureHolder.routeName.setText(tracker.getStopName());
        context = departureHolder.fareLabel.getContext();
        departureHolder.fareLabel.setText(route.formatPrice(context));
        // INVISIBLE rather than GONE keeps the fare's space in the layout when the price is zero
        // or negative, so the row keeps the same shape.
        departureHolder.fareLabel.setVisibility(route.getPrice() > 0f ? View.VISIBLE
                : View.INVISIBLE);

        // Arrays.asList is backed by a copy of the route's cached lines, so the reverse below
        // leaves the route's own array as it is.
        List<String> stops = Arrays.asList(route.getDescriptionLines().clone());
        // Direction 2 runs through the stops in reverse order.
        if (arrival.getDirection() == 2) {
            Collections.reverse(stops);
        }
        if (!stops.isEmpty()) {
            departureHolder.firstStop.setText(UiUtils.fromHtmlCompat(stops.get(0)));
            departureHolder.lastStop.setText(UiUtils.fromHtmlCompat(stops.get(stops.size() - 1)));
            // Via stops are only set when there are more than two lines. A recycled row with two
            // or fewer has the text from its previous binding cleared.
            departureHolder.viaStops.setText(null);
            if (stops.size() > 2) {
                // For example, five lines A to E give first stop A, last stop E and a via text of
                // "B, C, D". The array is sized size minus 2, which is 3 here.
                String[] viaStops = stops.subList(1, stops.size() - 1)
                        .toArray(new String[stops.size() - 2]);
                departureHolder.viaStops.setText(TextUtils.join(", ", viaStops));
            }
        }
        // The dividers follow the line count: three or more lines show both, exactly two lines
        // show only the second, and one line or none hides both.
        departureHolder.middleDivider.setVisibility(stops.size() > 2 ? View.VISIBLE : View.GONE);
        departureHolder.secondDivider.setVisibility(stops.size() > 1 ? View.VISIBLE : View.GONE);
        String iden = tracker.getName();
        boolean accurate = tracker.isAccurate();
        // This runs after the stop block on purpose. An accurate tracker with a non-empty name
        // overrides the last stop text and the middle divider set just above.
        if (accurate && iden != null && !iden.isEmpty()) {
            departureHolder.middleDivider.setVisibility(View.GONE);
            departureHolder.lastStop.setText(UiUtils.fromHtmlCompat(iden));
        }

        if (route.getNote() != null && !route.getNote().isEmpty()) {
            departureHolder.routeNote.setText(UiUtils.fromHtmlCompat(route.getNote()));
            departureHolder.routeNote.setVisibility(View.VISIBLE);
        } else {
            departureHolder.routeNote.setVisibility(View.GONE);
        }

        // getLabel() must not return null here, since isEmpty() is called on it for the
        // visibility.
        departureHolder.descriptionChip.setText(tracker.getLabel());
        departureHolder.descriptionChip
                .setVisibility(tracker.getLabel().isEmpty() ? View.GONE : View.VISIBLE);
        departureHolder.lowFloorChip.setVisibility(tracker.isRealtime() ? View.VISIBLE : View.GONE);
        departureHolder.accessibleChip.setVisibility(tracker.isVisible() ? View.VISIBLE : View.GONE);

        // The number shown is getMinutes() divided by 60.
        departureHolder.arrivalMinutes.setText(String.valueOf(arrival.getMinutes() / 60));

        Context c = departureHolder.distanceText.getContext();
        String distanceFormat = c.getString(StringRes.distance_format);
        // The distance delta is divided by 1000.0 before it goes to the distance_format string in
        // the default locale. For example, 1500 is passed as 1.5.
        departureHolder.distanceText.setText(String.format(Locale.getDefault(), distanceFormat,
                arrival.getDistanceDelta() / 1000.0));

        String arrivalText = arrival.getArrivalText();
        if (!arrivalText.isEmpty()) {
            departureHolder.statusText.setVisibility(View.VISIBLE);
            departureHolder.statusText.setText(arrivalText);
        } else {
            departureHolder.statusText.setVisibility(View.GONE);
        }

        // One color value is applied to all four texts so the time, label, distance and status
        // match.
        int colorRes = arrival.getColor();
        departureHolder.arrivalMinutes.setTextColor(colorRes);
        departureHolder.minutesLabel.setTextColor(colorRes);
        departureHolder.distanceText.setTextColor(colorRes);
        departureHolder.statusText.setTextColor(colorRes);

        // The schedule indicator shows unless the arrival has just started. The live indicator
        // shows only when it has just started and is estimated. If it has just started and is not
        // estimated, both are hidden.
        departureHolder.scheduleIndicator.setVisibility(arrival.isJustStarted() ? View.GONE : View.VISIBLE);
        departureHolder.liveIndicator.setVisibility(arrival.isJustStarted() && arrival.isEstimated() ? View.VISIBLE : View.GONE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so the layout params are read.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(LayoutRes.item_departure, parent, false);
        DepartureHolder p = new DepartureHolder(v);
        View.OnClickListener listener = view -> {
            onItemClick(p, view);
        };
        p.itemView.setOnClickListener(listener);
        return p;
    }

    /**
     * Holds the row's child views, looked up once per inflated row, so a bind does no findViewById
     * calls.
     */
    private static class DepartureHolder extends RecyclerView.ViewHolder {

        final LinearLayout container;
        final TextView routeNumber;
        final TextView routeName;
        final Chip descriptionChip;
        final LinearLayout stopsContainer;
        final TextView routeNote;
        final View middleDivider;
        final View secondDivider;
        final TextView firstStop;
        final TextView viaStops;
        final TextView lastStop;
        final Chip accessibleChip;
        final Chip lowFloorChip;
        final TextView fareLabel;
        final TextView arrivalMinutes;
        final TextView minutesLabel;
        final TextView statusText;
        final TextView distanceText;
        final View scheduleIndicator;
        final View liveIndicator;

        DepartureHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(IdRes.container);
            routeNumber = itemView.findViewById(IdRes.route_number);
            routeName = itemView.findViewById(IdRes.name);
            descriptionChip = itemView.findViewById(IdRes.description_chip);
            stopsContainer = itemView.findViewById(IdRes.stops_container);
            routeNote = itemView.findViewById(IdRes.route_note);
            middleDivider = itemView.findViewById(IdRes.middle_divider);
            secondDivider = itemView.findViewById(IdRes.second_divider);
            firstStop = itemView.findViewById(IdRes.first_stop);
            viaStops = itemView.findViewById(IdRes.via_stops);
            lastStop = itemView.findViewById(IdRes.last_stop);
            accessibleChip = itemView.findViewById(IdRes.accessible_chip);
            lowFloorChip = itemView.findViewById(IdRes.low_floor_chip);
            fareLabel = itemView.findViewById(IdRes.fare_label);
            arrivalMinutes = itemView.findViewById(IdRes.arrival_minutes);
            minutesLabel = itemView.findViewById(IdRes.minutes_label);
            statusText = itemView.findViewById(IdRes.status_text);
            distanceText = itemView.findViewById(IdRes.distance_text);
            liveIndicator = itemView.findViewById(IdRes.live_indicator);
            scheduleIndicator = itemView.findViewById(IdRes.schedule_indicator);
        }
    }
}
