/*
 * Draws a bitmap scaled to cover the whole view and lets the user slide it along the one axis
 * where it overflows. onDraw lazily builds a TransformState from the bitmap and view sizes, clamps
 * the accumulated offset, and draws through its matrix. TouchHandler feeds drag deltas into that
 * state and invalidates the view, while getBitmap maps the visible window back to source pixels
 * for saving. Static helpers locate the background file and the saved path list and toggle the
 * window flag that shows the system wallpaper.
 */
package raldezo.common.bg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;

import raldezo.utils.PathGeometry;
import raldezo.utils.io.StorageHelper;
import raldezo.utils.pref.Prefs;

public class PhotoView extends View {
    private Bitmap bitmap;

    /**
     * Decodes to the view's current size, which is zero before layout.
     */
    public static Bitmap loadBitmap(String path, View view) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * The same file name is read by loadSavedBitmap and written by BackgroundActivity's save task.
     */
    public static File getBackgroundFile(Context context) {
        return StorageHelper.getFileInDir("b9A9c8k1gr9ounD2Gd1U", context);
    }

    /**
     * A transparent window background is needed for the wallpaper to show through. Turning the
     * mode off only clears the flag and leaves that background in place.
     */
    public static void setWallpaperFlag(Activity activity, boolean on) {
        Window window = activity.getWindow();
        if (on) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
        }
    }

    /**
     * Returns a ';'-separated list of image paths.
     */
    public static String getSavedPaths(Context context) {
        return Prefs.getString(context, "ui", "BGmceJvfNiT2qn7htvcv", "");
    }

    private Paint paint = new Paint();

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
    }

    /**
     * Prefers the saved background file. If the file is missing or cannot be decoded, it waits for
     * a laid-out size and then loads the part of the saved list before the first ';'.
     */
    public final void loadSavedBitmap() {
        Bitmap bm = null;

        File bg = StorageHelper.getFileInDir("b9A9c8k1gr9ounD2Gd1U", getContext());
        if (bg.exists()) {
            bm = BitmapFactory.decodeFile(bg.getAbsolutePath());
        }

        if (null == bm) {
            getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (getWidth() > 0 && getHeight() > 0) {
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        setBitmap(loadBitmap(
                                getSavedPaths(getContext()).split(";", 2)[0], PhotoView.this));
                    }
                }
            });
        } else {
            setBitmap(bm);
        }
    }

    /**
     * Makes the same live-or-saved choice as BackgroundActivity, for other activities.
     */
    public final void initFromActivity(Activity activity) {
        if (Prefs.getBoolean(activity, "ui", "use_sys_wp", false)) {
            setWallpaperFlag(activity, true);
            setBackgroundColor(Color.TRANSPARENT);
        } else {
            loadSavedBitmap();
        }
    }

    final class TransformState {
        Matrix matrix;
        final float scale;
        float offset;

        // Drag distance not yet drawn.
        float translation = 0;
        // True if the image is wider than window.
        final boolean horizontal;
        // Max translation of the image inside the window.
        final float overflow;

        /**
         * The scale makes the bitmap cover the view, and the excess goes into overflow. For a
         * 1080x1920 view and a 2000x1500 bitmap: 1.333 > 0.5625, so the image is horizontal, scale
         * = 1920/1500 = 1.28, the scaled width is 2560, overflow = 1480, and the start offset is
         * -740, which is centred.
         */
        TransformState() {
            matrix = new Matrix();

            float width = getWidth();
            float height = getHeight();
            float bitmapWidth = bitmap.getWidth();
            float bitmapHeight = bitmap.getHeight();

            horizontal = (bitmapWidth / bitmapHeight > width / height);
            if (horizontal) {
                scale = height / bitmapHeight;
                overflow = bitmapWidth * scale - width;
            } else {
                scale = width / bitmapWidth;
                overflow = bitmapHeight * scale - height;
            }
            offset = -overflow * 0.5f;
        }
    }

    // null until computed in onDraw.
    TransformState transform;

    /**
     * Converts the on-screen offset back to source pixels and crops one view's worth. With the
     * numbers above, width = round(1080*1500/1920) = 844 and x = min(round(740/1.28), 2000-844) =
     * 578, giving an 844x1500 crop.
     */
    public Bitmap getBitmap() {
        if (null == bitmap || null == transform) {
            return null;
        }

        Bitmap result;
        if (transform.horizontal) {
            int height = bitmap.getHeight();
            int width = Math.min(
                    Math.round(getWidth() * 1.0f * height / getHeight()),
                    bitmap.getWidth());
            int offset = Math.min(Math.round(-transform.offset / transform.scale),
                    bitmap.getWidth() - width);
            result = Bitmap.createBitmap(bitmap, offset, 0, width, height);
        } else {
            int width = bitmap.getWidth();
            int height = Math.min(
                    Math.round(getHeight() * 1.0f * width / getWidth()),
                    bitmap.getHeight());
            int offset = Math.min(Math.round(-transform.offset / transform.scale),
                    bitmap.getHeight() - height);
            result = Bitmap.createBitmap(bitmap, 0, offset, width, height);
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (null == bitmap) {
            // Clears the view to transparent.
            canvas.drawColor(Color.TRANSPARENT);
            return;
        }

        int width = getWidth();
        int height = getHeight();
        if (0 == width || 0 == height) {
            // view is not ready.
            return;
        }

        if (null == transform) {
            transform = new TransformState();
        }

        // Update state
        transform.matrix.reset();
        transform.matrix.postScale(transform.scale, transform.scale);
        // Clamping to [-overflow, 0] keeps the image edges from moving inside the view.
        transform.offset = PathGeometry.clamp(
                transform.offset + transform.translation,
                -transform.overflow, 0f);
        transform.translation = 0f;
        if (transform.horizontal) {
            transform.matrix.postTranslate(transform.offset, 0);
        } else {
            transform.matrix.postTranslate(0, transform.offset);
        }

        canvas.drawBitmap(bitmap, transform.matrix, paint);
    }

    /**
     * Any new bitmap, including null, drops the transform and redraws.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        transform = null;
        invalidate();
    }

    /**
     * The gesture detector sees every event first, so taps still reach the listener. Drags use the
     * raw screen coordinate on the overflowing axis.
     */
    final class TouchHandler implements OnTouchListener {
        private final GestureDetector gestureDetector;
        private float lastTouch;

        TouchHandler(GestureDetector.SimpleOnGestureListener listener) {
            gestureDetector = new GestureDetector(getContext(), listener);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            gestureDetector.onTouchEvent(event);
            // Dragging needs a bitmap and its transform state.
            if (null == bitmap || null == transform) {
                return true;
            }

            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouch = transform.horizontal ? event.getRawX() : event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float position = transform.horizontal
                        ? event.getRawX() : event.getRawY();
                // Adds the delta since the previous event; the next onDraw adds the sum to the
                // offset and clears it.
                transform.translation += position - lastTouch;
                lastTouch = position;

                invalidate();
                break;
            }
            return true;
        }
    }
}
