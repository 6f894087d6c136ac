/*
 * Configures an ItemTouchHelper for a list, where vertical drag and horizontal swipe are each
 * switched on by a constructor flag and events go to a SwipeListener. Because long-press drag is
 * off, a drag has to be started explicitly through ItemTouchHelper.startDrag. Each move step is
 * forwarded as it happens, while the first source and latest target positions are kept so that
 * onDragFinished fires only when a drag ends somewhere other than where it began.
 */
package app.util;

import android.graphics.Canvas;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class RouteSwipeCallback extends ItemTouchHelper.Callback {
    private final SwipeListener listener;
    private final boolean swipeEnabled;
    private final boolean dragEnabled;
    /**
     * -1 means no drag is in progress; set on the first onMove of a gesture and reset in
     * clearView.
     */
    private int dragStartPosition = -1;
    private int dragEndPosition = -1;

    public RouteSwipeCallback(SwipeListener listener, boolean swipeEnabled, boolean dragEnabled) {
        this.listener = listener;
        this.swipeEnabled = swipeEnabled;
        this.dragEnabled = dragEnabled;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        int dragFlags = dragEnabled ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0;
        int swipeFlags = swipeEnabled ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        // Only the first onMove of a gesture records the start; later steps keep it.
        if (dragStartPosition == -1) {
            dragStartPosition = viewHolder.getBindingAdapterPosition();
        }

        dragEndPosition = target.getBindingAdapterPosition();
        listener.onItemMoved(viewHolder.getBindingAdapterPosition(), target.getBindingAdapterPosition());
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onItemSwiped(viewHolder.getBindingAdapterPosition());
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // A drag that returns to its start, or a swipe with no moves where both are still -1,
        // leaves the two equal and reports nothing.
        if (dragEndPosition != dragStartPosition) {
            listener.onDragFinished();
        }

        dragStartPosition = dragEndPosition = -1;
        super.clearView(recyclerView, viewHolder);
    }

    @Override
    public void onChildDraw(@NonNull Canvas canvas, @NonNull RecyclerView recyclerView,
                            @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY,
                            int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Fades the row in proportion to horizontal travel: a dX of half the list width gives
            // alpha 0.5, and a full width gives 0.
            float alpha = 1.0f - Math.abs(dX) / recyclerView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
        }
        super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    public interface SwipeListener {
        void onItemMoved(int from, int to);

        void onItemSwiped(int position);

        void onDragFinished();
    }
}
