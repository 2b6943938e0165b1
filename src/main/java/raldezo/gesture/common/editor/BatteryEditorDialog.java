/*
 * Lets the user switch the battery indicator on or off, change its size and reset its position
 * from a dialog anchored to the battery view. Each change is written straight to the "ui"
 * preferences and also applied to the live view, so the editor screen shows it at once. Turning
 * the indicator on or off also adds or removes the battery view in the owning EditorActivity and
 * repoints the dialog's anchor at the new view.
 */
package raldezo.gesture.common.editor;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import raldezo.gesture.common.R;
import raldezo.gesture.common.battery.BatteryView;
import raldezo.material.dialog.AnchoredDialog;
import raldezo.utils.PathGeometry;
import raldezo.utils.ViewUtils;
import raldezo.utils.pref.Prefs;

final class BatteryEditorDialog extends AnchoredDialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * One instance serves both the dec and inc buttons, which it tells apart by view id. The size
	 * is read from preferences when a press starts, stepped on each repeat and saved only on
	 * release.
	 */
	private final class BatterySizeTouchListener extends RepeatTouchListener {
		private float batterySize;
		
		@Override protected void onPressStart(View v) {
			batterySize = UiPrefs.getBatterySize(getContext());
		}
		
		@Override
		protected void onRepeat(View v) {
			if (v.getId() == R.id.inc) {
				// Steps of 8 are clamped to 24..72, so from 64 one step up gives 72, and a further
				// step would give 80 but stays at 72.
				batterySize = PathGeometry.clamp(batterySize + 8, 24.0f, 72.0f);
			} else {
				batterySize = PathGeometry.clamp(batterySize - 8, 24.0f, 72.0f);
			}
			((BatteryView)anchor).setBatterySize(batterySize);
		}
		
		@Override
		protected void onRelease(View v) {
			Prefs.setFloat(getContext(), "ui", "battery_size", batterySize);
		}
	}

	BatteryEditorDialog(Context context, View anchor) {
		super(context, anchor);
	}

	@Override
	public View createContentView() {
		View root = View.inflate(getContext(), R.layout.edit_battery, null);
		boolean showBattery = UiPrefs.isBatteryShown(getContext());
		CompoundButton batteryOn = (CompoundButton)root.findViewById(R.id.toggle);
		batteryOn.setChecked(showBattery);
		batteryOn.setOnCheckedChangeListener(this);
		
		// Size and reset controls under enable_root are enabled only while the battery is shown,
		// and onCheckedChanged keeps them in step.
		ViewUtils.setEnabledRecursive(root.findViewById(R.id.enable_root), showBattery);
		
		BatterySizeTouchListener sizeChanger = new BatterySizeTouchListener();
		root.findViewById(R.id.dec).setOnTouchListener(sizeChanger);
		root.findViewById(R.id.inc).setOnTouchListener(sizeChanger);
		root.findViewById(R.id.reset_position).setOnClickListener(this);
		return root;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == R.id.toggle) {
			EditorActivity ea = (EditorActivity)getOwnerActivity();
			Prefs.setBoolean(ea, "ui", "show_battery", isChecked);
			ViewUtils.setEnabledRecursive(findViewById(R.id.enable_root), isChecked);
			if (isChecked) {
				ea.enableBattery();
				ea.batteryController.register();
				setHighlight(ea.getBatteryView(), true);
			} else {
				if (ea.batteryController != null) {
					ViewUtils.removeFromParent(ea.batteryController.view);
					ea.batteryController.unregister();
					ea.batteryController = null;
				}
			}
			// Repoints the anchor at the current battery view, or at null once it was removed, so
			// later size changes and resets act on the view that exists now.
			anchor = ea.getBatteryView();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.reset_position) {
			// Removing the saved coordinates makes createBatteryView fall back to leftMargin 0 and
			// bottom alignment next time, and the lines below apply that default to the live view.
			Prefs.getPrefs(getContext(), "ui").edit()
				.remove("battery_x")
				.remove("battery_y")
				.apply();
			BatteryView bv = (BatteryView)anchor;
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)bv.getLayoutParams();
			lp.leftMargin = 0;
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			bv.setLayoutParams(lp);
		}
	}

}
