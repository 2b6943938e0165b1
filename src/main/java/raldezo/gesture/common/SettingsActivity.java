/*
 * Main settings screen: it chooses which fragment fills the content area and keeps the locker
 * service in step with that choice. onCreate shows the gesture intro on first launch, the settings
 * list when the locker is enabled, and the intro page otherwise. onHomeRequested starts the
 * service and onRefreshRequested stops it. onResume falls back to the intro whenever the locker is
 * off or an overlay permission is still needed. onActivityResult handles the gesture setup screen
 * (request 1) and the system write-settings screen (request 3), and the static helpers read and
 * write preferences in the "ui" group.
 */
package raldezo.gesture.common;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.gesture.Gesture;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;

import java.util.Locale;

import raldezo.common.LockerService;
import raldezo.common.utils.DeviceUtils;
import raldezo.common.utils.PermissionUtils;
import raldezo.gesture.common.fragments.GestureIntroFragment;
import raldezo.gesture.common.fragments.SettingsFragment;
import raldezo.material.preference.ConditionalListPreference;
import raldezo.material.settings.BaseDrawerFragment;
import raldezo.material.settings.IntroFragment;
import raldezo.utils.ToastUtils;
import raldezo.utils.pref.Prefs;

public class SettingsActivity extends AppCompatActivity implements BaseDrawerFragment.DrawerCallbacks {

    private SettingsFragment settingsFragment;

    @Override
    protected void onCreate(Bundle sis) {
        super.onCreate(sis);
        // Runs only as the root of its task, so an instance launched on top of an existing task
        // closes itself.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        // A stored "ai" of 0 or less, including the default when it was never set, marks the first
        // launch; the locker is then disabled and its service stopped before the intro is shown.
        int aiVersion = Prefs.getInt(this, "misc", "ai", 0);
        final boolean isFirstLaunch = aiVersion <= 0;

        if (isFirstLaunch) {
            DeviceUtils.setLockerEnabled(this, false);
            LockerService.stopAndSendStop(this);
            final FragmentManager fm = getFragmentManager();
            fm.beginTransaction().replace(android.R.id.content, new GestureIntroFragment()).commit();

        } else if (DeviceUtils.isLockerEnabled(this)) {
            onHomeRequested();

        } else {
            onRefreshRequested();
        }
    }

    @Override
    public final void onHomeRequested() {
        FragmentManager fm = getFragmentManager();
        settingsFragment = new SettingsFragment();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(android.R.id.content, settingsFragment).commit();

        LockerService.startWithReason(this, null);
    }

