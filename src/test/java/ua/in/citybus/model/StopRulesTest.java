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
 * Stops handed over in a parcel (no city data needed).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StopRulesTest {

    @Test
    public void aStopParcelledBeforeItsRoutesWereReadStillListsThem() {
        Stop stop = new Gson().fromJson("{\"id\":7,\"routes\":\"3,5\"}", Stop.class);
        Parcel parcel = Parcel.obtain();
        stop.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Stop received = Stop.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(Arrays.asList(3L, 5L), received.getRouteIds());
    }
}
