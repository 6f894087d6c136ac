/*
 * Takes the app's current route selection when constructed, loads those routes sorted from the
 * database, and lists them in a RouteListAdapter where they can be toggled. The OK button
 * (button1) builds a FavRoute from the trimmed title, the selected ids and the route names grouped
 * by type, saves it and logs an analytics event. Both buttons close the screen.
 */
package app.favorites;

import res.IdRes;
import res.LayoutRes;

import app.ui.ViewBundles;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.List;

import ua.in.citybus.CityBusApplication;
import ua.in.citybus.model.FavRoute;
import ua.in.citybus.model.Route;

public class NewFavouriteFragment extends ViewBundles implements View.OnClickListener {

    private final ArrayList<Long> stopIds;
    private final List<Route> routes;

    public NewFavouriteFragment() {
        // Read at construction, so selection changes made after the fragment is created do not
        // show here.
        stopIds = CityBusApplication.getInstance().getSelectedRouteIds();
        routes = CityBusApplication.getDatabase()
                .sortedRoutes(stopIds, null, true);
    }

    /**
     * Only logs the analytics event; the database write happens in onClick. The item id is the ids
     * joined with commas, for example [12, 40] gives "12,40".
     */
    private void saveFavourite(String trimmedName) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, TextUtils.join(",", stopIds));
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, trimmedName);
        FirebaseAnalytics
                .getInstance(getContext())
                .logEvent("favourites_save", bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.newFavouriteFragment, container, false);
        view.findViewById(android.R.id.button1).setOnClickListener(this);
        view.findViewById(android.R.id.button2).setOnClickListener(this);
        RecyclerView routesRecyclerView = (RecyclerView) view.findViewById(IdRes.routesList);
        // With no animator, toggled rows redraw in place.
        routesRecyclerView.setItemAnimator(null);
        routesRecyclerView.setAdapter(new RouteListAdapter(routes));
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == android.R.id.button1) {
            EditText editText = (EditText) getContentView().findViewById(IdRes.title);
            // Trimmed and possibly empty; the favourites list shows its untitled placeholder for
            // an empty name.
            String enteredText = editText.getText().toString().trim();
            ArrayMap<Integer, List<String>> mergedNames = FavRoute.groupNamesByType(routes);
            FavRoute favRoute = new FavRoute(enteredText, stopIds, mergedNames);
            CityBusApplication.getDatabase().updateFavRoute(favRoute);
            saveFavourite(enteredText);
        }
        // Runs for both buttons, after any save.
        close();
    }
}
