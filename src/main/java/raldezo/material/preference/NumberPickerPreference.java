/*
 * Lets the user pick an integer between a minimum and maximum in a NumberPicker dialog and stores
 * it as an int preference. Bounds and an optional unit come from XML attributes or constructor
 * arguments. currentValue is restored or defaulted in onSetInitialValue, seeds the picker, fills
 * the summary format, and is replaced and persisted when OK is pressed. Values stored as strings
 * are converted to ints when read.
 */
package raldezo.material.preference;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.preference.DialogPreference;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import java.lang.reflect.Field;

import raldezo.material.R;

public class NumberPickerPreference extends DialogPreference {
    private Dialog dialog;
    /**
     * Starts at the minimum until onSetInitialValue replaces it; the summary and the picker both
     * read it.
     */
    int currentValue;
    private int minValue, maxValue;
    /**
     * Optional unit text appended to the dialog title; null leaves the title unchanged.
     */
    private String unit;
    
    public NumberPickerPreference(Context context, int min, int max, int defaultValue, String unit) {
        super(context, null);
        this.currentValue = min;
        this.minValue = min;
        this.maxValue = max;
        this.unit = unit;
        // Programmatic instances have no XML default, so the given value is registered as the
        // default; the four-argument form uses min.
        this.setDefaultValue(defaultValue);
    }
    
    public NumberPickerPreference(Context context, int min, int max, String unit) {
        this(context, min, max, min, unit);
    }
    
    public NumberPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
		TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.NumberPickerPreference, 0, 0);
        
        this.minValue = styledAttrs.getInt(R.styleable.NumberPickerPreference_min, 0);
        this.currentValue = this.minValue;
        this.maxValue = styledAttrs.getInt(R.styleable.NumberPickerPreference_max, 100);
        this.unit = styledAttrs.getString(R.styleable.NumberPickerPreference_unit);
        
        styledAttrs.recycle();
    }
    
    /**
     * Finds the picker's divider field by reflection and replaces its drawable with a solid
     * colour, stopping at the first matching field.
     */
    private static void setDividerColor(NumberPicker picker, int color) {
        try {
            Field[] pickerFields = NumberPicker.class.getDeclaredFields();
            for (Field pf : pickerFields) {
                if ("mSelectionDivider".equals(pf.getName())) {
                    pf.setAccessible(true);
                    pf.set(picker, new ColorDrawable(color));
                    break;
                }
            }
        } catch (Exception e) {
            // The divider field is hidden; leave the default divider if it cannot be set
        }
    }

    @Override
    public CharSequence getDialogTitle() {
        // A title Delay with unit sec becomes Delay followed by sec in small italics.
        return unit == null ? super.getDialogTitle() : Html.fromHtml(String.format("%s <small><i>%s</i></small>", super.getDialogTitle(), unit));
    }
    
    /**
     * If the key holds a string such as "15", the int read throws ClassCastException. The string
     * is then parsed, rewritten under the same key as the int 15 and returned. Any other stored
     * type falls through to the default.
     */
    @Override
    protected int getPersistedInt(int defaultReturnValue) {
        try {
            return super.getPersistedInt(defaultReturnValue);
            
        } catch(ClassCastException e) {
            // Values stored as strings are converted to ints
            SharedPreferences prefs = getSharedPreferences();
            Object prefValue = prefs.getAll().get(getKey());
            
            if(prefValue instanceof String) {
                int value = Integer.parseInt((String)prefValue);
                prefs.edit().remove(getKey()).putInt(getKey(), value).commit();
                return value;
            }
        }
        
        return defaultReturnValue;
    }
    
    @Override
    public CharSequence getSummary() {
        CharSequence summary = super.getSummary();
        // The summary text is used as a format pattern for currentValue, so a summary of %d
        // minutes with value 5 shows 5 minutes.
        return summary != null ? String.format(summary.toString(), currentValue) : null;
    }

    @Override
    protected void onClick() {
        // Skips opening while a dialog is already showing, so repeated taps do not stack dialogs;
        // onDismiss clears the reference.
        if(dialog == null || !dialog.isShowing()) {
			final Context context = getContext();
			final AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(getDialogTitle());
            final NumberPicker picker = new NumberPicker(context);
            picker.setMaxValue(maxValue);
            picker.setMinValue(minValue);
            picker.setValue(currentValue);
            
            TypedValue value = new TypedValue();
	        // Reads colorAccent for the divider colour; getColor falls back to 0 when the
	        // attribute is absent.
	        TypedArray styledValue = context.obtainStyledAttributes(value.data, new int[]{ R.attr.colorAccent });

            setDividerColor(picker, styledValue.getColor(0, 0));
			
			styledValue.recycle();
            
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            
            FrameLayout layout = new FrameLayout(context);
            layout.addView(picker, params);
            builder.setView(layout);
            
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface dialog, int which) {
					// The assignment updates the cached value before persisting, and notifyChanged
					// lets the summary show the new number.
					persistInt(currentValue = picker.getValue());
	                notifyChanged();
				}
			});
			builder.setNegativeButton(android.R.string.cancel, null);
			builder.setOnDismissListener(this);

            this.dialog = builder.show();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.dialog = null;
    }
    
    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // Restores the saved int, using the minimum when none is stored, or else takes the default
        // from onGetDefaultValue or the constructor.
        currentValue = restoreValue ? getPersistedInt(minValue) : (Integer)defaultValue;
    }
    
    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // A missing default attribute falls back to the minimum.
        return a.getInt(index, minValue);
    }
}
