/*
 * Checks and requests the permissions the locker needs, mainly drawing over other apps. On
 * Marshmallow and later this uses Settings.canDrawOverlays and the overlay settings screen. On
 * KitKat to Lollipop, needsVendorOverlayPermission reads the overlay app-op by reflection for one
 * named manufacturer. showLockerDialog starts GlobalDialog depending on a stored op value, and the toast
 * helper is used when no settings or dialog activity can be started.
 */
package raldezo.common.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import java.lang.reflect.Method;

import raldezo.common.GlobalDialog;
import raldezo.utils.R;
import raldezo.utils.ToastUtils;
import raldezo.utils.pref.Prefs;

/**
 * Utility class to deals with permission requests.
 */
public final class PermissionUtils {
    /**
     * Returns {@code true} when receiver need to request draw over other apps permission.
     *
     * @param context receiver
     * @return {@code false} on pre-marshmallow devices, otherwise the negated result of {@code Settings.canDrawOverlays(context)}
     */
    public static boolean needsOverlayPermission(Context context) {
        // For example, on Marshmallow with overlays not allowed this returns true; below
        // Marshmallow it is always false.
        return !(Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context));
    }

    /**
     * Start overlay permission app settings page. (pre-Marshmallow devices do nothing)
     *
     * @param activity that requests permission
     */
    public static void requestOverlayPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // The "package:" URI opens this app's own entry on the overlay settings page.
                Intent i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(i);
            } catch (ActivityNotFoundException e) {
                showOverlayPermissionToast(activity);
            }
        }
    }

    public static boolean hasMissingPermissions(Activity activity, String... permissions) {
        boolean missing = false;
        // Stops at the first permission for which the check returns false. An empty list returns
        // false.
        for (String p : permissions) {
            if (!android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) {
                missing = true;
                break;
            }
        }
        return missing;
    }

    public static boolean needsVendorOverlayPermission(Context context, String vendor) {
        // True only on KitKat to Lollipop MR1, only when the manufacturer matches vendor ignoring
        // case, and only when the overlay app-op is not granted. A null vendor throws.
        return Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT
               && Build.VERSION.SDK_INT < Build.VERSION_CODES.M
               && Build.MANUFACTURER != null
               && Build.MANUFACTURER.toLowerCase().equals(vendor.toLowerCase())
               && !checkOverlayAppOp(context);
    }

    public static boolean showLockerDialog(Context context, boolean force) {
        // The stored op defaults to 0, so the dialog is shown unless a negative value has been
        // saved. force passes id 1, otherwise id 2 is sent.
        if (force || getOverlayOpValue(context) >= 0) {
            Intent i = new Intent(context, GlobalDialog.class).putExtra("id", force ? 1 : 2);
            if (!(context instanceof Activity)) {
                // A context that isn't an activity can only start an activity in a new task.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(i);
            } catch (ActivityNotFoundException e) {
                showOverlayPermissionToast(context);
                return false;
            }
            return true;
        }

        return false;
    }

    public static boolean hasAllPermissions(Context context, String... permissions) {
        // Returns false at the first permission that isn't granted; an empty list returns true.
        for (String p : permissions) {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static int getOverlayOpValue(Context context) {
        return Prefs.getInt(context, "misc", "op", 0);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static boolean checkOverlayAppOp(Context context) {
        try {
            AppOpsManager opsManager = (AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE);
            Method checkOp = AppOpsManager.class.getDeclaredMethod("checkOpNoThrow", int.class, int.class,
                    String.class);
            checkOp.setAccessible(true);
            // op 24: system alert window
            int res = (int)checkOp.invoke(opsManager, 24, Process.myUid(),
                    context.getPackageName());

            // MODE_DEFAULT falls back to the manifest permission check, MODE_ALLOWED is granted,
            // and every other mode counts as not granted.
            switch (res) {
                case AppOpsManager.MODE_DEFAULT:
                    return context.checkCallingOrSelfPermission(Manifest.permission.SYSTEM_ALERT_WINDOW)
                           == PackageManager.PERMISSION_GRANTED;
                case AppOpsManager.MODE_ALLOWED:
                    return true;
            }
        } catch (Throwable ignore) {
            // If the reflective call fails, the op is treated as granted, so
            // needsVendorOverlayPermission returns false and nothing is asked for.
            return true;
        }

        return false;
    }

    private static void showOverlayPermissionToast(Context ctx) {
        ToastUtils.showToast(ctx, String.format("Please grant permission to allow %s to draw over other apps.",
                ctx.getString(R.string.app_name)));
    }

}
