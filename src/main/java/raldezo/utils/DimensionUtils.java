/*
 * Converts dp and sp values to pixels through the display metrics of the context's resources, and
 * resolves a text argument that is either a CharSequence or a string resource id.
 */
package raldezo.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

public final class DimensionUtils {

	public static float dpToPx(Context context, float dpValue) {
		return applyDimension(context.getResources(), dpValue, TypedValue.COMPLEX_UNIT_DIP);
	}

	public static float spToPx(Context context, float spValue) {
		return applyDimension(context.getResources(), spValue, TypedValue.COMPLEX_UNIT_SP);
	}

	public static float applyDimension(Resources resources, float value, int unit) {
		return TypedValue.applyDimension(unit, value, resources.getDisplayMetrics());
	}

	public static CharSequence getText(Context context, Object textObj) {
		// Anything else, including null, yields null.
		return textObj instanceof CharSequence ? (CharSequence) textObj : 
			textObj instanceof Integer ? context.getText((int) textObj) : null;
	}
	
}
