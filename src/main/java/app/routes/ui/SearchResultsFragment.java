/*
 * Shows the journeys found between two map points. onCreate reads the points and addresses from
 * its arguments into a fragment-scoped RouteSearchViewModel, asks the view model to resolve any
 * missing address and starts the search only on a fresh start. onCreateView binds the views and
 * observes the view model's LiveData: query updates fill the header and record search history,
 * while searchDone drives which of the list, the no-results text, the buttons and the floating
 * button are shown. Journeys marked through setDirect form the selection that the floating button
 * uses: a tap sends their route ids to the map page, and a long press flips all marks.
 */
package app.routes.ui;

import res.BaseFragment;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import app.ui.ViewBundles;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import transitions.SlideTransition;
import app.util.AppPreferences;
import app.util.DialogQueue;
import app.util.RemoteConfig;
import app.util.UiUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import ua.in.citybus.CityBusApplication;
import ua.in.citybus.MainActivity;
import ua.in.citybus.materialshowcaseview.ShowcaseTutorial;
import ua.in.citybus.model.Journey;
import ua.in.citybus.model.SearchItem;

public class SearchResultsFragment extends BaseFragment {

    /**
     * Scoped to this fragment through ViewModelProvider(this). It holds both points, their address
     * queries, the search state and the result list that every observer and handler here reads.
     */
    private RouteSearchViewModel viewModel;
    /**
     * Created in setupRecyclerView. toggleAllRoutes calls notifyDataSetChanged on it, so the view
     * must have been created first.
     */
    private RouteListAdapter adapter;
    /**
     * Assigned in onCreateView before the listeners, observers and insets handler that read it can
     * run.
     */
    private FloatingActionButton fab;

    /**
     * Ignores null or empty queries. Otherwise it shows the text and, when the origin point is
     * known, stores it as a TYPE_A history entry.
     */
    private void bindOriginText(TextView fromQueryTextView, String query) {
        if (query == null || query.isEmpty()) {
            return;
        }
        fromQueryTextView.setText(query);
        LatLng from = viewModel.fromPoint.getValue();
        if (from != null) {
            CityBusApplication.getDatabase()
                    .saveSearchItem(new SearchItem(from, query, SearchItem.TYPE_A));
        }
    }

    /**
     * Works like bindOriginText for the destination and stores a TYPE_B entry. Only this path
     * trims the history, so the size limit from AppPreferences is applied right after the
     * destination entry is saved.
     */
    private void bindDestinationText(TextView toQueryTextView, String query) {
        if (query == null || query.isEmpty()) {
            return;
        }
        toQueryTextView.setText(query);
        LatLng to = viewModel.toPoint.getValue();
        if (to != null) {
            CityBusApplication.getDatabase()
                    .saveSearchItem(new SearchItem(to, query, SearchItem.TYPE_B));
            CityBusApplication.getDatabase()
                    .trimSearchHistory(AppPreferences.getSearchHistorySize());
        }
    }

    /**
     * searchDone is unboxed for the no-results check, so a null value would throw there; the buttons
     * check uses Boolean.TRUE.equals and treats null as false.
     */
    private void updateVisibility(View noResultsTextView, ViewGroup buttonsLayout, RecyclerView recyclerView, Boolean searchDone) {
        // A null list and an empty list both count as no results, so either hides the list and the
        // floating button.
        List<Journey> routes = viewModel.routesResult.getValue();
        boolean hasResults = routes != null && !routes.isEmpty();

        noResultsTextView.setVisibility(searchDone ? View.GONE : View.VISIBLE);
        // Buttons show only once the search is done with nothing to list.
        boolean showButtons = !hasResults && Boolean.TRUE.equals(searchDone);
        buttonsLayout.setVisibility(showButtons ? View.VISIBLE : View.GONE);
        boolean showResults = hasResults;
        recyclerView.setVisibility(showResults ? View.VISIBLE : View.GONE);
        if (hasResults) {
            // The circular reveal needs an attached view with a measured size; before attachment
            // the plain show() animation is used instead.
            if (fab.isAttachedToWindow()) {
                // circular reveal from the center of the button
                fab.setVisibility(View.VISIBLE);
                // The cast binds before the division. For a 56 by 56 button, hypot gives about
                // 79.2, the cast makes 79, and integer division gives a radius of 39 pixels.
                int finalRadius = (int) Math.hypot(fab.getWidth(), fab.getHeight()) / 2;
                int cx = fab.getWidth() / 2;
                int cy = fab.getHeight() / 2;

                Animator anim = ViewAnimationUtils.createCircularReveal(fab, cx, cy, 0, finalRadius);

                anim.setDuration(600);
                anim.start();
            } else {
                fab.show();
            }
        } else {
            fab.hide();
        }
    }

