/*
 * Shows an editor screen where the clock/date, message and battery views are laid over the
 * wallpaper and can be dragged to new places, with every position kept in the "ui" preferences.
 * Each view gets a DragTouchListener that turns finger moves into margin changes and, when a drag
 * ends, hands the view to a TapHandler that saves its position. Taps on a view and items in the
 * settings menu open the matching settings dialog through showDialog ids. onResume and onPause
 * start and stop the clock tickers and the battery registration, and they add or remove a
 * notification preview whose box is placed in the largest free vertical gap.
 */
package raldezo.gesture.common.editor;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ActionMenuView;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import raldezo.common.utils.DisplayUtils;
import raldezo.common.utils.NotificationUtils;
import raldezo.gesture.common.R;
import raldezo.gesture.common.battery.BatteryMonitor;
import raldezo.gesture.common.battery.BatteryView;
import raldezo.material.bg.BackgroundActivity;
import raldezo.material.dialog.AnchoredDialog;
import raldezo.material.settings.UiUtils;
import raldezo.notification.utils.GestureHelper;
import raldezo.utils.DimensionUtils;
import raldezo.utils.ViewUtils;
import raldezo.utils.pref.Prefs;

/** Lets the users arrange date/time, message, battery and notifications on a background picture. */
public class EditorActivity extends android.support.v7.app.AppCompatActivity implements ActionMenuView.OnMenuItemClickListener,
		FontPickerDialog.OnFontSelectedListener, GestureHelper.TapListener {
	/**
	 * Time and date share this single view, which stays null until one of them is enabled.
	 */
	DateTimeView clockView;
	TextView messageView;
	/**
	 * Stays null while the battery is hidden, and BatteryEditorDialog sets it back to null when
	 * the user turns the battery off.
	 */
	BatteryMonitor batteryController;
	NotificationPreviewEditor overlay;
	
	/**
	 * Held on the activity, so all drag listeners share it, and each ACTION_DOWN resets it to 0.
	 */
	private int dragDistance = 0;
	
	/**
	 * bounds holds left, top, width and height at indices 0..3, and index 4 is not read here.
	 */
	private static RelativeLayout.LayoutParams createLayoutParams(int[] bounds) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(bounds[2], bounds[3]);
		lp.leftMargin = bounds[0];
		lp.topMargin = bounds[1];
		return lp;
	}
	
	public static DateTimeView createClockView(RelativeLayout root) {
		Context ctx = root.getContext();
		DateTimeView clockView = new DateTimeView(ctx);
		int padding = (int)DimensionUtils.dpToPx(ctx, 8);
		clockView.setPadding(padding, padding, padding, padding);
		root.addView(clockView);
		
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)clockView.getLayoutParams();
		SharedPreferences prefs = Prefs.getPrefs(clockView.getContext(), "ui");
		// "dtx" holds a side letter followed by a margin: "l120" gives leftMargin 120, and any
		// other first letter anchors the view to the right with the number as rightMargin. The
		// part after the letter has to be a decimal integer.
		String dt = prefs.getString("dtx", null);
		if (dt == null) {
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		} else {
			int dx = Integer.parseInt(dt.substring(1));
			if (dt.startsWith("l")) {
				lp.leftMargin = dx;
			} else {
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				lp.rightMargin = dx;
			}
		}
		
		// A missing "dty" puts the view 64dp from the top, an empty value centres it vertically,
		// and any other value is used as the top margin in pixels.
		String dty = prefs.getString("dty", null);
		if (dty == null) {
			lp.topMargin = (int)DimensionUtils.dpToPx(clockView.getContext(), 64);
		} else if (dty.length() == 0) {
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
		} else {
			lp.topMargin = Integer.parseInt(dty);
		}
		return clockView;
	}
	
	private interface TapHandler {
		void handleTap(View v);
	}
	
	/**
	 * Uses the view's centre to choose the edge it belongs to. For a parent 1080 wide the half-way
	 * mark is 540, so a centre at 400 keeps the left margin and a centre at 700 switches the view
	 * to a right margin.
	 */
	private final class SnapToEdge implements TapHandler {
		@Override
		public void handleTap(View v) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)v.getLayoutParams();
			int center = (v.getLeft() + v.getRight()) / 2;
			if (center < ((ViewGroup)v.getParent()).getWidth() / 2) {
				// close to left edge
				UiPrefs.saveDragPosition(v.getContext(), lp.leftMargin, true, lp.topMargin);
			} else {
				// close to right edge
				int rightMargin = ((ViewGroup)v.getParent()).getWidth() - (lp.leftMargin + v.getWidth());
				// The right margin is the gap to the parent's right edge: with leftMargin 700 and
				// width 300 in a 1080-wide parent it is 80. ALIGN_PARENT_RIGHT keeps that gap when
				// the width changes.
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				lp.rightMargin = rightMargin;
				v.setLayoutParams(lp);
				UiPrefs.saveDragPosition(v.getContext(), rightMargin, false, lp.topMargin);
			}
		}
		
	}
	
	private final class SaveMessagePosition implements TapHandler {
		@Override
		public void handleTap(View v) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)v.getLayoutParams();
			// Stores absolute x and y, and removes msg_v, which createMessageView would otherwise
			// use to centre the message vertically when no msg_y is present.
			Prefs.getPrefs(EditorActivity.this, "ui").edit()
				.putInt("msg_x", lp.leftMargin)
				.putInt("msg_y", lp.topMargin)
				.remove("msg_h")
				.remove("msg_v")
				.apply();
		}
	}
	
	private final class SaveBatteryPosition implements TapHandler {
		@Override
		public void handleTap(View v) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)v.getLayoutParams();
			// These are the keys that createBatteryView reads back.
			Prefs.getPrefs(EditorActivity.this, "ui").edit()
				.putInt("battery_x", lp.leftMargin)
				.putInt("battery_y", lp.topMargin)
				.apply();
		}
	}
	
	/**
	 * A drag starts only after 10 px of summed horizontal and vertical travel. With moves of 4, 3
	 * and 5 px the total reaches 12 on the third move, which switches to dragging without moving
	 * the view, and only later moves shift the margins.
	 */
	private final class DragTouchListener implements View.OnTouchListener {
		private GestureDetector gestureDetector;
		private TapHandler tapHandler;
		private boolean dragging;
		private int lastRawX;
		private int lastRawY;
		
		DragTouchListener(GestureDetector gestureDetector, TapHandler tapHandler) {
			this.gestureDetector = gestureDetector;
			this.tapHandler = tapHandler;
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Every event goes to the gesture detector first, so taps still reach the TapListener
			// while this listener does the dragging.
			gestureDetector.onTouchEvent(event);
			int curRawX = (int)event.getRawX();
			int curRawY = (int)event.getRawY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				dragDistance = 0;
				dragging = false;
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				dragDistance += Math.abs(curRawX - lastRawX) + Math.abs(curRawY - lastRawY);
				if (dragging) {
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)v.getLayoutParams();
					lp.leftMargin += curRawX - lastRawX;
					lp.topMargin += curRawY - lastRawY;
					v.setLayoutParams(lp);
				} else if (dragDistance >= 10) {
					dragging = true;
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)v.getLayoutParams();
					int[] rules = lp.getRules();
					// A non-zero entry in getRules marks an active rule. Centred or edge-aligned
					// views have margins that do not show where they sit, so their on-screen
					// offset from the parent becomes plain left and top margins and the rules are
					// cleared, which lets the delta arithmetic work without the view jumping.
					if (rules[RelativeLayout.CENTER_HORIZONTAL] != 0 || rules[RelativeLayout.CENTER_VERTICAL] != 0
							|| rules[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0 || rules[RelativeLayout.ALIGN_PARENT_RIGHT] != 0) {
						// jump to x/y
						int[] xy = new int[2];
						int[] xy2 = new int[2];
						v.getLocationOnScreen(xy);
						((View)v.getParent()).getLocationOnScreen(xy2);
						int x = xy[0] - xy2[0];
						int y = xy[1] - xy2[1];
						lp.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
						lp.addRule(RelativeLayout.CENTER_VERTICAL, 0);
						lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
						lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
						lp.rightMargin = 0;
						lp.bottomMargin = 0;
						lp.leftMargin = x;
						lp.topMargin = y;
						v.setLayoutParams(lp);
					}
					AnchoredDialog.setHighlight(v, true);
				}
				break;
			}
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: {
				// The handler runs only after a real drag, so a plain tap saves nothing.
				if (dragging) {
					AnchoredDialog.setHighlight(v, false);
					tapHandler.handleTap(v);
				}
				break;
			}
			}
			// These are updated after every event, including ACTION_DOWN, so the first move
			// measures its distance from the touch-down point.
			lastRawX = curRawX;
			lastRawY = curRawY;
			return true;
		}
	}

	public final void enableClock() {
		ensureClockView();
		clockView.initTimePaint();
	}

	public final void enableDate() {
		ensureClockView();
		clockView.initDatePaint();
	}
	
	/**
	 * Creates the view only once, so enabling both time and date adds one view and one touch
	 * listener.
	 */
	private void ensureClockView() {
		if (clockView == null) {
			RelativeLayout root = (RelativeLayout)findViewById(R.id.root);
			clockView = createClockView(root);
			clockView.setOnTouchListener(new DragTouchListener(
					new GestureDetector(this, new GestureHelper.TapGestureListener(clockView, this)),
					new SnapToEdge()));
		}
	}
	
	public final void enableMessage() {
		if (messageView == null) {
			RelativeLayout root = (RelativeLayout)findViewById(R.id.root);
			messageView = createMessageView(root);
			messageView.setOnTouchListener(new DragTouchListener(
					new GestureDetector(this, new GestureHelper.TapGestureListener(messageView, this)),
					new SaveMessagePosition()));
		}
	}

	public static TextView createMessageView(RelativeLayout root) {
		Context ctx = root.getContext();
		TextView view = new TextView(ctx);
		view.setText(UiPrefs.getMessage(ctx));
		view.setTextColor(Prefs.getInt(ctx, "ui", "slider_color", -1));
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, UiPrefs.getSliderSize(ctx));
		view.setTypeface(FontPickerDialog.resolveTypeface(ctx, UiPrefs.getMessageFont(ctx), R.string.textFont, 2));
		if (UiPrefs.isMessageShadow(ctx)) {
			setTextShadow(view, true);
		}
		view.setGravity(UiPrefs.getMessageAlign(ctx));
		int padding = (int)DimensionUtils.dpToPx(ctx, 6);
		view.setPadding(padding, padding, padding, padding);
		root.addView(view);
		
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)view.getLayoutParams();
		// Sets the right margin to Integer.MIN_VALUE and applies it before the position rules are
		// set.
		lp.rightMargin = Integer.MIN_VALUE;
		view.setLayoutParams(lp);
		
		lp = (RelativeLayout.LayoutParams)view.getLayoutParams();
		SharedPreferences prefs = Prefs.getPrefs(view.getContext(), "ui");
		// Without msg_x the message is centred horizontally. For the vertical position, msg_y
		// takes priority, then msg_v centres the message, and otherwise it sits 64dp above the
		// bottom.
		if (prefs.contains("msg_x")) {
			lp.leftMargin = prefs.getInt("msg_x", 0);
		} else {
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		}
		
		if (prefs.contains("msg_y")) {
			lp.topMargin = prefs.getInt("msg_y", 0);
		} else if (prefs.contains("msg_v")) {
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
		} else {
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lp.bottomMargin = (int)DimensionUtils.dpToPx(view.getContext(), 64);
		}
		return view;
	}

	public final void enableBattery() {
		if (batteryController == null) {
			RelativeLayout root = (RelativeLayout)findViewById(R.id.root);
			batteryController = createBatteryView(root);
			batteryController.view.setOnTouchListener(new DragTouchListener(
					new GestureDetector(this, new GestureHelper.TapGestureListener(batteryController.view, this)),
					new SaveBatteryPosition()));
		}
	}

	public static BatteryMonitor createBatteryView(RelativeLayout root) {
		BatteryView bv = new BatteryView(root.getContext());
		int padding = (int)DimensionUtils.dpToPx(root.getContext(), 8);
		bv.setPadding(padding, padding, padding, padding);
		root.addView(bv);
		
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)bv.getLayoutParams();
		SharedPreferences prefs = Prefs.getPrefs(bv.getContext(), "ui");
		// Without saved coordinates the battery sits at the left edge of the bottom. The returned
		// monitor is not registered yet, which is left to onResume or BatteryEditorDialog.
		lp.leftMargin = prefs.getInt("battery_x", 0);
		if (prefs.contains("battery_y")) {
			lp.topMargin = prefs.getInt("battery_y", 0);
		} else {
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}
		bv.setBatterySize(UiPrefs.getBatterySize(bv.getContext()));
		return new BatteryMonitor(bv);
	}
	
	public final BatteryView getBatteryView() {
		return batteryController != null ? batteryController.view : null;
	}
	
	static void setTextShadow(TextView message, boolean on) {
		if (message != null) {
			// A radius of 0 turns the shadow off, and 2.5 with a 3,3 offset turns it on.
			message.setShadowLayer(on ? 2.5f : 0.0f, 3, 3, -1442840576);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DisplayUtils.makeImmersive(this);
		
		setContentView(R.layout.editor);
		
		// Each element is created only if its preference says it is shown. Later enabling through
		// the dialogs goes through the same enable methods.
		if (UiPrefs.isTimeShown(this)) {
			enableClock();
		}
		if (UiPrefs.isDateShown(this)) {
			enableDate();
		}
		if (UiPrefs.isMessageShown(this)) {
			enableMessage();
		}
		if (UiPrefs.isBatteryShown(this)) {
			enableBattery();
		}
		
		ActionMenuView prefMenu = (ActionMenuView)findViewById(R.id.settings);
		Menu menu = UiUtils.popBackMenu(prefMenu, this);
		// The item ids 1, 2, 3, 4 and 10 are the ones onMenuItemClick branches on. Notification
		// settings are added only on API 18 and later.
		menu.add(0, 1, 0, "Date & time settings"); //$NON-NLS-1$
		menu.add(0, 2, 0, "Message settings"); //$NON-NLS-1$
		menu.add(0, 3, 0, "Battery settings"); //$NON-NLS-1$
		if (Build.VERSION.SDK_INT >= 18) {
			menu.add(0, 4, 0, "Notification settings"); //$NON-NLS-1$
		}
		menu.add(0, 10, 0, "How it works"); //$NON-NLS-1$
		
		ImageView background = (ImageView)findViewById(R.id.background);
		BackgroundActivity.loadWallpaper(background);
		
		// The help dialog keeps coming back on each start until its OK button stores
		// edit_help_shown.
		if (!Prefs.getBoolean(this, "ui", "edit_help_shown", false)) {
			showDialog(60128);
		}
	}
	
	@Override
	public void onSingleTap(View v) {
		onViewTapped(v);
	}
	
	@Override
	public void onDoubleTap(View v) {
		onViewTapped(v);
	}
	
	/**
	 * Single and double taps both end up here and open the same dialog ids that the menu uses.
	 */
	private void onViewTapped(View v) {
		if (v == clockView) {
			showDialog(601241);
		} else if (v == messageView) {
			showDialog(601242);
		} else if (batteryController != null && v == batteryController.view) {
			showDialog(60323);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog d = null;
		switch (id) {
		case 601241: {
			d = new DateTimePanel(this, clockView);
			break;
		}
		case 601242: {
			d = new MessageEditorDialog(this, messageView);
			break;
		}
		case 60323: {
			d = new BatteryEditorDialog(this, getBatteryView());
			break;
		}
		case 60128: {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle("How it works"); //$NON-NLS-1$
			b.setMessage("- Drag to move items\n- Tap item to show settings\n- Drag to move settings"); //$NON-NLS-1$
			b.setPositiveButton("OK, got it", new DialogInterface.OnClickListener() { //$NON-NLS-1$
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Prefs.setBoolean(EditorActivity.this, "ui", "edit_help_shown", true);
				}
			});
			d = b.create(); 
			break;
		}
		}
		return d;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (clockView != null) {
			clockView.startTickers();
		}
		if (batteryController != null) {
			batteryController.register();
		}
		
		// The notification preview exists only while notification listener access is granted, and
		// is built once.
		if (NotificationUtils.isNotificationListenerEnabled(this)) {
			if (overlay == null) {
				final RelativeLayout layout = (RelativeLayout)findViewById(R.id.root);
				int[] lp = UiPrefs.getLayoutInts(this);
				// Saved bounds are used directly. Without them, the code waits for a layout pass
				// with a non-zero size, because computeOverlayBounds needs the measured positions
				// of the clock and message.
				if (lp != null) {
					overlay = new NotificationPreviewEditor(layout, createLayoutParams(lp));
				} else {
					layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							if (layout.getHeight() > 0 && layout.getWidth() > 0) {
								// The listener removes itself so the overlay is built only once.
								layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
								overlay = new NotificationPreviewEditor(layout,
										createLayoutParams(computeOverlayBounds(layout, clockView, messageView)));
							}
						}
					});
				}
			}
		} else {
			// If access was revoked while the activity was away, the preview and its editors are
			// removed.
			if (overlay != null) {
				overlay.hideEditors();
				ViewUtils.removeFromParent(overlay.previewFrame);
				overlay = null;
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (clockView != null) {
			clockView.stopTickers();
		}
		if (batteryController != null) {
			batteryController.unregister();
		}
	}
	
	/**
	 * Chooses the tallest free vertical gap, keeping a 48dp margin from the top and bottom. With
	 * that margin at 144 px in a root 1920 tall, a clock at 200..500 and a message at 1500..1700
	 * give gaps of 56, 1000 and 76. The middle gap wins because it is over 288, so the box is 1000
	 * tall and starts at 500. The bounds are saved, so onResume reuses them next time.
	 */
	public static int[] computeOverlayBounds(RelativeLayout root, View dt, View msg) {
		Context ctx = root.getContext();
		Resources res = ctx.getResources();
		int window_h_margin = res.getDimensionPixelSize(R.dimen.default_app_notif_h_margin);
		int window_v_margin = (int)DimensionUtils.dpToPx(ctx, 48);
		// bounds: left, top, width, height, right margin
		int[] bounds = new int[5];
		// The width spans the root minus the horizontal margin on each side, and the box starts at
		// that margin.
		bounds[2] = root.getWidth() - 2 * window_h_margin;
		bounds[4] = window_h_margin;
		bounds[0] = window_h_margin;
		
		if (dt != null && msg != null) {
			// t is the view that starts higher and tb is the one that ends lower, and they can be
			// the same view.
			View t = dt.getTop() < msg.getTop() ? dt : msg;
			View tb = dt.getBottom() > msg.getBottom() ? dt : msg;
			int[] layout = new int[3];
			layout[0] = t.getTop() - window_v_margin;
			layout[1] = tb.getTop() - t.getBottom();
			layout[2] = root.getHeight() - window_v_margin - tb.getBottom();
			int imax = indexOfMax(layout);
			// A gap must be more than twice the vertical margin to be used, otherwise the box is
			// centred by fillLayoutBounds.
			if (layout[imax] > 2 * window_v_margin) {
				bounds[3] = layout[imax];
				if (imax == 0) { // over t
					alignTopToView(bounds, t);
				} else if (imax == 1) { // between t and tb
					bounds[1] = t.getBottom();
				} else if (imax == 2) { // under tb
					bounds[1] = tb.getBottom();
				}
			} else {
				fillLayoutBounds(bounds, root);
			}
		} else if (dt != null || msg != null) {
			View v = dt != null ? dt : msg;
			int[] layout = new int[2];
			layout[0] = v.getTop() - window_v_margin;
		 	layout[1] = root.getHeight() - window_v_margin - v.getBottom();
		 	// above and below v
		 	int imax = indexOfMax(layout);
		 	// With a single view only the space above and below it is compared, using the same
		 	// threshold as above.
		 	if (layout[imax] > 2 * window_v_margin) {
		 		bounds[3] = layout[imax];
		 		if (imax == 0) { // above v
		 			alignTopToView(bounds, v);
		 		} else {
		 			bounds[1] = v.getBottom();
		 		}
		 	} else {
		 		fillLayoutBounds(bounds, root);
		 	}
		} else {
			fillLayoutBounds(bounds, root);
		}
		
		UiPrefs.saveLayoutInts(ctx, bounds);
		return bounds;
	}
	
	/**
	 * The strict comparison makes ties keep the earliest index, so {5, 9, 9} gives 1.
	 */
	private static int indexOfMax(int[] v) {
		int m = 0;
		int mv = v[0];
		for (int i = 1; i < v.length; ++i) {
			if (mv < v[i]) {
				m = i;
				mv = v[i];
			}
		}
		return m;
	}

	/**
	 * The fallback is half the root height, centred: a root 1920 tall gives height 960 and top
	 * 480.
	 */
	private static void fillLayoutBounds(int[] b, RelativeLayout root) {
		b[3] = root.getHeight() / 2;
		b[1] = (root.getHeight() - b[3]) / 2;
	}

	/**
	 * The box ends exactly at the view's top: with a top at 1000 and a gap of 856 it starts at
	 * 144.
	 */
	private static void alignTopToView(int[] bounds, View v) {
		bounds[1] = v.getTop() - bounds[3];
	}

	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		int id = item.getItemId();
		if (id == 1) {
			showDialog(601241);
		} else if (id == 2) {
			showDialog(601242);
		} else if (id == 3) {
			showDialog(60323);
		} else if (id == 4) {
			// The overlay is null only when notification access is off, so the user is sent to
			// grant access first.
			if (overlay == null) {
				NotificationUtils.openNotificationAccessSettings(this);
			} else {
				overlay.showEditorWhenLaidOut();
			}
		} else if (id == 10) {
			showDialog(60128);
		}
		return true;
	}

	@Override
	public final void onFontSelected(int dialogId, String chosenFont) {
		// The font dialog ids map to the time, date and message font keys. The clock needs an
		// explicit relayout because a new font can change its size.
		if (dialogId == 606131) {
			Prefs.setString(this, "ui", "time_font", chosenFont);
			clockView.setTimeFont(FontPickerDialog.loadTypeface(this, chosenFont));
			clockView.requestLayout();
			clockView.invalidate();
		} else if (dialogId == 606132) {
			Prefs.setString(this, "ui", "date_font", chosenFont);
			clockView.setDateFont(FontPickerDialog.loadTypeface(this, chosenFont));
			clockView.requestLayout();
			clockView.invalidate();
		} else if (dialogId == 606133) {
			Prefs.setString(this, "ui", "msg_font", chosenFont);
			messageView.setTypeface(FontPickerDialog.loadTypeface(this, chosenFont));
		}
	}
}
