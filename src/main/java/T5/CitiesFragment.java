/*
 * Screen that lists cities grouped under region headers, taking its list and state from an
 * activity-scoped view model. It watches the view model's status to show progress and refresh the
 * list. Tapping a city either selects it at once or stores it as pending in the view model and
 * swaps in CityItemFragment. Once the view exists, it asks for location permission if neither fine
 * nor coarse access is granted. When access is granted and suggestions are still allowed, the last
 * known location is used to offer the nearest city in a snackbar; SnackbarCallback moves the list
 * out of its way and turns off further suggestions on dismissal.
 */
package T5;

import res.BaseFragment;
import res.IdRes;
import res.LayoutRes;
import res.AnimRes;
import res.StringRes;

import com.google.android.gms.location.LocationServices;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;

import app.util.AppPreferences;
import app.util.RemoteConfig;
import app.util.UiUtils;

import java.util.List;
import java.util.Map;

import ua.in.citybus.CitiesActivity;
import ua.in.citybus.CityBusApplication;
import ua.in.citybus.model.City;

/**
 * Cities screen.
 * Shows list of cities.
 */
public class CitiesFragment extends BaseFragment {

    /**
     * Taken from the activity's scope in onCreate, so its state outlives this fragment's view and
     * the fragment's replacement.
     */
    private CitiesViewModel viewModel;

    // cities list.
    // can contain the City object or the String if the city region is used
    private List<Object> items;

    /**
     * Kept so onDestroyView can dismiss a snackbar that is still showing.
     */
    private Snackbar snackbar;

    private RecyclerView recyclerView;

