package raldezo.gesture.common;

import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v7.a.f;

import raldezo.common.ThemeApplier;
import raldezo.gesture.core.GestureManager;
import raldezo.gesture.common.fragment.GestureCallback;
import raldezo.gesture.common.fragment.GestureSetupFragment;

public class GestureActivity extends f {

    private GestureSetupFragment gestureFragment;

    @Override
    public void onCreate(Bundle sis) {
        super.onCreate(sis);
        setResult(RESULT_CANCELED);
        int state = getIntent().getIntExtra("gestureState", -1);
        if (state < 0) {
            finish();
            return;
        }
        ThemeApplier.apply(this);

        FragmentManager fm = getFragmentManager();
        gestureFragment = GestureSetupFragment.newInstance(state,
                SettingsActivity.isSoundEnabled(this),
                new GestureCallback());
        fm.beginTransaction().replace(android.R.id.content, gestureFragment).commit();
    }

    @Override
    public void onBackPressed() {
        if (gestureFragment.state == 0 || gestureFragment.state == 1) {
            GestureManager.cancelSetup(this);
        }
        super.onBackPressed();
    }
}
