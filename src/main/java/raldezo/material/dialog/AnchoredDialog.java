/*
 * Base AlertDialog that floats beside an anchor view. On show it highlights the anchor and places
 * the window below or above it, and on dismiss it clears the highlight. Subclasses supply content
 * through createContentView, which onCreate makes vertically draggable and stretches to full
 * width. The dialog does not dim what is behind it and is cancelled by a touch outside.
 */
package raldezo.material.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import raldezo.common.utils.DeviceUtils;
import raldezo.common.utils.DisplayUtils;
import raldezo.utils.ToastUtils;

public abstract class AnchoredDialog extends AlertDialog implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener {
	/**
	 * Accepts a null view. When on, it draws a translucent white background with alpha 0x55; when
	 * off, the background is transparent.
	 */
	public static void setHighlight(final View view, final boolean on) {
		if (view != null) {
			if (on)
				//noinspection deprecation
				view.setBackgroundDrawable(ToastUtils.createColorBackground(view.getContext(), 0x55FFFFFF));
			else
				view.setBackgroundColor(Color.TRANSPARENT);
		}
	}
	
	protected View anchor;
	
	public AnchoredDialog(final Context context, final View anchor) {
		super(context);
		getDelegate();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		setCanceledOnTouchOutside(true);
		// Registering itself as the listener routes show and dismiss to onShow and onDismiss
		// below.
		setOnShowListener(AnchoredDialog.this);
		setOnDismissListener(AnchoredDialog.this);
		this.anchor = anchor;
	}
	
	/**
	 *
	 * Creates the content view of the dialog.
	 *
	 * @return The view containing the dialog controls
	 */
	public abstract View createContentView();
	
	/**
	 * Gets called on dialog creation.
	 *
	 * @post The dialog is initialized
	 *
	 * @param savedInstanceState Saved state
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final View v = createContentView();
		// Dragging is enabled by the listener on the content root.
		v.setOnTouchListener(new DragListener());
		setContentView(v);
		
		final WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(params);
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		setHighlight(anchor, false);
	}
	
	@Override
	public void onShow(DialogInterface dialog) {
		setHighlight(anchor, true);
		
		// Position the popup next to the anchor view
		if (anchor != null) {
			getWindow().setGravity(Gravity.TOP);
			
			final WindowManager.LayoutParams params = getWindow().getAttributes();
			// Picks the side of the anchor with more room within its parent, preferring below on a
			// tie. For example, with parent height 1000, top 300 and bottom 400, the space below
			// is 600, which is at least 300, so y=400. When placed above, the dialog's height is
			// subtracted so its bottom meets the anchor top.
			if (((View) anchor.getParent()).getHeight() - anchor.getBottom() >= anchor.getTop())
				params.y = anchor.getBottom();
			else
				params.y = anchor.getTop() - getWindow().getDecorView().getHeight();
			
			// On KitKat and later, or on non-tablets from Jelly Bean up, the status bar height is
			// subtracted from y.
			if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT ||
					(Build.VERSION_CODES.JELLY_BEAN <= Build.VERSION.SDK_INT && !DeviceUtils.isTablet(getContext())))
				params.y += -DisplayUtils.getStatusBarHeight(getContext().getResources());
			getWindow().setAttributes(params);
		}
	}
	
	/**
	 * Moves the window by the raw screen Y delta between touch events. Raw coordinates stay stable
	 * while the window moves, unlike view-relative ones. lastY is updated on every event,
	 * including DOWN, so the first MOVE measures from the touch-down point. The listener returns
	 * true, consuming every touch that reaches the root view.
	 */
	private final class DragListener implements View.OnTouchListener {
		private int lastY;
		
		@Override
		public final boolean onTouch(final View view, final MotionEvent event) {
			final int y = (int) event.getRawY();
			switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE :
					final WindowManager.LayoutParams params = getWindow().getAttributes();
					params.y += (y - this.lastY);
					getWindow().setAttributes(params);
					break;
			}
			this.lastY = y;
			return true;
		}
	}
}
