/*
 * Static helpers for the gesture lock's settings, all kept in the "ui" preference group, plus the
 * two fragment factories the activity needs. Whether the gesture is on is one boolean under
 * gestureKey. saveGesture sets it and writes the gesture, and disableGesture removes it, clears
 * the gesture store and resets sensitivity. Most getters fall back to a resource or default when
 * their key is absent. Three migration helpers move older preference keys and a legacy gesture
 * file to where the current code reads them.
 */
package raldezo.gesture.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.gesture.Gesture;

import java.io.File;

import com.crashlytics.android.Crashlytics;
import raldezo.gesture.common.fragments.GestureIntroFragment;
import raldezo.gesture.common.fragments.SettingsFragment;
import raldezo.gesture.recognizer.GestureController;
import raldezo.gesture.recognizer.GestureStore;
import raldezo.material.LockActivity;
import raldezo.material.settings.BaseDrawerFragment;
import raldezo.material.settings.IntroPagerFragment;
import raldezo.utils.io.StorageHelper;
import raldezo.utils.pref.Prefs;

public class MainActivity extends LockActivity {

    /**
     * Preference key for the enabled flag, shared by saveGesture, isGestureEnabled, disableGesture
     * and migrateGesturePref; it is public and not final.
     */
    public static String gestureKey = "slr";

    public static void saveGesture(Context context, Gesture gesture) {
        // The flag goes in the same "ui" group that isGestureEnabled reads, then GestureStore
        // persists the gesture itself.
        Prefs.setBoolean(context, "ui", gestureKey, true);
        GestureStore.saveGesture(context, gesture);
    }

    public static boolean isGestureEnabled(Context context) {
        return Prefs.getBoolean(context, "ui", gestureKey, false);
    }

    public static void disableGesture(Context context) {
        // The key is removed rather than set to false, so isGestureEnabled falls back to its
        // default of false.
        Prefs.remove(context, "ui", gestureKey);
        GestureStore.clear(context);
        GestureController.resetSensitivity(context);
    }

    public static boolean isGestureHidden(Context context) {
        return Prefs.getBoolean(context, "ui", "hide_gesture", false);
    }

    public static int getGestureColor(Context context) {
        SharedPreferences pref = Prefs.getPrefs(context, "ui");
        // The contains check is needed because any int, 0 included, can be a stored color; the 0
        // passed to getInt is never returned for a missing key, which instead yields the theme
        // color resource.
        return pref.contains("gesture_color") ?
                pref.getInt("gesture_color", 0) :
                context.getResources().getColor(R.color.colorTheme);
    }

    @Override
    protected final IntroPagerFragment createInitialFragment() {
        // Fragment shown on first run: the gesture and password intro pager.
        return new GestureIntroFragment();
    }

    @Override
    protected final BaseDrawerFragment createLockScreen() {
        // The settings drawer fills the lock-screen slot of LockActivity.
        return new SettingsFragment();
    }

    public static boolean isKeypadIconShown(Context context) {
        // The keypad icon counts as shown until the user turns it off.
        return Prefs.getBoolean(context, "ui", "keypad_icon", true);
    }

    public static String getUnlockAnimation(Context context) {
        // A null default marks an unset key, which is then replaced by the string resource; the
        // two sound getters below follow the same pattern.
        String value = Prefs.getString(context, "ui", "unlock_animation", null);
        return value == null ? context.getString(R.string.default_unlock_animation) : value;
    }

    public static boolean isSoundEnabled(Context context) {
        return Prefs.getBoolean(context, "ui", "enable_sound", true);
    }

    public static String getLockSound(Context context) {
        String value = Prefs.getString(context, "ui", "lock_sound", null);
        return value == null ? context.getString(R.string.lock_uri) : value;
    }

    public static String getUnlockSound(Context context) {
        String value = Prefs.getString(context, "ui", "unlock_sound", null);
        return value == null ? context.getString(R.string.unlock_uri) : value;
    }

    public static String getErrorSound(Context context) {
        // Unlike the other sounds this has no fallback and returns null when unset;
        // GestureSetupFragment passes the value straight to SoundPlayer.play.
        return Prefs.getString(context, "ui", "error_sound", null);
    }

    public static void migrateGesturePref(Context context) {
        try {
            SharedPreferences pref = Prefs.getPrefs(context, "ui");
            // An absent old key reads as false, so the new key is then written as false.
            boolean enabled = pref.getBoolean("enable_gesture", false);
            // The old key is removed and the new one written in a single edit, applied
            // asynchronously.
            pref.edit().remove("enable_gesture").putBoolean(gestureKey, enabled).apply();
        } catch (Throwable th) {
            // Any failure is logged and swallowed so the caller carries on.
            Crashlytics.logException(th);
        }
    }

    /**
     * Moves the stored password length to its new preference key.
     */
    public static void migratePasswordLength(Context context) {
        SharedPreferences pref = Prefs.getPrefs(context, "ui");
        // -1 marks an absent value; only a stored length is moved.
        int length = pref.getInt("password_length", -1);
        if (length != -1) {
            pref.edit().remove("password_length").putInt("pwd_length", length).apply();
        }
    }

    public static void moveLegacyGestureFile(Context context) {
        // Nothing happens when the legacy file doesn't exist; otherwise it is renamed into the
        // app's private files directory under the current name.
        File origin = StorageHelper.getFileInDir("b9A9c8k1gr9ounD2Gd1U", context);
        if (origin.exists()) {
            origin.renameTo(context.getFileStreamPath("WCBQ4wHqHp"));
        }
    }

}
