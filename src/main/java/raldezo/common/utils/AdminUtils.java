/*
 * Groups the device-admin helpers: pinning a home-screen shortcut, removing the admin, applying a
 * maximum lock timeout, and asking the user to grant admin rights. createShortcut builds a
 * shortcut whose intent targets ShortcutActivity and carries an "id" extra. On Android O and later
 * it asks ShortcutManager to pin the shortcut; on older versions it broadcasts the launcher
 * install-shortcut intent. ShortcutActivity reads that id back and either locks the screen through
 * DevicePolicyManager or starts the locker. Every admin call is made through the same
 * AdminReceiver component.
 */
package raldezo.common.utils;

import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

import raldezo.common.LockerService;
import raldezo.common.R;
import raldezo.utils.ToastUtils;
import raldezo.utils.pref.Prefs;

/**
 * Utility class for all stuff around device admin
 */
public final class AdminUtils {

    /**
     * Create a new shortcut on the home screen.
     * @param id id
     * @param name shortcut name
     * @param resId icon id
     */
    public static void createShortcut(Context context, int id, String name, @DrawableRes int resId) {
        // The outer check covers both the pinning and the broadcast paths; when it fails nothing
        // is built and the user only sees a toast.
        if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            // ShortcutActivity.onCreate reads the "id" extra to choose its command.
            Intent shortcutIntent = new Intent(context, ShortcutActivity.class).setAction(Intent.ACTION_MAIN).putExtra("id", id);
            // The shortcut is keyed by the decimal form of id, so shortcut 1 always uses the id "1"
            // and creating it twice targets the same shortcut. A null or empty name throws in
            // build, before any system service is called.
            ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, Integer.toString(id))
                    .setIntent(shortcutIntent)
                    .setShortLabel(name)
                    .setIcon(IconCompat.createWithResource(context, resId))
                    .build();
            // On Android O and later the pin is requested from ShortcutManager, on older versions
            // the launcher install-shortcut intent is broadcast. The null IntentSender means the
            // app gets no notification when the user accepts the pin request.
            ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
        } else {
            ToastUtils.showToast(context, "Shortcut is not supported by your launcher");
        }
    }

    /**
     * Remove admin component from device.
     */
    public static void removeAdmin(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Deactivates the same AdminReceiver component that requestAdmin asks the user to enable.
        dpm.removeActiveAdmin(new ComponentName(context, AdminReceiver.class));
    }

    /**
     * Sets the maximum time to lock while the admin component is active.
     *
     * @param context ctx
     * @param maxTimeToLock max time to lock in millis
     */
    public static void setMaxTimeToLock(Context context, @Nullable Long maxTimeToLock) {
        // Below Android M nothing is applied, because supportsMaxTimeToLock decides the version
        // gate.
        if (supportsMaxTimeToLock()) {
            DevicePolicyManager policyManager = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            ComponentName adminComponent = new ComponentName(context, AdminReceiver.class);

            // When the admin is not active the call is skipped without any error.
            if (policyManager.isAdminActive(adminComponent)) {
                if (maxTimeToLock == null) {
                    // A null argument means the timeout comes from the "it" preference, in
                    // seconds: the default "10" gives 10 * 1000 = 10000 ms. A non-numeric stored
                    // value throws NumberFormatException.
                    int timeout = Integer.parseInt(Prefs.getString(context, "ui", "it", "10"));
                    maxTimeToLock = (long) (timeout * 1000);
                }
                policyManager.setMaximumTimeToLock(adminComponent, maxTimeToLock);
            }
        }
    }

    public static boolean supportsMaxTimeToLock() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static void requestAdmin(Context context, ComponentName adminCP) {
        // Opens the system screen for activating the given admin component, with
        // R.string.admin_desc shown as the explanation.
        Intent i = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        i.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminCP);
        i.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, context.getString(R.string.admin_desc));
        context.startActivity(i);
    }

    /**
     * Has no behaviour of its own; its component name identifies this app in every
     * DevicePolicyManager call above.
     */
    public static class AdminReceiver extends DeviceAdminReceiver {}

    /**
     * Shortcut entry point.
     */
    public static class ShortcutActivity extends Activity {

        // Shortcuts ids
        public static int LOCK_SHORTCUT_ID = 1;
        /**
         * These ids must match the ids passed to createShortcut, because ShortcutActivity compares
         * the "id" extra against them.
         */
        public static int TOGGLE_SHORTCUT_ID = 2;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // If the extra is missing, -1 is returned, and the next check treats that like the
            // lock shortcut.
            final int cmd = getIntent().getIntExtra("id", -1);

            if (cmd == LOCK_SHORTCUT_ID || cmd == -1) {
                DevicePolicyManager dpm = (DevicePolicyManager)getSystemService(DEVICE_POLICY_SERVICE);
                ComponentName adminCP = new ComponentName(this, AdminReceiver.class);
                // lockNow requires an active admin; without one the user is sent to the activation
                // screen and the device is not locked.
                if (dpm.isAdminActive(adminCP)) {
                    dpm.lockNow();
                } else {
                    requestAdmin(this, adminCP);
                }
            } else if (cmd == TOGGLE_SHORTCUT_ID) {
                // When the locker is disabled, the shortcut opens the app's launcher activity so
                // it can be enabled there.
                if (DeviceUtils.isLockerEnabled(this)) {
                    LockerService.startLock(this);
                } else {
                    startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
                }
            }

            // The activity finishes in every branch, including ids it doesn't recognise, so it
            // never shows a UI of its own.
            finish();
        }
    }
}
