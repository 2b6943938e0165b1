package raldezo.gesture.common;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Robolectric's ShadowActivity.onBackPressed only finishes the activity; the platform's pops the
 * fragment back stack first. The app's screens are platform fragments on that back stack.
 */
@Implements(Activity.class)
public class BackStackShadowActivity extends ShadowActivity {

    @Implementation
    @Override
    protected void onBackPressed() {
        if (!realActivity.getFragmentManager().popBackStackImmediate())
            realActivity.finish();
    }
}
