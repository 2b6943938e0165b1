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
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.b.a.f;
import android.text.TextUtils;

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
        if (android.support.v4.a.a.b.a(context)) {
            // The builder is keyed by the decimal form of id, so shortcut 1 always uses the id "1"
            // and creating it twice targets the same shortcut.
            android.support.v4.a.a.a_2.a_3 builder = new android.support.v4.a.a.a_2.a_3(context, Integer.toString(id));
            // ShortcutActivity.onCreate reads the "id" extra to choose its command.
            Intent shortcutIntent = new Intent(context, ShortcutActivity.class).setAction(Intent.ACTION_MAIN).putExtra("id", id);
            builder.a.c = new Intent[]{shortcutIntent};
            builder.a.e = name;
            if (context == null)
                throw new IllegalArgumentException("Context must not be null.");
            f iconCompat = new f();
            iconCompat.c = resId;
            iconCompat.b = context;
            builder.a.h = iconCompat;

            // A null or empty name throws here, before any system service is called.
            if (TextUtils.isEmpty(builder.a.e)) {
                throw new IllegalArgumentException("Shortcut much have a non-empty label");
            }

            // The intent array was set a few lines above, so this check only fails if that
            // assignment is changed.
            if (builder.a.c == null || builder.a.c.length == 0) {
                throw new IllegalArgumentException("Shortcut much have an intent");
            }

            android.support.v4.a.a.a_2 shortcut = builder.a;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ShortcutManager manager;
                manager = context.getSystemService(ShortcutManager.class);
                // The platform builder takes a context and a string id, and the short label and
                // intents come from the e and c fields set above.
                final ShortcutInfo.Builder infoBuilder = new ShortcutInfo.Builder(shortcut.a, shortcut.b)
                                                       .setShortLabel(shortcut.e)
                                                       .setIntents(shortcut.c);
                if (shortcut.h != null) {
                    f compatIcon = shortcut.h;
                    Icon icon;
                    // The icon's a field decides how b, c and d are read: 1 is a bitmap in b, 2 is
                    // resource c in the context held in b, 3 is byte data with c and d as offset
                    // and length, 4 is a URI string and 5 is an adaptive bitmap. Any other value
                    // throws.
                    switch (compatIcon.a) {
                        case 1: icon = Icon.createWithBitmap((Bitmap) compatIcon.b);
                            break;
                        case 2: icon = Icon.createWithResource((Context) compatIcon.b, compatIcon.c);
                            break;
                        case 3: icon = Icon.createWithData((byte[]) compatIcon.b, compatIcon.c, compatIcon.d);
                            break;
                        case 4: icon = Icon.createWithContentUri((String) compatIcon.b);
                            break;
                        case 5: icon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                                ? Icon.createWithAdaptiveBitmap((Bitmap) compatIcon.b)
                                : Icon.createWithBitmap(f.a((Bitmap) compatIcon.b));
                            break;
                        default: throw new IllegalArgumentException("Unknown type");
                    }
                    infoBuilder.setIcon(icon);
                }
                if (!TextUtils.isEmpty(shortcut.f)) {
                    infoBuilder.setLongLabel(shortcut.f);
                }
                if (!TextUtils.isEmpty(shortcut.g)) {
                    infoBuilder.setDisabledMessage(shortcut.g);
                }
                if (shortcut.d != null) {
                    infoBuilder.setActivity(shortcut.d);
                }
                // The second argument is null, so the app gets no notification when the user
                // accepts the pin request.
                manager.requestPinShortcut(infoBuilder.build(), null);
            } else if (android.support.v4.a.a.b.a(context)) {
                Intent i = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                // The legacy extra takes a single intent, so only the last element of the array is
                // sent; here that is the one ShortcutActivity intent.
                i.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut.c[shortcut.c.length - 1])
                        .putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcut.e.toString());

                if (shortcut.h != null) {
                    f compatIcon = shortcut.h;
                    // Only the bitmap, resource and type-5 bitmap icons can be sent as intent
                    // extras, so types 3 and 4 throw on this path.
                    switch (compatIcon.a) {
                        case 1: i.putExtra(Intent.EXTRA_SHORTCUT_ICON, (Bitmap) compatIcon.b);
                            break;
                        case 2: i.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                                Intent.ShortcutIconResource.fromContext(
                                        (Context) compatIcon.b, compatIcon.c));
                            break;
                        case 5: i.putExtra(Intent.EXTRA_SHORTCUT_ICON,
                                f.a((Bitmap) compatIcon.b));
                            break;
                        default: throw new IllegalArgumentException(
                                "Icon type not supported for intent shortcuts");
                    }
                }
                context.sendBroadcast(i);
            }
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
                    int timeout = Integer.parseInt(Prefs.getString2(context, "ui", "it", "10"));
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
