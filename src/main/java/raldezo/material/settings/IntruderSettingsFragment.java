/*
 * Builds the intruder-photo settings screen and keeps camera and storage permissions in place on
 * API 23 and later. addPreferences assembles the screen, and the attempt count, photos, folder and
 * email entries all depend on "enable_intruder". Clicks open the photos list or the system folder
 * picker, and onActivityResult stores the chosen folder URI. onResume runs a small state machine
 * in permissionState: 0 means nothing requested, 1 means a request was answered, and 2 means the
 * confirm dialog was shown. From that state it requests missing permissions, shows
 * CameraPermissionDialog, or leaves the screen, and it only re-enables the ad preference once
 * nothing is denied.
 */
package raldezo.material.settings;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.Html;

import java.util.ArrayList;
import java.util.List;

import raldezo.common.intruder.EmailPreference;
import raldezo.common.intruder.IntruderCapture;
import raldezo.common.intruder.IntruderNotifier;
import raldezo.common.intruder.IntruderStorage;
import raldezo.common.utils.PermissionUtils;
import raldezo.material.R;
import raldezo.material.preferences.NumberPickerPreference;
import raldezo.material.preferences.PreferenceUtils;
import raldezo.utils.ads.NativeAdPreference;
import raldezo.utils.pref.Prefs;
import raldezo.utils.ToastUtils;

public final class IntruderSettingsFragment extends BasePreferenceFragment implements Preference.OnPreferenceClickListener {

    /**
     * The count is kept as a string, matching the picker's string default "3", so it is parsed
     * here. migrateAttemptPref converts an older int-typed entry to this form.
     */
    public static int getIntruderAttempts(Context c) {
        return Integer.parseInt(Prefs.getString(c, "ui", "intruder_attempt", "3"));
    }

    public static void migrateAttemptPref(Context context) {
        SharedPreferences prefs = Prefs.getPrefs(context, "ui");
        if (prefs.contains("intruder_attempt")) {
            // If the entry is already a string, getInt throws ClassCastException, which is printed
            // and ignored. Running this more than once therefore leaves the value unchanged.
            try {
                final int oldValue = prefs.getInt("intruder_attempt", 0);
                prefs.edit().putString("intruder_attempt", Integer.toString(oldValue)).apply();
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.itd);
    }

    private int permissionState;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only one request is made, with code 1, so this sets state 1 whatever the result was.
        // onResume then re-checks the actual grants.
        permissionState = requestCode;
    }

    @Override
    protected void addPreferences() {
        final Activity activity = getActivity();

        final PreferenceScreen screen = PreferenceUtils.createScreen(this);

        Preference preference;
        {
            preference = PreferenceUtils.inf(new CheckBoxPreference(activity), "enable_intruder", true, null, R.string.itd_on);
            screen.addPreference(preference);
        }

        {
            preference = PreferenceUtils.inf(new NumberPickerPreference(activity, "1,10"), "intruder_attempt", "3", null, R.string.itd_attempt, R.string.itd_attempt_summary);
            PreferenceUtils.addPreferenceWithDependency(screen, preference, "enable_intruder");
        }

        {
            preference = PreferenceUtils.inf(new Preference(activity), "ip", null, this, R.string.itd_photos);
            PreferenceUtils.addPreferenceWithDependency(screen, preference, "enable_intruder");
        }

        // The folder picker uses ACTION_OPEN_DOCUMENT_TREE, which needs API 21. Below that, the
        // photos entry, still held in preference, shows the save path as its summary instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            preference = PreferenceUtils.inf(new Preference(activity), "cif", null, this, R.string.itd_folder, IntruderStorage.resolveSavePath(activity, IntruderCapture.getSavePath(activity)));
            PreferenceUtils.addPreferenceWithDependency(screen, preference, "enable_intruder");
        } else { // show the save folder on the photos entry
            preference.setSummary(IntruderStorage.resolveSavePath(activity, IntruderCapture.getSavePath(activity)));
        }

        // On API 23 and later, ads start disabled and are re-enabled by resetPermissionState once
        // camera and storage are both granted.
        lockSwitch = NativeAdPreference.create(screen, R.string.ia, true);
        if (lockSwitch != null && Build.VERSION.SDK_INT >= 23)
            lockSwitch.setAdsEnabled(false);

