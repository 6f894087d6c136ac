/*
 * Shows one city's status and lets the user download, update, cancel, open or delete its data. All
 * state lives in the activity-scoped CitiesViewModel: the LiveData lastUpdated and percent trigger
 * redraws, while the plain fields loadState and majorUpdateStatus are read on each redraw.
 * render() recomputes the status text and every button from these values, so each action ends by
 * redrawing or relies on an observer to do so.
 */
package T5;

import res.BaseFragment;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import app.util.UiUtils;

import fragments.ConfirmationFragment;

import ua.in.citybus.model.City;

/**
 * City details page: downloads, updates or deletes the selected city's data and opens the city.
 * It reads the selected city and the pending-open flag from the activity's CitiesViewModel.
 */
public class CityItemFragment extends BaseFragment {
    private CitiesViewModel viewModel;
    private TextView statusText;
    private ProgressBar progressBar;
    private View downloadButton, cancelButton, openButton, deleteButton;

    @Override
    public int getPageIndex() {
        return 2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so this page and the other pages that get CitiesViewModel from
        // the same activity share its state.
        viewModel = new ViewModelProvider(getActivity()).get(CitiesViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_city_item, container, false);
        // selectedCity must already be set before this page is created, or getName below throws
        // NullPointerException.
        City city = viewModel.selectedCity;
        ((TextView) view.findViewById(IdRes.city_name)).setText(city.getName());
        ((TextView) view.findViewById(IdRes.city_data_holder)).setText(UiUtils.fromHtmlCompat(city.getDataHolder()));
        statusText = view.findViewById(IdRes.city_status);
        progressBar = view.findViewById(IdRes.city_progress);
        downloadButton = view.findViewById(IdRes.city_download_button);
        cancelButton = view.findViewById(IdRes.city_cancel_button);
        openButton = view.findViewById(IdRes.city_open_button);
        deleteButton = view.findViewById(IdRes.city_delete_button);
        downloadButton.setOnClickListener(v -> download());
        // Busy means either a load or an update is running, so both are cancelled. The cancel
        // calls do not redraw here.
        cancelButton.setOnClickListener(v -> {
            viewModel.cancelLoad();
            viewModel.cancelUpdate();
        });
        openButton.setOnClickListener(v -> viewModel.selectCity(viewModel.selectedCity));
        // Deletion waits for the confirmation dialog; nothing is removed on this click.
        deleteButton.setOnClickListener(v -> new ConfirmationFragment()
                .show(getParentFragmentManager(), "cities_confirmation_dialog"));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets the shared title and loading flag as soon as this page's view exists.
        viewModel.progress.setValue(StringRes.city_title);
        viewModel.loading.setValue(true);
        // render reads both values, so a change to either one redraws the whole page. Tying the
        // observers to the view lifecycle drops them when the view is destroyed.
        viewModel.lastUpdated.observe(getViewLifecycleOwner(), version -> render());
        viewModel.percent.observe(getViewLifecycleOwner(), percent -> render());
        // A city opened from the list goes on to download or update, and opens when that ends.
        if (savedInstanceState == null && viewModel.pendingOpen && !isBusy()) {
            download();
        }
    }

    private boolean isBusy() {
        // Either status equal to 1 counts as busy; no other value does.
        return viewModel.loadState == 1 || viewModel.majorUpdateStatus == 1;
    }

    private void download() {
        // A lastUpdated of 0 takes the full-load path, and render also shows 0 as not downloaded.
        // Any other value only checks for updates. getValue must not be null here, or unboxing
        // throws.
        if (viewModel.lastUpdated.getValue() == 0) {
            viewModel.startLoad(0);
        } else {
            viewModel.checkForUpdates();
        }
        // loadState and majorUpdateStatus are not observed, so the page redraws here to pick up
        // any change that startLoad or checkForUpdates made.
        render();
    }

    private void render() {
        long version = viewModel.lastUpdated.getValue();
        int percent = viewModel.percent.getValue();
        boolean busy = isBusy();
        if (busy) {
            // A negative percent shows the text without a number. For example, -1 gives the plain
            // loading text and 42 gives the percent text with 42.
            statusText.setText(percent >= 0 ? getString(StringRes.city_loading_percent, percent)
                    : getString(StringRes.city_loading));
        } else if (viewModel.loadState == 404 || viewModel.majorUpdateStatus == 404 && version == 0) {
            statusText.setText(StringRes.city_load_failed);
        } else if (version == 0) {
            statusText.setText(StringRes.city_not_downloaded);
        } else if (viewModel.selectedCity.isUpToDate()) {
            statusText.setText(StringRes.city_up_to_date);
        } else {
            statusText.setText(StringRes.city_outdated);
        }
        progressBar.setVisibility(busy ? View.VISIBLE : View.GONE);
        // Clamps the negative "no percent" value to 0 for the bar.
        progressBar.setProgress(Math.max(percent, 0));
        // Offered only when idle and when there is either no data or outdated data.
        downloadButton.setVisibility(!busy && (version == 0 || !viewModel.selectedCity.isUpToDate())
                ? View.VISIBLE : View.GONE);
        cancelButton.setVisibility(busy ? View.VISIBLE : View.GONE);
        // Open stays visible but is disabled until data exists.
        openButton.setEnabled(!busy && version > 0);
        deleteButton.setVisibility(!busy && version > 0 ? View.VISIBLE : View.GONE);
    }
}
