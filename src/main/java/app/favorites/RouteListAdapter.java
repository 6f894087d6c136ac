/*
 * Lists routes by trimmed name and vehicle icon. A tap flips the selected flag on the Route in the
 * given list and rebinds that row, so the row's selected state follows the flag. The Route objects
 * are changed directly, which lets the caller read the toggled flags later;
 * FavouriteRoutesFragment does this when it applies a favourite.
 */
package app.favorites;

import res.IdRes;
import res.LayoutRes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ua.in.citybus.model.Route;

class RouteListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<Route> routes;

    RouteListAdapter(List<Route> routes) {
        this.routes = routes;
    }

    private void onRouteClicked(RouteViewHolder viewHolder, View view) {
        int idx = viewHolder.getBindingAdapterPosition();
        // -1 means the holder has no adapter position, so the tap is ignored.
        if (idx != -1) {
            routes.get(idx).toggleSelected();
            // Rebinding the row reapplies setSelected from the flag that was just flipped.
            notifyItemChanged(idx);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(LayoutRes.routeItem, parent, false);
        RouteViewHolder viewHolder = new RouteViewHolder(view);
        view.setOnClickListener(v -> onRouteClicked(viewHolder, v));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Route route = routes.get(position);
        RouteViewHolder viewHolder = (RouteViewHolder) holder;
        viewHolder.nameView.setText(route.getTrimmedName());
        viewHolder.iconView.setImageResource(route.getVehicleIconRes());
        // The root view's selected state is what shows the toggle; state-list drawables can react
        // to it.
        viewHolder.rootView.setSelected(route.isSelected());
    }

    @Override
    public int getItemCount() {
        return routes.size();
    }

    static class RouteViewHolder extends RecyclerView.ViewHolder {
        final View rootView;
        final TextView nameView;
        final ImageView iconView;

        RouteViewHolder(View view) {
            super(view);
            rootView = view;
            nameView = (TextView) view.findViewById(IdRes.title);
            iconView = (ImageView) view.findViewById(IdRes.icon);
        }
    }
}
