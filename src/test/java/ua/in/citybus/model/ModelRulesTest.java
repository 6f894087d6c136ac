/*
 * Turns model objects, parsed from server-style JSON with Gson, into a Parcel and reads them back
 * through each class's CREATOR. The test runs with a plain Application instead of the app's own,
 * which is why it needs neither the ObjectBox assumption nor the city server. Each check reads a
 * value after the round trip, so a field that writeToParcel or CREATOR drops fails the test.
 */
package ua.in.citybus.model;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Parcel;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * Stops and live vehicles as the server sends them and as screens pass them on (no city data
 * needed).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModelRulesTest {

    @Test
    public void aVehiclePassedThroughAParcelKeepsItsDelayScheduleAndRoute() {
        Vehicle sent = new Gson().fromJson(
                "{\"id\":7,\"sn\":\"AA1234\",\"lt\":50.45,\"ln\":30.52,\"td\":90,\"g\":\"08:15\",\"rid\":101}",
                Vehicle.class);
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        // The read position must go back to the start; otherwise createFromParcel reads from the
        // end of what was written.
        parcel.setDataPosition(0);
        Vehicle received = Vehicle.CREATOR.createFromParcel(parcel);
        // The parcel is recycled only after the object has been read back from it.
        parcel.recycle();

        assertEquals(90, received.getDelay());
        assertEquals("08:15", received.getSchedule());
        assertEquals(101, received.getRouteId());
    }

    @Test
    public void aStopParcelledBeforeItsRoutesWereReadStillListsThem() {
        // The routes arrive as one comma-separated string and are not read before parcelling. The
        // round trip must still yield 3 and 5 as Longs.
        Stop stop = new Gson().fromJson("{\"id\":7,\"routes\":\"3,5\"}", Stop.class);
        Parcel parcel = Parcel.obtain();
        stop.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Stop received = Stop.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(Arrays.asList(3L, 5L), received.getRouteIds());
    }
}
