/*
 * String flag with JSON, bundle and preferences readers; the bundle key carries a fixed namespace
 * prefix, and a missing key yields the flag's default.
 */
package ads.ipc;

import android.content.SharedPreferences;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * String-valued flag read from JSON, a bundle or shared preferences.
 */
final class StringFlag extends FlagBase {
    StringFlag(int group, String key, String defaultValue, String assetDefault) {
        super(1, key, defaultValue, assetDefault, null);
    }

    @Override
    public final Object readFromJson(JSONObject json) {
        return json.optString(getKey(), (String) getDefaultValue());
    }

    @Override
    public final Object readFromBundle(Bundle bundle) {
        // containsKey is checked first, so an absent key gives the default, while a key that is
        // present but holds null or a non-string value gives null.
        return bundle.containsKey("com.google.android.gms.ads.flag.".concat(getKey()))
                ? bundle.getString("com.google.android.gms.ads.flag.".concat(getKey()))
                : (String) getDefaultValue();
    }

    @Override
    public final Object readFromPreferences(SharedPreferences prefs) {
        return prefs.getString(getKey(), (String) getDefaultValue());
    }
}
