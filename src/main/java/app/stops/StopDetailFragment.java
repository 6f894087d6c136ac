/*
 * Screen for a single stop that shows its upcoming arrivals and filter chips and lets the user
 * favourite the stop. onCreate loads the stop, indexes its routes in the activity-scoped
 * RouteFilterViewModel and points StopArrivalsViewModel at it. While started, the fragment listens
 * on the EventBus: a successful bus update rebuilds the raw arrivals list from
 * StopArrivalsViewModel, and every chip toggle or update re-runs the filter and diffs the result
 * into the adapter. Filter flags changed by chips persist through setFilter, while those forced in
 * onCreate and onCreateView do not.
 */
package app.stops;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;

import res.ArrayIds;
import res.BaseFragment;
import res.ColorRes;
import res.DrawableRes;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import app.ui.ViewBundles;

import events.BusesUpdateEvent;
import events.RoutesSelectedEvent;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.chip.Chip;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.arrivals.StopArrivalsViewModel;

import app.util.AppPreferences;
import app.util.DialogQueue;
import app.util.RemoteConfig;
import app.util.UiUtils;
import app.util.ViewEventListener;

import androidx.appcompat.content.res.AppCompatResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import androidx.collection.ArrayMap;

import ua.in.citybus.CityBusApplication;
import ua.in.citybus.MainActivity;
import ua.in.citybus.materialshowcaseview.ShowcaseTutorial;
import ua.in.citybus.model.Arrival;
import ua.in.citybus.model.ArrivalTracker;
import ua.in.citybus.model.FavStop;
import ua.in.citybus.model.Route;
import ua.in.citybus.model.Stop;

public class StopDetailFragment extends BaseFragment {

    private Stop stop;
    /**
     * Stays null unless a positive route_id argument resolves to a route; many branches below test
     * it.
     */
    private Route route = null;
    private FavStop favStop;
    private RouteFilterViewModel filterModel;
    private StopArrivalsViewModel stopArrivalsModel;
    /**
     * Starts from the saved selection and is replaced by RoutesSelectedEvent; only flag 8192
     * filtering reads it.
     */
    private ArrayList<Long> routeIds = AppPreferences.getSelectedRouteIds();
    /**
     * Raw trackers serving this stop, rebuilt on each successful update and handed unfiltered to
     * loadArrivals.
     */
    private final ArrayList<ArrivalTracker> arrivals = new ArrayList<>();
    private DepartureListAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private ImageView favIcon;
    private View emptyView;