    @Override
    public final void onRefreshRequested() {
        // Cleared so that later results from the setup or write-settings screens skip the settings
        // list that is no longer shown.
        settingsFragment = null;
        final FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment fragment = new IntroFragment();
        transaction.replace(android.R.id.content, fragment).commit();

        LockerService.stopAndSendStop(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        FragmentManager fm = getFragmentManager();
        Fragment fragment = fm.findFragmentById(android.R.id.content);

        // Intro pages are left as they are, so the check below never stacks another intro on top
        // of one.
        if (fragment instanceof IntroFragment || fragment instanceof GestureIntroFragment) {
            return;
        }

        boolean lockerRunning = DeviceUtils.isLockerEnabled(this);
        // Any pending overlay permission, whether the generic one or one of the two named vendor
        // ones, sends the user back to the intro even when the locker is enabled.
        boolean annoyingRom = PermissionUtils.needsOverlayPermission(this)
                || PermissionUtils.needsVendorOverlayPermission(this, "xiaomi")
                || PermissionUtils.needsVendorOverlayPermission(this, "meizu");

        if (!lockerRunning || annoyingRom) {
            fragment = new IntroFragment();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(android.R.id.content, fragment);
            // Pushed onto the back stack, so Back pops the intro and returns to the screen beneath
            // instead of leaving the activity.
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1: result of the gesture setup screen
        if (requestCode == 1) {
            // A cancelled or failed setup changes nothing, and data is read only after RESULT_OK.
            if (resultCode != RESULT_OK) {
                return;
            }

            // States 0 and 21 sync the gesture checkbox with the stored setting, but only while
            // the settings list exists. State 24 disables the locker and returns to the intro
            // page. Any other state, including the -1 default, does nothing.
            switch (data.getIntExtra("gestureState", -1)) {
                case 0:
                case 21:
                    if (settingsFragment != null) {
                        SettingsFragment f = settingsFragment;
                        boolean gestureEnabled = isGestureEnabled(this);
                        ((CheckBoxPreference) f.findPreference(MainActivity.gestureKey)).setChecked(gestureEnabled);
                    }
                    break;

                case 24:
                    DeviceUtils.setLockerEnabled(this, false);
                    onRefreshRequested();
                    break;
            }

        // 3: return from the system "modify system settings" screen
        } else if (requestCode == 3) {
            // Settings.System.canWrite exists only from API 23, so on older versions this result
            // is ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Once the permission is granted, the timeout preference's click runs again, which
                // either calls its condition's onSelected or opens its choice list; if it was
                // refused, a toast reports that.
                if (Settings.System.canWrite(this)) {
                    if (settingsFragment != null) {
                        ConditionalListPreference timeout =
                                (ConditionalListPreference) settingsFragment.findPreference("screen_off_timeout");
                        timeout.onClick();
                    }
                } else {
                    ToastUtils.showToast(this, "Cannot change screen off timeout");
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getFragmentManager();
        Fragment fragment = fm.findFragmentById(android.R.id.content);
        // Settings and intro fragments get first say on Back: a true from the settings list
        // consumes the press, while a true from the intro finishes the activity. In every other
        // case the default Back handling runs.
        if (fragment instanceof SettingsFragment) {
            if (((SettingsFragment) fragment).onBackPressed()) {
                return;
            }

        } else if (fragment instanceof IntroFragment) {
            if (((IntroFragment) fragment).onBackPressed()) {
                finish();
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * Asks the user to allow modifying system settings. OK opens the system screen for this
     * package through the activity with request code 3, so the answer arrives in the activity's
     * onActivityResult.
     */
    public static class WriteSettingsDialog extends DialogFragment
            implements DialogInterface.OnClickListener {

        @Override
        public Dialog onCreateDialog(Bundle sis) {
            Spanned title = Html.fromHtml(String.format(Locale.US,
                    "Allow <b>%s</b> to modify system settings?",
                    getActivity().getString(R.string.app_name)));
            Spanned message = Html.fromHtml("In the next screen, " +
                    "please toggle on <b>Allow modify system settings</b>.");

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setIcon(R.drawable.ic_launcher);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.setPositiveButton(android.R.string.ok, this);
            return builder.create();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + getActivity().getPackageName()));
            getActivity().startActivityForResult(intent, 3);
        }
    }

    /**
     * The gesture state is kept by MainActivity; this method and the next two only forward to it.
     */
    public static boolean isGestureEnabled(Context context) {
        return MainActivity.isGestureEnabled(context);
    }

    public static void enableGesture(Context context, Gesture gesture) {
        MainActivity.saveGesture(context, gesture);
    }

    public static void disableGesture(Context context) {
        MainActivity.disableGesture(context);
    }

    public static boolean isGestureHidden(Context context) {
        return Prefs.getBoolean(context, "ui", "hide_gesture", false);
    }

    /**
     * Falls back to the theme colour only when no colour was ever stored, so a stored value of 0
     * is still returned as is.
     */
    public static int getGestureColor(Context context) {
        final SharedPreferences prefs = Prefs.getPrefs(context, "ui");
        return prefs.contains("gesture_color") ?
                prefs.getInt("gesture_color", 0) :
                context.getResources().getColor(R.color.colorTheme);
    }

    public static void setGestureColor(Context context, int color) {
        Prefs.setInt(context, "ui", "gesture_color", color);
    }

    public static String getPassword(Context context) {
        return Prefs.getString(context, "ui", "password", null);
    }

    public static void setPassword(Context context, String password) {
        Prefs.setString(context, "ui", "password", password);
    }

    /**
     * Moves a positive "password_length" to "pwd_length" and removes the old key in one
     * synchronous commit. A missing value (-1) or a non-positive one is left untouched, so a
     * second run finds nothing to move.
     */
    public static void migratePasswordLength(Context context) {
        final SharedPreferences prefs = Prefs.getPrefs(context, "ui");
        int length = prefs.getInt("password_length", -1);
        if (length > 0) {
            prefs.edit()
                    .remove("password_length")
                    .putInt("pwd_length", length)
                    .commit();
        }
    }

    public static boolean isKeypadIconShown(Context context) {
        return Prefs.getBoolean(context, "ui", "keypad_icon", true);
    }

    public static String getUnlockAnimation(Context context) {
        // A null stored value falls back to the default string resource.
        String s = Prefs.getString(context, "ui", "unlock_animation", null);
        if (s == null)
            s = context.getString(R.string.default_unlock_animation);
        return s;
    }

    public static boolean isSoundEnabled(Context context) {
        return Prefs.getPrefs(context, "ui")
                .getBoolean("enable_sound", true);
    }

    /**
     * An unset value takes the resource default, while an empty string, whether stored or taken
     * from the default, means no sound and yields null.
     */
    public static Uri getLockSoundUri(Context context) {
        final SharedPreferences prefs = Prefs.getPrefs(context, "ui");
        String uri = prefs.getString("lock_sound", null);
        if (uri == null)
            uri = context.getString(R.string.lock_uri);
        return uri.equals("") ? null : Uri.parse(uri);
    }

    /**
     * Uses the same fallback as the lock sound, with the unlock resource as the default.
     */
    public static Uri getUnlockSoundUri(Context context) {
        final SharedPreferences prefs = Prefs.getPrefs(context, "ui");
        String uri = prefs.getString("unlock_sound", null);
        if (uri == null)
            uri = context.getString(R.string.unlock_uri);
        return uri.equals("") ? null : Uri.parse(uri);

    }

    /**
     * Unlike the other two sounds there is no resource default, so both unset and empty give null.
     */
    public static Uri getErrorSoundUri(Context context) {
        final SharedPreferences prefs = Prefs.getPrefs(context, "ui");
        String uri = prefs.getString("error_sound", null);
        return uri == null || uri.equals("") ? null : Uri.parse(uri);
    }
}
