/*
 * Shows one of two overlay-permission prompts chosen by the int extra "id", then ends itself when
 * the dialog is dismissed. Id 1 offers to request the permission. Id 2 explains where to turn on
 * the pop-up permission, and either of its buttons stores a new misc/op value. It adds a "Never
 * ask again" checkbox once getOverlayOpValue reaches 2. Any other id finishes at once.
 */
package raldezo.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Html;
import android.widget.CompoundButton;

import raldezo.common.utils.PermissionUtils;
import raldezo.utils.ToastUtils;
import raldezo.utils.pref.Prefs;

/**
 * Dialog activity for showing the overlay permission prompts.
 */
public class GlobalDialog extends Activity implements DialogInterface.OnDismissListener {
    /**
     * Common base for both prompts: passing this activity, which implements OnDismissListener,
     * lets any dismissal reach onDismiss and finish the activity.
     */
    private AlertDialog.Builder createDialogBuilder() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setCancelable(false);
        return builder.setOnDismissListener(this); // set onDismissListener
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra yields -1 and, like any id other than 1 or 2, takes the default branch.
        switch (getIntent().getIntExtra("id", -1)) {
            case 1:
                createDialogBuilder()
                        .setTitle(R.string.intro_overlay)
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PermissionUtils.requestOverlayPermission(GlobalDialog.this);
                            }
                        })
                        .show();
                break;
            case 2:
                AlertDialog.Builder builder = createDialogBuilder();
                Context context = builder.getContext();
                final AppCompatCheckBox neverAsk;
                // Below 2 no checkbox is made, so neverAsk stays null and each later step that
                // uses it is skipped.
                if (PermissionUtils.getOverlayOpValue(context) >= 2) {
                    neverAsk = new AppCompatCheckBox(context);
                    neverAsk.setText("Never ask again");
                } else {
                    neverAsk = null;
                }
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both buttons share this listener; only the positive one opens App info,
                        // but both write the preference.
                        if (which == DialogInterface.BUTTON_POSITIVE)
                            ToastUtils.showSettings(GlobalDialog.this);
                        // Example: if getOverlayOpValue returns 2 and the box is unchecked, 3 is
                        // stored; a checked box stores -1 instead.
                        Prefs.setInt(GlobalDialog.this, "misc", "op",
                                neverAsk != null && neverAsk.isChecked() ? -1 :
                                        PermissionUtils.getOverlayOpValue(GlobalDialog.this) + 1);
                    }
                };
                builder.setTitle(R.string.intro_overlay)
                        .setMessage(Html.fromHtml("Go to the <b>App info</b> screen, open <b>Permission manager</b>, then turn on <b>Pop-up</b> permission."
                                + "<br><sub><small><i>Names may change depending on your phone model and Android version.</i></small></sub>"))
                        .setNegativeButton("Deny", listener)
                        .setPositiveButton("App info", listener);
                if (neverAsk != null) {
                    // The inset comes from the theme's dialogPreferredPadding, defaulting to 0,
                    // and the TypedArray is recycled right after the read.
                    TypedArray a = obtainStyledAttributes(new int[]{R.attr.dialogPreferredPadding});
                    int padding = a.getDimensionPixelSize(0, 0);
                    a.recycle();
                    builder.setView(neverAsk, padding, 0, padding, 0);
                }
                // The dialog is built before the checkbox listener is set because that listener
                // needs the built dialog to reach its positive button.
                final AlertDialog alertDialog = builder.show();
                if (neverAsk != null) {
                    neverAsk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // While the box is checked only Deny stays enabled, so the stored
                            // value can only become -1.
                            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(!isChecked);
                        }
                    });
                }
                break;
            default:
                finish();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }
}
