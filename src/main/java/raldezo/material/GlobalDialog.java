package raldezo.material;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.app.d;
import android.support.v7.widget.j;
import android.text.Html;
import android.widget.CompoundButton;

import raldezo.common.utils.ActivityUtils;
import raldezo.utils.AppUtils;
import raldezo.utils.pref.PrefWriter;

/**
 * Shows global dialogs depending on <i>id</i> extra
 */
public class GlobalDialog extends Activity implements DialogInterface.OnDismissListener {

  private d.a_2 buildDialog() {
    d.a_2 builder = new d.a_2(this);
    builder.a.c = R.drawable.ic_launcher;
    builder.a.o = false;
    return builder.a(this);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    switch (getIntent().getIntExtra("id", -1)) {
      case 1:
        buildDialog().a(R.string.intro_overlay)
          .b((DialogInterface.OnClickListener) null)
          .a(new DialogInterface.OnClickListener() {
            @Override public final void onClick(DialogInterface dialog, int which) {
              ActivityUtils.requestOverlayPermission(GlobalDialog.this);
            }
          })
          .b();
        return;
      case 2:
        final j checkbox;
        d.a_2 builder = buildDialog();
        Context ctx = builder.a.a;
        if (ActivityUtils.getPromptCount(ctx) >= 2) { // Show "never ask again" after 2nd time
          checkbox = new j(ctx);
          checkbox.setText("Never ask again");
        } else checkbox = null;

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
          @Override public final void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
              AppUtils.openAppInfo(GlobalDialog.this);
            }
            PrefWriter.putInt(GlobalDialog.this, "misc", "op",
              checkbox == null || !checkbox.isChecked() ?
              ActivityUtils.getPromptCount(GlobalDialog.this) + 1 : -1);
          }
        };
        builder.a(R.string.intro_overlay)
          .b(Html.fromHtml(
            "Go to the <b>App info</b> screen, open <b>Permission manager</b>, " +
            "then turn on <b>Pop-up</b> permission.<br>" +
            "<sub><small><i>Names may change depending on your phone " +
            "model and Android version.</i></small></sub>"))
          .b("Deny", listener)
          .a("App info", listener);
        if (checkbox != null) {
          TypedArray a = obtainStyledAttributes(new int[] {R.attr.dialogPreferredPadding});
          int padding = a.getDimensionPixelSize(0, 0);
          a.recycle();
          builder.a(checkbox, padding, 0);
        }
        d alertDialog = builder.b();
        if (checkbox != null) {
          checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public final void onCheckedChanged(
              CompoundButton buttonView, boolean isChecked) {
              alertDialog.a.n.setEnabled(!isChecked);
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
