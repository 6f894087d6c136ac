/*
 * Stores a named, ordered favorite set of routes. The route ids are kept as one ", "-joined
 * string, and the route names, grouped by route type, are kept as Gson JSON. The first constructor
 * builds both from live data; the second takes strings that are already stored. getRouteIds parses
 * the id string back once and caches it, and routesList is a holder that callers fill through
 * setRoutesList.
 */
package ua.in.citybus.model;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import io.objectbox.annotation.Entity;

import java.util.ArrayList;
import java.util.List;

import ua.in.citybus.CityBusApplication;

@Entity
public class FavRoute {

    private long id;
    private String name;
    private int order = 0;
    private ArrayList<Long> routeIDs;
    private List<Route> routesList;
    private String routes;
    private String routeNamesJSON;

    public FavRoute() {}

    public FavRoute(String name, ArrayList<Long> routeIDs, ArrayMap<Integer, List<String>> typeNames) {
        this.name = name;
        this.routeIDs = routeIDs;
        // The join here and the split in getRouteIds use the same ", " separator, so [12, 7]
        // becomes "12, 7" and parses back to [12, 7].
        this.routes = TextUtils.join(", ", routeIDs);
        routeNamesJSON = CityBusApplication.getGson().toJson(typeNames);
    }

    public FavRoute(String name, String routes, String routeNames) {
        this.name = name;
        this.routes = routes;
        this.routeNamesJSON = routeNames;
    }

    public static ArrayMap<Integer, List<String>> groupNamesByType(List<Route> routes) {
        // Groups trimmed names under each route's type. For example, types 1, 1, 2 with names "5
        // ", "7", "A" give {1: [5, 7], 2: [A]}; an empty list gives an empty map.
        ArrayMap<Integer, List<String>> out = new ArrayMap<>();
        List<String> list;
        for (Route r : routes) {
            int type = r.getType();
            if (!out.containsKey(type)) {
                out.put(type, new ArrayList<String>());
            }
            list = out.get(type);
            list.add(r.getTrimmedName());
        }
        return out;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getOrder() {
        return order;
    }

    public ArrayList<Long> getRouteIds() {
        if (routeIDs == null) {
            // An empty routes string splits into no items, which gives an empty list.
            String[] strings = TextUtils.split(routes, ", ");
            routeIDs = new ArrayList<>(strings.length);
            for (String s : strings) {
                routeIDs.add(Long.valueOf(s));
            }
        }
        return routeIDs;
    }

    /**
     * Package-private so that the cursor in this package can store it.
     */
    String getRouteNamesJson() {
        return routeNamesJSON;
    }

    public String getRoutes() {
        return routes;
    }

    public List<Route> getRoutesList() {
        return routesList;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setRoutesList(List<Route> routesList) {
        this.routesList = routesList;
    }


}
