package ua.in.citybus;

import static org.junit.Assume.assumeTrue;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.util.AppPreferences;
import app.util.DialogQueue;
import server.CityServer;
import ua.in.citybus.materialshowcaseview.ShowcaseTutorial;

/**
 * What the tests share: the ObjectBox assumption and the city server stand-in on this machine.
 */
public final class TestSupport {
    /**
     * This is never stopped, so what one test sends to it is still there for the next; compare
     * against a count taken first, as FeedbackTest does.
     */
    private static CityServer server;
    /**
     * startMainScreen adds to this list, and forgetEarlierScreens stops every screen in it and
     * empties it.
     */
    private static final List<ActivityController<MainActivity>> mainScreens = new ArrayList<>();

    private TestSupport() {
    }

    /**
     * The application opens its ObjectBox store when it is created; ObjectBox's native library is
     * served for x86-64 Linux only, so tests that need the store are skipped elsewhere.
     */
    public static void assumeStoreAvailable() {
        String arch = System.getProperty("os.arch");
        // Both values are names that JVMs report for 64-bit x86. assumeTrue makes JUnit skip
        // rather than fail, and a call from @BeforeClass skips the whole class.
        assumeTrue("ObjectBox's native library is served for x86-64 Linux only, not for " + arch,
                "amd64".equals(arch) || "x86_64".equals(arch));
    }

    /**
     * Runs the main looper until the condition holds; network calls answer on other threads.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 30 seconds in nanoseconds. A condition that already holds returns at
        // once, without idling the looper even once.
        long end = System.nanoTime() + 30_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                // An AssertionError fails the test; it is not counted as skipped.
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            // The short sleep gives other threads time to post their answers before the next idle.
            Thread.sleep(20);
        }
    }

    /**
     * Downloads the city's data from the city server stand-in and selects it, as opening it from
     * the city list does.
     */
    public static void openCity(long cityId) throws Exception {
        server();
        // This clears earlier state before the download, so the new city is never selected
        // alongside an earlier test's screens.
        forgetEarlierTests();
        boolean[] done = new boolean[1];
        // Progress reports are ignored. done becomes true only on success, so a failed download
        // leaves it false and the next line times out after 30 seconds.
        CityBusApplication.getInstance().getNetworkSync().downloadCity(
                CityBusApplication.getDatabase().getCity(cityId), 0, (read, length, end) -> { },
                (success, version) -> done[0] = success);
        waitFor(() -> done[0]);
        CityBusApplication.selectCity(CityBusApplication.getDatabase().getCity(cityId));
    }

    /**
     * The selected city is static, so what an earlier test in this JVM left there would still be
     * there; a new process starts without it, and without what {@link #forgetEarlierScreens} drops.
     */
    public static void forgetEarlierTests() throws ReflectiveOperationException {
        // Earlier screens are stopped first, while their city is still selected; the selected city
        // is cleared after that.
        forgetEarlierScreens();
        CityBusApplication.clearSelectedCity();
    }

    /**
     * Earlier tests' main screens are stopped, as leaving them would, so their maps no longer poll
     * or take events; the dialog queue and the snackbar queue are static, and a new process starts
     * without what an earlier test left in them.
     */
    public static void forgetEarlierScreens() throws ReflectiveOperationException {
        for (ActivityController<MainActivity> screen : mainScreens) {
            // The screens are paused and stopped but not destroyed, so they stay in memory until
            // the list is cleared.
            screen.pause().stop();
        }
        mainScreens.clear();
        // Each static singleton field is looked up by name and set to null. A renamed field throws
        // NoSuchFieldException, and the throws clause passes it to the caller.
        for (Field instance : new Field[] {DialogQueue.class.getDeclaredField("instance"), Class.forName(
                "com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager")}) {
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /**
     * The main screen of the city, opened as the city list opens it.
     */
    public static MainActivity openMainScreen(long cityId) throws Exception {
        openCity(cityId);
        return startMainScreen();
    }

    /**
     * A main screen of the city already opened.
     */
    public static MainActivity startMainScreen() {
        // Markers drawn per frame run a TimeAnimator that never ends, and Robolectric's idling
        // advances its clock a frame at a time while one runs, so it would never return: the tests
        // draw markers in the timed mode, a setting the user has as well.
        AppPreferences.getPreferences().edit().putString("draw_mode", "1").commit();
        // The preference is committed synchronously just before this line, so the activity already
        // reads the timed draw mode when it is created; setup takes it to resumed.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        // The screen is recorded so that a later openCity can stop it.
        mainScreens.add(screen);
        ShadowLooper.idleMainLooper();
        return screen.get();
    }

    /**
     * The map that the stand-in map fragment of the given tag hands to the page.
     */
    public static GoogleMap mapOf(Fragment page, String tag) {
        // A one-element array lets the callback store the map. The tag must name a
        // SupportMapFragment among the page's child fragments, or the cast or the call fails.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) page.getChildFragmentManager().findFragmentByTag(tag)).getMapAsync(ready -> map[0] = ready);
        // The map arrives through a posted callback, so the looper is idled once before reading
        // it; if the callback has not run by then, the result is null.
        ShadowLooper.idleMainLooper();
        return map[0];
    }

    /**
     * Whether the view or one under it shows the text.
     */
    public static boolean findText(View view, String text) {
        // contentEquals compares the characters, so styled text still matches, but only as a whole
        // and not as a substring. Unlike StartApp's print, this ignores visibility, so hidden
        // views count.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (findText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The dialog that DialogQueue shows on the activity, if any.
     */
    public static Fragment managedDialog(FragmentActivity activity) {
        // This is null when no managed dialog is showing.
        return activity.getSupportFragmentManager().findFragmentByTag("managed_dialog");
    }

    /**
     * No tutorial and no what's-new note on the main screen, for tests of its other dialogs.
     */
    public static void skipFirstRunDialogs() {
        ShowcaseTutorial.setAllStatuses(false);
        AppPreferences.markWhatsNewVersionSeen(3800);
    }

    /**
     * How many requests the city server stand-in has received.
     */
    public static int serverRequests() {
        // This throws NullPointerException if server() has not run yet. The count covers every
        // request since the server started, not just the current test's.
        return server.requests().size();
    }

    /**
     * The city server stand-in on the port that the remote-config defaults name, started once.
     */
    public static synchronized CityServer server() throws IOException {
        // The method is synchronized, so two first calls at once still start only one server.
        if (server == null) {
            server = CityServer.start(8765);
        }
        return server;
    }
}
