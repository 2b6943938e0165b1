/*
 * Lets the user set several integers at once, one NumberPicker per range, and stores them as one
 * semicolon-separated string. The constructor parses the ranges, and onClick builds the picker
 * view through the overridable buildView. On OK the same view goes to readValue, and the result is
 * persisted before notifyChanged is called. getValues turns the saved string back into numbers for
 * the pickers and for getSummary. Subclasses may override buildView and readValue together, but
 * the pickers must stay inside the view tagged "PARENT" and the picker values must come first in
 * the string.
 */
package raldezo.material.preferences;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.preference.Preference;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import raldezo.material.R;
import raldezo.utils.DimensionUtils;

/**
 * Default preference, allows to specify multiple values (x) via 
 * @link{NumberPicker}(s) in the specified (y) ranges, title of dialog, and
 * collects the results via string, with values sepparated by semicolon, 
 * which you need to process yourself.
 *
 */
public class NumberPickerPreference extends Preference implements 
        DialogInterface.OnDismissListener
{
    /**
     * Swaps the picker's private selection-divider drawable for a plain color through reflection.
     * If the field is absent or cannot be set, the exception is swallowed and the picker keeps its
     * own divider.
     */
    private static void tintDivider(NumberPicker numberPicker, int color)
    {
        try {
            final Field[] f = NumberPicker.class.getDeclaredFields();
            for (final Field field : f)
            {
                if("mSelectionDivider".equals(field.getName()))
                {
                    field.setAccessible(true);
                    field.set(numberPicker, new ColorDrawable(color));
                    break;
                }
            }
        } catch (final Exception e) {
        }
    }
    
    /**
     * One picker's bounds plus an optional unit label shown after it.
     */
    private static final class PickerRange {
        int min, max;
        String unit;
    }
    private Dialog dialog;
    /**
     * One entry per picker, in the order given to the constructor.
     */
    List<PickerRange> pickers;
    // values sepparated by semicolon ';'
    String savedValue;
    
    /**
     * Information shown at the bottom of dialog
     */
    public CharSequence footer;


    public NumberPickerPreference(final Context context, final String minMaxOptions)
    {
        super(context, null);
        parseRanges(minMaxOptions);
    }

    private void parseRanges(final String minMaxOptions)
    {
        // Each picker is written "min,max[,unit]", with pickers separated by ';', so
        // "0,23,h;0,59,min" makes two pickers. Empty input throws here. An entry without a max or
        // with non-numeric bounds throws from the array indexing or from parseInt.
        if (TextUtils.isEmpty(minMaxOptions))
            throw new IllegalArgumentException("MinMaxUnits error.");
        final String options[] = minMaxOptions.split(";");
        pickers = new ArrayList<PickerRange>(options.length);
        for (final String option : options) {
            final String pickerOpt[] = option.split(",");
            final PickerRange entry = new PickerRange();
            entry.min = Integer.parseInt(pickerOpt[0]);
            entry.max = Integer.parseInt(pickerOpt[1]);
            if (pickerOpt.length > 2)
                entry.unit = pickerOpt[2];
            pickers.add(entry);
        }
    }    
    
    /**
     * Reads the first pickers.size() fields of the saved string and ignores any extra ones, such
     * as a trailing flag. With nothing saved, every picker starts at its minimum. A saved string
     * with fewer fields than pickers, or with a non-numeric field, throws.
     */
    private int[] getValues() 
    {
        final int values[] = new int[pickers.size()];
        String[] v; 
        if(savedValue != null)
        {
            v = savedValue.split(";");
            for (int i = 0; i < pickers.size(); ++i)
                values[i] = Integer.parseInt(v[i]);
        }
        else
        {
            for (int i = 0; i < pickers.size(); ++i)
                values[i] = pickers.get(i).min;
        }

        return values;
    }

    protected View buildView(final Context context) 
    {
        final LinearLayout pickersLayout = new LinearLayout(context);
        pickersLayout.setOrientation(LinearLayout.HORIZONTAL);
        pickersLayout.setGravity(Gravity.CENTER);
        // readValue finds the pickers through this tag, so the tag must stay on the layout that
        // holds them.
        pickersLayout.setTag("PARENT");

        final int color = context.getResources().getColor(R.color.colorTheme);
        final int values[] = getValues();

        NumberPicker picker;
        for (int i = 0; i < pickers.size(); ++i)
        {
            final PickerRange pickerData = pickers.get(i);
            picker = new NumberPicker(context);
            picker.setMinValue(pickerData.min);
            picker.setMaxValue(pickerData.max);
            picker.setValue(values[i]);
            // Unit labels are added right after their picker, inside the same tagged layout.
            tintDivider(picker, color);
            pickersLayout.addView(picker);

            if(pickerData.unit != null) {
                final TextView unitText = new TextView(context);
                unitText.setText(pickerData.unit);
                unitText.setTypeface(unitText.getTypeface(), Typeface.ITALIC);
                pickersLayout.addView(unitText);
            }
        }

        // The row of pickers scrolls sideways when it is wider than the dialog.
        final HorizontalScrollView scrollView = new HorizontalScrollView(context);
        scrollView.setFillViewport(true);
        scrollView.addView(pickersLayout);

        // With a footer, the scroll view and the footer text are stacked vertically; otherwise the
        // scroll view is returned alone.
        if(footer != null) {
            final TextView footerText = new TextView(context);
            footerText.setText(footer);
            final LinearLayout overallView = new LinearLayout(context);
            overallView.setOrientation(LinearLayout.VERTICAL);
            overallView.addView(scrollView);
            overallView.addView(footerText);
            return overallView;
        }

        return scrollView;
    }

    protected String readValue(final View v)
    {
        StringBuilder all = new StringBuilder();
        final ViewGroup parent = (ViewGroup)v.findViewWithTag("PARENT");
        View child;
        // Only NumberPicker children are read, so unit labels are skipped; values [5, 30] become
        // "5;30".
        for (int i = 0; i < parent.getChildCount(); ++i) 
        {
            child = parent.getChildAt(i);
            if(child instanceof NumberPicker) 
            {
                final NumberPicker picker = (NumberPicker)child;
                if(all.length() > 0)
                    all.append(";");
                all.append(picker.getValue());
            }
        }
        return all.toString();
    }
    
    @Override
    public CharSequence getSummary()
    {
        CharSequence summary = super.getSummary();
        if(summary != null)
        {
            final String txt = summary.toString();
            final int values[] = getValues();
            final StringBuilder acum = new StringBuilder();
            for (int i = 0; i < values.length; ++i) 
            {
                // The summary text is used as a format string whose %s receives the non-zero
                // values, each followed by its unit in italics, with no separator. With units h
                // and m, values [1,30] give "1<i>h</i>30<i>m</i>" and [0,30] drop the hour. For
                // [0,0] only the last zero is kept, so the inserted text is never empty.
                if(values[i] != 0 || (i == values.length - 1 && acum.length() == 0))
                {
                    acum.append(values[i]);
                    if(pickers.get(i).unit != null)
                        acum.append(String.format("<i>%s</i>", pickers.get(i).unit));    
                }
            }
            summary = Html.fromHtml(String.format(txt, acum.toString()));
        }
        return summary;
    }

    /* (non-Javadoc)
     * @see android.preference.Preference#onClick()
     */
    @Override
    protected void onClick()
    {
        // A second click while the dialog is up is ignored.
        if (dialog != null && dialog.isShowing())
            return;

        final Context context = getContext();
        final int paddingPixels = (int)DimensionUtils.dpToPx(context, 16);
        final View content = buildView(context);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getTitle());
        builder.setView(content, paddingPixels, paddingPixels, paddingPixels, paddingPixels);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Reads from the content view built for this dialog, and notifyChanged refreshes
                // the row, including the summary.
                savedValue = readValue(content);
                persistString(savedValue);
                notifyChanged();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setOnDismissListener(this);
        dialog = builder.show();
    }

    /* (non-Javadoc)
     * @see android.content.DialogInterface.OnDismissListener#onDismiss(android.content.DialogInterface)
     */
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        this.dialog = null;
    }

    /* (non-Javadoc)
     * @see android.preference.Preference#onGetDefaultValue(android.content.res.TypedArray, int)
     */
    @Override
    protected Object onGetDefaultValue(TypedArray a, int index)
    {
        return a.getString(index);
    }

    /* (non-Javadoc)
     * @see android.preference.Preference#onSetInitialValue(boolean, java.lang.Object)
     */
    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue)
    {
        // savedValue stays null when nothing is persisted and no default is given, which makes
        // getValues fall back to the minimums.
        savedValue = (restorePersistedValue ? getPersistedString(null) : 
                (String)defaultValue);
    }
}
