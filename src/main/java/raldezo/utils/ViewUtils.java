/*
 * Small view helpers for inflation, dimension attributes, enabling a whole subtree, detaching,
 * measuring and a shake animation.
 */
package raldezo.utils;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;

public final class ViewUtils {

	public static View inflateView(Context context, int layoutId, ViewGroup parent) {
		View view = View.inflate(context, layoutId, parent);
		if (parent != null) {
			// With a parent, inflate attaches the view and returns the parent, so the newly added
			// last child is returned instead.
			view = parent.getChildAt(parent.getChildCount() - 1);
		}
		
		return view;
	}

	public static int getDimensionAttr(View view, TypedArray a, int index, int defResId) {
		// -1 marks a missing attribute, which then falls back to the dimension resource defResId.
		int result = a.getDimensionPixelSize(index, -1);
		if (result == -1) {
			result = view.getResources().getDimensionPixelSize(defResId);
		}
		
		return result;
	}

	public static void setEnabledRecursive(View view, boolean enabled) {
		view.setEnabled(enabled);

		if (view instanceof ViewGroup) {
			ViewGroup root = (ViewGroup) view;

			for (int i = 0; i < root.getChildCount(); i++) {
				setEnabledRecursive(root.getChildAt(i), enabled);
			}
		}
	}

	public static void setEmptyClickListener(View view) {
		// Setting any click listener also makes the view clickable, so it consumes taps that would
		// otherwise reach views behind it.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
			}
		});
	}

	public static void removeFromParent(View view) {
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
	}

	public static int measureSize(int desiredSize, int measureSpec) {
		int result = 0;

		int size = View.MeasureSpec.getSize(measureSpec);
		switch (View.MeasureSpec.getMode(measureSpec)) {
		case View.MeasureSpec.EXACTLY:
			result = size;
			break;

		case View.MeasureSpec.AT_MOST:
			// desiredSize 300 with AT_MOST 200 gives 200; in UNSPECIFIED mode the result is 300.
			result = Math.min(desiredSize, size);
			break;

		default:
			result = desiredSize;
			break;
		}

		return result;
	}

	public static ObjectAnimator shakeAnimator(View view) {
		float offset = DimensionUtils.dpToPx(view.getContext(), 24);

		// Keyframes are spread evenly over 400 ms: the view swings to +24, -24, +24 and -24 dp,
		// then to ±60% and ±24% of that, and ends at 0. The caller must start the animator.
		return ObjectAnimator
				.ofFloat(view, "translationX",
						new float[] { 0, offset, -offset, offset, -offset, offset * 0.6f, -offset * 0.6f, offset * 0.24f,
								-offset * 0.24f, 0 }).setDuration(400);
	}

}
