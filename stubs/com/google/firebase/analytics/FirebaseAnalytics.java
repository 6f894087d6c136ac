// Stand-in for Firebase Analytics: checks and writes each event and user property to the Android log; nothing is sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.regex.Pattern;

public final class FirebaseAnalytics {
    private static final String TAG = "FA";
    /** Names as Firebase takes them: a letter, then letters, digits or underscores, 40 at most, no reserved prefix. */
    private static final Pattern NAME = Pattern.compile("(?!(firebase_|google_|ga_))[a-zA-Z][a-zA-Z0-9_]{0,39}");
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        if (name == null || !NAME.matcher(name).matches()) {
            Log.w(TAG, "Invalid event name, event dropped: " + name);
            return;
        }
        // isEmpty() unpacks a parcelled bundle, so its values show in the text
        boolean hasParams = params != null && !params.isEmpty();
        Log.i(TAG, "Logging event: " + name + (hasParams ? ", params=" + params : ""));
    }

    public void setUserProperty(String name, String value) {
        if (name == null || name.length() > 24 || !NAME.matcher(name).matches()) {
            Log.w(TAG, "Invalid user property name, property dropped: " + name);
            return;
        }
        // The value's length is not checked here, though Firebase caps it.
        Log.i(TAG, "Setting user property: " + name + "=" + value);
    }

    public static class Param {
        public static final String DESTINATION = "destination";
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String ORIGIN = "origin";
        public static final String SEARCH_TERM = "search_term";
        public static final String VALUE = "value";

        protected Param() {
        }
    }

    public static class Event {
        public static final String SEARCH = "search";

        protected Event() {
        }
    }
}
