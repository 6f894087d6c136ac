/*
 * Loads the favourite routes every time the view is built, then shows either the draggable list or
 * the empty state. The adapter's click callback passes each tap to handleItemClick together with
 * the same list instance. A delete removes the favourite from the database and from the list, then
 * updates the adapter. Any other tap gathers the selected routes of that favourite into the app's
 * route selection and closes the parent, which must be a FavouritesTabsFragment.
 */
package app.favorites;

import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.util.RouteSwipeCallback;
import app.widget.ListDivider;

import java.util.ArrayList;
import java.util.List;

import ua.in.citybus.CityBusApplication;
import ua.in.citybus.model.FavRoute;
import ua.in.citybus.model.Route;

/**
 * Displays favourite routes.
 */
public class FavouriteRoutesFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read anew on each onCreateView, so a rebuilt view reflects the database.
        final List<FavRoute> favouriteRoutes = CityBusApplication.getDatabase().getFavRoutes();
        View view = inflater.inflate(LayoutRes.favouritesListFragment, container, false);
        ((TextView) view.findViewById(IdRes.infoText))
                .setText(StringRes.favouriteRoutesInfo);
        final View emptyView = view.findViewById(IdRes.emptyView);
        final View mainView = view.findViewById(IdRes.mainView);
        final RecyclerView recyclerFavouritesView = (RecyclerView) view.findViewById(IdRes.favouritesList);
        // show message about empty list or list itself
        if (!favouriteRoutes.isEmpty()) {
            // prepare list adapter
            FavouriteListAdapter adapter = new FavouriteListAdapter(favouriteRoutes, (v, idx) -> handleItemClick(favouriteRoutes, mainView, emptyView, recyclerFavouritesView, v, idx));
            // display divider between items
            recyclerFavouritesView.addItemDecoration(new ListDivider(recyclerFavouritesView.getContext(), 0, 0));
            // set up and attach the ItemTouchHelper
            ItemTouchHelper touchHelper = new ItemTouchHelper(new RouteSwipeCallback(adapter, false, true));
            // The helper is attached and handed to the adapter before the adapter is set, so a
            // drag handle can never start a drag with no helper.
            touchHelper.attachToRecyclerView(recyclerFavouritesView);
            adapter.setTouchHelper(touchHelper);
            recyclerFavouritesView.setAdapter(adapter);
        } else {
            showEmptyState(mainView, emptyView);
        }
        return view;
    }

    public void showEmptyState(View mainView, View emptyView) {
        mainView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * The list is raw, so items are cast to FavRoute. idx is the adapter position that
     * FavouriteListAdapter checked was not -1.
     */
    private void handleItemClick(List favouriteRoutes, View mainView, View emptyView, RecyclerView recyclerFavouritesView, View v, int idx) {

        // process deletion manually
        if (v.getId() == IdRes.deleteButton) {
            FavRoute favRoute = (FavRoute) favouriteRoutes.get(idx);
            // Removed from the database first, and from the shared list after.
            CityBusApplication.getDatabase().removeFavRoute(favRoute);
            FirebaseAnalytics
                    .getInstance(getContext())
                    .logEvent("favourites_delete", null);
            // Taken out of the shared list before the notify call, so the adapter's count already
            // matches.
            favouriteRoutes.remove(idx);
            // Deleting the last item switches to the empty state instead of animating the removal.
            if (favouriteRoutes.isEmpty()) {
                showEmptyState(mainView, emptyView);
            } else {
                recyclerFavouritesView.getAdapter().notifyItemRemoved(idx);
            }
        } else {
            // apply favourites
            FirebaseAnalytics
                    .getInstance(getContext())
                    .logEvent("favourites_apply", null);
            // Only routes whose selected flag is set are applied. For example, a favourite of 3
            // routes with one toggled off in its nested list gives 2 ids.
            ArrayList<Long> ids = new ArrayList<>();
            for (Route route : ((FavRoute) favouriteRoutes.get(idx)).getRoutesList()) {
                if (route.isSelected()) {
                    ids.add(route.getId());
                }
            }
            // Replaces the app-wide route selection with these ids.
            CityBusApplication.getInstance().setSelectedRoutes(ids);
            ((FavouritesTabsFragment) getParentFragment()).close();
        }
    }

}
