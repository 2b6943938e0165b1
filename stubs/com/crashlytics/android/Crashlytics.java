/*
 * Stand-in for the Crashlytics crash-reporting service, which no registry serves. It sends nothing anywhere:
 * it only writes what it is given to the Android log (tag "Crashlytics"), so the callers' reports stay visible.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Crashlytics {
    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    public static void start(Context context) {
        Log.i(TAG, "crash reporting started for " + context.getPackageName());
    }

    public static void setString(String key, String value) {
        Log.i(TAG, key + " = " + value);
    }

    public static void log(String tag, String message) {
        Log.i(TAG, tag + ": " + message);
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "reported exception", throwable);
    }

    public static void logCustom(CustomEvent event) {
        Log.i(TAG, "event " + event.name + " " + event.attributes);
    }

    public static final class CustomEvent {
        final String name;
        final Map<String, String> attributes = new LinkedHashMap<>();

        public CustomEvent(String name) {
            this.name = name;
        }

        public CustomEvent putCustomAttribute(String key, String value) {
            attributes.put(key, value);
            return this;
        }
    }
}
