package ua.in.citybus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.widget.TextView;

import app.util.RemoteConfig;
import fragments.MessageDialogFragment;
import res.IdRes;
import res.StringRes;
import ua.in.citybus.model.City;

@RunWith(RobolectricTestRunner.class)
public class CitiesScreenTest {

    @BeforeClass
    public static void needsStore() {
        TestSupport.assumeStoreAvailable();
    }

    private static CitiesActivity launch() {
        CitiesActivity activity = Robolectric.buildActivity(CitiesActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void startCreatesAppStateFromBundledDataAndDefaults() {
        CityBusApplication app = CityBusApplication.getInstance();
        assertNotNull(app);
        assertNotNull(CityBusApplication.getDatabase());
        assertEquals("http://127.0.0.1:8765/", RemoteConfig.getApiUrlSecondary());
    }

    @Test
    public void bundledCityListIsImported() {
        City mykolaiv = CityBusApplication.getDatabase().getCity(1);
        City odesa = CityBusApplication.getDatabase().getCity(2);
        assertEquals("Mykolaiv", mykolaiv.getName());
        assertEquals("Odesa", odesa.getName());
    }

    @Test
    public void listShowsCitiesUnderTheirRegions() {
        CitiesActivity activity = launch();
        RecyclerView list = activity.findViewById(IdRes.H0);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Mykolaiv region", textAt(list, 0));
        assertEquals("Mykolaiv", textAt(list, 1));
        assertEquals("Odesa region", textAt(list, 2));
        assertEquals("Odesa", textAt(list, 3));
    }

    @Test
    public void aboutItemOpensTheAboutDialog() {
        CitiesActivity activity = launch();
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
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(StringRes.press_back_to_exit), ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private static String textAt(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return ((TextView) holder.itemView.findViewById(IdRes.f1)).getText().toString();
    }
}
