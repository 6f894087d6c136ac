/*
 * Shows dialogs one at a time: requests wait in a priority queue and are shown through the current
 * FragmentManager under the tag "managed_dialog". The resumed, flow-locked and showing flags gate
 * showNext, which also needs a manager whose state is not saved. onResume, setFragmentManager and
 * onDialogDismissed each pull the next entry. The host must supply a manager, call onResume and
 * report each dismissal, or the queue stays stalled. getInstance creates the single instance
 * lazily.
 */
package app.util;

import app.dialogs.DefaultTabFragment;
import app.routes.RouteTabsFragment;
import app.dialogs.SettingsTabFragment;
import app.dialogs.TrackingTabFragment;
import app.ui.ViewBundles;

import app.favorites.FavouritesTabsFragment;
import app.tabs.StopsTabFragment;

import app.favorites.NewFavouriteFragment;

import routeinfo.RouteInfoDialog;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import java.util.PriorityQueue;

/**
 * Ensures only one dialog is shown at a time, across all fragments.
 * Other requests are queued and shown one after the next is dismissed.
 */
public class DialogQueue {
    static class PendingDialog implements Comparable<PendingDialog> {
        int dialogId;
        Bundle args;
        int priority;

        PendingDialog(int dialogId, Bundle args, int priority) {
            this.dialogId = dialogId;
            this.args = args;
            this.priority = priority;
        }

        @Override
        public int compareTo(PendingDialog other) {
            // Reversed so that higher priority is polled first. Priority 5 against 1 gives 1 - 5 =
            // -4, so 5 sorts earlier. Equal priorities come out in no fixed order.
            return other.priority - this.priority;
        }

        /**
         * Priority is ignored, so enqueuing the same id and args with a different priority counts
         * as a duplicate.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof PendingDialog)) return false;
            PendingDialog other = (PendingDialog) o;
            if (dialogId != other.dialogId) return false;
            if (args == null && other.args == null) return true;
            if (args == null) return false;
            return args.equals(other.args);
        }
    }

    private static DialogQueue instance;

    private FragmentManager fragmentManager = null;
    private boolean isResumed = false;
    private boolean isFlowLocked = false;
    private boolean isShowing = false;
    private PendingDialog current = null;
    private final PriorityQueue<PendingDialog> queue = new PriorityQueue<>();

    /**
     * Maps dialog ids to fragments. Any unknown id falls back to DefaultTabFragment.
     */
    private ViewBundles createDialog(int dialogId) {
        switch (dialogId) {
            case 20:
                return new StopsTabFragment();
            case 30:
                return new FavouritesTabsFragment();
            case 40:
                return new RouteTabsFragment();
            case 50:
                return new SettingsTabFragment();
            case 60:
                return new TrackingTabFragment();
            case 70:
                return new RouteInfoDialog();
            case 80:
                return new NewFavouriteFragment();
            default:
                return new DefaultTabFragment();
        }
    }

    public static DialogQueue getInstance() {
        if (instance == null)
            instance = new DialogQueue();
        return instance;
    }

    /** mark that a dialog is now showing */
    public void markShowing() {
        isShowing = true;
    }

    /** marks the shown dialog as dismissed and shows the next queued one */
    public void onDialogDismissed() {
        isShowing = false;
        // Cleared before showNext, so the dismissed entry no longer blocks an identical request.
        current = null;
        if (isResumed) {
            if (!queue.isEmpty())
                showNext();
            else
                current = null;
        }
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        // Re-running onResume shows pending dialogs on the newly attached manager.
        if (isResumed) {
            onResume();
        }
    }

    public void clearFragmentManager(FragmentManager fragmentManager) {
        // Clears only when it is the same manager, so a late call from an old host cannot drop a
        // newer one.
        if (this.fragmentManager != null && this.fragmentManager.equals(fragmentManager)) {
            this.fragmentManager = null;
        }
    }
    public void setFlowLocked(boolean locked) {
        // While locked, showNext shows nothing. Unlocking does not show anything by itself; a
        // later call has to trigger showNext.
        this.isFlowLocked = locked;
    }

    /**
     * enqueue a dialog to be shown with priority
     * if dialog has higher priority
     * it gets put in front of the line
     * unless the same dialog is already queued or being shown
     * */
    public void enqueue(int dialogId, Bundle args, int priority) {
        PendingDialog pending = new PendingDialog(dialogId, args, priority);
        if (!queue.contains(pending) &&
            (current == null || !current.equals(pending))) {
            queue.offer(pending);
        }
        // Shows straight away only when this request is the single queued entry.
        if (isResumed && queue.size() == 1)
            showNext();
    }

    /** show a dialog only if no dialog is showing */
    public void showDialogIfIdle(int dialogId, Bundle args) {
        // Bypasses the queue entirely, and does nothing when a dialog is showing or the manager's
        // state is saved.
        if (!isShowing && fragmentManager != null && !fragmentManager.isStateSaved()) {
            showDialog(dialogId, args);
        }
    }

    public void onResume() {
        isResumed = true;
        if (!queue.isEmpty()) {
            showNext();
        }
    }

    public void showDialog(int dialogId, Bundle args) {
        ViewBundles dialog = createDialog(dialogId);
        if (args != null) dialog.setArguments(args);
        // Set before show, so calls made during showing already see a dialog as active.
        isShowing = true;
        dialog.show(fragmentManager, "managed_dialog");
    }

    public void showNext() {
        if (!queue.isEmpty() && !isFlowLocked && !isShowing &&
            fragmentManager != null && !fragmentManager.isStateSaved()) {
            current = queue.poll();
            if (current != null)
                showDialog(current.dialogId, current.args);
            else
                showNext();
        } else if (isShowing && fragmentManager != null && fragmentManager.findFragmentByTag("managed_dialog") == null) {
            isShowing = false;
            current = null;
        }
    }

}
