package raldezo.gesture.recognizer;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** Robolectric's Activity shadow finishes on Back; the app's screens are fragments on the back stack, so Back runs the real code. */
@Implements(Activity.class)
public class BackStackShadowActivity extends ShadowActivity {
    @RealObject
    private Activity realActivity;

    @Implementation
    protected void onBackPressed() {
        reflector(ActivityReflector.class, realActivity).onBackPressed();
    }

    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct
        void onBackPressed();
    }
}
