/*
 * Shows the map type and map switch settings in a bottom sheet. It fills each control from
 * AppPreferences before attaching this fragment as the listener. Each user change is then both
 * stored in AppPreferences and set on the activity-scoped TrackingSettingsViewModel, so the open
 * map updates right away and the stored value is read next time.
 */
package app.dialogs;

import res.IdRes;
import res.LayoutRes;

import app.ui.ViewBundles;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.lifecycle.ViewModelProvider;

import app.arrivals.TrackingSettingsViewModel;
import app.util.AppPreferences;

/**
 * Tracking map display settings (DialogQueue id 60, the map's info button). Each change is stored
 * and set on the activity's TrackingSettingsViewModel, which the tracking map observes.
 */
public class TrackingTabFragment extends ViewBundles
        implements RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {
    private TrackingSettingsViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Activity scope gives the dialog the same instance the tracking map observes.
        viewModel = new ViewModelProvider(requireActivity()).get(TrackingSettingsViewModel.class);
        View view = inflater.inflate(LayoutRes.settings_tracking, container, false);

        // The n-th button is map type n + 1 (normal, satellite, terrain, hybrid).
        RadioGroup mapType = view.findViewById(IdRes.settings_map_type);
        ((RadioButton) mapType.getChildAt(AppPreferences.getMapType() - 1)).setChecked(true);
        // Attached after the initial check, so filling the group does not write back to
        // preferences.
        mapType.setOnCheckedChangeListener(this);

        bindSwitch(view, IdRes.settings_map_traffic, AppPreferences.isMapTrafficEnabled());
        bindSwitch(view, IdRes.settings_map_rotation, AppPreferences.isMapRotationEnabled());
        bindSwitch(view, IdRes.settings_map_scale, AppPreferences.isMapScaleEnabled());
        bindSwitch(view, IdRes.settings_map_poi, AppPreferences.isMapPoiEnabled());
        return view;
    }

    private void bindSwitch(View view, int id, boolean checked) {
        CompoundButton button = view.findViewById(id);
        // The checked state is set before the listener is attached, so the initial value does not
        // trigger a store.
        button.setChecked(checked);
        button.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Converts the child index back to a type. For example, the third button has index 2 and
        // gives type 3.
        int type = group.indexOfChild(group.findViewById(checkedId)) + 1;
        // Stored first, then pushed to the view model, so the map and the saved preference agree.
        AppPreferences.setMapType(type);
        viewModel.mapType.setValue(type);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Dispatches on the view id; a button with any other id is ignored.
        int id = button.getId();
        if (id == IdRes.settings_map_traffic) {
            AppPreferences.setMapTrafficEnabled(checked);
            viewModel.trafficEnabled.setValue(checked);
        } else if (id == IdRes.settings_map_rotation) {
            AppPreferences.setMapRotationEnabled(checked);
            viewModel.rotationEnabled.setValue(checked);
        } else if (id == IdRes.settings_map_scale) {
            AppPreferences.setMapScaleEnabled(checked);
            viewModel.scaleEnabled.setValue(checked);
        } else if (id == IdRes.settings_map_poi) {
            AppPreferences.setMapPoiEnabled(checked);
            viewModel.poiEnabled.setValue(checked);
        }
    }
}
