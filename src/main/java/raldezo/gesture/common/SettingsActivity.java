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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.provider.Settings;
import android.support.v7.a.e;
import android.support.v7.a.f;
import android.text.Html;
import android.text.Spanned;

import com.util.Utils;
import com.util.prefs.PrefUtils;

import java.util.Locale;

import raldezo.common.LockerService;
import raldezo.common.utils.RomUtils;
import raldezo.common.utils.SystemUtils;
import raldezo.gesture.core.GestureManager;
import raldezo.gesture.common.fragment.GestureSettingsFragment;
import raldezo.gesture.common.fragment.ModeSelectFragment;
import raldezo.gesture.common.fragment.PreviewFragment;
import raldezo.gesture.common.fragment.WelcomeFragment;
import raldezo.material.MaterialContainer;
import raldezo.material.preference.ConditionalListPreference;

public class SettingsActivity extends f implements MaterialContainer.SettingsHost {

    private GestureSettingsFragment settingsFragment;

    @Override
    protected void onCreate(Bundle sis) {
        super.onCreate(sis);
        if (!isTaskRoot()) {
            finish();
            return;
        }
        int aiVersion = PrefUtils.getInt(this, "misc", "ai", 0);
        final boolean isFirstLaunch = aiVersion <= 0;

        if (isFirstLaunch) {
            SystemUtils.setLockerEnabled(this, false);
            LockerService.stop(this);
            final FragmentManager fm = getFragmentManager();
            fm.beginTransaction().replace(android.R.id.content, new WelcomeFragment()).commit();

        } else if (SystemUtils.isLockerEnabled(this)) {
            showGestureSettings();

        } else {
            showSetupFragment();
        }
    }

    @Override
    public final void showGestureSettings() {
        FragmentManager fm = getFragmentManager();
        settingsFragment = new GestureSettingsFragment();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(android.R.id.content, settingsFragment).commit();

        LockerService.start(this);
    }

    @Override
    public final void showSetupFragment() {
        settingsFragment = null;
        final FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment fragment = new ModeSelectFragment();
        transaction.replace(android.R.id.content, fragment).commit();

        LockerService.stop(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        FragmentManager fm = getFragmentManager();
        Fragment fragment = fm.findFragmentById(android.R.id.content);

        if (fragment instanceof ModeSelectFragment || fragment instanceof WelcomeFragment) {
            return;
        }

        boolean lockerRunning = LockerService.isRunning(this);
        boolean annoyingRom = RomUtils.isSpecialRom(this)
                || RomUtils.isRom(this, "xiaomi")
                || RomUtils.isRom(this, "meizu");

        if (!lockerRunning || annoyingRom) {
            fragment = new ModeSelectFragment();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(android.R.id.content, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1: result of the gesture setup screen
        if (requestCode == 1) {
            if (resultCode != RESULT_OK) {
                return;
            }

            switch (data.getIntExtra("gestureState", -1)) {
                case 0:
                case 21:
                    if (settingsFragment != null) {
                        GestureSettingsFragment f = settingsFragment;
                        boolean gestureEnabled = isGestureEnabled(this);
                        ((CheckBoxPreference) f.findPreference("enable_gesture")).setChecked(gestureEnabled);
                    }
                    break;

                case 24:
                    SystemUtils.setLockerEnabled(this, false);
                    showSetupFragment();
                    break;
            }

        // 3: return from the system "modify system settings" screen
        } else if (requestCode == 3) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(this)) {
                    if (settingsFragment != null) {
                        ConditionalListPreference timeout =
                                (ConditionalListPreference) settingsFragment.findPreference("screen_off_timeout");
                        timeout.onClick();
                    }
                } else {
                    Utils.showToast("Cannot change screen off timeout", this);
                }
            }
        }
    }

    public static PreviewFragment createPreviewFragment() {
        return new PreviewFragment();
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getFragmentManager();
        Fragment fragment = fm.findFragmentById(android.R.id.content);
        if (fragment instanceof GestureSettingsFragment) {
            if (((GestureSettingsFragment) fragment).backHandler.canHandleBack()) {
                ((GestureSettingsFragment) fragment).backHandler.handleBack();
                return;
            }

        } else if (fragment instanceof ModeSelectFragment) {
            if (((ModeSelectFragment) fragment).mode != 0) {
                finish();
                return;
            }
        }
        super.onBackPressed();
    }

