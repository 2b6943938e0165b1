/*
 * Extends the number-picker preference with a check box stacked under the pickers. buildView
 * restores the box from the extra semicolon field that follows the picker values in savedValue.
 * readValue appends the box state after those values, so a saved value like "5;30;true" holds two
 * picker numbers and the flag.
 */
package raldezo.material.preferences;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import raldezo.material.R;

/**
 * Number picker preference with a check box below the pickers. The check
 * state is appended to the saved value as a boolean, which you handle yourself.
 */
public final class CheckedPickerPreference extends NumberPickerPreference
{
    public CheckedPickerPreference(final Context context, final String minMaxOptions)
    {
        super(context, minMaxOptions);
    }

    @Override
    protected final View buildView(final Context context)
    {
        final LinearLayout l = new LinearLayout(context);
        l.setOrientation(LinearLayout.VERTICAL);
        final View v = super.buildView(context);
        l.addView(v);
        final CheckBox checkBox = new AppCompatCheckBox(context);
        checkBox.setText(R.string.delay_ext);
        boolean isChecked = false;
        // The flag sits at index pickers.size(). A saved value with no extra field, or with a
        // field that does not parse as "true", leaves the box unchecked.
        if(savedValue != null)
        {
            final String values[] = savedValue.split(";");
            if (values.length > pickers.size() && Boolean.parseBoolean(values[pickers.size()]))
                isChecked = true;
        }
        checkBox.setChecked(isChecked);
        // readValue finds the box again by this tag, so the two must match.
        checkBox.setTag("CHECK");
        l.addView(checkBox);
        return l;
    }

    @Override
    protected final String readValue(final View v)
    {
        final String n = super.readValue(v);
        final CheckBox check = (CheckBox)v.findViewWithTag("CHECK");
        return n + ";" + check.isChecked();
    }

    
}
