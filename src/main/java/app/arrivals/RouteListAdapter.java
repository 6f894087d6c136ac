/*
 * Binds arrivals to route rows. Each arrival's route is resolved through the app's route cache,
 * and the row background is painted from a set of rounded drawables built once in the constructor.
 * The listener, selectedArrival and interactive fields used here are inherited. The interactive
 * flag decides whether a route's current or default color index, and its own or marker color, are
 * used. Each row shows exactly one of three markers: delay, schedule or live.
 */
package app.arrivals;

import res.ColorRes;
import res.DrawableRes;
import res.IdRes;
import res.LayoutRes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.stops.BaseArrivalsAdapter;

import app.util.ViewEventListener;
import app.util.UiUtils;

import java.util.List;
import java.util.Locale;

import ua.in.citybus.CityBusApplication;
import ua.in.citybus.model.Route;
import ua.in.citybus.model.Arrival;

class RouteListAdapter extends BaseArrivalsAdapter<RouteListAdapter.RouteViewHolder> {

    /**
     * Keyed by color index: -1 holds the plain background and 0 to 11 the numbered ones, 13
     * entries in all; 23 is only the initial capacity.
     */
    private final LongSparseArray<Drawable> drawableCache = new LongSparseArray<>(23);

    RouteListAdapter(List<Arrival> list, ViewEventListener listener,
                     boolean hasPrimaryAction, Context context) {
        super(list, listener, hasPrimaryAction);

        // Each cached drawable instance is set as the background of every row with that color
        // index, rather than one drawable per row.
        drawableCache.put(-1L, ContextCompat.getDrawable(context, DrawableRes.bg_rounded_all));
        // Names are built with Locale.US so the digits stay ASCII whatever the device locale.
        for (int i = 0; i < 12; i++) {
            drawableCache.put(i, ContextCompat.getDrawable(context,
                    UiUtils.getResourceId(context, String.format(Locale.US, "bg_rounded_all_%d", i), "drawable")
            ));
        }
    }

    /**
     * The position is read at click time, and taps on a holder with NO_POSITION are dropped.
     */
    private void onItemClick(RouteViewHolder holder, View view) {
        int position = holder.getBindingAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            listener.onItemClick(view, position);
        }
    }

    /**
     * Returns true in every case, so the long press is consumed.
     */
    private boolean onItemLongClick(RouteViewHolder holder, View view) {
        int position = holder.getBindingAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            listener.onItemLongClick(view, position);
        }
        return true;
    }


    @Override
    public void onBindViewHolder(RouteViewHolder holder, int position) {
        Arrival arrival = getItem(position);
        // The route comes from the cache by id rather than from the vehicle's own route object, so
        // the color index and color reflect the cached route.
        Route route = CityBusApplication.getInstance().getCityRouteRepository()
                .getRoute(arrival.getVehicle().getRoute().getId());

        Context context = holder.itemView.getContext();

        // The row is marked selected when its vehicle equals selectedArrival under equals.
        holder.root.setSelected(arrival.getVehicle().equals(selectedArrival));
        // An index outside -1 to 11 has no cache entry, so LongSparseArray.get returns null and
        // the row gets no background.
        holder.root.setBackground(drawableCache.get(interactive ? route.getColorIndex() : route.getDefaultColorIndex()));

        // Realtime vehicles get the alert color for the type label and the stronger elevation
        // background on the number; others get white and the light background.
        int routeNumberTextColor = ContextCompat.getColor(context,
                arrival.getVehicle().isRealtime() ? ColorRes.alert_on : android.R.color.white);
        holder.nameView.setTextColor(routeNumberTextColor);
        holder.nameView.setText(route.getVehicleTypeShortRes());
        holder.numberView.setBackgroundResource(arrival.getVehicle().isRealtime() ? DrawableRes.bg_elevation : DrawableRes.bg_elevation_light);
        // Interactive mode uses the route's own color for the number; otherwise the color comes
        // from its marker color resource.
        holder.numberView.setTextColor(interactive ? route.getColor() : ContextCompat.getColor(context, route.getMarkerColorRes()));
        holder.numberView.setText(arrival.getVehicle().getNumber());
        int statusTextColor = arrival.getColor();
        holder.timeView.setTextColor(statusTextColor);
        // Integer division: getMinutes() of 150 shows 2, and any value under 60 shows 0.
        holder.timeView.setText(String.valueOf(arrival.getMinutes() / 60));

        holder.delayView.setTextColor(statusTextColor);
        // The three conditions cover every case once: untracked shows schedule, tracked from the
        // collector shows live, and any other tracked arrival shows delay.
        holder.delayView.setVisibility(arrival.isTracked() && !arrival.isFromCollector() ? View.VISIBLE : View.GONE);
        holder.scheduleView.setVisibility(arrival.isTracked() ? View.GONE : View.VISIBLE);
        holder.liveView.setVisibility(arrival.isTracked() && arrival.isFromCollector() ? View.VISIBLE : View.GONE);
    }

    @Override
    public RouteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(LayoutRes.item_route, parent, false);

        RouteViewHolder viewHolder = new RouteViewHolder(itemView);
        // The lambdas capture the holder, so the position is resolved when the tap happens, not
        // when the row was created.
        viewHolder.root.setOnClickListener((v) -> onItemClick(viewHolder, v));
        viewHolder.root.setOnLongClickListener((v) -> onItemLongClick(viewHolder, v));
        return viewHolder;
    }

    static class RouteViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout root;
        final TextView nameView;
        final TextView numberView;
        final TextView timeView;
        final TextView delayView;
        final View liveView;
        final View scheduleView;

        RouteViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(IdRes.route);
            nameView = itemView.findViewById(IdRes.route_short_name);
            numberView = itemView.findViewById(IdRes.number);
            timeView = itemView.findViewById(IdRes.arrival_time);
            delayView = itemView.findViewById(IdRes.arrival_delay);
            liveView = itemView.findViewById(IdRes.collector_icon);
            scheduleView = itemView.findViewById(IdRes.schedule_icon);
        }
    }

}
