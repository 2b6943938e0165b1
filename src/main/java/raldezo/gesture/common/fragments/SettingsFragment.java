/*
 * Builds the app's main settings screen and handles its drawer, toolbar and preference clicks.
 * Sensitive changes first pass through a fullscreen gesture check launched with a request code.
 * onActivityResult applies the change only on RESULT_OK: code 0 checks the gesture preference, 21
 * unchecks it, and 22 asks the host activity to refresh through DrawerCallbacks. Other entries
 * open sub-fragments on the back stack through showFragment, start activities, or send store,
 * mail, share and browser intents. The host activity must implement DrawerCallbacks, since it is
 * cast to that type.
 */
package raldezo.gesture.common.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.util.Locale;

import raldezo.common.intruder.IntruderCapture;
import raldezo.common.utils.DeviceUtils;
import raldezo.common.utils.SecurityManager;
import raldezo.gesture.common.MainActivity;
import raldezo.gesture.common.R;
import raldezo.gesture.common.editor.EditorActivity;
import raldezo.material.bg.BackgroundActivity;
import raldezo.material.preferences.CheckedPickerPreference;
import raldezo.material.preferences.ColorPreference;
import raldezo.material.preferences.MaterialListPreference;
import raldezo.material.preferences.PreferenceUtils;
import raldezo.material.settings.AdminSettingsFragment;
import raldezo.material.settings.BaseDrawerFragment;
import raldezo.material.settings.FingerprintSettingsFragment;
import raldezo.material.settings.IntruderSettingsFragment;
import raldezo.material.settings.PasswordPageFragment;
import raldezo.material.settings.UiUtils;
import raldezo.utils.ToastUtils;
import raldezo.utils.ads.NativeAdPreference;

public final class SettingsFragment extends BaseDrawerFragment implements Preference.OnPreferenceClickListener {
    private void launchGestureDialog(int requestCode) {
        // The gesture fragment targets this one with the same request code, so its result arrives
        // in onActivityResult.
        GestureBaseFragment fragment = GestureBaseFragment.newInstance(requestCode, true, new FullscreenGestureFragment());
        fragment.setTargetFragment(this, requestCode);
        showFragment(fragment);
    }

    private void showFragment(Fragment fragment) {
        UiUtils.replaceFragment(getFragmentManager(), fragment, null, true);
    }

