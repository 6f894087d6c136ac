/*
 * Converts each member of a JSON object into a typed Bundle entry while Gson deserializes it. The
 * Bundle type comes from the JSON kind and, for numbers, from the value itself. Callers get either
 * a filled Bundle or a JsonParseException.
 */
package app.util;

import android.os.Bundle;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Turns a flat JSON object into a Bundle: booleans, strings, whole numbers (int when they fit,
 * else long) and other numbers (double); nested values are kept as their JSON text.
 */
public class BundleAdapter implements JsonDeserializer<Bundle> {

    @Override
    public Bundle deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        // Arrays and bare primitives at the top level have no key/value pairs, so they fail here
        // rather than yield an empty Bundle.
        if (!json.isJsonObject()) throw new JsonParseException("Not a JSON object: " + json);
        Bundle bundle = new Bundle();
        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
            String key = entry.getKey();
            JsonElement value = entry.getValue();
            // A JSON null still creates the key, storing a null string under it.
            if (value.isJsonNull()) {
                bundle.putString(key, null);
            } else if (!value.isJsonPrimitive()) {
                bundle.putString(key, value.toString());
            } else {
                JsonPrimitive p = value.getAsJsonPrimitive();
                if (p.isBoolean()) {
                    bundle.putBoolean(key, p.getAsBoolean());
                } else if (p.isString()) {
                    bundle.putString(key, p.getAsString());
                } else {
                    // Numbers are classified through their double form: 42 and 42.0 both become
                    // int 42, 3000000000 becomes a long, and 1.5 stays a double.
                    double d = p.getAsDouble();
                    if (d == Math.rint(d) && d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE) {
                        bundle.putInt(key, (int) d);
                    } else if (d == Math.rint(d) && Math.abs(d) < 9.0e18) {
                        // The value is read again with getAsLong rather than cast from d, so
                        // digits lost in the double form come from the original number.
                        bundle.putLong(key, p.getAsLong());
                    } else {
                        bundle.putDouble(key, d);
                    }
                }
            }
        }
        return bundle;
    }
}
