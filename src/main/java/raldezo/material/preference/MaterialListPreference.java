/*
 * Replaces the list preference's built-in dialog with a support AlertDialog of single-choice
 * items, with the current value preselected. Picking an item dismisses the dialog and stores the
 * matching entry value. Dismissal clears the tracked dialog so that the next click builds a new
 * one.
 */
package raldezo.material.preference;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.preference.ListPreference;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;

public class MaterialListPreference extends ListPreference
        implements DialogInterface.OnDismissListener, DialogInterface.OnClickListener {

    private Dialog dialog;

    public MaterialListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Before Honeycomb the widget layout is removed by setting its resource to 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            setWidgetLayoutResource(0);
        }
    }

    @Override
    protected void onClick() {
        // Prevents a second dialog from opening while one is already showing.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new AlertDialog.Builder(getContext())
                    .setTitle(getDialogTitle())
                    .setSingleChoiceItems(getEntries(), findIndexOfValue(getValue()), this)
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
            dialog.setOnDismissListener(this);
            dialog.show();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The index selects from the entries and the entry values alike, so the two arrays must
        // line up; picking the second entry stores getEntryValues()[1].
        String value = getEntryValues()[which].toString();
        setValue(value);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.dialog = null;
    }
}
