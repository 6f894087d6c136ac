/*
 * Looks up the route given by the route_id argument in the city route repository, then fills each
 * field of the layout from that Route. Optional details are collected into one list and joined
 * with line breaks, so absent data leaves no empty line. Both buttons share one click handler,
 * which calls close every time. Before that, the neutral button makes this route the only selected
 * one and sends a MainActivity host to the tracking page.
 */
package routeinfo;

import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import app.ui.ViewBundles;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.UiUtils;

import java.util.ArrayList;
import java.util.Locale;

import ua.in.citybus.CityBusApplication;
import ua.in.citybus.MainActivity;
import ua.in.citybus.model.Route;

/**
 * Information about one route (DialogQueue id 70; args route_id and show_neutral_button): name,
 * vehicle type, price, stops, working hours, interval, length, vehicles and note. The neutral
 * button tracks only this route on the map; button2 closes.
 */
public class RouteInfoDialog extends ViewBundles implements View.OnClickListener {
    /**
     * Set in onCreateView and read by onClick; null when the id matches no route.
     */
    private Route route;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Missing arguments act as an empty Bundle, so getLong gives 0 and getBoolean gives false.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        route = CityBusApplication.getInstance().getCityRouteRepository().getRoute(args.getLong("route_id"));
        View view = inflater.inflate(LayoutRes.routes_info_dialog, container, false);
        view.findViewById(android.R.id.button2).setOnClickListener(this);
        View showButton = view.findViewById(android.R.id.button3);
        showButton.setOnClickListener(this);
        // Without a route only the bare layout with its close button remains; the neutral button
        // is hidden because there is nothing to track.
        if (route == null) {
            showButton.setVisibility(View.GONE);
            return view;
        }
        showButton.setVisibility(args.getBoolean("show_neutral_button") ? View.VISIBLE : View.GONE);
        ((ImageView) view.findViewById(IdRes.route_info_icon)).setImageResource(route.getVehicleIconRes());
        ((TextView) view.findViewById(IdRes.route_info_name)).setText(route.getTrimmedName());
        // The formatted price is appended after a comma only when the price is positive; otherwise
        // the type stands alone.
        String type = getString(route.getVehicleTypeRes());
        ((TextView) view.findViewById(IdRes.route_info_type)).setText(route.getPrice() > 0f
                ? type + ", " + route.formatPrice(requireContext()) : type);
        ((TextView) view.findViewById(IdRes.route_info_description))
                .setText(UiUtils.fromHtmlCompat(TextUtils.join(" – ", route.getDescriptionLines())));
        ArrayList<String> details = new ArrayList<>();
        if (!TextUtils.isEmpty(route.getWorkStart()) && !TextUtils.isEmpty(route.getWorkEnd())) {
            details.add(getString(StringRes.routes_info_hours, route.getWorkStart(), route.getWorkEnd()));
        }
        // The interval line depends only on the maximum being positive; the minimum is passed as
        // it is.
        if (route.getIntervalMax() > 0) {
            details.add(getString(StringRes.routes_info_interval, route.getIntervalMin(), route.getIntervalMax()));
        }
        if (route.getLengthForward() > 0 || route.getLengthBackward() > 0) {
            // Either length being positive shows both, each multiplied by 0.001, so 12500 and
            // 11800 are printed through the format as 12.5 and 11.8.
            details.add(String.format(Locale.getDefault(), getString(StringRes.routes_info_length),
                    route.getLengthForward() * 0.001f, route.getLengthBackward() * 0.001f));
        }
        if (route.getAvgSpeed() > 0) {
            details.add(String.format(Locale.getDefault(), getString(StringRes.routes_info_speed), route.getAvgSpeed()));
        }
        if (route.getCount() > 0) {
            details.add(getString(StringRes.routes_info_vehicles, route.getCount()));
        }
        ((TextView) view.findViewById(IdRes.route_info_details)).setText(TextUtils.join("\n", details));
        TextView noteView = view.findViewById(IdRes.route_info_note);
        // A route disabled now shows the fixed disabled note in place of its own note; with
        // neither, the note view is removed from the layout.
        if (route.isDisabledNow()) {
            noteView.setText(StringRes.routes_note_disabled);
        } else if (!TextUtils.isEmpty(route.getNote())) {
            noteView.setText(UiUtils.fromHtmlCompat(route.getNote()));
        } else {
            noteView.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // The route is checked here as well, even though the button is hidden when it is missing.
        if (v.getId() == android.R.id.button3 && route != null) {
            ArrayList<Long> routeIds = new ArrayList<>();
            routeIds.add(route.getId());
            // A list holding only this id replaces the whole selection, so tracking then shows
            // this route alone.
            CityBusApplication.getInstance().setSelectedRoutes(routeIds);
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).navigateToPage(1);
            }
        }
        // close is called for every click, whichever button was pressed.
        close();
    }
}
