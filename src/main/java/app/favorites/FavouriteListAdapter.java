/*
 * Shows each saved favourite route group as a draggable row with a title and a nested route list.
 * Taps on a row or on its delete button go to the listener with the row position. A touch-down on
 * the drag handle starts a drag through the ItemTouchHelper given by setTouchHelper. The swipe
 * callback reports moves, which reorder the list shared with the owning fragment; when the drag
 * ends, every order value is rewritten and the whole list is saved.
 */
package app.favorites;

import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.util.RouteSwipeCallback;
import app.util.ViewSelectListener;

import java.util.List;

import ua.in.citybus.CityBusApplication;
import ua.in.citybus.model.FavRoute;

class FavouriteListAdapter extends RecyclerView.Adapter<FavouriteListAdapter.FavouriteViewHolder>
        implements RouteSwipeCallback.SwipeListener {

    /**
     * The same list instance the fragment holds, so its deletions and this adapter's reorders act
     * on one list.
     */
    private final List<FavRoute> favourites;
    private final ViewSelectListener listener;
    /**
     * Must be set before any drag handle gets a touch-down, because onItemTouch calls startDrag on
     * it.
     */
    private ItemTouchHelper touchHelper;

    FavouriteListAdapter(List<FavRoute> favourites, ViewSelectListener listener) {
        this.favourites = favourites;
        this.listener = listener;
    }

    private void onItemClick(FavouriteViewHolder viewHolder, View view) {
        // getBindingAdapterPosition gives -1 (RecyclerView.NO_POSITION) while the holder is
        // unbound or being removed, so such taps are dropped.
        int idx = viewHolder.getBindingAdapterPosition();
        if (idx != -1) {
            listener.onViewSelected(view, idx);
        }
    }

    private boolean onItemTouch(FavouriteViewHolder viewHolder, View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchHelper.startDrag(viewHolder);
        }
        // Returning false leaves the touch event unconsumed, so the handle's normal touch handling
        // still runs.
        return false;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public FavouriteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(LayoutRes.favouriteRouteItem, parent, false);
        FavouriteViewHolder viewHolder = new FavouriteViewHolder(view);
        // One listener serves both the row and the delete button; the receiver tells them apart by
        // the view id.
        View.OnClickListener clickListener = v -> onItemClick(viewHolder, v);
        view.setOnClickListener(clickListener);
        viewHolder.deleteButton.setOnClickListener(clickListener);
        viewHolder.dragHandle.setOnTouchListener((v, event) -> onItemTouch(viewHolder, v, event));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull FavouriteViewHolder viewHolder, int position) {
        FavRoute favRoute = favourites.get(position);
        // An empty name falls back to the placeholder string.
        if (favRoute.getName().length() > 0) {
            viewHolder.titleView.setText(favRoute.getName());
        } else {
            viewHolder.titleView.setText(StringRes.untitledFavourite);
        }
        // With no item animator, selection toggles in the nested list redraw in place.
        viewHolder.stopsList.setItemAnimator(null);
        // A new adapter per bind, backed by this favourite's own routes, so toggles change those
        // Route objects.
        viewHolder.stopsList.setAdapter(new RouteListAdapter(favRoute.getRoutesList()));
    }

    @Override
    public int getItemCount() {
        return favourites.size();
    }

    void setTouchHelper(ItemTouchHelper touchHelper) {
        this.touchHelper = touchHelper;
    }


    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        // Remove, then insert at the target. For example, with [A,B,C] and a move from 0 to 2,
        // removing gives [B,C] and inserting gives [B,C,A].
        favourites.add(toPosition, favourites.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemSwiped(int position) {

    }

    @Override
    public void onDragFinished() {
        // Orders count down with position: with 3 items, the first gets 3 and the last gets 1. The
        // list is written once, after the drop, not on each move.
        int count = favourites.size();
        for (int i = 0; i < count; ++i) {
            FavRoute favRoute = (FavRoute) this.favourites.get(i);
            favRoute.setOrder(count - i);
        }
        CityBusApplication.getDatabase().putFavRoutes(favourites);
    }

    /**
     * Looks up the row's child views once per holder, so binding does not repeat findViewById.
     */
    static class FavouriteViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final RecyclerView stopsList;
        final ImageView dragHandle;
        final ImageView deleteButton;

        FavouriteViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(IdRes.title);
            stopsList = (RecyclerView) view.findViewById(IdRes.routesList);
            dragHandle = (ImageView) view.findViewById(IdRes.dragHandle);
            deleteButton = (ImageView) view.findViewById(IdRes.deleteButton);
        }
    }
}
