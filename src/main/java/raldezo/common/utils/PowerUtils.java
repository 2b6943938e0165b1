package raldezo.common.utils;

import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;

import raldezo.common.R;

public final class PowerUtils {

    /**
     * When device admin is enabled, simulate power button press.
     *
     */
    public static class AdminReceiver extends DeviceAdminReceiver {

        /**
         * Lock the screen once device admin is enabled.
         * {@inheritDoc}
         */
        @Override
        public void onEnabled(final Context context, final Intent intent) {
            ((DevicePolicyManager) context.getSystemService(
                    Context.DEVICE_POLICY_SERVICE)).lockNow();
        }
    }

    /**
     * Activity that requires device admin permission and then
     * simulates locking the screen via a power button press.
     *
     */
    @SuppressWarnings("checkstyle:DesignForExtension")
    public static class PowerActivity extends Activity {

        /**
         * Simulate power button press.
         *
         * {@inheritDoc}
         */
        @Override
        protected void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            DevicePolicyManager dpm =
                (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
            ComponentName adminComponentName = new ComponentName(this, AdminReceiver.class);
            if (dpm.isAdminActive(adminComponentName)) {
                dpm.lockNow();
            } else {
                // ask the user to enable device admin
                Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                        adminComponentName);
                intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                        Html.fromHtml(getString(R.string.admin_desc)));
                startActivity(intent);
            }
            finish();
        }

    }

}
