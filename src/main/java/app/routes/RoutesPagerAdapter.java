/*
 * Supplies one RouteListFragment page per vehicle type from the given list, in list order, each
 * titled with a string resource found by the type number.
 */
package app.routes;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import app.util.UiUtils;

import java.util.List;
import java.util.Locale;

class RoutesPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

    private final List<Integer> vehicleTypes;
    private final Context context;

    RoutesPagerAdapter(@NonNull FragmentManager fm, @NonNull List<Integer> vehicleTypes, @NonNull Context context) {
        // The second argument is a behaviour flag passed as it stands to
        // FragmentStatePagerAdapter.
        super(fm, 1);
        this.vehicleTypes = vehicleTypes;
        this.context = context;
    }

    @Override
    public int getCount() {
        return vehicleTypes.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Locale.US keeps the digits ASCII so the resource name matches, e.g. type 3 gives
        // "vehicle_type_3".
        final String format = String.format(Locale.US, "vehicle_type_%d", vehicleTypes.get(position));
        int vehicleTypeRes = UiUtils.getResourceId(null, format, "string");
        return context.getString(vehicleTypeRes);
    }

    @Override
    public RouteListFragment getItem(int position) {
        return RouteListFragment.newInstance(vehicleTypes.get(position));
    }
}
