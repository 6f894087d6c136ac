/*
 * Reuses SettingsTabFragment's dialog and preference handling; only the preference screen changes,
 * to the stops settings.
 */
package app.tabs;

import res.XmlRes;

import app.dialogs.SettingsTabFragment;

/**
 * Stops settings (DialogQueue id 20, long click on the route panel's routes button): stops on the
 * map and the stops' route filter.
 */
public class StopsTabFragment extends SettingsTabFragment {

    @Override
    protected int getPreferencesRes() {
        return XmlRes.settings_stops;
    }
}
