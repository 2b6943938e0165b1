/*
 * Shows a password page in the mode given by the "extra.PASSWORD_STATE" extra, using a
 * GestureLockFragment2 as the page. It closes immediately with RESULT_CANCELED when the extra is
 * missing (default -1) or negative.
 */
package raldezo.gesture.common;

import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import raldezo.gesture.common.fragments.GestureLockFragment2;
import raldezo.material.settings.PasswordPageFragment;

public class PasswordActivity extends AppCompatActivity {

    private PasswordPageFragment passwordFragment;

    @Override
    public void onCreate(Bundle sis) {
        super.onCreate(sis);
        setResult(RESULT_CANCELED);
        int state = getIntent().getIntExtra("extra.PASSWORD_STATE", -1);
        if (state < 0) {
            finish();
            return;
        }

        FragmentManager fm = getFragmentManager();
        // newInstance receives the mode and a fresh fragment, and its return value is held as a
        // PasswordPageFragment.
        passwordFragment = GestureLockFragment2.newInstance(state, new GestureLockFragment2());
        fm.beginTransaction().replace(android.R.id.content, passwordFragment).commit();
    }
}
