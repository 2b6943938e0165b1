/*
 * Shows the locker by launching LockerActivityPro, but only on KitKat or later and only when
 * SystemUtils says the activity should be used; otherwise it does nothing.
 */
package raldezo.gesture.pro;

import android.content.Intent;
import android.os.Build;

import raldezo.common.OverlayService;
import raldezo.common.utils.SystemUtils;

public class LockerOverlayServicePro extends OverlayService {

    @Override
    protected final void showLocker() {
        if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
            if (!SystemUtils.useLockerActivity(this)) {
                return;
            }

            Intent intent = new Intent(this, LockerActivityPro.class);
            // NEW_TASK is needed to start an activity from a service context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
}
