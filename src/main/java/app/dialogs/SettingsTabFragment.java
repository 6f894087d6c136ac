/*
 * Hosts a preference list inside a bottom sheet dialog. The inner Preferences fragment gets its
 * screen resource from the parent's getPreferencesRes, so subclasses only swap that resource.
 * While started, the list listens to SharedPreferences and applies each changed key that needs
 * immediate effect: night mode, activity recreation, or a renotify to the tracking map's settings.
 */
package app.dialogs;

import res.IdRes;
import res.LayoutRes;
import res.StringRes;
import res.XmlRes;

import app.ui.ViewBundles;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.arrivals.TrackingSettingsViewModel;
import app.util.AppPreferences;

import ua.in.citybus.materialshowcaseview.ShowcaseTutorial;

/**
 * Settings dialog (DialogQueue id 50): a preference list over the keys AppPreferences reads. The
 * list writes the default SharedPreferences, the same ones AppPreferences reads.
 */
public class SettingsTabFragment extends ViewBundles {

    /**
     * The preference screen shown; StopsTabFragment shows its own.
     */
    protected int getPreferencesRes() {
        // Overridden by subclasses to show a different preference screen in the same dialog.
        return XmlRes.settings_preferences;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.settings_tab, container, false);
        // A recreated dialog gets its restored preference list back from the child manager.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .add(IdRes.settings_container, new Preferences())
                    .commit();
        }
        return view;
    }

    /**
     * Applies the settings that need more than the next read: the theme, the language, the app
     * style and the screen flag recreate the screens, the stops setting restyles the tracking map.
     */
    public static class Preferences extends PreferenceFragmentCompat
            implements SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // The cast requires this fragment to be a child of a SettingsTabFragment or a
            // subclass. Any other parent throws ClassCastException.
            setPreferencesFromResource(((SettingsTabFragment) getParentFragment()).getPreferencesRes(), rootKey);
        }

        @Override
        public void onStart() {
            super.onStart();
            // Registered in onStart and removed in onStop, so changes are applied only while this
            // list is started.
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onStop() {
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            super.onStop();
        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            if ("tutorial_reset".equals(preference.getKey())) {
                // Resets every tutorial status to true, then confirms with a toast. The click
                // still goes on to the default handling below.
                ShowcaseTutorial.setAllStatuses(true);
                Toast.makeText(getContext(), StringRes.settings_tutorial_reset_done, Toast.LENGTH_SHORT).show();
            }
            return super.onPreferenceTreeClick(preference);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
            if ("app_theme".equals(key)) {
                // The theme is applied through AppCompat night mode instead of recreating the
                // activity.
                AppCompatDelegate.setDefaultNightMode(AppPreferences.getAppTheme());
            } else if ("app_language".equals(key) || "app_style".equals(key) || "keep_screen_on".equals(key)) {
                // These keys recreate the activity, so the new value takes effect when the screens
                // are rebuilt.
                requireActivity().recreate();
            } else if ("show_all_stops".equals(key)) {
                // Renotifies poiEnabled without changing its value, so the map's observers run
                // again and re-read the stops setting.
                new ViewModelProvider(requireActivity()).get(TrackingSettingsViewModel.class).poiEnabled.renotify();
            }
        }
    }
}
