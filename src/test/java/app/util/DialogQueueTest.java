/*
 * Checks that the dialog queue keeps a single dialog on screen under the tag "managed_dialog" and
 * shows the dialogs still waiting in priority order, one after each dismissal. Each case builds a
 * bare AppCompatActivity with the app theme and gives its fragment manager to the queue from
 * DialogQueue.getInstance(). It then queues bundles that carry only a title and drains the main
 * looper, so fragment transactions have run before the shown title is read back. Because every
 * case gets the same queue instance, the reset before each case starts it as if in a new process.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import fragments.MessageDialogFragment;
import res.StyleRes;
import ua.in.citybus.TestSupport;

/**
 * One managed dialog at a time, the queued ones in priority order (no city data needed).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogQueueTest {

    @Before
    public void startAsANewProcess() throws ReflectiveOperationException {
        TestSupport.forgetEarlierScreens();
    }

    /**
     * The tests tell dialogs apart only by this "title" argument, so every title they queue is
     * distinct.
     */
    private static Bundle message(String title) {
        Bundle args = new Bundle();
        args.putString("title", title);
        return args;
    }

    /**
     * Gives null when nothing holds the managed tag and also when the fragment under it is no
     * longer added. After the last queued dialog is dismissed, the result is therefore null.
     */
    private static String shownTitle(FragmentManager manager) {
        DialogFragment dialog = (DialogFragment) manager.findFragmentByTag("managed_dialog");
        if (dialog == null || !dialog.isAdded()) {
            return null;
        }
        // Needs the dialog's view to exist, which holds only after the looper has been idled
        // following the show.
        return ((TextView) dialog.getView().findViewById(android.R.id.title)).getText().toString();
    }

    private static void dismissShown(FragmentManager manager) {
        ((DialogFragment) manager.findFragmentByTag("managed_dialog")).dismiss();
        // dismiss() only posts the removal. Idling runs that removal and lets the queue put up its
        // next dialog before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void queuedDialogsShowOneAfterAnotherByPriority() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(StyleRes.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        FragmentManager manager = activity.getSupportFragmentManager();
        DialogQueue queue = DialogQueue.getInstance();
        queue.setFragmentManager(manager);
        // With the flow locked, both entries wait, so the first one shown is picked by priority (5
        // beats 1) and not by arrival order.
        queue.setFlowLocked(true);
        queue.enqueue(10, message("low"), 1);
        queue.enqueue(10, message("high"), 5);
        queue.setFlowLocked(false);
        queue.onResume();
        ShadowLooper.idleMainLooper();
        assertEquals("high", shownTitle(manager));

        // Priority 9 is higher than the showing dialog's 5, yet "high" stays up. A higher priority
        // reorders only the waiting entries and never replaces the dialog on screen.
        queue.enqueue(10, message("later"), 9);
        ShadowLooper.idleMainLooper();
        assertEquals("high", shownTitle(manager));

        dismissShown(manager);
        assertEquals("later", shownTitle(manager));
        dismissShown(manager);
        assertEquals("low", shownTitle(manager));

        // The queue is busy, so nothing new appears. The final null also shows that "idle" was not
        // kept for later.
        queue.showDialogIfIdle(10, message("idle"));
        ShadowLooper.idleMainLooper();
        assertEquals("low", shownTitle(manager));
        dismissShown(manager);
        assertNull(shownTitle(manager));
    }

    @Test
    public void closingADialogOutsideTheQueueShowsNoQueuedOneOnTop() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(StyleRes.AppTheme);
        FragmentManager manager = controller.setup().get().getSupportFragmentManager();
        DialogQueue queue = DialogQueue.getInstance();
        queue.setFragmentManager(manager);
        // Resumed before anything is queued, so "favourites" shows as soon as the looper is idled.
        queue.onResume();
        queue.enqueue(10, message("favourites"), 1);
        queue.enqueue(10, message("queued"), 1);
        ShadowLooper.idleMainLooper();
        MessageDialogFragment about = new MessageDialogFragment();
        about.setArguments(message("about"));
        // Shown under its own tag, outside the queue. Closing it must leave "favourites" as the
        // managed dialog, and "queued" may appear only once "favourites" itself is dismissed.
        about.show(manager, "about_dialog");
        ShadowLooper.idleMainLooper();
        about.dismiss();
        ShadowLooper.idleMainLooper();
        assertEquals("favourites", shownTitle(manager));
        dismissShown(manager);
        assertEquals("queued", shownTitle(manager));
        dismissShown(manager);
    }
}
