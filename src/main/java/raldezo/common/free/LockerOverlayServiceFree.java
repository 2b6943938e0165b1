/*
 * Free variant of the overlay service: its launch step starts LockerActivity with
 * FLAG_ACTIVITY_NEW_TASK, because a service has no task of its own to start it in.
 */
package raldezo.common.free;

import android.content.Intent;

import raldezo.common.LockerOverlayService;

public class LockerOverlayServiceFree extends LockerOverlayService {

    protected final void launchLocker() {
        Intent i = new Intent(this, LockerActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }
}