    @Override
    public final void onDrawerItemSelected(MenuItem item) {
        Context context = getActivity();
        int id = item.getItemId();
        // With gestures on, turning the locker off first needs a gesture check with code 22, and
        // the refresh waits for its result; otherwise the locker is disabled and the drawer
        // refreshed at once.
        if (id == R.id.enable_locker) {
            if (MainActivity.isGestureEnabled(context)) {
                launchGestureDialog(22);
            } else {
                DeviceUtils.setLockerEnabled(context, false);
                ((DrawerCallbacks) context).onRefreshRequested();
            }
        } else if (id == R.id.rate) {
            ToastUtils.openStoreListing(context, context.getPackageName());
        } else if (id == R.id.feedback) {
            try {
                // Builds a mailto URI with the app name and version in the subject and device
                // details appended after blank lines in the body.
                String email = context.getString(raldezo.utils.R.string.email);
                String subject = String.format("%s %s feedback", context.getString(raldezo.utils.R.string.app_name),
                        ToastUtils.getAppVersion(context));
                StringBuilder body = new StringBuilder();
                body.append("\n\n------------------------------\n");
                body.append("Please keep the details below to help us know your feedback better:\n");
                body.append(String.format("Android: %s\n", Build.VERSION.RELEASE));
                body.append(String.format("Device: %s %s\n", Build.MANUFACTURER, Build.MODEL));
                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String simCountry = manager.getSimCountryIso();
                // The SIM country code becomes an English country name, for example FR gives
                // France; an empty code leaves the line out.
                String country = !TextUtils.isEmpty(simCountry) ? new Locale("", simCountry)
                        .getDisplayCountry(Locale.ENGLISH) : null;
                if (!TextUtils.isEmpty(country)) {
                    body.append(String.format("Country: %s\n", country));
                }
                String language = Locale.getDefault().getDisplayLanguage(Locale.ENGLISH);
                if (!TextUtils.isEmpty(language)) {
                    body.append(String.format("Language: %s\n", language));
                }
                String installSource = ToastUtils.getInstallerPackage(context);
                // The install source is listed only when it is known and is not the Play Store
                // package.
                if (!TextUtils.isEmpty(installSource) && !"com.android.vending".equals(installSource)) {
                    body.append(String.format("Source: %s\n", installSource));
                }
                body.append("------------------------------\n\n");
                String uri = String.format("mailto:%s", email) + String.format("?subject=%s", subject) +
                        String.format("&body=%s", Uri.encode(body.toString()));
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));
                context.startActivity(Intent.createChooser(intent, "Send feedback"));
            } catch (ActivityNotFoundException e) {
                // Reached when startActivity finds no activity for the send intent.
                ToastUtils.showToast(context, "Email client is not available.");
            }
        } else if (id == R.id.privacy) {
            ToastUtils.openUrl(context, getString(R.string.privacy),
                    "Browser is not available.");
        } else if (id == R.id.q_locker) {
            ToastUtils.openRaldeZo(context);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK applies a change; a cancelled gesture check leaves every setting as it
        // was.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0) {
                // The gesture checkbox changes here, after the check passes, and not on the click
                // itself.
                CheckBoxPreference key = (CheckBoxPreference) findPreference(MainActivity.gestureKey);
                key.setChecked(true);
            } else if (requestCode == 21) {
                CheckBoxPreference key = (CheckBoxPreference) findPreference(MainActivity.gestureKey);
                key.setChecked(false);
            } else if (requestCode == 22) {
                DrawerCallbacks callbacks = (DrawerCallbacks) getActivity();
                callbacks.onRefreshRequested();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getActivity();
        // Four categories are built in code: Gesture, Security, Customization and Advanced.
        PreferenceScreen screen = PreferenceUtils.createScreen(this);
        PreferenceCategory gesture = PreferenceUtils.addCategory(screen, "Gesture");
        Preference enable = PreferenceUtils.inf(new CheckBoxPreference(context),
                MainActivity.gestureKey, false, this, R.string.enable_gesture);
        gesture.addPreference(enable);
        Preference change = PreferenceUtils.inf(new Preference(context), "change_gesture",
                null, this, R.string.change_gesture);
        // change_gesture depends on the gesture key, so it is disabled while gestures are off.
        PreferenceUtils.addPreferenceWithDependency(gesture, change, MainActivity.gestureKey);
        Preference hide = PreferenceUtils.inf(new CheckBoxPreference(context),
                "hide_gesture", false, null, R.string.hide_gesture);
        gesture.addPreference(hide);
        Preference colorPreference = PreferenceUtils.inf(new ColorPreference(context),
                "gesture_color", context.getResources().getColor(R.color.colorTheme), null, R.string.gesture_color);
        gesture.addPreference(colorPreference);

        NativeAdPreference.create(gesture, R.string.Sa, false);

        PreferenceCategory security = PreferenceUtils.addCategory(screen, "Security");
        // The whole Security category follows the gesture checkbox, which disables all its entries
        // while gestures are off.
        security.setDependency(MainActivity.gestureKey);
        Preference changePassword = PreferenceUtils.inf(new Preference(context),
                "cp", null, this, R.string.change_password);
        security.addPreference(changePassword);
        Preference iconPreference = PreferenceUtils.inf(new CheckBoxPreference(context),
                "keypad_icon", true, null, R.string.keypad_icon, R.string.keypad_icon_summary_on,
                R.string.keypad_icon_summary_off);
        security.addPreference(iconPreference);
        // Intruder settings are offered only when findFrontCamera does not return -1.
        if (IntruderCapture.findFrontCamera() != -1) {
            Preference intruderPreference = PreferenceUtils.inf(new Preference(context),
                    "intruder", null, this, R.string.itd);
            security.addPreference(intruderPreference);
        }
        // The fingerprint entry appears only when SecurityManager reports fingerprint support.
        if (SecurityManager.isFingerprintAvailable(FingerprintManagerCompat.from(context))) {
            Preference fingerprintPreference = PreferenceUtils.inf(new Preference(context),
                    "fgp", null, this, R.string.fgp);
            security.addPreference(fingerprintPreference);
        }

        PreferenceCategory customization = PreferenceUtils.addCategory(screen, "Customization");
        Preference editor = PreferenceUtils.inf(new Preference(context),
                "editor", null, this, R.string.editor);
        customization.addPreference(editor);
        Preference background = PreferenceUtils.inf(new Preference(context),
                "background", null, this, R.string.background);
        customization.addPreference(background);
        ListPreference animation = MaterialListPreference.create(context);
        PreferenceUtils.inf(animation, "unlock_animation",
                animation.getContext().getString(R.string.default_unlock_animation), null,
                R.string.animation);
        // Entries and values come from the same array, so the stored value equals the shown label,
        // and the default string has to match one of them.
        animation.setEntries(R.array.unlock_animation);
        animation.setEntryValues(R.array.unlock_animation);
        customization.addPreference(animation);
        // The picker spec holds three semicolon-separated fields of minimum, maximum and unit:
        // hours 0 to 23, then minutes and seconds 0 to 59.
        Preference delay = PreferenceUtils.inf(
                new CheckedPickerPreference(context, "0,23,h;0,59,m;0,59,s"),
                "lock_delay", null, null, R.string.delay);
        customization.addPreference(delay);
        Preference sound = PreferenceUtils.inf(new Preference(context),
                "sound", null, this, R.string.sound);
        customization.addPreference(sound);

        // Advanced preferences are created with the screen's context instead of the activity.
        Context sharedContext = screen.getContext();
        PreferenceCategory advanced = PreferenceUtils.addCategory(screen, "Advanced");
        Preference statusBar = PreferenceUtils.inf(
                new CheckBoxPreference(sharedContext), "show_status_bar", true, null,
                raldezo.material.R.string.nb_show);
        advanced.addPreference(statusBar);
        Preference disableStatusBar = PreferenceUtils.inf(
                new CheckBoxPreference(sharedContext), "disable_status_bar", true, null,
                raldezo.material.R.string.nb_disable);
        // disable_status_bar is enabled only while show_status_bar is checked.
        PreferenceUtils.addPreferenceWithDependency(advanced, disableStatusBar, "show_status_bar");
        Preference admin = PreferenceUtils.inf(new Preference(sharedContext),
                "da", null, this, raldezo.material.R.string.admin);
        advanced.addPreference(admin);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Activity activity = getActivity();
        if (activity != null) {
            // Upgrade is offered only when the package name lacks the .pro suffix; ids 1 and 2 are
            // matched in onOptionsItemSelected.
            if (!activity.getPackageName().endsWith(".pro")) {
                MenuItem upgrade = menu.add(0, 0x1, 0, "Upgrade");
                upgrade.setIcon(R.drawable.no_ad);
                upgrade.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            MenuItem share = menu.add(0, 0x2, 0, "Share the app");
            share.setIcon(R.drawable.ic_share);
            share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        Context context = getActivity();
        int id = item.getItemId();
        switch (id) {
            case 0x1:
                // The paid edition is the same package name plus .pro, so a.b opens the listing
                // for a.b.pro.
                ToastUtils.openStoreListing(context, (context.getPackageName() + ".pro"));
                break;
            case 0x2:
                ToastUtils.shareText(context, getString(R.string.share_msg));
                break;
        }
        // Every item, matched or not, is reported as handled.
        return true;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();

        if (MainActivity.gestureKey.equals(key)) {
            // The click has already flipped the checkbox, so it is flipped back and changes only
            // when the gesture check succeeds. Trace: if unchecked, the click checks it, the code
            // unchecks it and launches with code 0, and on RESULT_OK onActivityResult checks it.
            // If checked, the code is 21 and success unchecks it.
            CheckBoxPreference gesturePreference = (CheckBoxPreference) preference;
            gesturePreference.setChecked(!gesturePreference.isChecked());
            launchGestureDialog(gesturePreference.isChecked() ? 21 : 0);
        } else if ("change_gesture".equals(key)) {
            // onActivityResult has no branch for code 1, so a changed gesture needs no follow-up
            // here.
            launchGestureDialog(0x1);
        } else if ("cp".equals(key)) {
            // With a saved password the lock opens in state 1 and must verify it first; without
            // one it opens in state 0, where GestureLockFragment2 shows its settings menu right
            // away.
            showFragment(GestureLockFragment2.newInstance(PasswordPageFragment.getSavedPassword(getActivity()) != null ?
                    0x1 : 0x0, new GestureLockFragment2()));
        } else if ("intruder".equals(key)) {
            showFragment(new IntruderSettingsFragment());
        } else if ("fgp".equals(key)) {
            showFragment(new FingerprintSettingsFragment());
        } else if ("editor".equals(key)) {
            startActivity(new Intent(getActivity(), EditorActivity.class));
        } else if ("background".equals(key)) {
            startActivity(new Intent(getActivity(), BackgroundActivity.class));
        } else if ("sound".equals(key)) {
            showFragment(new SoundSettingsFragment());
        } else if ("da".equals(key)) {
            // The same back-stack replace that showFragment performs, called directly.
            UiUtils.replaceFragment(getFragmentManager(), new AdminSettingsFragment(), null, true);
        }
        return true;
    }
}
