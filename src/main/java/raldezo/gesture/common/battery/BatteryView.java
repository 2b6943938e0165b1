/*
 * Draws a battery icon whose fill height and tint follow the fraction in percent, with the rounded
 * percentage printed in its centre and an extra overlay while charging. Each draw composes the
 * image into an offscreen buffer the size of the battery bitmap, then scales that buffer into the
 * padded view bounds. onMeasure keeps the bitmap's aspect ratio at a content height of
 * batterySize. BatteryMonitor writes percent directly and calls applyChargingStyle; setPercent and
 * setCharging do the same and also invalidate.
 */
package raldezo.gesture.common.battery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.View;

import raldezo.gesture.common.R;
import raldezo.utils.DimensionUtils;
import raldezo.utils.PathGeometry;

public final class BatteryView extends View {
    /**
     * Content height in pixels, converted from dp; onMeasure derives the width from it.
     */
    private float batterySize;
    private boolean charging;
    private Bitmap chargingBitmap;
    /**
     * Package-private so BatteryMonitor can set it directly; holds a fraction of full charge, not
     * a 0–100 value.
     */
    float percent;
    private Paint paint;
    private Bitmap batteryBitmap;
    /**
     * Reused on every draw through the canvas field, so getBitmap paints over the same pixels each
     * time.
     */
    private Bitmap buffer;
    private RectF dstRect;
    private Canvas canvas;

    public BatteryView(Context context) {
        super(context);
        this.batterySize = DimensionUtils.dpToPx(context, 48f);
        batteryBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.battery);
        this.chargingBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.battery_charging);
        // Sized to the battery bitmap so both bitmaps, drawn at 0,0, line up with the buffer.
        this.buffer = Bitmap.createBitmap(this.batteryBitmap.getWidth(), this.batteryBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        this.canvas = new Canvas(this.buffer);
        this.dstRect = new RectF();
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setTextAlign(Paint.Align.CENTER);
        this.applyChargingStyle(false);
        // Leaves 10 px of buffer width as margin around the centred number.
        this.fitTextSize(this.buffer.getWidth() - 10);
    }

    /**
     * Raises the text size one step at a time from 1 until the sample "888" is at least maxWidth
     * wide, then steps back one; for example, if size 31 first reaches maxWidth, the size becomes
     * 30.
     */
    private void fitTextSize(int maxWidth) {
        this.paint.setTextSize(1.0f);
        Rect bounds = new Rect();
        this.paint.getTextBounds("888", 0, "888".length(), bounds);
        float size = 1.0f;
        while (bounds.width() < maxWidth) {
            size += 1.0f;
            this.paint.setTextSize(size);
            this.paint.getTextBounds("888", 0, "888".length(), bounds);
        }
        this.paint.setTextSize(size - 1.0f);
    }

    private Bitmap getBitmap() {
        this.canvas.drawARGB(0, 0, 0, 0);
        this.canvas.drawBitmap(this.batteryBitmap, 0.0f, 0.0f, null);
        int color = this.getColor();
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        float mid = this.getMid();
        // Above mid the icon is multiplied by the band colour at alpha 76, giving a faint tint;
        // below mid it is multiplied by the opaque colour to show the filled part.
        this.canvas.clipRect(0.0f, 0.0f, (float) this.buffer.getWidth(), mid);
        this.canvas.drawColor(Color.argb(76, red, green, blue), PorterDuff.Mode.MULTIPLY);
        this.canvas.clipRect(0.0f, mid, (float) this.buffer.getWidth(), (float) this.buffer.getHeight(), Region.Op.REPLACE);
        this.canvas.drawColor(Color.rgb(red, green, blue), PorterDuff.Mode.MULTIPLY);
        // Restores the full-buffer clip so the charging overlay and the text are not cut off at
        // mid.
        this.canvas.clipRect(0.0f, 0.0f, (float) this.buffer.getWidth(), (float) this.buffer.getHeight(), Region.Op.REPLACE);
        if (this.charging) {
            this.canvas.drawBitmap(this.chargingBitmap, 0.0f, 0.0f, null);
        }
        // Prints the rounded percentage, for example 0.734 becomes "73"; x is centred through
        // Align.CENTER, and y is the text baseline at half height.
        this.canvas.drawText(Integer.toString(Math.round(percent * 100)), (float) this.buffer.getWidth() * 0.5f, (float) this.buffer.getHeight() * 0.5f, this.paint);
        return this.buffer;
    }

    /**
     * Seven bands, each with an inclusive upper bound: 0.15 picks the first colour, 0.5 the
     * fourth, and anything above 0.9 the last.
     */
    private int getColor() {
        if (this.percent <= 0.15f) {
            return -43230;
        } else if (this.percent <= 0.3f) {
            return -16121;
        } else if (this.percent <= 0.45f) {
            return -10929;
        } else if (this.percent <= 0.6f) {
            return -3285959;
        } else if (this.percent <= 0.75f) {
            return -6501275;
        } else if (this.percent <= 0.9f) {
            return -7617718;
        }
        return -11751600;
    }

    /**
     * Reuses one RectF; the buffer is stretched to fill the area inside the padding.
     */
    private RectF getDstRect() {
        this.dstRect.left = (float) this.getPaddingLeft();
        this.dstRect.right = (float) (this.getWidth() - this.getPaddingRight());
        this.dstRect.top = (float) this.getPaddingTop();
        this.dstRect.bottom = (float) (this.getHeight() - this.getPaddingBottom());
        return this.dstRect;
    }

    // Y coordinate of the fill level; rows below it are drawn in the full color
    private float getMid() {
        // Fractions below 0.96 and from 0.96 upward go through separate mapRange calls; a smaller
        // mid puts more of the icon in the full colour.
        float maxMid = (float) this.buffer.getHeight();
        if (percent < 0.96f) {
            return maxMid * (1.0f - PathGeometry.mapRange(percent, 0.0f, 0.96f, 0.0f, 0.9f));
        } else {
            return maxMid * PathGeometry.mapRange(percent, 0.96f, 1.0f, 0.1f, 0.0f);
        }
    }

    /**
     * Only changes paint state; the caller must invalidate, as BatteryMonitor and setCharging do.
     */
    final void applyChargingStyle(boolean isCharging) {
        this.charging = isCharging;
        if (this.charging) {
            this.paint.setColor(Color.BLACK);
            this.paint.setShadowLayer(3.0f, 3.0f, 3.0f, Color.WHITE);
        } else {
            this.paint.setColor(Color.WHITE);
            this.paint.setShadowLayer(3.0f, 3.0f, 3.0f, Color.BLACK);
        }
    }

    public final float getPercent() {
        return this.percent;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(this.getBitmap(), null, this.getDstRect(), null);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the measure specs; for example, a 40×100 bitmap with batterySize 120 px gives 48
        // px plus horizontal padding.
        float width = (float) this.buffer.getWidth() * this.batterySize / (float) this.buffer.getHeight() + (float) this.getPaddingLeft() + (float) this.getPaddingRight();
        float height = this.batterySize + (float) this.getPaddingTop() + (float) this.getPaddingBottom();
        this.setMeasuredDimension((int) Math.ceil(width), (int) Math.ceil(height));
    }

    /**
     * Takes dp and requests layout, because onMeasure reads batterySize.
     */
    public final void setBatterySize(float size) {
        this.batterySize = DimensionUtils.dpToPx(this.getContext(), size);
        this.requestLayout();
    }

    public final void setCharging(boolean isCharging) {
        this.applyChargingStyle(isCharging);
        this.invalidate();
    }

    public final void setPercent(float percent) {
        this.percent = percent;
        this.invalidate();
    }
}
