/*
 * Fills each cell of the group with a bitmap, scaled to the cell's rectangle and optionally
 * rotated about its center. setBitmaps decodes one bitmap per resource id and sets itemCount to
 * how many there are, so item i shows bitmaps[i].
 */
package raldezo.material.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

public class SingleChoiceGroupBitmap extends SingleChoiceGroup {

    /**
     * Indexed by item index; null until setBitmaps is called.
     */
    private Bitmap[] bitmaps; // 缓存的位图
    /**
     * null means no rotation; otherwise degrees about each cell's center.
     */
    private Float rotDegrees;

    public SingleChoiceGroupBitmap(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected final void drawItem(int index, RectF itemRect, Canvas canvas) {
        final Bitmap bitmap = bitmaps != null ? bitmaps[index] : null;
        if (bitmap != null) {
            if (rotDegrees != null) {
                // save/restore limit the rotation to this bitmap, so later cells and the selection
                // frame drawn after it stay upright.
                canvas.save(Canvas.MATRIX_SAVE_FLAG);
                canvas.rotate(rotDegrees, itemRect.centerX(), itemRect.centerY());

                canvas.drawBitmap(bitmap, null, itemRect, null);
                canvas.restore();
            } else {
                canvas.drawBitmap(bitmap, null, itemRect, null);
            }
        }
    }

    public void setBitmaps(int... bitmapResIds) {
        this.itemCount = bitmapResIds.length;
        this.bitmaps = new Bitmap[bitmapResIds.length];
        for (int i = 0; i < bitmapResIds.length; ++i) {
            bitmaps[i] = BitmapFactory.decodeResource(getResources(), bitmapResIds[i]);
        }
    }

    public void setRotDegrees(Float degrees) {
        if (rotDegrees != degrees) {
            rotDegrees = degrees;
            invalidate();
        }
    }
}
