/*
 * Walks the user through granting permission to draw over other apps. Callers start this activity
 * in a new task: requestOverlayPermission is used on Marshmallow and later, and
 * showManufacturerGuide on KitKat through Lollipop for two manufacturers. onCreate builds a prompt
 * through AlertDialog.Builder, and the prompt text depends on the "manufacturer" extra. onClick opens the
 * matching system settings screen for a result. onActivityResult checks the permission again,
 * shows a warning toast if it is still missing, and always finishes. Before Marshmallow, the
 * permission check reads the app op through reflection in isOverlayOpAllowed.
 */
package raldezo.common;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.Locale;

public class OverlayPermissionActivity extends Activity implements DialogInterface.OnClickListener {

    /**
     * These are the values carried in the "manufacturer" extra. Any other value, including the -1
     * used when the extra is absent, selects the generic description.
     */
    private static final int MANUFACTURER_XIAOMI = 0;
    private static final int MANUFACTURER_MEIZU = 1;

    /**
     * Lets onActivityResult tell the settings screen started in onClick apart from other results.
     */
    private static final int REQUEST_CODE_SETTINGS = 60827;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 is the default when the extra is missing, which is the case for launches from
        // requestOverlayPermission.
        final int manufacturerType = getIntent().getIntExtra("manufacturer", -1);

        final Spanned description;
        if (MANUFACTURER_XIAOMI == manufacturerType)
            description = Html.fromHtml("In the next screen, tap <b>Permission manager</b>, and then toggle on <b>Display pop-up window</b>.");
        else if (MANUFACTURER_MEIZU == manufacturerType)
            description = Html.fromHtml("In the next screen, tap <b>Permissions</b>, and then toggle on <b>Pop-up</b>.");
        else
            description = Html.fromHtml("In the next screen, please toggle on <b>Permit drawing over other apps</b>.");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(Html.fromHtml(String.format(Locale.US, "Allow <b>%s</b> to draw over other apps?", this.getString(R.string.app_name))));
        builder.setMessage(description);
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, this);
        builder.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Marshmallow and later have a dedicated screen for this permission, addressed by a
        // package: URI. Older releases only offer the app's details page, which is where the
        // manufacturer-specific steps from the description apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, REQUEST_CODE_SETTINGS);
        }
        else {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivityForResult(intent, REQUEST_CODE_SETTINGS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The denial check uses the same API split as onClick: Settings.canDrawOverlays from
        // Marshmallow on, and the reflected app-op check before it. A result with any other
        // request code skips the toast but still finishes.
        if (REQUEST_CODE_SETTINGS == requestCode
                && ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this))
                || (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !isOverlayOpAllowed(this)))) {

            final Toast toast = Toast.makeText(this, String.format(Locale.US, "Permission denied!\n%s won't work!", getString(R.string.app_name)), Toast.LENGTH_LONG);
            // Centers the two-line message. The lookup may return null, so gravity is only set
            // when the standard message view exists.
            final TextView messageView = (TextView)toast.getView().findViewById(android.R.id.message);
            if (null != messageView) messageView.setGravity(Gravity.CENTER);
            toast.show();
        }
        // The activity only hosts the prompt, so it closes after every settings round trip,
        // whether or not permission was granted. overridePendingTransition(0, 0) drops the closing
        // animation.
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * request for system alert permission for the application. If permission is not granted yet,
     * a dialog will be displayed with guide to grant overlay permission for the app.
     *
     * @param context   context
     * @return true if overlay permission prompt is showed, otherwise false(have overlay permission already).
     */
    public static boolean requestOverlayPermission(Context context) {
        // Below Marshmallow this always returns false and starts nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            Intent intent = new Intent(context, OverlayPermissionActivity.class);
            // Required because the caller's context need not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    public static void showManufacturerGuide(Context context) {
        // Only runs on API 19 through 22. AppOpsManager first exists in KitKat, and Marshmallow
        // and later are handled by requestOverlayPermission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return;

        int manufacturerType = -1;
        if (null != Build.MANUFACTURER) {
            // A substring match on the lowercased manufacturer name. Any manufacturer matching
            // neither name leaves -1, and nothing is started.
            final String lowercaseName = Build.MANUFACTURER.toLowerCase();
            if (lowercaseName.contains("xiaomi"))
                manufacturerType = MANUFACTURER_XIAOMI;
            else if (lowercaseName.contains("meizu"))
                manufacturerType = MANUFACTURER_MEIZU;
        }

        if ((MANUFACTURER_XIAOMI == manufacturerType || MANUFACTURER_MEIZU == manufacturerType)
                && !isOverlayOpAllowed(context)) {
            final Intent intent = new Intent(context, OverlayPermissionActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("manufacturer", manufacturerType);
            context.startActivity(intent);
        }
    }

    /**
     * @return true if can draw overlay, otherwise false.
     */
    private static boolean isOverlayOpAllowed(Context context) {
        // Looks up checkOpNoThrow(int, int, String) by reflection and compares its result with
        // MODE_ALLOWED. Outside a binder call, Binder.getCallingUid returns this process's own
        // uid.
        try {
            final AppOpsManager opsManager = (AppOpsManager)context.getSystemService(APP_OPS_SERVICE);
            final Method op = AppOpsManager.class.getDeclaredMethod("checkOpNoThrow", int.class, int.class, String.class);
            op.setAccessible(true);
            // 24: AppOpsManager.OP_SYSTEM_ALERT_WINDOW
            return AppOpsManager.MODE_ALLOWED == (Integer)op.invoke(opsManager, 24, Binder.getCallingUid(), context.getPackageName());
        }
        catch (Exception ignored) {
        }
        // Any reflection or invocation failure ends here and counts as allowed. In that case
        // showManufacturerGuide starts nothing and onActivityResult shows no toast.
        return true;
    }
}