    /**
     * Registered as a field initializer so the launcher exists before the fragment reaches the
     * started state, as the activity result API requires.
     */
    private final ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
            new RequestMultiplePermissions(),
            this::onPermissionResult);

    /**
     * Static accessors let SnackbarCallback reach these private fields of the fragment it was
     * given.
     */
    static RecyclerView getRecyclerView(final CitiesFragment fragment) {
        return fragment.recyclerView;
    }

    static CitiesViewModel getViewModel(final CitiesFragment fragment) {
        return fragment.viewModel;
    }

    /**
     * City item click listener.
     *
     * @param view     clicked view
     * @param position clicked view adapter position
     */
    private void onCityClicked(final View view, final int position) {
        // Only city rows have click listeners, so the position always indexes a City here.
        final City city = (City) items.get(position);
        if (city != null) {
            // the Q2 button always shows the city item screen
            openCity(city, view.getId() != IdRes.Q2);
        }
    }

    private void onLocationEnabled(final View view, final Boolean result) {
        // canRequest turns false once the nearest-city snackbar is dismissed, so a later
        // permission result does not suggest the city again.
        if (result && viewModel.canRequest) {
            fetchLastLocation(view);
        }
    }

    private void onActivityRefresh(final Boolean readyToRefresh) {
        if (readyToRefresh) {
            final Activity activity = (CitiesActivity) getActivity();
            if (activity != null) {
                activity.isFinishing();
            }
        }
    }

    private void onOpenCityClicked(final City city, final View view) {
        // The snackbar action always opens directly, the same as tapping the row itself.
        openCity(city, true);
    }

    /**
     * Opens the city right away if it is up to date and force is set,
     * otherwise shows the city item screen.
     *
     * @param city  City to open
     * @param force open the city directly when its data is up to date
     */
    private void openCity(final City city, final boolean force) {
        // For example, a row tap on an up-to-date city selects it at once. The same city via the
        // Q2 button, or any out-of-date city, goes to the item screen.
        if (city.isUpToDate() && force) {
            // there is no need to update or download the database
            viewModel.selectCity(city);
        } else {
            // we need to download and update the db first
            final Bundle data = new Bundle();
            // The view model carries the city and the pending-open flag to the item screen,
            // because the arguments bundle passed there is empty.
            viewModel.pendingOpen = force;
            viewModel.selectedCity = city;
            viewModel.lastUpdated.setValue(AppPreferences.getDbVersion(city.getId()));

            // animate underlying view change
            final Fragment cityFragment = new CityItemFragment();
            cityFragment.setArguments(data);
            // Committing after the state is saved would throw an IllegalStateException, so in that
            // case the item screen is not shown, although the view model fields are already set.
            if (isAdded() && !getParentFragmentManager().isStateSaved()) {
                // The same tag names both the fragment and its back stack entry.
                final String itemFragTag = "cities_item_fragment";
                getParentFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(AnimRes.fade_in, AnimRes.fade_out)
                        .replace(IdRes.fragment_container, cityFragment, itemFragTag)
                        .addToBackStack(itemFragTag)
                        .commit();
            }
        }
    }

    private void fetchLastLocation(final View view) {
        // A successful task can still carry a null location when none is known;
        // showNearestCitySnackbar checks for that.
        LocationServices.getFusedLocationProviderClient(view.getContext())
                .getLastLocation()
                .addOnCompleteListener(task -> showNearestCitySnackbar(view, task));
    }

    private void showNearestCitySnackbar(final View view, final Task<Location> task) {
        if (task.isSuccessful() && task.getResult() != null) {
            final Location loc = task.getResult();
            final City city = CityBusApplication.getDatabase().findNearestCity(
                    new LatLng(loc.getLatitude(), loc.getLongitude()));
            // The snackbar is skipped when no nearest city is found or the activity is gone or
            // finishing.
            if (city != null && getActivity() != null && !getActivity().isFinishing()) {
                // The duration is given in milliseconds, so the snackbar stays for ten seconds
                // unless dismissed sooner.
                snackbar = Snackbar.make(view, getString(StringRes.s, city.getName()), 10000);
                snackbar.setAction(StringRes.t, v -> onOpenCityClicked(city, v))
                        .addCallback(new SnackbarCallback(this, view))
                        .show();
            }
        }
    }

    private void onPermissionResult(final Map<String, Boolean> locationResult) {
        // Access counts as granted when either permission is granted. For example, fine denied and
        // coarse granted still sets true.
        viewModel.locationGranted.setValue(locationResult.containsValue(true));
        viewModel.locationReady.setValue(true);
    }

    @Override
    public int getPageIndex() {
        return 1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(getActivity()).get(CitiesViewModel.class);
        items = viewModel.getCities();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        RemoteConfig.logScreen(getContext(), "cities");

        // recycler view
        final View view = inflater.inflate(LayoutRes.B, container, false);
        final ProgressBar progress = (ProgressBar) view.findViewById(IdRes.y1);
        recyclerView = (RecyclerView) view.findViewById(IdRes.H0);
        final CitiesAdapter recyclerAdapter = new CitiesAdapter(items, this::onCityClicked);
        recyclerView.setAdapter(recyclerAdapter);
        // The observer is tied to the view lifecycle, so each new view gets its own progress bar
        // and adapter and an old view's observer is removed.
        viewModel.status.observe(getViewLifecycleOwner(), status -> updateStatus(progress, recyclerAdapter, status));

        // if screen covers less than 590dp use single column
        final Context context = inflater.getContext();
        final LinearLayoutManager layoutManager;
        // For example, a 600 dp wide screen gets two columns; GridLayoutManager extends
        // LinearLayoutManager, so one variable holds either.
        if (UiUtils.getScreenWidthDp(context) >= 590.0f) {
            layoutManager = new GridLayoutManager(context, 2);
        } else {
            layoutManager = new LinearLayoutManager(context);
        }
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        return view;
    }

    private void updateStatus(final ProgressBar progress, final CitiesAdapter adapter, final Integer status) {
        // Status 1 shows progress. Status 404 resets the status to 0 and shows a toast. Status 200
        // redraws the list from the reloaded items and falls through to hide the progress, as 0
        // and any other value do.
        switch (status) {
            case 1:
                progress.setVisibility(View.VISIBLE);
                break;
            case 404:
                viewModel.status.setValue(0);
                UiUtils.showCenteredToast(getContext(), getString(StringRes.p), Toast.LENGTH_LONG);
                break;
            case 200:
                adapter.notifyDataSetChanged();
                // no break
            case 0:
            default:
                progress.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Dismissing here also runs SnackbarCallback.onDismissed, which turns off further
        // suggestions while the list still exists.
        if (snackbar != null) {
            snackbar.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel.progress.setValue(StringRes.cities_title);
        viewModel.loading.setValue(false);
        ViewCompat.setOnApplyWindowInsetsListener(recyclerView, (v, insets1) -> {
            final Insets insets = insets1.getInsets(WindowInsetsCompat.Type.systemBars());
            final Insets padding = insets1.getInsets(WindowInsetsCompat.Type.displayCutout());
            // Left and right padding come from the display cutout. The bottom padding adds the
            // system bar inset to the current top padding. The insets are consumed so child views
            // do not apply them again.
            v.setPadding(padding.left, v.getPaddingTop(), padding.right, insets.bottom + v.getPaddingTop());
            return WindowInsetsCompat.CONSUMED;
        });

        // The request is made only when neither permission is granted; if either one is already
        // granted, both flags are set at once below.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionLauncher.launch(new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
        } else {
            viewModel.locationGranted.setValue(true);
            viewModel.locationReady.setValue(true);
        }
        // The observers are registered after the values may already be set; LiveData delivers the
        // latest value to a new observer once the view lifecycle is active, so that value is not
        // lost.
        viewModel.locationGranted.observe(getViewLifecycleOwner(), result -> onLocationEnabled(view, result));
        viewModel.locationReady.observe(getViewLifecycleOwner(), this::onActivityRefresh);
    }
}
