/*
 * Drives the city picker, CitiesActivity, under Robolectric. It covers the region-grouped list,
 * the about menu item, the two-step back exit and a nearest-city suggestion from the last known
 * location. It also covers downloading and deleting a city's data from its page, and tapping a
 * city to open the main screen. Each case launches through launch(), which brings the activity to
 * resumed and drains the main looper so posted work has run. The class is skipped unless
 * TestSupport finds its store. The download cases start TestSupport.server() before launching.
 */
package ua.in.citybus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import app.util.AppPreferences;
import fragments.ConfirmationFragment;
import T5.CityItemFragment;

import fragments.MessageDialogFragment;
import res.IdRes;
import res.StringRes;

@RunWith(RobolectricTestRunner.class)
public class CitiesScreenTest {

    @BeforeClass
    public static void needsStore() {
        TestSupport.assumeStoreAvailable();
    }

    private static CitiesActivity launch() {
        // Robolectric's setup() takes the activity through create, start and resume, so menus and
        // the list exist before any assert.
        CitiesActivity activity = Robolectric.buildActivity(CitiesActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void listShowsCitiesUnderTheirRegions() {
        CitiesActivity activity = launch();
        RecyclerView list = activity.findViewById(IdRes.H0);
        // A fixed measure and layout (1080x1920) makes the RecyclerView create its view holders.
        // Without it, findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // Four rows: each region header followed by its one city, Mykolaiv at position 1 and Odesa
        // at position 3.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Mykolaiv region", textAt(list, 0));
        assertEquals("Mykolaiv", textAt(list, 1));
        assertEquals("Odesa region", textAt(list, 2));
        assertEquals("Odesa", textAt(list, 3));
        assertEquals(activity.getString(StringRes.cities_title),
                ((Toolbar) activity.findViewById(IdRes.toolbar)).getTitle().toString());
    }

    @Test
    public void aboutItemOpensTheAboutDialog() {
        CitiesActivity activity = launch();
        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(activity).clickMenuItem(IdRes.action_about));
        ShadowLooper.idleMainLooper();
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("cities_about_dialog");
        assertTrue(dialog instanceof MessageDialogFragment);
        TextView title = dialog.getView().findViewById(android.R.id.title);
        assertEquals(activity.getString(StringRes.about_title), title.getText().toString());
    }

    @Test
    public void backTwiceExitsTheCityList() {
        CitiesActivity activity = launch();
        // The first back only shows the exit hint toast and leaves the activity running. The
        // second back finishes it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(StringRes.press_back_to_exit), ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nearestCityIsSuggestedFromTheLocation() throws Exception {
        // The permission is granted before launch so the activity can read the GPS fix set below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // A point for which the activity is expected to suggest Mykolaiv rather than Odesa.
        here.setLatitude(46.97);
        here.setLongitude(32.0);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        CitiesActivity activity = launch();
        String expected = activity.getString(StringRes.s, "Mykolaiv");
        // The suggestion appears after work that one looper idle does not cover, so the view tree
        // is polled for the formatted text.
        TestSupport.waitFor(() -> TestSupport.findText(activity.getWindow().getDecorView(), expected));
    }

    @Test
    public void cityDetailsDownloadThenOpen() throws Exception {
        TestSupport.server();
        CitiesActivity activity = launch();
        RecyclerView list = activity.findViewById(IdRes.H0);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // Position 1 is Mykolaiv's row, since position 0 holds its region header.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(IdRes.Q2).performClick();
        ShadowLooper.idleMainLooper();
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag("cities_item_fragment");
        assertTrue(page instanceof CityItemFragment);
        View view = page.getView();
        assertTrue(((TextView) view.findViewById(IdRes.city_data_holder)).getText() instanceof Spanned);
        view.findViewById(IdRes.city_download_button).performClick();
        TextView status = view.findViewById(IdRes.city_status);
        String upToDate = activity.getString(StringRes.city_up_to_date);
        // The download finishes off the main thread, so the status text is polled until it reads
        // up to date.
        TestSupport.waitFor(() -> upToDate.contentEquals(status.getText()));
        assertEquals(1758300000L, AppPreferences.getDbVersion(1));

        view.findViewById(IdRes.city_delete_button).performClick();
        ShadowLooper.idleMainLooper();
        ConfirmationFragment confirm = (ConfirmationFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("cities_confirmation_dialog");
        // android.R.id.button1 is the alert dialog's positive button, confirming the deletion.
        confirm.getView().findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
        // Deleting resets city 1's stored version to 0 and puts the status back to not downloaded.
        assertEquals(0L, AppPreferences.getDbVersion(1));
        assertEquals(activity.getString(StringRes.city_not_downloaded), status.getText().toString());
    }

    @Test
    public void tappingACityDownloadsAndOpensIt() throws Exception {
        TestSupport.server();
        // Clears what earlier cases stored, so a city already selected cannot make the final
        // asserts pass by itself.
        TestSupport.forgetEarlierTests();
        CitiesActivity activity = launch();
        RecyclerView list = activity.findViewById(IdRes.H0);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The location permission request is started first; the main screen follows.
        TestSupport.waitFor(() -> {
            // getNextStartedActivity removes each intent it returns. Repeated polls therefore step
            // past the permission request until MainActivity's intent is reached.
            Intent next = shadowOf(activity).getNextStartedActivity();
            return next != null && next.getComponent() != null
                    && MainActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertEquals(1, CityBusApplication.getSelectedCity().getId());
        assertEquals(1, AppPreferences.getCityId());
    }

    private static String textAt(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return ((TextView) holder.itemView.findViewById(IdRes.f1)).getText().toString();
    }
}
