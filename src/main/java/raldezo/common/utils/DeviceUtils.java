/*
 * Stores the locker's on/off flags in Prefs: "enable_locker" and "show_status_bar" in "ui", and
 * the auto-start flag "au" in "misc". The start receivers, ShortcutActivity and makeImmersive read
 * these flags through this class, so their keys and defaults decide what happens on a fresh
 * install.
 */
package raldezo.common.utils;

import android.content.Context;

import raldezo.utils.pref.Prefs;

public final class DeviceUtils {

    public static void setLockerEnabled(Context context, boolean enabled) {
        Prefs.setBoolean(context, "ui", "enable_locker", enabled);
    }

    public static boolean isLockerEnabled(Context context) {
        // The default is false, so nothing starts the locker until setLockerEnabled(true) has been
        // called.
        return Prefs.getBoolean(context, "ui", "enable_locker", false);
    }

    /** Returns {@code true} on a large or bigger screen. */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK)
                >= android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Returns {@code true} if status bar should be shown during lock.
     */
    public static boolean isStatusBarShown(Context context) {
        // The default is true, so makeImmersive changes nothing below KitKat until the user turns
        // this off.
        return Prefs.getBoolean(context, "ui", "show_status_bar", true);
    }

    /**
     * Stores the auto start flag.
     *
     * @param context application context
     */
    public static void enableAutoStart(Context context) {
        Prefs.setInt(context, "misc", "au", 1);
    }

    /**
     * Clears the auto start flag.
     *
     * @param context application context
     */
    public static void disableAutoStart(Context context) {
        // The flag is removed rather than set to 0, so a later read falls back to whatever default
        // the reader supplies.
        Prefs.remove(context, "misc", "au");
    }
}
