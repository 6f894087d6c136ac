/*
 * Base RecyclerView adapter for a list of Arrival rows, plus a DiffUtil callback that computes the
 * changes between two such lists. Rows are identified by their vehicle's key, both for item ids
 * and when diffing. One ArrivalTracker can be marked as selected. setItems only swaps the list
 * reference, so callers compute a diff against the old list first and dispatch it afterwards.
 */
package app.stops;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ViewEventListener;

import java.util.List;

import ua.in.citybus.model.Arrival;
import ua.in.citybus.model.ArrivalTracker;

public abstract class BaseArrivalsAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    protected final ViewEventListener listener;
    protected List<Arrival> items;
    protected ArrivalTracker selectedArrival;
    protected boolean interactive;

    public BaseArrivalsAdapter(List<Arrival> items, ViewEventListener listener, boolean interactive) {
        this.listener = listener;
        this.items = items;
        this.interactive = interactive;
    }

    public List<Arrival> getItems() {
        return items;
    }

    public Arrival getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the vehicle key, the same value areItemsTheSame compares, so a vehicle
        // keeps one id across list updates.
        return getItem(position).getVehicle().getKey();
    }

    /**
     * Notifies nothing; the caller must dispatch a diff or a notify call after replacing the list.
     */
    public void setItems(List<Arrival> items) {
        this.items = items;
    }

    /**
     * Only rows whose vehicle equals the previous or the new selection are notified, so at most
     * those rows rebind. The non-null payload lets a subclass treat the change as a partial
     * update.
     */
    public void selectArrival(ArrivalTracker arrival) {
        ArrivalTracker prevSelected = selectedArrival;
        selectedArrival = arrival;
        for (int i = 0, n = items.size(); i < n; i++) {
            ArrivalTracker item = items.get(i).getVehicle();
            if (item.equals(prevSelected) ||
                    item.equals(selectedArrival)) {
                notifyItemChanged(i, new Object());
            }
        }
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public static class DiffCallback extends DiffUtil.Callback {

        private final List<Arrival> oldItems;
        private final List<Arrival> newItems;

        public DiffCallback(List<Arrival> oldItems, List<Arrival> newItems) {
            this.oldItems = oldItems;
            this.newItems = newItems;
        }

        @Override
        public int getOldListSize() {
            return oldItems.size();
        }

        @Override
        public int getNewListSize() {
            return newItems.size();
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            final Arrival oldItem = oldItems.get(oldItemPosition);
            final Arrival newItem = newItems.get(newItemPosition);
            // Minutes are compared by hour through integer division: 5 and 40 both give 0 and
            // count as equal here, while 59 and 61 give 0 and 1. A change within the same hour
            // triggers a rebind only if the text or another compared field differs.
            return (oldItem.getMinutes() / 60 == newItem.getMinutes() / 60) &&
                    oldItem.getArrivalText().equals(newItem.getArrivalText()) &&
                    oldItem.getDistanceDelta() == newItem.getDistanceDelta() &&
                    oldItem.isEstimated() == newItem.isEstimated() &&
                    oldItem.isJustStarted() == newItem.isJustStarted();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            final Arrival oldItem = oldItems.get(oldItemPosition);
            final Arrival newItem = newItems.get(newItemPosition);
            return oldItem.getVehicle().getKey() == newItem.getVehicle().getKey();
        }
    }
}
