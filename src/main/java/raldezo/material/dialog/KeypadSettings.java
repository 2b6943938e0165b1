/*
 * Anchorless settings dialog for the PIN keypad, covering length, outline, color and key shape.
 * Each control change is applied at once to the live Keypad. Outline, color and shape are also
 * saved under the 'ui' prefs, which applyStyle reads back to style any Keypad. Length changes go
 * to KeypadState instead of to prefs.
 */
package raldezo.material.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;

import raldezo.material.R;
import raldezo.material.preferences.ColorPickerDialog;
import raldezo.material.settings.PasswordPageFragment;
import raldezo.material.view.SingleChoiceGroup;
import raldezo.material.view.SingleChoiceGroupShape;
import raldezo.password.Keypad;
import raldezo.password.KeypadState;
import raldezo.utils.pref.Prefs;

public final class KeypadSettings
		extends AnchoredDialog
		implements View.OnClickListener, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener, SingleChoiceGroup.SelectItemListener {
	/**
	 * Missing prefs fall back to shape "0", outline shown and white color.
	 */
	public static void applyStyle(final Keypad keypad) {
		final Context context = keypad.getContext();
		
		keypad.setRenderer(loadShape(context));
		keypad.setShowOutline(Prefs.getBoolean(context, "ui", "pwd_outline", true));
		keypad.setColor(Prefs.getInt(context, "ui", "pwd_color", Color.WHITE));
	}
	
	private static String loadShape(final Context context) {
		return Prefs.getString(context, "ui", "pwd_shape", "0");
	}
	
	/**
	 * Returns the labels "4" to "8". Spinner position p stands for length p+4, a mapping that
	 * createContentView and onItemSelected both rely on.
	 */
	private static CharSequence[] lengthOptions() {
		final CharSequence[] result = new CharSequence[5];
		for (int i = 0; i < result.length; i++)
			result[i] = "" + (i + 4);
		return result;
	}
	
	/**
	 * Returns the saved password's length, or 4 when none is stored.
	 */
	public static int passwordLength(final Context context) {
		final String password = PasswordPageFragment.getSavedPassword(context);
		return password != null ? password.length() : 4;
	}
	
	private final Keypad keypad;
	private KeypadState config;
	
	public KeypadSettings(final Context context, final KeypadState config) {
		// A null anchor makes onShow skip positioning and highlighting.
		super(context, null);
		this.config = config;
		// config.keypad must hold a Keypad, or this cast fails.
		this.keypad = (Keypad) config.keypad;
	}
	
	@Override
	public final View createContentView() {
		final View result = View.inflate(getContext(), R.layout.edit_password, null);
		
		// Set up the password length selector
		final Spinner length = (Spinner) result.findViewById(R.id.length);
		final ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(getContext(), android.R.layout.simple_spinner_item, lengthOptions());
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		length.setAdapter(adapter);
		
		final int num = this.config.indicator.getMax();
		// Preselects only when the current length is within 4 to 8, so 6 selects position 2. false
		// turns off the selection animation.
		if (4 <= num && num <= 8)
			length.setSelection(num - 4, false);
		
		length.setOnItemSelectedListener(this);
		
		// Set up outline and color buttons
		final CompoundButton showOutline = (CompoundButton) result.findViewById(R.id.outline);
		showOutline.setChecked(keypad.getShowOutline());
		showOutline.setOnCheckedChangeListener(this);
		result.findViewById(R.id.color).setOnClickListener(this);
		
		// Set up the shape style selector
		final SingleChoiceGroupShape shape = (SingleChoiceGroupShape) result.findViewById(R.id.shape);
		shape.setEntries(SingleChoiceGroupShape.shapeKeys);
		shape.setSelectedEntry(loadShape(getContext()));
		shape.setSelectItemListener(this);
		return result;
	}
	
	@Override
	public final void onCheckedChanged(final CompoundButton view, final boolean isChecked) {
		if (view.getId() == R.id.outline) {
			this.keypad.setShowOutline(isChecked);
			Prefs.setBoolean(getContext(), "ui", "pwd_outline", isChecked);
		}
	}
	
	@Override
	public final void onClick(final View view) {
		if (view.getId() == R.id.color) {
			// The picker opens on the keypad's current color, and a picked color is applied and
			// saved immediately.
			final ColorPickerDialog dlg = new ColorPickerDialog(getContext(), this.keypad.getColor());
			dlg.setTitle("Keypad color");
			dlg.listener = new ColorPickerDialog.OnColorSelectedListener() {
				@Override
				public final void onColorSelected(final int color) {
					KeypadSettings.this.keypad.setColor(color);
					Prefs.setInt(getContext(), "ui", "pwd_color", color);
				}
			};
			dlg.show();
		}
	}
	
	@Override
	public final void onItemSelected(final AdapterView<?> adapterView, final View view, final int position, final long id) {
		if (adapterView.getId() == R.id.length) {
			final int num = position + 4;
			// Picking the length already in use does nothing, so a callback for the preselected
			// position makes no change.
			if (num != this.config.indicator.getMax())
				this.config.setPasswordLength(num);
		}
	}
	
	@Override
	public final void onEntrySelected(final SingleChoiceGroup group, final Object item) {
		if (group.getId() == R.id.shape) {
			// The item is one of the shapeKeys strings. It is saved under 'pwd_shape', where
			// loadShape reads it back.
			final String shape = (String) item;
			this.keypad.setRenderer(shape);
			Prefs.setString(getContext(), "ui", "pwd_shape", shape);
		}
		
	}
	
	/**
	 * Left empty because the listener interface requires it.
	 */
	@Override
	public final void onNothingSelected(final AdapterView<?> adapterView) {
		
	}
}