    @Override
    public int getPageIndex() {
        return 6;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setSharedElementEnterTransition(new transitions.SharedElementTransition());
        setEnterTransition(new transitions.SlideTransition(true));
        setExitTransition(new transitions.SlideTransition(false));

        // A missing key yields 0 from Bundle.getLong, which the check below treats as "no route".
        long stopId = getArguments().getLong("stop_id");
        long routeId = getArguments().getLong("route_id");

        stop = CityBusApplication.getDatabase().getStop(stopId);
        favStop = CityBusApplication.getDatabase().getFavStop(stopId);
        stop.setFavourite(favStop != null);

        // Scoped to the activity, so the filter state and route index are shared with other
        // fragments of the same activity.
        ViewModelProvider provider = new ViewModelProvider(getActivity());
        filterModel = provider.get(RouteFilterViewModel.class);
        // Must precede any loadArrivals call, since filtering drops routes that are absent from
        // the index.
        filterModel.indexRoutes(stop);
        // With a known route, flag 32768 is turned on and the route's own vehicle-type bit is
        // forced on, because the type allow-list would otherwise hide it. If the id is positive
        // but no route is found, flag 32768 keeps its previous value.
        if (routeId > 0) {
            route = CityBusApplication.getInstance().getCityRouteRepository().getRoute(routeId);
            if (route != null) {
                filterModel.applyFilterFlag(32768, true);
                int _routeId = filterModel.flagFor(route.getType());
                if (!filterModel.isFilterSet(_routeId)) {
                    filterModel.applyFilterFlag(_routeId, true);
                }
            }
        } else {
            filterModel.applyFilterFlag(32768, false);
        }

        stopArrivalsModel = provider.get(StopArrivalsViewModel.class);
        stopArrivalsModel.updateStop(stop);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RemoteConfig.logScreen(getContext(), "stops_smart");
        View view = inflater.inflate(LayoutRes.fragment_stop_detail, container, false);

        RecyclerView recyclerView = view.findViewById(IdRes.arrivals_list);

        TextView txtObjectName = view.findViewById(IdRes.txt_object_name);
        txtObjectName.setText(stop.getName());
        txtObjectName.setOnClickListener(v -> openStopsFragment(view, v));

        favIcon = view.findViewById(IdRes.img_refresh);
        emptyView = view.findViewById(IdRes.empty_view);

        if (AppPreferences.isStopsSmartHintEnabled()) {
            view.findViewById(IdRes.smart_hint).setVisibility(View.VISIBLE);
            view.findViewById(IdRes.smart_hint_close).setOnClickListener(v -> {
                ((ViewGroup) v.getParent()).setVisibility(View.GONE);
                AppPreferences.setStopsSmartHintEnabled(false);
            });
        }

        refreshLayout = view.findViewById(IdRes.swipe_refresh);
        refreshLayout.setColorSchemeResources(ColorRes.primary, ColorRes.accent);
        refreshLayout.setOnRefreshListener(this::onRefresh);

        ImageView favButton = view.findViewById(IdRes.btn_favorite);
        favButton.setImageResource(stop.isFavourite() ? DrawableRes.ic_favorite : DrawableRes.ic_favorite_border);
        favButton.setOnClickListener(v -> toggleFavorite(v));

        // Starts empty; real rows arrive only through showArrivals.
        adapter = new DepartureListAdapter(Collections.EMPTY_LIST, new ViewEventListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Reads the adapter's current list at click time, so the position refers to the
                // latest diffed data.
                Arrival item = adapter.getItems().get(position);
                if (item != null) {
                    openRouteDetails(view, item.getVehicle().getRoute().getId());
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);

        int disabledChipIconColor = ContextCompat.getColor(getContext(), ColorRes.chip_icon_disabled);

        // The route chip is shown only for a route-scoped screen. Its checked icon is tinted with
        // the disabled chip colour, while the unchecked icon keeps the route's vehicle icon.
        if (route != null) {
            Chip filter_my_route = view.findViewById(IdRes.filter_my_route);
            int resId = route.getVehicleIconRes();
            Drawable drawable = AppCompatResources.getDrawable(getContext(), resId);
            DrawableCompat.setTint(drawable, disabledChipIconColor);
            filter_my_route.setCheckedIcon(drawable);
            filter_my_route.setChipIconResource(resId);
            filter_my_route.setText(String.format("%s %s", getString(route.getVehicleTypeRes()), route.getTrimmedName()));
            filter_my_route.setVisibility(View.VISIBLE);
        }

        View filterMyRoutes = view.findViewById(IdRes.filters_title);
        filterMyRoutes.setOnLongClickListener(v -> {
            DialogQueue.getInstance().showDialogIfIdle(40, ViewBundles.fromView(v));
            return true;
        });

        // Chips are matched by child index in the filters group, so the layout's first four chips
        // must follow this order, and COLORS must follow it too.
        final int[] TYPES = {32768, 16384, 8192, 4096};
        final int[] COLORS = {
                route == null ? ColorRes.primary : route.getMarkerColorRes(),
                ColorRes.estimated,
                ColorRes.accent,
                ColorRes.primary
        };

        ViewGroup filters = view.findViewById(IdRes.filters);
        for (int i = 0; i < TYPES.length; i++) {

            final int color = COLORS[i];
            final int type = TYPES[i];
            final Chip chip = (Chip) filters.getChildAt(i);

            // The listener is attached before setChecked so that a flag already set styles its
            // chip. setFilter then reports no change, so no reload follows.
            chip.setOnCheckedChangeListener((buttonView, isChecked) -> onCategoryChipChecked(chip, color, type, buttonView, isChecked));
            chip.setChecked(filterModel.isFilterSet(type));
        }

        // Keeps the vehicle types that appear both in the resource array and among the types of
        // routes serving this stop.
        List<Integer> _types = UiUtils.toIntegerList(getResources().getIntArray(ArrayIds.stops_vehicle_types));
        _types.retainAll(CityBusApplication.getDatabase().getRouteTypes(stop.getRouteIds()));
        // With a single type, its bit is forced on without being persisted and no type chips are
        // shown, so that type cannot be filtered out. With no matching types, no chips appear
        // either.
        if (_types.size() == 1) {
            int flag = filterModel.flagFor(_types.get(0));
            if (!filterModel.isFilterSet(flag)) {
                filterModel.applyFilterFlag(flag, true);
            }
        } else for (Integer type : _types) {

            int field_id = type;
            int typeVal = filterModel.flagFor(field_id);
            // Resource names are built from the type number; type 3, for example, looks up
            // markerColor3 and filter_vehicle_type_3 and uses flag 4.
            int colorRes = UiUtils.getResourceId(getContext(), String.format(Locale.US, "markerColor%d", field_id), "color");
            int chipId = UiUtils.getResourceId(getContext(), String.format(Locale.US, "filter_vehicle_type_%d", field_id), "id");

            Chip chip = filters.findViewById(chipId);
            chip.setOnCheckedChangeListener((buttonView, isChecked) -> onVehicleChipChecked(chip, colorRes, typeVal, buttonView, isChecked));
            chip.setChecked(filterModel.isFilterSet(typeVal));
            chip.setVisibility(View.VISIBLE);
        }

        showShowcaseIfNeeded();

        return view;
    }

    /**
     * The chip icon is hidden while checked and the background takes the category colour. A reload
     * happens only when the flag really changed.
     */
    private void onCategoryChipChecked(Chip chip, int color, int type, CompoundButton buttonView, boolean isChecked) {
        chip.setChipIconVisible(!isChecked);
        chip.setChipBackgroundColorResource(isChecked ? color : ColorRes.chip_background);
        if (filterModel.setFilter(type, isChecked)) {
            refreshArrivals();
        }
    }

    /**
     * Same handling as the category chips, applied to a vehicle-type bit.
     */
    private void onVehicleChipChecked(Chip chip, int color, int type, CompoundButton buttonView, boolean isChecked) {
        chip.setChipIconVisible(!isChecked);
        chip.setChipBackgroundColorResource(isChecked ? color : ColorRes.chip_background);
        if (filterModel.setFilter(type, isChecked)) {
            refreshArrivals();
        }
    }

    private void refreshArrivals() {
        // The subscription is not kept; the result reaches showArrivals on the main thread.
        filterModel.loadArrivals(arrivals, route, routeIds).subscribe(this::showArrivals);
    }

    private void showArrivals(ArrayList filtered) {
        emptyView.setVisibility(filtered.isEmpty() ? View.VISIBLE : View.INVISIBLE);
        // The diff is computed against the adapter's old list before setItems replaces it, and
        // dispatched afterwards, so the adapter already reports the new size when the updates are
        // applied.
        final DiffUtil.DiffResult result = DiffUtil.calculateDiff(new BaseArrivalsAdapter.DiffCallback(adapter.getItems(), filtered));
        adapter.setItems(filtered);
        result.dispatchUpdatesTo(adapter);
    }

    /**
     * Only flag 8192 depends on routeIds, so a changed selection triggers a reload only while that
     * flag is set.
     */
    @Subscribe
    public void onRoutesSelectedChangedEvent(RoutesSelectedEvent event) {
        ArrayList<Long> ids = event.getRouteIds();
        if (!routeIds.equals(ids)) {
            routeIds = ids;
            if (filterModel.isFilterSet(8192)) {
                refreshArrivals();
            }
        }
    }

    /**
     * Priority 100 puts this handler ahead of lower-priority subscribers to the same event.
     * Statuses not listed here are ignored.
     */
    @Subscribe(priority = 100)
    public void onBusesUpdate(BusesUpdateEvent event) {
        switch (event.status) {
            case 1:
                startRefreshAnimation();
                break;
            case 200:
                stopRefreshAnimation();
                StopArrivalsViewModel stopArrivals = stopArrivalsModel;
                if (stopArrivals != null) {
                    // On status 200, the raw list is rebuilt from the model's trackers, keeping
                    // those whose route serves this stop. The local routeIds shadows the field and
                    // holds the stop's route ids, not the user's selection.
                    final ArrayMap ptr = stopArrivals.routesById;
                    arrivals.clear();
                    final List<Long> routeIds = stop.getRouteIds();
                    for (int i = 0, n = ptr.size(); i < n; i++) {
                        ArrivalTracker item = (ArrivalTracker) ptr.valueAt(i);
                        if (routeIds.contains(item.getRoute().getId())) {
                            arrivals.add(item);
                        }
                    }
                    refreshArrivals();
                }
                break;
            // These statuses only stop the animation and re-filter the existing trackers, so
            // entries that have aged out of the time window are dropped.
            case 0:
            case 204:
            case 404:
            case 408:
            case 503:
                stopRefreshAnimation();
                refreshArrivals();
                break;
        }
    }

    /**
     * Opens dialog 70 for the route, anchored to the clicked view's bundle.
     */
    private void openRouteDetails(View v, long routeId) {
        Bundle args = ViewBundles.fromView(v);
        args.putLong("route_id", routeId);
        args.putBoolean("show_neutral_button", true);
        DialogQueue.getInstance().showDialogIfIdle(70, args);
    }

    private void showShowcaseIfNeeded() {
        if (getActivity() != null) {
            ShowcaseTutorial tutorial = ((MainActivity) getActivity()).getShowcase();
            if (tutorial.shouldShowStopsSmart()) {
                // The tutorial is anchored on the parent of favIcon.
                tutorial.showStopsSmart((ViewGroup) favIcon.getParent());
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View header = view.findViewById(IdRes.header);
        View listContainer = view.findViewById(IdRes.list_container);
        View smartHint = view.findViewById(IdRes.smart_hint);
        final int hintPaddingLeft = smartHint.getPaddingLeft();

        // statusBar holds the system-bar insets and systemBars holds the display-cutout insets.
        // The top padding comes from the first, and the left and right padding from the second.
        ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {

            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                // Apply the insets paddings to the view.
                Insets statusBar = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.displayCutout());

                header.setPadding(systemBars.left, statusBar.top, systemBars.right, 0);
                listContainer.setPadding(systemBars.left, 0, systemBars.right, 0);
                refreshLayout.setPadding(systemBars.left, 0, systemBars.right, 0);
                emptyView.setPadding(systemBars.left, 0, systemBars.right, 0);
                // The hint keeps its original left padding, added on both sides together with the
                // cutout inset.
                smartHint.setPadding(hintPaddingLeft + systemBars.left, 0, hintPaddingLeft + systemBars.right, 0);

                // Return CONSUMED if you don't want want the window insets to keep being
                // passed down to descendant views.
                return WindowInsetsCompat.CONSUMED;
            }
        });

        // Request some insets
        ViewCompat.requestApplyInsets(view);
    }

