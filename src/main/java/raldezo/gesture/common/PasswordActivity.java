package raldezo.gesture.common;

import android.app.Dialog;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v7.a.f;

import raldezo.gesture.common.fragment.PasswordCallback;
import raldezo.gesture.common.fragment.PasswordFragment;
import raldezo.material.dialog.MaterialDialog;

public class PasswordActivity extends f {

    private PasswordFragment passwordFragment;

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
        passwordFragment = PasswordFragment.newInstance(state, new PasswordCallback());
        fm.beginTransaction().replace(android.R.id.content, passwordFragment).commit();
    }

    @Override
    protected Dialog onCreateDialog(int type) {
        Dialog dialog = null;
        switch (type) {
            case 1:
                dialog = new MaterialDialog(this, passwordFragment.dialogTitle);
                break;
        }
        return dialog;
    }
}
