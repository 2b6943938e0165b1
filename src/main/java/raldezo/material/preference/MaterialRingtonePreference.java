/*
 * Shows a ringtone choice as a single-choice AlertDialog with an optional default row, an optional
 * silent row, then the titles from a RingtoneManager cursor. Opening the dialog creates the
 * RingtoneManager and finds the row matching the persisted value. Tapping a row previews it
 * through a SoundPlayer. OK saves the ticked row only if it differs from the opening one.
 * Dismissal closes the cursor and releases the player.
 */
package raldezo.material.preference;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.RingtonePreference;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;

import raldezo.material.R;
import raldezo.utils.SoundPlayer;
import raldezo.utils.io.FileUtils;

public class MaterialRingtonePreference extends RingtonePreference implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
	private Dialog dialog;
	/**
	 * selectedIndex is the row matching the persisted value when the dialog opened, checkedIndex
	 * the row currently ticked; -1 means no row.
	 */
	private int selectedIndex, checkedIndex;
	private String defaultValue;
	private String defaultTitle;
	private RingtoneManager ringtoneManager;
	private SoundPlayer player;

	public MaterialRingtonePreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The default row's title attribute is read only when that row will be shown, falling back
		// to Default.
		if(getShowDefault()) {
			TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.MaterialRingtonePreference);
			defaultTitle = styledAttrs.getString(R.styleable.MaterialRingtonePreference_defaultItemTitle);

			if(defaultTitle == null) {
				defaultTitle = "Default";
			}

			styledAttrs.recycle();
		}
	}

	/**
	 * Maps a list row to its URI in the same row order as getEntries. With both extra rows shown
	 * the offset is 2, so row 5 is ringtone 3, row 0 is the default URI and row 1 returns null for
	 * silent.
	 */
	private Uri getRingtoneUri(int position) {
		boolean showDefault = getShowDefault();
		int offset = (showDefault ? 1 : 0) + (getShowSilent() ? 1 : 0);

		if(position >= offset) {
			return ringtoneManager.getRingtoneUri(position - offset);

		} else if(position == 0 && showDefault) {
			// Prefers the default value from XML, otherwise the system default for this ringtone
			// type.
			return defaultValue != null ? Uri.parse(defaultValue) : RingtoneManager.getDefaultUri(getRingtoneType());
		}

		return null;
	}

	private String[] getEntries() {
		boolean showDefault = getShowDefault();
		boolean showSilent = getShowSilent();
		Cursor cursor = ringtoneManager.getCursor();
		String[] entries = new String[cursor.getCount() + (showDefault ? 1 : 0) + (showSilent ? 1 : 0)];

		int i = 0;

		if(showDefault) {
			entries[i++] = defaultTitle;
		}

		if(showSilent) {
			entries[i++] = "Silent";
		}

		if(cursor.moveToFirst()) {
			int tcol = cursor.getColumnIndex("title");
			entries[i++] = cursor.getString(tcol);

			while(cursor.moveToNext()) {
				entries[i++] = cursor.getString(tcol);
			}
		}

		return entries;
	}

	@Override
	protected void onClick() {
		if(this.dialog == null || !this.dialog.isShowing()) {
			ringtoneManager = new RingtoneManager(getContext());
			ringtoneManager.setType(getRingtoneType());

			String currentValue = getPersistedString(null);
			boolean showDefault = getShowDefault();
			boolean showSilent = getShowSilent();
			int offset = (showDefault ? 1 : 0) + (showSilent ? 1 : 0);

			// Checked in row order: default first, then silent for an empty or missing value, then
			// a lookup in the ringtone list shifted by the offset, so ringtone 4 with offset 2
			// becomes row 6.
			if(showDefault && TextUtils.equals(defaultValue, currentValue)) {
				this.selectedIndex = 0;

			} else if(showSilent && TextUtils.isEmpty(currentValue)) {
				this.selectedIndex = showDefault ? 1 : 0;

			} else if(currentValue != null) {
				int i = ringtoneManager.getRingtonePosition(Uri.parse(currentValue));

				if(i != -1) {
					this.selectedIndex = i + offset;

				} else {
					this.selectedIndex = -1;
				}

			} else {
				this.selectedIndex = -1;
			}

			this.checkedIndex = this.selectedIndex;

			this.dialog = new AlertDialog.Builder(getContext())
			.setTitle(getTitle())
			.setSingleChoiceItems(getEntries(), this.selectedIndex, this)
			.setNegativeButton(android.R.string.cancel, this)
			.setPositiveButton(android.R.string.ok, this)
			.create();

			this.dialog.setOnDismissListener(this);
			this.dialog.show();
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(which == DialogInterface.BUTTON_POSITIVE) {
			dialog.dismiss();

			if(this.selectedIndex != this.checkedIndex) {
				onSaveRingtone(getRingtoneUri(this.checkedIndex));
				notifyChanged();
			}

		} else if(which == DialogInterface.BUTTON_NEGATIVE) {
			dialog.dismiss();

		} else {
			if(this.player == null) {
				this.player = new SoundPlayer(getContext());
			}

			// Any other which is the tapped row index; it is remembered for OK and previewed at
			// once, with null passed for the silent row.
			this.checkedIndex = which;
			Uri uri = getRingtoneUri(which);
			player.play(uri != null ? uri.toString() : null);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		this.dialog = null;
		if(this.ringtoneManager != null) {
			// The cursor belongs to this RingtoneManager; closing it here lets each opening start
			// with a new manager and cursor.
			FileUtils.closeQuietly(this.ringtoneManager.getCursor());
		}
		this.ringtoneManager = null;

		if(this.player != null) {
			this.player.release();
			this.player = null;
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// Keeping the default lets the default row resolve to it and be preselected when the
		// stored value equals it.
		String value = (String)super.onGetDefaultValue(a, index);
		this.defaultValue = value;
		return value;
	}
}
