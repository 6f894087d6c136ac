/*
 * Binds each Route to a card in a RecyclerView: the name, price, vehicle type, status or note,
 * stop list, route lengths, vehicle count icon and a favourite checkbox. The adapter keeps its own
 * copy of the favourite ids, which the owning fragment diffs against new values before calling
 * setFavoriteIds and the notify methods. Clicks on the row, card or checkbox, and long clicks on
 * the checkbox, are turned into adapter positions and passed to the ViewEventListener. The
 * fragment, not the adapter, decides what a click does.
 */
package app.routes;

import res.DrawableRes;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;

import app.util.UiUtils;
import app.util.ViewEventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import ua.in.citybus.model.Route;

class RouteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<Route> routes;
    private final ViewEventListener listener;
    /**
     * A private copy, apart from the view model's list, which is changed in place; the fragment
     * diffs this old snapshot against new ids, so it must not share that list.
     */
    private List<Long> favoriteIds;

    RouteAdapter(List<Route> routes, List<Long> favoriteIds, ViewEventListener listener) {
        this.routes = routes;
        this.favoriteIds = new ArrayList<>(favoriteIds);
        this.listener = listener;
    }

    private static class RouteViewHolder extends RecyclerView.ViewHolder {

        final View rootView;
        final LinearLayout contentLayout;
        final LinearLayout routeCard;
        final TextView nameView;
        final TextView distanceView;
        final TextView destinationView;
        final TextView statusView;
        final TextView startStopView;
        final TextView endStopView;
        final TextView middleStopsView;
        final View middleStopsContainer;
        final View stopsLine;
        final Chip forwardChip;
        final Chip backwardChip;
        final Chip combinedChip;
        final ImageView iconView;
        final TextView counterView;
        final CheckBox favoriteCheckBox;

        RouteViewHolder(View view) {
            super(view);
            rootView = view;
            contentLayout = view.findViewById(IdRes.route_content);
            routeCard = view.findViewById(IdRes.route_card);
            nameView = view.findViewById(IdRes.route_name);
            distanceView = view.findViewById(IdRes.route_price);
            destinationView = view.findViewById(IdRes.route_vehicle_type);
            statusView = view.findViewById(IdRes.route_status);
            startStopView = view.findViewById(IdRes.first_stop);
            endStopView = view.findViewById(IdRes.last_stop);
            middleStopsView = view.findViewById(IdRes.middle_stops);
            middleStopsContainer = view.findViewById(IdRes.middle_stops_container);
            stopsLine = view.findViewById(IdRes.stops_line);
            forwardChip = view.findViewById(IdRes.chip_forward);
            backwardChip = view.findViewById(IdRes.chip_backward);
            combinedChip = view.findViewById(IdRes.chip_combined);
            iconView = view.findViewById(IdRes.route_icon);
            counterView = view.findViewById(IdRes.route_vehicle_count);
            favoriteCheckBox = view.findViewById(IdRes.route_checkbox);
        }

    }

    private Route getRoute(int position) {
        return routes.get(position);
    }

    public List<Long> getFavoriteIds() {
        return favoriteIds;
    }

    void setFavoriteIds(List<Long> updatedIds) {
        favoriteIds = new ArrayList<>(updatedIds);
    }

    /**
     * getBindingAdapterPosition returns NO_POSITION while the holder is not bound, for example
     * during removal, so such clicks are dropped instead of reaching the listener with an invalid
     * index.
     */
    private void onItemClick(RouteViewHolder holder, View v) {
        final int position = holder.getBindingAdapterPosition();
        if (position == RecyclerView.NO_POSITION) return;
        listener.onItemClick(v, position);
    }

    /**
     * Returns false for an unbound holder so the long click is not consumed; otherwise it reports
     * the position and consumes it.
     */
    private boolean onItemLongClick(RouteViewHolder holder, View v) {
        final int position = holder.getBindingAdapterPosition();
        if (position == RecyclerView.NO_POSITION) return false;
        listener.onItemLongClick(v, position);
        return true;
    }

    @Override
    public int getItemCount() {
        return routes.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder genericHolder, int position) {
        final RouteViewHolder holder = (RouteViewHolder) genericHolder;
        final Route route = getRoute(position);
        // Disabled routes are dimmed to 75% opacity; the value is reset to 1 for others because
        // holders are recycled.
        holder.rootView.setAlpha(route.isDisabledNow() ? 0.75f : 1f);
        holder.routeCard.setBackgroundResource(route.getPaletteRes());
        holder.nameView.setText(route.getTrimmedName());
        holder.destinationView.setText(route.getVehicleTypeRes());
        // With no positive price the view is INVISIBLE rather than GONE, so it still takes its
        // space and rows line up.
        if (route.getPrice() > 0f) {
            holder.distanceView.setVisibility(View.VISIBLE);
            holder.distanceView.setText(route.formatPrice(holder.distanceView.getContext()));
        } else {
            holder.distanceView.setVisibility(View.INVISIBLE);
        }
        // Status text priority: the disabled label first, then a non-empty HTML note, otherwise
        // the view is removed.
        if (route.isDisabledNow()) {
            holder.statusView.setText(StringRes.route_disabled);
            holder.statusView.setVisibility(View.VISIBLE);
        } else if (route.getNote() != null && !route.getNote().isEmpty()) {
            holder.statusView.setText(UiUtils.fromHtmlCompat(route.getNote()));
            holder.statusView.setVisibility(View.VISIBLE);
        } else { // Note is empty string or null
            holder.statusView.setVisibility(View.GONE);
        }
        String[] stops = route.getDescriptionLines();
        if (stops.length > 0) {
            holder.startStopView.setText(UiUtils.fromHtmlCompat(stops[0]));
            holder.endStopView.setText(UiUtils.fromHtmlCompat(stops[stops.length - 1]));
        }
        holder.middleStopsContainer.setVisibility(stops.length > 2 ? View.VISIBLE : View.GONE);
        holder.stopsLine.setVisibility(stops.length > 1 ? View.VISIBLE : View.GONE);
        if (stops.length > 2) {
            // subList(1, length - 1) drops the first and last stops; for five lines it keeps
            // indices 1 to 3, an array of three.
            String[] middleStops = Arrays.asList(stops).subList(1, stops.length - 1).toArray(new String[stops.length - 2]);
            holder.middleStopsView.setText(UiUtils.fromHtmlCompat(TextUtils.join(", ", middleStops)));
        }
        final String chipFormat = holder.forwardChip.getContext().getString(StringRes.route_length_format);
        final boolean isOneWay = route.isOneWay();
        // A one-way route shows one chip with the larger of its two lengths; otherwise there are
        // separate forward and backward chips. Lengths are scaled by 0.001, so 12500 is formatted
        // as 12.5.
        if (isOneWay) {
            holder.combinedChip.setText(String.format(Locale.getDefault(),
                    chipFormat, Math.max(route.getLengthForward(), route.getLengthBackward()) * 0.001f));
        } else {
            holder.forwardChip.setText(String.format(Locale.getDefault(),
                    chipFormat, route.getLengthForward() * 0.001f));
            holder.backwardChip.setText(String.format(Locale.getDefault(),
                    chipFormat, route.getLengthBackward() * 0.001f));
        }
        // Visibility is set on every bind so a recycled holder never shows chips from the other
        // route kind.
        holder.forwardChip.setVisibility(isOneWay ? View.GONE : View.VISIBLE);
        holder.backwardChip.setVisibility(isOneWay ? View.GONE : View.VISIBLE);
        holder.combinedChip.setVisibility(isOneWay ? View.VISIBLE : View.GONE);
        final int counterVisibility;
        final int iconRes;
        // A positive count shows the number with the vehicles icon; at zero the counter is hidden
        // but keeps its space, and the icon depends on whether the route has a nonzero tracker id.
        if (route.getCount() > 0) {
            holder.counterView.setText(String.valueOf(route.getCount()));
            counterVisibility = View.VISIBLE;
            iconRes = DrawableRes.ic_route_vehicles;
        } else {
            counterVisibility = View.INVISIBLE;
            if (route.getTrackerId() != 0) {
                iconRes = DrawableRes.ic_route_tracked;
            } else {
                iconRes = DrawableRes.ic_route_untracked;
            }
        }
        holder.counterView.setVisibility(counterVisibility);
        holder.iconView.setImageResource(iconRes);
        // Checked state comes only from the adapter's own id snapshot, so it updates when the
        // fragment calls setFavoriteIds and rebinds.
        holder.favoriteCheckBox.setChecked(favoriteIds.contains(route.getId()));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutRes.routes_route_card, parent, false);
        RouteViewHolder holder = new RouteViewHolder(view);
        // One listener serves the row, the card and the checkbox; the fragment tells them apart by
        // the clicked view's id. Only the checkbox gets a long-click handler.
        View.OnClickListener clickListener = (v) -> onItemClick(holder, v);
        holder.itemView.setOnClickListener(clickListener);
        holder.routeCard.setOnClickListener(clickListener);
        holder.favoriteCheckBox.setOnClickListener(clickListener);
        holder.favoriteCheckBox.setOnLongClickListener((v) -> onItemLongClick(holder, v));
        return holder;
    }

}
