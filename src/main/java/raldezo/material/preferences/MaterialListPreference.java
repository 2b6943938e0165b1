/*
 * Shows a list preference's choices in a support-library single-choice AlertDialog instead of the
 * platform dialog. The constructor is private, and the static factory returns a plain
 * ListPreference on Lollipop and later and this class below it. Tapping an entry closes the dialog
 * and stores the matching entry value if the change listener allows it; Cancel closes it
 * unchanged.
 */
package raldezo.material.preferences;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.preference.ListPreference;
import android.support.v7.app.AlertDialog;

/**
 * Created for supporting API before Lollipop.
 *
 */
public final class MaterialListPreference extends ListPreference 
        implements DialogInterface.OnClickListener, 
        DialogInterface.OnDismissListener
{
    private Dialog dialog;

    private MaterialListPreference(Context context)
    {
        super(context, null);
    }

    /**
     * Overrides method for opening material dialog with list of items 
     * to select from
     */
    @Override
    protected final void onClick()
    {
        if (dialog != null && dialog.isShowing())
            return;
        
        dialog = new AlertDialog.Builder(getContext())
        .setTitle(getDialogTitle())
        .setSingleChoiceItems(getEntries(), findIndexOfValue(getValue()),
                this)
        .setNegativeButton(android.R.string.cancel, null)
        .create();

        dialog.setOnDismissListener(this);
        dialog.show();
    }
    
    /* (non-Javadoc)
     * @see android.content.DialogInterface.OnDismissListener#onDismiss(android.content.DialogInterface)
     */
    @Override
    public final void onDismiss(DialogInterface dialog)
    {
        this.dialog = null;
    }

    /**
     * Dismisses the dialog and updates the list value, if the change listener accepts it.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        // The tapped position indexes the entry values, so entries and entry values must line up
        // one to one.
        String value = getEntryValues()[which].toString();
        if (callChangeListener(value))
            setValue(value);
    }
    
    public static ListPreference create(Context ctx)
    {
        return (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT ?
                new ListPreference(ctx) :
                    new MaterialListPreference(ctx));
    }
}
