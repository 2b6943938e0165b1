/*
 * Drives the first-run intro screen, which walks the user through the required setup steps one at
 * a time before the locker is turned on. IntroFragment hosts an IntroPage, which builds its view
 * once and is re-evaluated on every resume, so returning from a system settings screen moves on to
 * the next missing step. IntroPage.state records the current step: 1 is notification access, 2 is
 * overlay permission, 21 and 22 are vendor overlay permissions, and 0 is ready. Both the button
 * handler and the fragment's back handling branch on that state. A shared "opcd" counter in the
 * "misc" preferences counts vendor-step attempts, and a value of -1 turns those steps off.
 */
package raldezo.material.settings;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import raldezo.common.utils.DeviceUtils;
import raldezo.common.utils.NotificationUtils;
import raldezo.common.utils.PermissionUtils;
import raldezo.material.R;
import raldezo.utils.ToastUtils;
import raldezo.utils.pref.Prefs;

public class IntroFragment extends Fragment implements UiUtils.BackHandler {
    public static final String TAG = IntroFragment.class.getSimpleName();

    private IntroPage introPage;

    /**
     * Returns the vendor-step attempt count. It is 0 when unset and -1 after the user chooses
     * "Never ask again".
     */
    public static int getOpenCount(Context c) {
        return Prefs.getInt(c, "misc", "opcd", 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UiUtils.setStatusBarColor(getActivity(), false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        introPage = new IntroPage(getActivity());
        return introPage.createView(inflater, container);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-evaluated on every resume so that the page reflects permissions granted while the
        // user was in system settings.
        introPage.bindState();
    }

    @Override
    public final boolean onBackPressed() {
        boolean asked = false;
        // While a setup step is still pending, back closes the whole activity instead of skipping
        // the intro. In state 0 this returns false and leaves back handling to the caller.
        if (introPage.state != 0) {
            getActivity().finish();
            asked = true;
        }
        return asked;
    }

    /**
     * Holds the intro views and the current step. The fragment creates one per view and calls
     * createView before bindState, since bindState and onClick use the views built there.
     */
    public static final class IntroPage implements View.OnClickListener {
        private final Activity activity;

        private int state;
        private TextView messageView;
        private TextView detailView;
        private TextView actionButton;
        private Button neverAskButton;

        public IntroPage(Activity activity) {
            this.activity = activity;
        }

        /**
         * Creates the detail text on first use and inserts it at the action button's index, which
         * places it directly above the button, with the button's top margin copied. Later calls
         * only re-show it and set new text, which is parsed as HTML.
         */
        private void showDetail(String value) {
            if (detailView == null) {
                detailView = new TextView(actionButton.getContext());
                detailView.setGravity(Gravity.CENTER_HORIZONTAL);
                detailView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.topMargin = ((LinearLayout.LayoutParams)actionButton.getLayoutParams()).topMargin;
                LinearLayout parentLayout = (LinearLayout) actionButton.getParent();
                parentLayout.addView(detailView, parentLayout.indexOfChild(actionButton), params);
            }
            detailView.setVisibility(View.VISIBLE);
            detailView.setText(Html.fromHtml(value));
        }

        public final View createView(LayoutInflater inflater, ViewGroup container) {
            final View v = inflater.inflate(R.layout.intro_page, container, false);
            messageView = (TextView) v.findViewById(R.id.intro_msg);
            actionButton = (TextView) v.findViewById(R.id.intro_action);
            actionButton.setOnClickListener(this);
            return v;
        }

        public final void bindState() {
            // Both optional views are hidden first so that text or the never-ask button from an
            // earlier step does not stay visible once that step is done. The branches below
            // re-show what they need.
            if (detailView != null) detailView.setVisibility(View.GONE);
            if (neverAskButton != null) neverAskButton.setVisibility(View.GONE);

            boolean hideKeyguard = false;

            // Steps are checked in priority order, and the first unmet one wins. Notification
            // access is only checked on API 18 and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && !NotificationUtils.isNotificationListenerEnabled(activity)) {
                state = 1;
                messageView.setText(R.string.intro_n11);
                actionButton.setText(android.R.string.ok);
            }
            else if (PermissionUtils.needsOverlayPermission(activity)) {
                state = 2;
                messageView.setText(R.string.intro_overlay);
                actionButton.setText(android.R.string.ok);
            }
            else if (getOpenCount(activity) >= 0 && PermissionUtils.needsVendorOverlayPermission(activity, "xiaomi")) {
                state = 21;
                messageView.setText(R.string.intro_overlay);
                showDetail("In the next screen, open <b><font color='#ffffff'>Permission manager</font></b>, then turn on <b><font color='#ffffff'>Display pop-up window</font></b>.");
                actionButton.setText(android.R.string.ok);
            }
            else if (getOpenCount(activity) >= 0 && PermissionUtils.needsVendorOverlayPermission(activity, "meizu")) {
                state = 22;
                messageView.setText(R.string.intro_overlay);
                showDetail("In the next screen, tap <b><font color='#ffffff'>Permission management</font></b>, then turn on <b><font color='#ffffff'>Pop-up</font></b>.");
                actionButton.setText(android.R.string.ok);
            }
            else {
                state = 0;

                // With the locker already enabled there is nothing to show, so the page closes
                // itself instead of offering Start.
                if (DeviceUtils.isLockerEnabled(activity)) {
                    hideKeyguard = true;
                }
                else {
                    messageView.setText(R.string.app_name);
                    CharSequence desc = activity.getString(R.string.app_desc);
                    // The app description is wrapped in italics and shown only when the string is
                    // non-empty.
                    if (!TextUtils.isEmpty(desc)) {
                        desc = String.format("<i>%s</i>", desc);
                        showDetail(desc.toString());
                    }
                    actionButton.setText(R.string.start);
                }
            }

            // after a few attempts, offer to stop asking
            if (state == 21 || state == 22) {
                int openCount = getOpenCount(activity);
                // Example: after two OK taps on a vendor step, opcd is 2, so the third visit shows
                // the button. Tapping it writes -1, and bindState then falls through past both
                // vendor branches.
                if (openCount >= 2) {
                    if (neverAskButton == null) {
                        // Created once as a borderless button appended to the end of the action
                        // button's parent, so it sits below it. Later passes only toggle its
                        // visibility.
                        neverAskButton = new android.support.v7.widget.AppCompatButton(actionButton.getContext(), null, android.R.attr.borderlessButtonStyle);
                        neverAskButton.setText("Never ask again");
                        neverAskButton.setOnClickListener(this);
                        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.topMargin = ((LinearLayout.LayoutParams)actionButton.getLayoutParams()).topMargin;
                        ViewGroup parentMain = (ViewGroup) actionButton.getParent();
                        parentMain.addView(neverAskButton, lp);
                    }
                    neverAskButton.setVisibility(View.VISIBLE);
                }
            }

            if (hideKeyguard)
                hideKeyguard();
        }

        @Override
        public final void onClick(View v) {
            if (v == actionButton) {
                // In a setup step the button opens the matching settings screen. The page only
                // advances when onResume re-runs bindState.
                final boolean customState = state != 0;
                if (customState) {
                    if (state == 1) {
                        NotificationUtils.openNotificationAccessSettings(activity);
                    }
                    else if (state == 2) {
                        PermissionUtils.requestOverlayPermission(activity);
                    }
                    else if (state == 21 || state == 22) {
                        ToastUtils.showSettings(activity);
                        // next open increase OPEN count.
                        int opCount = getOpenCount(activity) + 1;
                        Prefs.setInt(activity, "misc", "opcd", opCount);
                    }
                } else {
                    boolean can = condition == null || !condition.check();
                    if (can) {
                        // Enables the locker, then asks the host activity to show home; the
                        // activity must implement BaseDrawerFragment.DrawerCallbacks. It then
                        // records "ai" as 1 and restores the status bar colour.
                        DeviceUtils.setLockerEnabled(activity, true);
                        ((BaseDrawerFragment.DrawerCallbacks)activity).onHomeRequested();
                        Prefs.setInt(activity, "misc", "ai", 1);
                        UiUtils.setStatusBarColor(activity, true);
                    }
                }
            }
            else if (v == neverAskButton) {
                // Writes -1 so that getOpenCount fails the >= 0 checks. It then rebinds at once,
                // so the vendor step disappears without waiting for a resume.
                Prefs.setInt(activity, "misc", "opcd", -1);
                bindState();
            }
        }

        private void hideKeyguard() {
            // Leaves the intro through the activity's back handling and restores the status bar
            // colour that onCreate changed.
            activity.onBackPressed();
            UiUtils.setStatusBarColor(activity, true);
        }

        /**
         * An optional gate set by the host. When it is set and its check returns true, tapping
         * Start does nothing; with no condition set, Start always proceeds.
         */
        public Condition condition;

        public interface Condition {
            boolean check();
        }
    }
}
