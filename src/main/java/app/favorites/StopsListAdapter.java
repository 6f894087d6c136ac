/*
 * Binds a mutable list of favourite stops to rows with a delete button and a drag handle. Taps and
 * long presses go to the ViewEventListener by adapter position. Pressing the handle starts a drag
 * through the ItemTouchHelper, and each move reorders the shared list in place. When the drag
 * finishes, every stop gets a new order value and the whole list is saved.
 */
package app.favorites;

import res.IdRes;
import res.LayoutRes;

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
import app.util.ViewEventListener;

import java.util.List;

import ua.in.citybus.CityBusApplication;
import ua.in.citybus.model.FavStop;

/**
 * Favourite stops with a delete button and a drag handle; the order is saved when a drag ends.
 */
class StopsListAdapter extends RecyclerView.Adapter<StopsListAdapter.StopViewHolder>
        implements RouteSwipeCallback.SwipeListener {

    /**
     * Owned with the caller; moves change this same list in place.
     */
    private final List<FavStop> stops;
    private final ViewEventListener listener;
    /**
     * Must be set before the first touch on a drag handle, or startDrag throws
     * NullPointerException.
     */
    private ItemTouchHelper touchHelper;

    StopsListAdapter(List<FavStop> stops, ViewEventListener listener) {
        this.stops = stops;
        this.listener = listener;
    }

    void setTouchHelper(ItemTouchHelper touchHelper) {
        this.touchHelper = touchHelper;
    }

    @NonNull
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public StopViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutRes.favourites_stop_item, parent, false);
        StopViewHolder holder = new StopViewHolder(view);
        // The row and its delete button share one listener, which receives the tapped view to tell
        // them apart. The position is read at click time and skipped when it is NO_POSITION.
        View.OnClickListener clickListener = v -> {
            int idx = holder.getBindingAdapterPosition();
            if (idx != RecyclerView.NO_POSITION) listener.onItemClick(v, idx);
        };
        view.setOnClickListener(clickListener);
        holder.deleteButton.setOnClickListener(clickListener);
        view.setOnLongClickListener(v -> {
            int idx = holder.getBindingAdapterPosition();
            // Returns false without a position, so the long press is not consumed.
            if (idx == RecyclerView.NO_POSITION) return false;
            listener.onItemLongClick(v, idx);
            return true;
        });
        holder.dragHandle.setOnTouchListener((v, event) -> {
            // The drag starts on the first touch of the handle. Returning false leaves the event
            // to other handlers.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) touchHelper.startDrag(holder);
            return false;
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull StopViewHolder holder, int position) {
        holder.titleView.setText(stops.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return stops.size();
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        // Removes, then inserts. For example, moving 0 to 2 in [A, B, C] gives [B, C] and then [B,
        // C, A].
        stops.add(toPosition, stops.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemSwiped(int position) {
    }

    /**
     * Orders descend like the favourite routes', so the first row gets the largest value.
     */
    @Override
    public void onDragFinished() {
        int count = stops.size();
        for (int i = 0; i < count; ++i) {
            // For example, with 3 stops the orders become 3, 2, 1.
            stops.get(i).setOrder(count - i);
        }
        // The whole list is written on every drag end, not just the moved stop.
        CityBusApplication.getDatabase().putFavStops(stops);
    }

    static class StopViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final ImageView dragHandle;
        final ImageView deleteButton;

        StopViewHolder(View view) {
            super(view);
            titleView = view.findViewById(IdRes.title);
            dragHandle = view.findViewById(IdRes.dragHandle);
            deleteButton = view.findViewById(IdRes.deleteButton);
        }
    }
}
