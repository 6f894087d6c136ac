/*
 * Binds a list of routes into RecyclerView rows, each showing a title, a multi-line description,
 * an optional status note, a count or status icon, and a checkbox marked when the route's id is in
 * the selection. The adapter holds its own copy of the selected ids. The copy is set in the
 * constructor and replaced by setSelectedIds, and binding reads it, so after a replacement the
 * caller must notify the rows that changed. Clicks on a row or its checkbox, and long clicks on
 * the checkbox, are turned into adapter positions and passed to the caller's ViewEventListener.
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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.UiUtils;
import app.util.ViewEventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ua.in.citybus.model.Route;

class RouteAdapter2 extends RecyclerView.Adapter<RouteAdapter2.RouteViewHolder> {
    private final List<Route> routes;
    private final ViewEventListener clickListener;
    /**
     * Not final because setSelectedIds swaps in a new copy. getSelectedIds hands out this live
     * list rather than a copy.
     */
    private List<Long> selectedIds;

    RouteAdapter2(List<Route> routes, List<Long> favoriteIds, ViewEventListener clickListener) {
        this.routes = routes;
        // Copying means later edits to the caller's favorites list do not change what rows show
        // until setSelectedIds is called.
        this.selectedIds = new ArrayList<>(favoriteIds);
        this.clickListener = clickListener;
    }

    private Route getRoute(int position) {
        return routes.get(position);
    }

    private void onItemClick(RouteViewHolder holder, View view) {
        // The position is NO_POSITION when the holder was removed or the data changed before the
        // next layout, and such a click is dropped.
        int position = holder.getBindingAdapterPosition();
        if( position != RecyclerView.NO_POSITION ) {
            clickListener.onItemClick(view, position);
        }
    }

    private boolean onItemLongClick(RouteViewHolder holder, View view) {
        int position = holder.getBindingAdapterPosition();
        if( position != RecyclerView.NO_POSITION ) {
            clickListener.onItemLongClick(view, position);
            // Returning true consumes the long click. The false branch lets the view's default
            // long-click handling run.
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getItemCount() {
        return routes.size();
    }

    public List<Long> getSelectedIds() {
        return selectedIds;
    }

    @Override
    public void onBindViewHolder(RouteViewHolder holder, int position) {
        Route route = getRoute(position);
        holder.titleView.setText(route.getTrimmedName());
        String[] lines = route.getDescriptionLines();
        String description;
        // For lines {A,B,C,D} the result is "A<br>B, C<br>D", with the middle lines on one line.
        // Two or fewer lines are just joined, so {A,B} gives "A<br>B".
        if (lines.length > 2) {
            String start = lines[0];
            String end = lines[lines.length-1];
            // subList(1, length-1) drops the first and last entries, so three lines leave exactly
            // one middle entry.
            String[] middle = Arrays.asList(lines).subList(1, lines.length-1).toArray(new String[lines.length-2]);
            String middleStr = TextUtils.join(", ", middle);
            description = TextUtils.concat(start, "<br>", middleStr, "<br>", end).toString();
        } else {
            description = TextUtils.join("<br>", lines);
        }
        // The description is HTML, so each <br> becomes a line break in the subtitle.
        holder.subtitleView.setText(UiUtils.fromHtmlCompat(description));

        int resId;
        // A route disabled now is dimmed, and its fixed disabled note takes priority over the
        // route's own note.
        holder.container.setAlpha(route.isDisabledNow() ? 0.75F : 1.0F);
        if( route.isDisabledNow() ) {
            holder.statusView.setText(StringRes.routes_note_disabled);
            holder.statusView.setVisibility(View.VISIBLE);
        } else if( route.getNote()!=null && route.getNote().length()>0 ) {
            holder.statusView.setText(UiUtils.fromHtmlCompat(route.getNote()));
            holder.statusView.setVisibility(View.VISIBLE);
        } else {
            holder.statusView.setVisibility(View.GONE);
        }

        // A positive count shows the number and the active icon. Otherwise the count is made
        // INVISIBLE, which keeps its space in the row, and the icon depends on whether the tracker
        // id is non-zero.
        if( route.getCount()>0 ) {
            holder.countView.setText(String.valueOf(route.getCount()));
            holder.countView.setVisibility(View.VISIBLE);
            resId = DrawableRes.ic_route_active;
        } else {
            holder.countView.setVisibility(View.INVISIBLE);
            resId = route.getTrackerId() != 0 ? DrawableRes.ic_route_online : DrawableRes.ic_route_offline;
        }

        holder.iconView.setImageResource(resId);
        // The check state is set on every bind from selectedIds alone, so a recycled row never
        // keeps the previous route's check.
        holder.checkBox.setChecked(selectedIds.contains(route.getId()));
    }

    @Override
    public RouteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(LayoutRes.routes_list_item, parent, false);
        RouteViewHolder viewHolder = new RouteViewHolder(view);
        // One listener serves both the row and the checkbox, and the view it passes tells the
        // fragment which one was clicked. Only the checkbox gets a long-click handler.
        View.OnClickListener listener = (v)-> {
            onItemClick(viewHolder, v);
        };
        view.setOnClickListener(listener);
        viewHolder.checkBox.setOnClickListener(listener);
        viewHolder.checkBox.setOnLongClickListener(v-> {
            return onItemLongClick(viewHolder, v);
        });
        return viewHolder;
    }

    void setSelectedIds(List<Long> ids) {
        selectedIds = new ArrayList<>(ids);
    }

    /**
     * Looks up the row's child views by id once, when the holder is created, so binding does not
     * search the view tree.
     */
    static class RouteViewHolder extends RecyclerView.ViewHolder {
        final View container;
        final CheckBox checkBox;
        final ImageView iconView;
        final TextView titleView;
        final TextView subtitleView;
        final TextView statusView;
        final TextView countView;

        RouteViewHolder(View view) {
            super(view);
            container = view;
            checkBox = container.findViewById(IdRes.checkbox);
            iconView = container.findViewById(IdRes.icon);
            titleView = container.findViewById(IdRes.text1);
            subtitleView = container.findViewById(IdRes.text2);
            statusView = container.findViewById(IdRes.status);
            countView = container.findViewById(IdRes.detail);
        }
    }
}