    /**
     * Coming from the stops fragment, the name tap just goes back instead of stacking another
     * copy. Otherwise it replaces this screen with a shared-element transition.
     */
    private void openStopsFragment(View view, View sender) {

        final Bundle args = getArguments();
        String parentTag = args.getString("parent_tag");
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            if (parentTag != null && parentTag.equals("stops_fragment")) {
                activity.onBackPressed();
            } else {
                FragmentManager manager = activity.getSupportFragmentManager();
                // Skipped once state is saved, since committing the transaction then would throw.
                if (!manager.isStateSaved()) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("stop_id", stop.getId());
                    bundle.putParcelable("position", stop.getPosition());

                    Fragment fragment = new StopsFragment();
                    fragment.setArguments(bundle);

                    ViewGroup root = (ViewGroup) view.findViewById(IdRes.header).getParent();
                    String transitionName = getString(StringRes.transition_stops);
                    ViewCompat.setTransitionName(root, transitionName);
                    manager.beginTransaction().addSharedElement(root, transitionName)
                            .replace(IdRes.fragment_container, fragment, "stops_fragment").addToBackStack("stops_fragment")
                            .commit();

                }
            }
        }
    }

    private void onRefresh() {
        stopArrivalsModel.forceReload();
    }

    /**
     * Setting the repeat count to 0 lets the running rotation finish its current cycle and stop,
     * rather than cutting it off.
     */
    private void stopRefreshAnimation() {
        Animation animation = favIcon.getAnimation();
        if (animation != null) {
            animation.setRepeatCount(0);
        }
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Flips the stored favourite, the stop's flag and the button icon together. Removal relies on
     * favStop having been loaded or created earlier.
     */
    private void toggleFavorite(View sender) {
        boolean isFavorite = stop.isFavourite();
        if (isFavorite) {
            // remove from favorites
            CityBusApplication.getDatabase().removeFavStop(favStop.getId());
            logEvent("stops_delete", stop.getName());

            favStop = null;
            stop.setFavourite(false);
            ((ImageView) sender).setImageResource(DrawableRes.ic_favorite_border);
            Toast.makeText(getContext(), StringRes.favorite_removed, Toast.LENGTH_SHORT).show();

        } else {
            // add to favorites
            favStop = new FavStop(stop);
            CityBusApplication.getDatabase().updateFavStop(favStop);
            logEvent("stops_save", stop.getName());

            stop.setFavourite(true);
            ((ImageView) sender).setImageResource(DrawableRes.ic_favorite);
            Toast.makeText(getContext(), StringRes.favorite_added, Toast.LENGTH_SHORT).show();

        }
    }

    public void logEvent(String eventId, String name) {
        Bundle bundle = new Bundle();
        bundle.putString("item_name", name);
        FirebaseAnalytics.getInstance(getContext()).logEvent(eventId, bundle);
    }

    @Override
    public void onStart() {
        // Registers before reloading so that any update event the reload causes can reach this
        // fragment.
        EventBus.getDefault().register(this);
        stopArrivalsModel.reload(true);
        super.onStart();
    }

    @Override
    public void onStop() {
        // Unregistering here means no updates touch the views while the fragment is stopped.
        EventBus.getDefault().unregister(this);
        stopArrivalsModel.pause();
        super.onStop();
    }

    /**
     * Rotates favIcon half a turn about its centre every 500 ms until stopRefreshAnimation ends
     * it. Clearing first keeps repeated starts from stacking.
     */
    public void startRefreshAnimation() {
        Animation animation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        animation.setDuration(500L);
        animation.setInterpolator(new LinearInterpolator());
        favIcon.clearAnimation();
        favIcon.startAnimation(animation);
    }
}
