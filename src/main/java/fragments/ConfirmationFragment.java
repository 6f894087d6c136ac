/*
 * Confirms deletion of the city selected in the activity-scoped CitiesViewModel. Button 1 deletes
 * it through the database, passing the checkbox state, and on success sets lastUpdated to 0 so
 * observers of that value can reload the list; button 2 only closes.
 */
package fragments;

import res.IdRes;
import res.LayoutRes;

import T5.CitiesViewModel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.lifecycle.ViewModelProvider;

import ua.in.citybus.CityBusApplication;

public class ConfirmationFragment extends BaseDialogFragment implements
        View.OnClickListener {
    private CitiesViewModel mViewModel;
    private CheckBox mCheckBox;

    @Override
    public void onClick(final View v) {
        if (v.getId() == android.R.id.button1) {
            long selectedCityId = mViewModel.selectedCity.getId();
            // Ids of 0 or below are skipped, and the deletion result decides whether the refresh
            // is signalled; the dialog closes either way.
            if (selectedCityId > 0 && CityBusApplication
                    .getDatabase()
                    .deleteCity(selectedCityId, mCheckBox.isChecked())) {
                // Data was deleted, refresh city list
                mViewModel.lastUpdated.setValue(Long.valueOf(0));
            }
            closeDialog();
        } else { //button 2
            closeDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so this fragment sees the same selectedCity as other fragments
        // of that activity using it.
        mViewModel = new ViewModelProvider(getActivity()).get(CitiesViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_confirmation, container, false);

        view.findViewById(android.R.id.button1)
                .setOnClickListener(this);
        view.findViewById(android.R.id.button2)
                .setOnClickListener(this);


        mCheckBox = (CheckBox) view.findViewById(IdRes.delete_data_checkbox);

        return view;
    }

}
