/*
 * Hosts the gesture setup fragment full-screen in the mode given by the "gestureState" extra, and
 * finishes at once when that extra is missing (default -1) or negative. The result starts as
 * cancelled. Pressing Back in modes 0 or 1 also deletes the temporary gesture library before the
 * default Back handling runs.
 */
package raldezo.gesture.common;

import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import raldezo.gesture.common.fragments.GestureSetupFragment;
import raldezo.gesture.recognizer.GestureStore;

public class GestureActivity extends AppCompatActivity {

    private GestureSetupFragment gestureFragment;

    @Override
    public void onCreate(Bundle sis) {
        super.onCreate(sis);
        // Set first so the caller sees RESULT_CANCELED, including on the early finish below,
        // unless a later step sets another result.
        setResult(RESULT_CANCELED);
        int state = getIntent().getIntExtra("gestureState", -1);
        if (state < 0) {
            finish();
            return;
        }

        FragmentManager fm = getFragmentManager();
        gestureFragment = (GestureSetupFragment) GestureSetupFragment.newInstance(state,
                true,
                new GestureSetupFragment());
        fm.beginTransaction().replace(android.R.id.content, gestureFragment).commit();
    }

    @Override
    public void onBackPressed() {
        int state = getIntent().getIntExtra("gestureState", -1);
        if (state == 0 || state == 1) {
            GestureStore.deleteTempLibrary(this);
        }
        super.onBackPressed();
    }
}
