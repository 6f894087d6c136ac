/*
 * Shows routes in one list with a header before each group. updateGroups flattens a SparseArray of
 * route lists into a single list in which a null entry stands for a header. getItemViewType turns
 * that null into view type 1, with type 2 for routes, and onCreateViewHolder and onBindViewHolder
 * branch on the same numbers. Only route rows are clickable; a click reports the position and the
 * Route at it.
 */
package app.stops;

import res.IdRes;
import res.LayoutRes;

import android.annotation.SuppressLint;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ua.in.citybus.model.Route;

class RouteListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnRouteClickListener {
        void onRouteClick(View view, int position, Route route);
    }

    private final OnRouteClickListener listener;
    /**
     * Not final because updateGroups swaps in a new list. It may hold null entries, each one a
     * header.
     */
    private List<Route> routes;

    RouteListAdapter(List<Route> routes, OnRouteClickListener listener) {
        this.routes = routes;
        this.listener = listener;
    }

    private void onItemClick(RouteHolder holder, View view) {
        int position = holder.getBindingAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            // Headers get no click listener, so the entry at a clicked position is a route.
            listener.onRouteClick(view, position, routes.get(position));
        }
    }
    
    // A null entry marks the header of each group.
    private List<Route> flattenGroups(SparseArray<List<Route>> groups) {
        // Groups come out in SparseArray index order, which is ascending key order. For example,
        // groups of 2 and 3 routes give [null, r, r, null, r, r, r], seven items.
        ArrayList<Route> grouped = new ArrayList<>();
        for (int i = 0; i<groups.size(); i++) {
            grouped.add(null);
            grouped.addAll(groups.valueAt(i));
        }
        return grouped;
    }

    @Override
    public int getItemCount() {
        return routes.size();
    }

    @Override
    public int getItemViewType(int position) {
        Route route = routes.get(position);
        // 1 marks a header and 2 a route. onCreateViewHolder and onBindViewHolder test for the
        // same value 1.
        return route == null ? 1 : 2;
    }

    @SuppressLint("NotifyDataSetChanged")
    void updateGroups(SparseArray<List<Route>> groups) {
        this.routes = flattenGroups(groups);
        // The whole list is replaced, so every visible row is bound again.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 1) {
            HeaderHolder header = (HeaderHolder) holder;
            // The header takes its icon and label from the first route of its group.
            Route route = routes.get(position+1);
            if (route != null) {
                header.icon.setImageResource(route.getVehicleIconRes());
                header.label.setText(route.getVehicleTypeRes());
            }
            return;
        }
        RouteHolder h = (RouteHolder) holder;
        Route route = routes.get(position);
        h.title.setText(route.getTrimmedName());
        h.card.setBackgroundResource(route.getBackgroundRes());
        // Routes with a tracker id of 0 are drawn at 60% opacity; all others are fully opaque.
        h.card.setAlpha(route.getTrackerId() == 0 ? 0.6f : 1.0f);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
            int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_route_header,
                    parent, false);
            return new HeaderHolder(view);
        }
        View v = LayoutInflater.from(parent.getContext())
                .inflate(LayoutRes.stops_item_route, parent, false);
        RouteHolder holder = new RouteHolder(v);
        // Only route rows get this listener, which keeps header positions out of onItemClick.
        v.setOnClickListener(view -> {
            onItemClick(holder, view);
        });
        return holder;
    }

    private static class RouteHolder extends RecyclerView.ViewHolder {

        final TextView title;
        final View card;

        RouteHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(IdRes.title);
            card = itemView;
        }
    }

    private static class HeaderHolder extends RecyclerView.ViewHolder {

        final ImageView icon;
        final TextView label;

        HeaderHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(IdRes.icon);
            label = itemView.findViewById(IdRes.name);
        }
    }
}
