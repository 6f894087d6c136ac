/*
 * Long flag read from JSON, from a bundle under the key with a fixed namespace prefix, or from
 * shared preferences; each reader returns the flag's default when the key is missing.
 */
package ads.ipc;

import android.content.SharedPreferences;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * Long-valued flag read from JSON, a bundle or shared preferences.
 */
final class LongFlag extends FlagBase {
    LongFlag(int group, String key, Long defaultValue, Long assetDefault) {
        super(1, key, defaultValue, assetDefault, null);
    }

    @Override
    public final Object readFromJson(JSONObject json) {
        // The default is unboxed before the lookup, so a null default throws NullPointerException
        // here even when the key is present.
        return json.optLong(getKey(), ((Long) getDefaultValue()).longValue());
    }

    @Override
    public final Object readFromBundle(Bundle bundle) {
        return bundle.containsKey("com.google.android.gms.ads.flag.".concat(getKey()))
                ? Long.valueOf(bundle.getLong("com.google.android.gms.ads.flag.".concat(getKey())))
                : (Long) getDefaultValue();
    }

    @Override
    public final Object readFromPreferences(SharedPreferences prefs) {
        return Long.valueOf(prefs.getLong(getKey(), (Long) getDefaultValue()));
    }
}
