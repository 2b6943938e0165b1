/*
 * Runs as a bare activity whose only job is to show one dialog, picked by the int extra "id", and
 * to close itself once that dialog is gone. Id 1 asks the user to confirm and then requests the
 * overlay permission. Id 2 explains how to turn on the pop-up permission by hand and stores a
 * counter under "misc"/"op" on each answer. From the counter's second step on, it adds a "Never
 * ask again" checkbox. Any other id, or no id, closes the activity at once.
 */
package raldezo.material;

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
 * Shows global dialogs depending on <i>id</i> extra
 */
public class GlobalDialog extends Activity implements DialogInterface.OnDismissListener {

  /**
   * Both dialogs start from this builder, so both block the back key and both finish the activity
   * when dismissed.
   */
  private AlertDialog.Builder buildDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setIcon(R.drawable.ic_launcher);
    builder.setCancelable(false);
    return builder.setOnDismissListener(this);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A missing extra reads as -1 and ends in default.
    switch (getIntent().getIntExtra("id", -1)) {
      case 1:
        buildDialog().setTitle(R.string.intro_overlay)
          .setNegativeButton(android.R.string.cancel, null)
          .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override public final void onClick(DialogInterface dialog, int which) {
              // The cancel button has no listener, so it only dismisses, and onDismiss then
              // finishes the activity.
              PermissionUtils.requestOverlayPermission(GlobalDialog.this);
            }
          })
          .show();
        return;
      case 2:
        final AppCompatCheckBox checkbox;
        AlertDialog.Builder builder = buildDialog();
        // The builder's context carries the dialog theme, so a checkbox made from it is styled
        // like the dialog.
        Context ctx = builder.getContext();
        // For example, a value of 0 or 1 gives no checkbox, while 2 or more adds one.
        if (PermissionUtils.getOverlayOpValue(ctx) >= 2) { // Show "never ask again" after 2nd time
          checkbox = new AppCompatCheckBox(ctx);
          checkbox.setText("Never ask again");
        } else checkbox = null;

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
          @Override public final void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
              ToastUtils.showSettings(GlobalDialog.this);
            }
            // Both buttons store a value. Unchecked, a stored 2 becomes 3; checked stores -1.
            // Checking the box disables App info, so -1 can only be stored through Deny.
            Prefs.setInt(GlobalDialog.this, "misc", "op",
              checkbox == null || !checkbox.isChecked() ?
              PermissionUtils.getOverlayOpValue(GlobalDialog.this) + 1 : -1);
          }
        };
        builder.setTitle(R.string.intro_overlay)
          .setMessage(Html.fromHtml(
            "Go to the <b>App info</b> screen, open <b>Permission manager</b>, " +
            "then turn on <b>Pop-up</b> permission.<br>" +
            "<sub><small><i>Names may change depending on your phone " +
            "model and Android version.</i></small></sub>"))
          .setNegativeButton("Deny", listener)
          .setPositiveButton("App info", listener);
        if (checkbox != null) {
          // The dialog theme's padding lines the checkbox up with the message text; 0 is used if
          // the attribute is absent.
          TypedArray a = obtainStyledAttributes(new int[] {R.attr.dialogPreferredPadding});
          int padding = a.getDimensionPixelSize(0, 0);
          a.recycle();
          builder.setView(checkbox, padding, 0, padding, 0);
        }
        // The dialog has to be shown first, because its buttons only exist after that and the
        // listener below needs them.
        final AlertDialog alertDialog = builder.show();
        if (checkbox != null) {
          checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public final void onCheckedChanged(
              CompoundButton buttonView, boolean isChecked) {
              alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(!isChecked);
            }
          });
        }
        return;
      default:
        finish();
    }
  }

  /**
   * Closes the activity once the dialog goes away.
   */
  @Override public void onDismiss(DialogInterface dialog) { finish(); }
}