    public static class WriteSettingsDialog extends DialogFragment
            implements DialogInterface.OnClickListener {

        @Override
        public Dialog onCreateDialog(Bundle sis) {
            Spanned title = Html.fromHtml(String.format(Locale.US,
                    "Allow <b>%s</b> to modify system settings?",
                    getActivity().getString(com.util.R.string.app_name)));
            Spanned message = Html.fromHtml("In the next screen, " +
                    "please toggle on <b>Allow modify system settings</b>.");

            e.a_2 builder = new e.a_2(getActivity());

            Context context = getActivity();
            int iconSize = (int) Utils.toPixels(32, 1, getActivity());
            builder.a(new BitmapDrawable(context.getResources(),
                    Utils.getAppIcon(context, iconSize)));
            builder.a(title);
            builder.b(message);
            builder.b((DialogInterface.OnClickListener) null);
            builder.a(this);
            return builder.a();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + getActivity().getPackageName()));
            getActivity().startActivityForResult(intent, 3);
        }
    }

    public static boolean isGestureEnabled(Context context) {
        return PrefUtils.getPrefs(context, "ui")
                .getBoolean("enable_gesture", false);
    }

    public static void enableGesture(Context context, Gesture gesture) {
        PrefUtils.putBoolean(context, "ui", "enable_gesture", true);
        GestureManager.saveGesture(context, gesture);
    }

    public static void disableGesture(Context context) {
        PrefUtils.putBoolean(context, "ui", "enable_gesture", false);
        GestureManager.deleteGesture(context);
    }

    public static boolean isGestureHidden(Context context) {
        return PrefUtils.getBoolean(context, "ui", "hide_gesture", false);
    }

    public static int getGestureColor(Context context) {
        final SharedPreferences prefs = PrefUtils.getPrefs(context, "ui");
        return prefs.contains("gesture_color") ?
                prefs.getInt("gesture_color", 0) :
                context.getResources().getColor(R.color.colorTheme);
    }

    public static void setGestureColor(Context context, int color) {
        PrefUtils.putInt(context, "ui", "gesture_color", color);
    }

    public static String getPassword(Context context) {
        return PrefUtils.getString(context, "ui", "password", null);
    }

    public static void setPassword(Context context, String password) {
        PrefUtils.putString(context, "ui", "password", password);
    }

    public static void migratePasswordLength(Context context) {
        final SharedPreferences prefs = PrefUtils.getPrefs(context, "ui");
        int length = prefs.getInt("password_length", -1);
        if (length > 0) {
            prefs.edit()
                    .remove("password_length")
                    .putInt("pwd_length", length)
                    .commit();
        }
    }

    public static boolean isKeypadIconShown(Context context) {
        return PrefUtils.getBoolean(context, "ui", "keypad_icon", true);
    }

    public static String getUnlockAnimation(Context context) {
        String s = PrefUtils.getString(context, "ui", "unlock_animation", null);
        if (s == null)
            s = context.getString(R.string.default_unlock_animation);
        return s;
    }

    public static boolean isSoundEnabled(Context context) {
        return PrefUtils.getPrefs(context, "ui")
                .getBoolean("enable_sound", true);
    }

    public static Uri getLockSoundUri(Context context) {
        final SharedPreferences prefs = PrefUtils.getPrefs(context, "ui");
        String uri = prefs.getString("lock_sound", null);
        if (uri == null)
            uri = context.getString(R.string.lock_uri);
        return uri.equals("") ? null : Uri.parse(uri);
    }

    public static Uri getUnlockSoundUri(Context context) {
        final SharedPreferences prefs = PrefUtils.getPrefs(context, "ui");
        String uri = prefs.getString("unlock_sound", null);
        if (uri == null)
            uri = context.getString(R.string.unlock_uri);
        return uri.equals("") ? null : Uri.parse(uri);

    }

    public static Uri getErrorSoundUri(Context context) {
        final SharedPreferences prefs = PrefUtils.getPrefs(context, "ui");
        String uri = prefs.getString("error_sound", null);
        return uri == null || uri.equals("") ? null : Uri.parse(uri);
    }
}
