/*
 * Shows a bitmap scaled to fill the view along one axis and lets the user drag it along the other
 * axis to choose which part is visible. ImageState is built lazily once both a bitmap and a
 * nonzero view size exist; it fixes the scale, the drag axis and the overflow, and starts the
 * image centred. DragMover adds touch deltas to the state's offset and invalidates, then onDraw
 * folds that offset into a clamped position and builds the draw matrix. getBitmap crops the source
 * to the region currently on screen, and setBitmap discards the state so it is rebuilt for the new
 * image.
 */
package raldezo.material.bg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import raldezo.utils.PathGeometry;

public class GestureImageView extends ImageView {

    private final Paint paint = new Paint();
    private Bitmap bitmap;
    private ImageState state;
    DragMover dragMover;

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        // The mover takes every touch, so a tap reaches the click listener through the detector.
        dragMover = new DragMover(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return performClick();
            }
        });
        setOnTouchListener(dragMover);
    }

    public Bitmap getBitmap() {
        // The state needs the view size, so it cannot be built before layout; with no state the
        // full bitmap is returned uncropped.
        if (state == null && bitmap != null && getWidth() > 0 && getHeight() > 0) {
            state = new ImageState();
        }
        if (bitmap == null || state == null) {
            return bitmap;
        }
        // Example: a 1080x1920 view and a 4000x3000 bitmap give scale 0.64 and overflow 1480, so
        // cropWidth is round(1080*3000/1920) = 1688.
        if (state.horizontal) {
            int cropHeight = bitmap.getHeight();
            int cropWidth = Math.min(
                    Math.round(getWidth() * 1f * cropHeight / getHeight()),
                    bitmap.getWidth()
            );
            // Position is in view pixels and at most zero, so dividing its negation by scale gives
            // bitmap pixels: the centred -740 gives 1156. The min keeps the crop inside the bitmap
            // when rounding overshoots.
            int cropStartX = Math.min(
                    Math.round(-state.position / state.scale),
                    bitmap.getWidth() - cropWidth
            );
            return Bitmap.createBitmap(
                    bitmap,
                    cropStartX,
                    0,
                    cropWidth,
                    cropHeight
            );
        } else {
            // Mirrors the horizontal branch: the full width is kept and the height is cropped to
            // the view's aspect ratio.
            int cropWidth = bitmap.getWidth();
            int cropHeight = Math.min(
                    Math.round(getHeight() * 1f * cropWidth / getWidth()),
                    bitmap.getHeight()
            );
            int cropStartY = Math.min(
                    Math.round(-state.position / state.scale),
                    bitmap.getHeight() - cropHeight
            );
            return Bitmap.createBitmap(
                    bitmap,
                    0,
                    cropStartY,
                    cropWidth,
                    cropHeight
            );
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (bitmap == null) {
            canvas.drawColor(Color.TRANSPARENT);
            return;
        }

        int viewWidth = getWidth();
        int viewHeight = getHeight();

        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }

        // Built here as well, because a draw can come before any call to getBitmap.
        if (state == null) {
            state = new ImageState();
        }

        state.matrix.reset();
        state.matrix.postScale(state.scale, state.scale);

        // Position 0 shows the leading edge and -overflow the trailing edge, so any value in
        // between keeps the view fully covered.
        float minPosition = -state.overflow;
        float maxPosition = 0f;
        state.position = PathGeometry.clamp(
                state.position + state.offset,
                minPosition,
                maxPosition
        );
        // Cleared so that accumulated drag deltas are applied only once.
        state.offset = 0f;

        if (state.horizontal) {
            state.matrix.postTranslate(state.position, 0);
        } else {
            state.matrix.postTranslate(0, state.position);
        }
        canvas.drawBitmap(bitmap, state.matrix, paint);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        setBitmap(bm);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Non-bitmap drawables are rasterized at their intrinsic size; a drawable without an
        // intrinsic size leaves the current bitmap unchanged.
        if (drawable == null || drawable instanceof BitmapDrawable) {
            setBitmap(drawable == null ? null : ((BitmapDrawable) drawable).getBitmap());
        } else if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            Bitmap bm = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, bm.getWidth(), bm.getHeight());
            drawable.draw(new Canvas(bm));
            setBitmap(bm);
        }
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Dropping the state forces scale, axis and centring to be recomputed for the new image on
        // the next draw or crop.
        this.state = null;
        invalidate();
    }

    /**
     * Only drag handling is switched; taps still reach the detector, because it is fed before the
     * enabled check.
     */
    public void setDragMoverEnabledTemporarily(boolean isEnabled) {
        if (dragMover != null) {
            dragMover.enabled = isEnabled;
        }
    }

    final class DragMover implements View.OnTouchListener  {

        private final GestureDetector detector;
        private boolean enabled = true;
        private float lastPosition;

        DragMover(GestureDetector.SimpleOnGestureListener listener) {
            detector = new GestureDetector(getContext(), listener);
        }

        @Override
        public final boolean onTouch(View view, MotionEvent event) {
            detector.onTouchEvent(event);
            if (enabled && bitmap != null && state != null) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Raw screen coordinates are used, so the view moving under the finger
                        // does not distort the deltas.
                        lastPosition = state.horizontal ? event.getRawX() : event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float position = state.horizontal ? event.getRawX() : event.getRawY();
                        float diff = position - lastPosition;
                        // Move deltas add up until onDraw adds them to the position once.
                        state.offset += diff;
                        lastPosition = position;
                        invalidate();
                        break;
                }
            }
            // Consuming every event keeps the MOVE and UP events of the gesture coming to this
            // listener.
            return true;
        }
    }

    private final class ImageState {

        final boolean horizontal;
        final float scale;
        final float overflow;

        float offset = 0f;
        float position;
        Matrix matrix = new Matrix();

        ImageState() {
            float viewWidth = getWidth();
            float viewHeight = getHeight();
            float imageWidth = bitmap.getWidth();
            float imageHeight = bitmap.getHeight();
            // The image is dragged horizontally when its aspect ratio is wider than the view's;
            // for example, 4000/3000 is greater than 1080/1920.
            horizontal = imageWidth / imageHeight > viewWidth / viewHeight;
            if (horizontal) {
                scale = viewHeight / imageHeight;
                overflow = imageWidth * scale - viewWidth;
            } else {
                scale = viewWidth / imageWidth;
                overflow = imageHeight * scale - viewHeight;
            }
            // Starts with half the overflow on each side, so the image is centred.
            position = -0.5f * overflow;
        }
    }
}
