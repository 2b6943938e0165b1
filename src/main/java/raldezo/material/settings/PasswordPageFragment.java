/*
 * Provides the base for keypad password pages and shares storage of the password in the "ui"
 * preferences file. The "state" argument set by newInstance picks the page's role when the view is
 * built. State 0 sets up a new password using the saved length, 1 checks input against the saved
 * password, and any other value preloads the saved password. Subclasses supply the keypad mode and
 * attach their listener to the keypad, and addConfirmIcon places a confirm view.
 */
package raldezo.material.settings;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;

import raldezo.material.R;
import raldezo.material.dialog.KeypadSettings;
import raldezo.password.KeypadBase;
import raldezo.password.KeypadState;
import raldezo.utils.DimensionUtils;
import raldezo.utils.pref.Prefs;

public abstract class PasswordPageFragment extends Fragment {

    /**
     * Every page must be created through this method, because onCreate reads "state" from the
     * arguments and getArguments returns null when none were set.
     */
    public static PasswordPageFragment newInstance(int state, PasswordPageFragment fragment) {
        Bundle args = new Bundle();
        args.putInt("state", state);
        fragment.setArguments(args);
        return fragment;
    }

    protected int state;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        state = getArguments().getInt("state");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.password_fragment, container, false);
        // getPasswordMode is called before setPasswordListener, and both run during view creation.
        // passwordView, and so getPasswordView, is null until onCreateView has run.
        passwordView = new KeypadState(view.findViewById(R.id.pwd_root), getPasswordMode());
        setPasswordListener(passwordView.keypad);

        Context c = view.getContext();

        if (state == 0) {
            final int savedLength = KeypadSettings.passwordLength(c);
            passwordView.setPasswordLength(savedLength);
        } else if (state == 1) {
            // The check is an inner-class instance tied to this KeypadState. It holds the saved
            // password, which is null if none was saved.
            passwordView.passwordCheck = passwordView.new PasswordCheck(getSavedPassword(c));
        } else {
            passwordView.setPassword(getSavedPassword(c), false);
        }
        return view;
    }

    protected KeypadState passwordView;

    protected final KeypadState getPasswordView() {
        return passwordView;
    }

    protected abstract void setPasswordListener(KeypadBase l);

    // per password fragment
    protected abstract KeypadState.Listener getPasswordMode();

    public static String getSavedPassword(Context c) {
        // Returns null when no password has been saved.
        return Prefs.getString(c, "ui", "password", null);
    }

    public static void savePassword(Context c, String password) {
        Prefs.setString(c, "ui", "password", password);
    }

    public static ImageView addConfirmIcon(RelativeLayout root, boolean isImage, int icon) {
        final Context c = root.getContext();
        // Builds a 48dp square view pinned to the bottom-right of root. The icon is set only when
        // isImage is true; otherwise the view is returned empty for the caller to fill.
        int fabSize = (int) DimensionUtils.dpToPx(c, 48.0F);
        final ImageView confirmView = new ImageView(c);
        RelativeLayout.LayoutParams clp = new RelativeLayout.LayoutParams(fabSize, fabSize);
        clp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        clp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        if (isImage) {
            Crashlytics.log("createSwitchConfirmView", "createSwitchConfirmView");
            confirmView.setImageResource(icon);
        }
        root.addView(confirmView, clp);
        return confirmView;
    }
}
