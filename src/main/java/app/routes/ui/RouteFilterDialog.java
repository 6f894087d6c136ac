/*
 * Shows a dialog for route search settings: a walk-radius slider, a history-size slider, a check
 * box and a multi-choice list of vehicle types. onCreateView fills each control from
 * AppPreferences and keeps the chosen type numbers in selectedRoutes, which taps on the list edit
 * in place. The confirm button writes all values back, trims the stored search history and pushes
 * the new radius into the target fragment's view model. Either button then dismisses the dialog,
 * and onDismiss passes the dismissal on to the target fragment.
 */
package app.routes.ui;

import res.ArrayIds;
import res.IdRes;
import res.LayoutRes;

import app.ui.ViewBundles;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.util.AppPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import ua.in.citybus.CityBusApplication;
import ua.in.citybus.views.CustomSeekBar;

public class RouteFilterDialog extends ViewBundles
        implements View.OnClickListener {

    private CustomSeekBar radiusSeekBar;
    private CustomSeekBar historySeekBar;
    private CheckedTextView nightCheck;
    /**
     * Type numbers from the stops_flags array, held as strings; the adapter reads this same set,
     * the click handler changes it, and onClick saves it.
     */
    private Set<String> selectedRoutes;

    @Override
    public void onClick(View v) {
        if (v.getId() == android.R.id.button1) {
            // The normalized slider values are cast to int, so any fraction is dropped before
            // saving.
            int searchRadius = (int) radiusSeekBar.getNormalizedValue();
            int historyLimit = (int) historySeekBar.getNormalizedValue();
            AppPreferences.setSearchParams(selectedRoutes, searchRadius,
                    historyLimit, nightCheck.isChecked());
            // Trims the history to the new limit right after saving it, so lowering the limit
            // removes older entries at once.
            CityBusApplication.getDatabase().trimSearchHistory(historyLimit);
            Fragment fragment = getTargetFragment();
            // With no target fragment the settings are saved and the dialog closes; there is no
            // view model to update.
            if (fragment == null) {
                dismiss();
                return;
            }
            // Gets the target fragment's view model so that its search radius updates right away.
            new ViewModelProvider(fragment).get(RouteSearchViewModel2.class)
                    .searchRadius.setValue(searchRadius);
        }
        // Reached for the cancel button and after saving with a target fragment; dismissing runs
        // onDismiss, which notifies the target.
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_dialog_filter, container, false);
        Button confirmButton = view.findViewById(android.R.id.button1);
        Button cancelButton = view.findViewById(android.R.id.button2);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        radiusSeekBar = view.findViewById(IdRes.seekbar_walk_radius);
        historySeekBar = view.findViewById(IdRes.seekbar_history);
        radiusSeekBar.setValue(AppPreferences.getSearchRadiusValue());
        historySeekBar.setValue(AppPreferences.getSearchHistorySize());
        nightCheck = view.findViewById(IdRes.box_search_at_night);
        // A CheckedTextView does not toggle itself on click, so this listener flips the state that
        // onClick later reads.
        nightCheck.setOnClickListener(v -> ((CheckedTextView) v).toggle());
        nightCheck.setChecked(AppPreferences.isSearchMyLocationAsStartPoint());
        ArrayList<String> labels = new ArrayList<>(Arrays.asList(
                getResources().getStringArray(ArrayIds.stops_categories)));
        ArrayList<String> numbers = new ArrayList<>(Arrays.asList(
                getResources().getStringArray(ArrayIds.stops_flags)));
        List<Integer> available = CityBusApplication.getDatabase().getAllRouteTypes();
        // Drops each flag whose route type the database does not hold, and removes the label at
        // the same index so labels and numbers stay paired; i-- rechecks the element that shifted
        // into slot i. Each flag must parse as an integer, and both arrays must have equal length.
        // Example: flags 1,2,3 with types [1,3] leave flags 1,3 and their labels.
        for (int i = 0; i < numbers.size(); i++) {
            if (!available.contains(Integer.valueOf(numbers.get(i)))) {
                numbers.remove(i);
                labels.remove(i);
                i--;
            }
        }
        selectedRoutes = AppPreferences.getSearchVehicleTypes();
        ListView listView = view.findViewById(IdRes.items_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public String getItem(int position) {
                return labels.get(position);
            }

            @Override
            public int getCount() {
                return labels.size();
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                if (view == null)
                    view = LayoutInflater.from(getContext())
                            .inflate(LayoutRes.list_item_single_2,
                                    parent, false);
                CheckedTextView checkedTextView = view.findViewById(android.R.id.text1);
                checkedTextView.setText(getItem(position));
                // The check mark is read from selectedRoutes on each bind, so a recycled row shows
                // the current selection, not the state it held before.
                checkedTextView.setChecked(getSelectedRoutes(RouteFilterDialog.this).contains(numbers.get(position)));
                return view;
            }
        });
        listView.setOnItemClickListener((parent, view1, position, id) -> toggleRouteSelection(numbers, parent, view1, position, id));
        return view;
    }

    /**
     * Flips one type number in selectedRoutes and mirrors the change on the tapped row; position
     * indexes numbers, which lines up with the adapter's labels after the filtering.
     */
    private void toggleRouteSelection(ArrayList numbers, AdapterView parent, View view, int position, long id) {
        CheckedTextView checkedTextView = view.findViewById(android.R.id.text1);
        String number = (String) numbers.get(position);
        boolean isSelected = selectedRoutes.contains(number);
        if (isSelected) {
            selectedRoutes.remove(number);
        } else {
            selectedRoutes.add(number);
        }
        checkedTextView.setChecked(!isSelected);
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        // The target fragment, if set, must be a SearchFragment or this cast throws; it is told of
        // the dismissal before the base class handles it.
        SearchFragment fragment = (SearchFragment) getTargetFragment();
        if (fragment != null) {
            fragment.onDismiss(getDialog());
        }
        super.onDismiss(dialog);
    }

    static Set getSelectedRoutes(RouteFilterDialog routeFilterDialog) {
        return routeFilterDialog.selectedRoutes;
    }
}
