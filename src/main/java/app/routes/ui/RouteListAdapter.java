/*
 * Binds a list of Journey results to a RecyclerView in two layouts chosen by each journey's leg
 * type: type 2 gets the full two-route card, and any other value gets the compact one-route row.
 * onCreateViewHolder inflates the layout and wires the click listeners, while onBindViewHolder
 * fills text, colors and visibility from the journey's routes, stops and costs. Every click goes
 * to the ItemClickListener with the clicked child view, its current position and the journey
 * there, so the caller can tell which part was tapped. setRoutes swaps the whole list and redraws
 * every row.
 */
package app.routes.ui;

import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Locale;

import ua.in.citybus.model.Journey;
import ua.in.citybus.model.Route;

class RouteListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference as passed in; item count, binding and click lookups all read it, so it
     * must not change without a following notify call.
     */
    private List<Journey> routes;

    public interface ItemClickListener {
        /**
         * view is the child that was clicked (a route box, the favorite check box or the whole
         * row), so the caller can act differently for each part.
         */
        void onItemClick(View view, int position, Journey journey);
    }

    private final ItemClickListener listener;

    RouteListAdapter(List<Journey> routes, ItemClickListener listener) {
        this.routes = routes;
        this.listener = listener;
    }

    /**
     * The position is read at click time, not captured when the holder is made, because one holder
     * is reused for many rows; NO_POSITION, given while the item is being removed or an update is
     * pending, is ignored.
     */
    private void onRouteItemClick(RouteViewHolder holder, View view) {
        int position = holder.getBindingAdapterPosition();
        if (position != RecyclerView.NO_POSITION)
            listener.onItemClick(view, position, routes.get(position));
    }

    /**
     * Same lookup as onRouteItemClick, for compact rows.
     */
    private void onCompactItemClick(CompactViewHolder holder, View view) {
        int position = holder.getBindingAdapterPosition();
        if (position != RecyclerView.NO_POSITION)
            listener.onItemClick(view, position, routes.get(position));
    }

    @Override
    public int getItemCount() {
        return routes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The leg type doubles as the view type, and onCreateViewHolder and onBindViewHolder both
        // test it against 2, so the holder cast at bind matches the layout that was created.
        return routes.get(position).getLegType();
    }

    /**
     * Replaces the list and redraws all rows, since no per-item change is worked out.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setRoutes(List<Journey> routes) {
        this.routes = routes;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Journey route = routes.get(position);
        Context context = holder.itemView.getContext();
        // Each of these format strings takes a single argument in the String.format calls below.
        String kmText = context.getString(StringRes.text_walk_distance);
        String kmTextShort = context.getString(StringRes.text_walk_distance_short);
        String minutesText = context.getString(StringRes.text_right_min);
        Route firstRoute = route.getFirstRoute();
        // The compact branch shows only the first route; this one is read by the full card.
        Route lastRoute = route.getSecondRoute();
        if (getItemViewType(position) == 2) {
            RouteViewHolder routeHolder = (RouteViewHolder) holder;
            routeHolder.fromBox.setBackgroundResource(firstRoute.getPaletteRes());
            routeHolder.toBox.setBackgroundResource(lastRoute.getPaletteRes());
            routeHolder.fromName.setText(firstRoute.getTrimmedName());
            routeHolder.toName.setText(lastRoute.getTrimmedName());
            // A price of zero or less hides the text with INVISIBLE, not GONE, so the card keeps
            // its layout; the fields named distance hold the formatted price.
            routeHolder.fromDistance.setVisibility(firstRoute.getPrice() > 0 ? View.VISIBLE : View.INVISIBLE);
            routeHolder.toDistance.setVisibility(lastRoute.getPrice() > 0 ? View.VISIBLE : View.INVISIBLE);
            routeHolder.fromDistance.setText(firstRoute.formatPrice(context));
            routeHolder.toDistance.setText(lastRoute.formatPrice(context));
            routeHolder.fromStopCode.setText(firstRoute.getVehicleTypeRes());
            routeHolder.toStopCode.setText(lastRoute.getVehicleTypeRes());
            routeHolder.fromArrival.setText(route.getFromStop().getName());
            routeHolder.toArrival.setText(route.getToStop().getName());
            // A direct transfer means the first leg's alighting stop has the same id as the second
            // leg's boarding stop; then both walk blocks are hidden and the arrow turns to 225
            // degrees instead of 135.
            boolean directTransfer = route.getToStop().getId() == route.getTransferFromStop().getId();
            routeHolder.fromBlock.setVisibility(directTransfer ? View.GONE : View.VISIBLE);
            routeHolder.toBlock.setVisibility(directTransfer ? View.GONE : View.VISIBLE);
            routeHolder.fromTime.setText(route.getTransferFromStop().getName());
            routeHolder.toTime.setText(route.getTransferToStop().getName());
            routeHolder.routeArrow.setRotation(directTransfer ? 225 : 135);
            routeHolder.fromTimeLeft.setText(String.format(Locale.getDefault(),
                    kmText, route.getFromStop().getDistance()));
            routeHolder.toTimeLeft.setText(String.format(Locale.getDefault(),
                    kmText, route.getTransferToStop().getDistance()));
            // toBlock shows the walk between the first leg's alighting stop and the second leg's
            // boarding stop, worked out with distanceTo.
            routeHolder.toBlock.setText(String.format(Locale.getDefault(),
                    kmText, route.getToStop().distanceTo(route.getTransferFromStop())));
            // Costs are divided by 1000.0 before formatting; for example, a cost of 1500 shows as
            // 1.5 with kmTextShort.
            routeHolder.fromWalk.setText(String.format(Locale.getDefault(),
                    kmTextShort, route.getCostFirst() / 1000.0));
            routeHolder.toWalk.setText(String.format(Locale.getDefault(),
                    kmTextShort, route.getCostSecond() / 1000.0));
            // A negative time prints "???"; otherwise the time is divided by 60, so an integer
            // value of 150 shows as 2.
            routeHolder.fromWalkTime.setText(route.getTimeFirst() >= 0 ? String.format(Locale.getDefault(),
                    minutesText, route.getTimeFirst() / 60) : "???");
            routeHolder.toWalkTime.setText(route.getTimeSecond() >= 0 ? String.format(Locale.getDefault(),
                    minutesText, route.getTimeSecond() / 60) : "???");
            // The checked state is reset from isDirect on every bind, so a toggle from a click
            // lasts only until the row is bound again.
            routeHolder.favoriteBox.setChecked(route.isDirect());
        } else {
            // Compact rows show one route: the walk fields take the from and to stop distances,
            // and the duration field takes the first cost in the short unit.
            CompactViewHolder compactHolder = (CompactViewHolder) holder;
            compactHolder.box.setBackgroundResource(firstRoute.getPaletteRes());
            compactHolder.nameText.setText(firstRoute.getTrimmedName());
            compactHolder.distanceText.setVisibility(firstRoute.getPrice() > 0 ? View.VISIBLE : View.INVISIBLE);
            compactHolder.distanceText.setText(firstRoute.formatPrice(context));
            compactHolder.codeText.setText(firstRoute.getVehicleTypeRes());
            compactHolder.arrivalText.setText(route.getFromStop().getName());
            compactHolder.departureText.setText(route.getToStop().getName());
            compactHolder.walkText.setText(String.format(Locale.getDefault(),
                    kmText, route.getFromStop().getDistance()));
            compactHolder.walkTimeText.setText(String.format(Locale.getDefault(),
                    kmText, route.getToStop().getDistance()));
            compactHolder.durationText.setText(String.format(Locale.getDefault(),
                    kmTextShort, route.getCostFirst() / 1000.0));
            compactHolder.waitText.setText(route.getTimeFirst() >= 0 ? String.format(Locale.getDefault(),
                    minutesText, route.getTimeFirst() / 60) : "???");
            compactHolder.favoriteBox.setChecked(route.isDirect());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each listener looks its item up through the holder when clicked, so one listener per
        // holder serves every row that holder later binds.
        if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    LayoutRes.list_item_full, parent, false);
            RouteViewHolder holder = new RouteViewHolder(view);
            View.OnClickListener clickListener = v -> onRouteItemClick(holder, v);
            holder.fromBox.setOnClickListener(clickListener);
            holder.toBox.setOnClickListener(clickListener);
            holder.itemView.setOnClickListener(clickListener);
            // Clicks on the favorite box go to the same listener as the row, marked by the view
            // passed along.
            holder.favoriteBox.setOnClickListener(clickListener);
            return holder;
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    LayoutRes.list_thin_item, parent, false);
            CompactViewHolder holder = new CompactViewHolder(view);
            View.OnClickListener clickListener = v -> onCompactItemClick(holder, v);
            holder.box.setOnClickListener(clickListener);
            holder.itemView.setOnClickListener(clickListener);
            holder.favoriteBox.setOnClickListener(clickListener);
            return holder;
        }
    }

    /**
     * Views of the compact one-route row, looked up once when the holder is made so binding needs
     * no findViewById calls.
     */
    private static class CompactViewHolder extends RecyclerView.ViewHolder {
        final View itemView;
        final LinearLayout box;
        final TextView nameText, distanceText, codeText;
        final TextView arrivalText, departureText;
        final TextView walkText, walkTimeText;
        final TextView durationText, waitText;
        final CheckBox favoriteBox;

        CompactViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            box = itemView.findViewById(IdRes.box);
            nameText = itemView.findViewById(IdRes.text_name);
            codeText = itemView.findViewById(IdRes.text_stop_code);
            distanceText = itemView.findViewById(IdRes.text_distance);
            arrivalText = itemView.findViewById(IdRes.text_from_time);
            departureText = itemView.findViewById(IdRes.text_line_to);
            walkText = itemView.findViewById(IdRes.text_walk_time_left);
            walkTimeText = itemView.findViewById(IdRes.text_departure_timeleft);
            durationText = itemView.findViewById(IdRes.text_duration);
            waitText = itemView.findViewById(IdRes.text_wait_time);
            favoriteBox = itemView.findViewById(IdRes.box_favorite);
        }
    }

    /**
     * Views of the full two-route card, in from/to pairs for the two legs; fromBlock and toBlock
     * are the parts hidden for a direct transfer.
     */
    private static class RouteViewHolder extends RecyclerView.ViewHolder {
        final View itemView;
        final LinearLayout fromBox, toBox;
        final TextView fromName, toName;
        final TextView fromDistance, toDistance;
        final TextView fromStopCode, toStopCode;
        final TextView fromArrival, toArrival;
        final ImageView routeArrow;
        final TextView fromTime, toTime;
        final LinearLayout fromBlock;
        final TextView fromTimeLeft, toTimeLeft;
        final TextView toBlock;
        final TextView fromWalk, toWalk;
        final TextView fromWalkTime, toWalkTime;
        final CheckBox favoriteBox;

        RouteViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            fromBox = itemView.findViewById(IdRes.box_from);
            toBox = itemView.findViewById(IdRes.box_to);
            fromName = itemView.findViewById(IdRes.text_from_name);
            toName = itemView.findViewById(IdRes.text_to_name);
            fromDistance = itemView.findViewById(IdRes.text_from_distance);
            toDistance = itemView.findViewById(IdRes.text_to_distance);
            fromStopCode = itemView.findViewById(IdRes.text_from_scode);
            toStopCode = itemView.findViewById(IdRes.text_to_scode);
            fromArrival = itemView.findViewById(IdRes.text_from_time);
            toArrival = itemView.findViewById(IdRes.text_to_time);
            routeArrow = itemView.findViewById(IdRes.image_route_arrow);
            fromTime = itemView.findViewById(IdRes.text_line_time);
            fromBlock = itemView.findViewById(IdRes.fromBlock);
            toTime = itemView.findViewById(IdRes.text_line_to);
            fromTimeLeft = itemView.findViewById(IdRes.text_walk_time_left);
            toTimeLeft = itemView.findViewById(IdRes.text_departure_timeleft);
            toBlock = itemView.findViewById(IdRes.text_need_time);
            fromWalk = itemView.findViewById(IdRes.text_walk_distance);
            toWalk = itemView.findViewById(IdRes.text_walk_taxi);
            fromWalkTime = itemView.findViewById(IdRes.text_walk_time);
            toWalkTime = itemView.findViewById(IdRes.text_taxi_time);
            favoriteBox = itemView.findViewById(IdRes.box_favorite);
        }
    }
}
