package raldezo.password;

import android.view.View;
import android.widget.TextView;

import raldezo.material.R;

/**
 * Password page controller: takes the keypad's taps, shows the typed length on the indicator and
 * checks an entry once it has the full length: the saved password first (when there is a check),
 * then a new password and its confirmation.
 */
public final class KeypadState implements KeypadBase.KeyTapListener {

    /** The step an entry belongs to, as handed to the listener. */
    public static final class Step {
        public static final int VERIFY = 1;
        public static final int CONFIRM = 2;
    }

    /** Outcome of a check that is set from outside the keypad too (fingerprint, gesture). */
    public enum Status {
        /** The saved password was verified: a new password is entered next. */
        PASSED,
        /** The saved password was verified: nothing follows. */
        VERIFIED
    }

    public interface Listener {
        /** The typed text got longer or shorter. */
        void onPasswordChanged(int length);

        /** An entry of this step was refused. */
        void onEntryRefused(int step);

        /** An entry of this step was accepted; password is null when the check was passed otherwise. */
        void onPasswordEntered(String password, int step);
    }

    public abstract static class BaseListener implements Listener {
        @Override
        public void onPasswordChanged(int length) {
        }

        @Override
        public void onEntryRefused(int step) {
        }
    }

    public final KeypadBase keypad;
    public final Indicator indicator;
    public final Listener listener;
    public final State keypadState = new State();
    /** The saved password that an entry must match first; null while a new password is entered. */
    public PasswordCheck passwordCheck;
    private final TextView hintView;
    private final StringBuilder typed = new StringBuilder();
    private String firstEntry;

    public KeypadState(View root, Listener listener) {
        this.listener = listener;
        keypad = (KeypadBase) root.findViewById(R.id.keypad);
        indicator = (Indicator) root.findViewById(R.id.indicator);
        hintView = (TextView) root.findViewById(R.id.pwd_hint);
        keypad.setTapListener(this);
        setHint(R.string.pwd_new);
    }

    /** Starts entering a new password of this length (4 to 8 digits). */
    public void setPasswordLength(int length) {
        passwordCheck = null;
        firstEntry = null;
        indicator.setMax(length);
        clear();
        setHint(R.string.pwd_new);
    }

    /** Checks entries against the saved password; change: a new password is entered after it. */
    public void setPassword(String password, boolean change) {
        passwordCheck = new PasswordCheck(password);
        passwordCheck.change = change;
    }

    @Override
    public void onKeyTapped(char key) {
        if (key == '<') {
            if (typed.length() > 0) {
                typed.setLength(typed.length() - 1);
            }
        } else if (key == '-') {
            typed.setLength(0);
        } else if (typed.length() < indicator.getMax()) {
            typed.append(key);
        }
        indicator.setProgress(typed.length());
        listener.onPasswordChanged(typed.length());
        if (typed.length() == indicator.getMax()) {
            String entry = typed.toString();
            clear();
            onEntry(entry);
        }
    }

    private void onEntry(String entry) {
        if (passwordCheck != null) {
            if (entry.equals(passwordCheck.password)) {
                keypadState.setState(entry, passwordCheck.change ? Status.PASSED : Status.VERIFIED);
            } else {
                listener.onEntryRefused(Step.VERIFY);
            }
        } else if (firstEntry == null) {
            firstEntry = entry;
            setHint(R.string.pwd_confirm);
        } else if (entry.equals(firstEntry)) {
            listener.onPasswordEntered(entry, Step.CONFIRM);
        } else {
            firstEntry = null;
            setHint(R.string.pwd_mismatch);
            listener.onEntryRefused(Step.CONFIRM);
        }
    }

    private void clear() {
        typed.setLength(0);
        indicator.setProgress(0);
    }

    private void setHint(int resId) {
        if (hintView != null) {
            hintView.setText(resId);
        }
    }

    public final class State {
        /** Ends the check of the saved password with this outcome; a VERIFIED check stays for the next entry. */
        public void setState(String password, Status status) {
            clear();
            if (status == Status.PASSED) {
                passwordCheck = null;
                firstEntry = null;
                setHint(R.string.pwd_new);
            }
            listener.onPasswordEntered(password, Step.VERIFY);
        }
    }

    public final class PasswordCheck {
        final String password;
        boolean change = true;

        public PasswordCheck(String password) {
            this.password = password;
            clear();
            indicator.setMax(password.length());
            setHint(R.string.pwd_old);
        }
    }
}