    /**
     * Logs a Firebase search event with both endpoints as latitude,longitude strings. from and to
     * must be non-null, since their fields are read directly.
     */
    private void logRouteSearch(LatLng from, LatLng to) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, null);
        // Coordinates are formatted with Locale.US, so the decimal separator is always a point and
        // the comma only parts latitude from longitude.
        bundle.putString(FirebaseAnalytics.Param.ORIGIN, String.format(Locale.US, "%f,%f", from.latitude, from.longitude));
        bundle.putString(FirebaseAnalytics.Param.DESTINATION, String.format(Locale.US, "%f,%f", to.latitude, to.longitude));
        FirebaseAnalytics.getInstance(getContext()).logEvent(FirebaseAnalytics.Event.SEARCH, bundle);
    }

    /**
     * Starts the tutorial step that points at the floating button when the showcase says it is
     * due. The cast requires the host activity to be a MainActivity.
     */
    private void syncFab() {
        if (getActivity() != null) {
            ShowcaseTutorial showcase = ((MainActivity) getActivity()).getShowcase();
            if (showcase.shouldShowSearchList()) {
                showcase.showSearchListStep(fab);
            }
        }
    }

    /**
     * Static accessor that the anonymous listeners and the insets handler use to reach the fab
     * field.
     */
    static FloatingActionButton getFab(SearchResultsFragment $this) {
        return $this.fab;
    }
    private void setupRecyclerView(final RecyclerView recyclerView) {
        LinearLayoutManager layoutManager;
        // Screens at least 590 dp wide get a two-column grid. GridLayoutManager extends
        // LinearLayoutManager, so both share the orientation call below.
        if (UiUtils.getScreenWidthDp(getContext()) >= 590) {
            layoutManager = new GridLayoutManager(getContext(), 2);
        } else {
            layoutManager = new LinearLayoutManager(getContext());
        }
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts with whatever list the view model holds now, which may be null before
        // the search finishes. Later lists arrive through the routesResult observer.
        recyclerView.setAdapter(adapter = new RouteListAdapter(viewModel.routesResult.getValue(), new RouteListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View actionView, int position, Journey journey) {
                SearchResultsFragment.this.onRouteAction(actionView, position, journey);
            }
        }));
        // Scrolling down (positive dy) hides a shown button and scrolling up shows a hidden one; a
        // dy of zero changes nothing.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (dy > 0 && SearchResultsFragment.getFab(SearchResultsFragment.this).isShown()) {
                    SearchResultsFragment.getFab(SearchResultsFragment.this).hide();
                } else if (dy < 0 && !SearchResultsFragment.getFab(SearchResultsFragment.this).isShown()) {
                    SearchResultsFragment.getFab(SearchResultsFragment.this).show();
                }
            }
        });
    }
    /**
     * Handles a tap inside a journey row by the id of the tapped view. Nothing happens when the
     * view is null, the fragment is not added, or the fragment manager has already saved its
     * state, so no dialog is shown after state saving.
     */
    private void onRouteAction(View actionView, int position, Journey journey) {
        if (actionView != null) {
            final int id = actionView.getId();
            if (isAdded() && !getParentFragmentManager().isStateSaved()) {
                // Tapping a route box queues dialog 70 with the view's bundle. box_to picks the
                // journey's second route, while box_from and box pick the first.
                if (id == IdRes.box_from || id == IdRes.box || id == IdRes.box_to) {
                    Bundle bundle = ViewBundles.fromView(actionView);
                    bundle.putLong("route_id", id == IdRes.box_to ? journey.getSecondRoute().getId() : journey.getFirstRoute().getId());
                    DialogQueue.getInstance().showDialogIfIdle(70, bundle);
                } else if (id == IdRes.box_favorite) {
                    // The favorite checkbox state is written onto the journey itself, and
                    // showRoutes and toggleAllRoutes later read it from there.
                    journey.setDirect(((CheckBox) actionView).isChecked());
                } else {
                    // Any other view opens the map dialog with the journey and both points.
                    RoutesMapFragment routesMapFragment = new RoutesMapFragment();
                    Bundle bundle2 = ViewBundles.fromView(actionView);
                    bundle2.putParcelable("route_found", journey);
                    bundle2.putParcelable("position_a", viewModel.fromPoint.getValue());
                    bundle2.putParcelable("position_b", viewModel.toPoint.getValue());
                    routesMapFragment.setArguments(bundle2);
                    routesMapFragment.show(getParentFragmentManager(), "routes_map_dialog");
                }
            }
        }
    }

    private void onFabClick(View fab) {
        showRoutes();
    }

    private boolean onFabLongClick(View fab) {
        return toggleAllRoutes();
    }

    /**
     * Pops the back stack only when the fragment is added and state is not yet saved, the same
     * guard as in onRouteAction.
     */
    private void onBackClick(View backButton) {
        if (isAdded() && !getParentFragmentManager().isStateSaved()) {
            getParentFragmentManager().popBackStack();
        }
    }

    @Override
    public int getPageIndex() {
        return 4;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity activity = (MainActivity) getActivity();
        // Slide transitions are skipped while the search-list tutorial is pending. They are still
        // set when there is no activity or no showcase.
        if (activity == null || activity.getShowcase() == null || !activity.getShowcase().shouldShowSearchList()) {
            setEnterTransition(new SlideTransition(true));
            setExitTransition(new SlideTransition(false));
        }
        viewModel = new ViewModelProvider(this).get(RouteSearchViewModel.class);
        // This block runs only without saved state. After recreation with saved state it is
        // skipped, so the search and the analytics event are not repeated.
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            // getArguments() is used directly, so the fragment must be created with an arguments
            // bundle.
            LatLng fromLatLng = args.getParcelable("position_a");
            LatLng toLatLng = args.getParcelable("position_b");
            viewModel.fromPoint.setValue(fromLatLng);
            viewModel.toPoint.setValue(toLatLng);


            String fromAddr = args.getString("address_a");
            String toAddr = args.getString("address_b");
            // An empty or missing address makes the code call resolvePoint with the point (index 0
            // for the origin, 1 for the destination). A given address becomes the query text
            // directly.
            if (TextUtils.isEmpty(fromAddr)) {
                viewModel.resolvePoint(fromLatLng, 0);
            } else {
                viewModel.fromQuery.setValue(fromAddr);
            }
            if (TextUtils.isEmpty(toAddr)) {
                viewModel.resolvePoint(toLatLng, 1);
            } else {
                viewModel.toQuery.setValue(toAddr);
            }
            // The event is logged just before search(), once for each fresh start.
            logRouteSearch(fromLatLng, toLatLng);
            viewModel.search();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        RemoteConfig.logScreen(getContext(), "search_results");
        View view = inflater.inflate(LayoutRes.fragment_search_results, container, false);
        TextView fromQueryTextView = (TextView) view.findViewById(IdRes.from_query);
        TextView toQueryTextView = (TextView) view.findViewById(IdRes.to_query);
        View noResultsTextView = view.findViewById(IdRes.no_results);
        ViewGroup buttonsLayout = (ViewGroup) view.findViewById(IdRes.buttons_layout);
        // fab must be set before setupRecyclerView, because its scroll listener and
        // updateVisibility read the field.
        this.fab = (FloatingActionButton) view.findViewById(IdRes.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchResultsFragment.this.onFabClick(v);
            }
        });
        fab.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return SearchResultsFragment.this.onFabLongClick(v);
            }
        });
        RecyclerView recyclerView = (RecyclerView) view.findViewById(IdRes.recycler_view);
        setupRecyclerView(recyclerView);
        Button backButton = (Button) view.findViewById(IdRes.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchResultsFragment.this.onBackClick(v);
            }
        });
        // Observers are tied to the view lifecycle, so they stop with the view and receive the
        // current value again when a new view is created.
        viewModel.fromQuery.observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<String>() {
            @Override
            public void onChanged(String s) {
                bindOriginText(fromQueryTextView, s);
            }
        });
        viewModel.toQuery.observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<String>() {
            @Override
            public void onChanged(String s) {
                bindDestinationText(toQueryTextView, s);
            }
        });
        // Each searchDone change recomputes visibility from the current result list. A
        // routesResult change on its own only refreshes the adapter.
        viewModel.searchDone.observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<Boolean>() {
            @Override
            public void onChanged(Boolean searchDone) {
                updateVisibility(noResultsTextView, buttonsLayout, recyclerView, searchDone);
            }
        });
        viewModel.routesResult.observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<List<Journey>>() {
            @Override
            public void onChanged(List<Journey> results) {
                RouteListAdapter adapter = (RouteListAdapter) recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.setRoutes(results);
                }
            }
        });
        // Runs after fab is assigned, because the tutorial step targets it.
        syncFab();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final View layoutPointA = view.findViewById(IdRes.layout_point_a);
        final View layoutPointB = view.findViewById(IdRes.layout_point_b);
        final View recyclerView = view.findViewById(IdRes.recycler_view);
        final View buttonsLayout = view.findViewById(IdRes.buttons_layout);
        // Top padding on the origin row comes from the system bars. Left and right padding on each
        // section, and the button's side margins, come from the display cutout; all other paddings
        // are kept as they are.
        ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets( View v,  WindowInsetsCompat insets) {
                Insets topInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                Insets sideInsets = insets.getInsets(WindowInsetsCompat.Type.displayCutout());
                layoutPointA.setPadding(sideInsets.left, topInsets.top, sideInsets.right, layoutPointA.getPaddingBottom());
                layoutPointB.setPadding(sideInsets.left, layoutPointB.getPaddingTop(), sideInsets.right, layoutPointB.getPaddingBottom());
                recyclerView.setPadding(sideInsets.left, recyclerView.getPaddingTop(), sideInsets.right, recyclerView.getPaddingBottom());
                buttonsLayout.setPadding(sideInsets.left, buttonsLayout.getPaddingTop(), sideInsets.right, buttonsLayout.getPaddingBottom());
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getFab(SearchResultsFragment.this).getLayoutParams();
                params.rightMargin = sideInsets.right;
                params.leftMargin = sideInsets.left;
                getFab(SearchResultsFragment.this).setLayoutParams(params);
                // Returning CONSUMED stops the insets from reaching child views, so only the
                // padding set here applies.
                return WindowInsetsCompat.CONSUMED;
            }
        });
        // Requests a new insets pass so the listener runs for this view.
        ViewCompat.requestApplyInsets(view);
    }
    /**
     * Collects the route ids of every journey marked direct, plus its second route when the
     * journey is a transfer. A null result list does nothing.
     */
    public void showRoutes() {
        // LinkedHashSet drops repeated ids but keeps first-seen order. Journeys with routes (5)
        // and (5 then 7) give [5, 7].
        Set<Long> highlightedRouteList = new LinkedHashSet<>();
        List<Journey> routes = viewModel.routesResult.getValue();
        if (routes != null) {
            for (Journey journey : routes) {
                if (journey.isDirect()) {
                    highlightedRouteList.add(journey.getFirstRoute().getId());
                    if (journey.isTransfer()) {
                        highlightedRouteList.add(journey.getSecondRoute().getId());
                    }
                }
            }
            // When nothing is marked, a toast is shown and the stored selection is left unchanged.
            if (highlightedRouteList.isEmpty()) {
                UiUtils.showCenteredToast(getContext(), getString(StringRes.no_routes_selected), Toast.LENGTH_SHORT);
                return;
            }
            // Stores the selection for the whole application, then switches the activity to page 1
            // if it is still attached.
            CityBusApplication.getInstance().setSelectedRoutes(new ArrayList<>(highlightedRouteList));
            if (getActivity() != null) {
                ((MainActivity) getActivity()).navigateToPage(1);
            }
        }
    }

    /**
     * Serves the long press. It returns false, leaving the long click unconsumed, when no result
     * list exists yet, and true otherwise.
     */
    @SuppressLint("NotifyDataSetChanged")
    public boolean toggleAllRoutes() {
        List<Journey> routes = viewModel.routesResult.getValue();
        if (routes == null) {
            return false;
        }
        // If any journey is unmarked, all become marked; only when every journey is already marked
        // are all cleared. Marks [true, false] end as [true, true], and [true, true] end as
        // [false, false].
        boolean hasIndirect = false;
        for (Journey journey : routes) {
            if (!journey.isDirect()) {
                hasIndirect = true;
                break;
            }
        }
        for (int i = 0; i < routes.size(); i++) {
            Journey journey = routes.get(i);
            if (journey.isDirect() != hasIndirect) {
                journey.setDirect(hasIndirect);
            }
        }
        // Any row may have changed, so the whole list is refreshed. The adapter must already exist
        // from setupRecyclerView.
        adapter.notifyDataSetChanged();

        return true;
    }
}
