/*
 * Float flag whose three readers fall back to the flag's default when the key is absent; the
 * bundle reader looks the key up under a fixed namespace prefix.
 */
package ads.ipc;

import android.content.SharedPreferences;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * Float-valued flag read from JSON, a bundle or shared preferences.
 */
final class FloatFlag extends FlagBase {
    FloatFlag(int group, String key, Float defaultValue, Float assetDefault) {
        super(1, key, defaultValue, assetDefault, null);
    }

    @Override
    public final Object readFromJson(JSONObject json) {
        // JSON numbers are read as double and narrowed to float, so precision beyond float is
        // lost, and a null default would fail on unboxing.
        return Float.valueOf((float) json.optDouble(getKey(),
                ((Float) getDefaultValue()).floatValue()));
    }

    @Override
    public final Object readFromBundle(Bundle bundle) {
        return bundle.containsKey("com.google.android.gms.ads.flag.".concat(getKey()))
                ? Float.valueOf(bundle.getFloat("com.google.android.gms.ads.flag.".concat(getKey())))
                : (Float) getDefaultValue();
    }

    @Override
    public final Object readFromPreferences(SharedPreferences prefs) {
        return Float.valueOf(prefs.getFloat(getKey(), (Float) getDefaultValue()));
    }
}