        // The email entry is added only on API 19 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            preference = PreferenceUtils.inf(new EmailPreference(activity), "ei", null, null, R.string.itd_email);
            PreferenceUtils.addPreferenceWithDependency(screen, preference, "enable_intruder");
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        final String key = preference.getKey();
        if ("ip".equals(key)) {
            // Opens the photos list on the back stack and clears any pending intruder
            // notification.
            UiUtils.replaceFragment(getFragmentManager(), new IntruderPhotosFragment(), null, true);
            IntruderNotifier.cancelNotification(getActivity());
        }
        else if ("cif".equals(key)) {
            final Activity activity = getActivity();
            final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            // Launches the picker only if some activity can handle it; otherwise it tells the
            // user. Request code 1 is matched in onActivityResult.
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                startActivityForResult(intent, 1);
            } else {
                ToastUtils.showToast(activity, "No app found to pick folder.");
            }
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            final Uri uri = data.getData();
            if (uri == null) return;

            final Context context = getActivity();
            // Takes a persistable read/write grant so the stored folder URI stays usable across
            // app restarts, not just for this session.
            context.getContentResolver().takePersistableUriPermission(uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            // The URI string itself is saved as the path and resolved into a readable summary.
            final String path = uri.toString();
            if (path != null) {
                //noinspection ConstantConditions
                findPreference(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? "cif" : "if").setSummary(IntruderStorage.resolveSavePath(context, path));
                IntruderCapture.saveIntruderPath(context, path);
            }
        }
    }

    private NativeAdPreference lockSwitch;

    /**
     * Clears the state machine and turns ads back on. It is called only when no permission is
     * denied.
     */
    private void resetPermissionState() {
        permissionState = 0;
        if (lockSwitch != null)
            lockSwitch.setAdsEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runtime permissions exist only from API 23, so older versions skip the whole check.
        if (Build.VERSION.SDK_INT < 23)
            return;

        final Activity activity = getActivity();
        final String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        List<String> deniedList = new ArrayList<>();
        for (String permission : permissions) {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                deniedList.add(permission);
        }
        String[] denied = null;
        if (!deniedList.isEmpty()) {
            denied = deniedList.toArray(new String[deniedList.size()]);
        }

        switch (permissionState) {
            case 1: { // returned from the permission request
                if (denied == null || denied.length <= 0) {
                    resetPermissionState();
                    break;
                }
                // A request was answered but something is still denied. If hasMissingPermissions
                // reports missing ones, the dialog points the user to settings and the state moves
                // to 2; otherwise the screen is left.
                if (PermissionUtils.hasMissingPermissions(activity, denied)) {
                    new CameraPermissionDialog().show(getFragmentManager(), CameraPermissionDialog.class.getSimpleName());
                    permissionState = 2;
                } else {
                    activity.onBackPressed();
                }
                break;
            }
            case 2: { // confirm dialog was shown
                // While the dialog is still attached, nothing happens. Once it is dismissed,
                // either everything is now granted and the state resets, or the screen is left.
                boolean showingConfirm = getFragmentManager().findFragmentByTag(CameraPermissionDialog.class.getSimpleName()) != null;
                if (!showingConfirm) { // and is gone now
                    if (denied == null || denied.length <= 0) {
                        resetPermissionState();
                        break;
                    }
                    // still denied
                    activity.onBackPressed();
                }
                break;
            }
            default: { // nothing requested yet
                if (denied == null || denied.length <= 0) {
                    resetPermissionState();
                    break;
                }
                // Example: on a first visit with camera denied and storage granted, only camera is
                // requested. The answer sets state 1, and the next resume handles case 1.
                requestPermissions(denied, 1);
                break;
            }
        }
    }

    public static class CameraPermissionDialog extends DialogFragment implements DialogInterface.OnClickListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
            builder.setTitle("Grant permissions to enable intruder selfie");
            builder.setMessage(Html.fromHtml("In the next screen, tap <b>Permissions</b>, and then grant <b>Camera</b> and <b>Storage</b> permissions."));
            builder.setPositiveButton(android.R.string.ok, this);
            builder.setNegativeButton(android.R.string.cancel, this);
            // The dialog cannot be dismissed without a button, so each exit either goes on to
            // ToastUtils.showSettings or leaves the screen.
            setCancelable(false);
            return builder.create();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                ToastUtils.showSettings(getActivity());
            }
            else if (which == DialogInterface.BUTTON_NEGATIVE) {
                getActivity().onBackPressed();
            }
        }
    }
}
