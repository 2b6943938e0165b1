/*
 * Draws one decoded bitmap for each choice of a single-choice group, scaled into that item's
 * rectangle and optionally rotated about its centre. setBitmaps decodes the resources and sets the
 * item count that the base class draws by, and drawItem then reads the array by the item's index.
 */
package raldezo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import raldezo.material.view.SingleChoiceGroup;

public class SingleChoiceGroupBitmap extends SingleChoiceGroup {
	private Bitmap[] bitmaps;
	private Float rotDegrees;
	
	public SingleChoiceGroupBitmap(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected final void drawItem(int i, RectF r, Canvas canvas) {
		// Until setBitmaps has run, or when an entry is null, the item draws nothing.
		Bitmap bitmap = bitmaps!=null ? bitmaps[i] : null;

		if (bitmap == null) {
			return;
		}
		
		if (rotDegrees != null) {
			// Saving and restoring the canvas keeps the rotation from carrying over to the other
			// items drawn on the same canvas.
			canvas.save(Canvas.MATRIX_SAVE_FLAG);
			canvas.rotate(rotDegrees, r.centerX(), r.centerY());
			canvas.drawBitmap(bitmap, null, r, null);
			canvas.restore();
		} else {
			canvas.drawBitmap(bitmap, null, r, null);
		}
	}
	
	public void setBitmaps(int ... res) {
		itemCount = res.length;
		
		bitmaps = new Bitmap[res.length];
		
		for (int i=0; i<res.length; i++) {
			bitmaps[i] = BitmapFactory.decodeResource(getResources(), res[i]);
		}
	}

	public void setRotDegrees(Float degrees) {
		if (rotDegrees != degrees) {
			rotDegrees = degrees;
			invalidate();
		}
	}
	
}
