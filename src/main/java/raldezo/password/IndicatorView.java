/*
 * Draws a row of max circles, 4 by default, that mark progress. Its size is the circles plus their
 * gaps plus padding, and the row is centred in whatever space it gets. Circles at or before the
 * progress are drawn in the solid colour and the rest in translucent white. In non-accumulative
 * mode only the circle at progress itself is solid.
 */
package raldezo.password;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import raldezo.material.R;
import raldezo.utils.ViewUtils;

public class IndicatorView extends View {

  private float itemGap;
  private float itemSize;
  private Paint paint;
  private int max = 4;
  private int progress;
  /**
   * Whether all items before the progress are filled, rather than only the current one.
   */
  private boolean accumulative;
  private int solidColor;

  public IndicatorView(Context context, AttributeSet attrs) {
    super(context, attrs);

    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IndicatorView);
    // -1 is a sentinel: any negative result falls back to the dimen resource, so an explicit 0 is
    // kept.
    itemSize = a.getDimension(R.styleable.IndicatorView_itemSize, -1);
    if (itemSize < 0) itemSize = context.getResources().getDimension(R.dimen.defaultIndicatorItemSize);
    itemGap = a.getDimension(R.styleable.IndicatorView_itemGap, -1);
    if (itemGap < 0) itemGap = context.getResources().getDimension(R.dimen.defaultIndicatorItemGap);
    accumulative = a.getBoolean(R.styleable.IndicatorView_accumulative, true);
    solidColor = a.getColor(R.styleable.IndicatorView_solidColor, Color.WHITE);
    a.recycle();

    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  }

  private float getDesiredHeight() {
    return itemSize;
  }

  private float getDesiredWidth() {
    // For example, itemSize 10, itemGap 5 and max 4 give 40 + 15 = 55.
    return itemSize * max + itemGap * (max - 1);
  }

  public int getMax() {
    return max;
  }

  public int getProgress() {
    return progress;
  }

  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    int width = getWidth(), height = getHeight();
    // A view that has not been laid out yet draws nothing.
    if (width <= 0 || height <= 0) return;

    float y = (height - getPaddingTop() - getPaddingBottom()) * 0.5f + getPaddingTop();
    // This is the centre x of the first circle. For example, width 100, no padding and a desired
    // width of 55 give (100 - 55) / 2 + 5 = 27.5.
    float startX = (width - getPaddingLeft() - getPaddingRight() - getDesiredWidth()) * 0.5f + getPaddingLeft() + itemSize * 0.5f;
    float advance = itemSize + itemGap, radius = itemSize * 0.5f;

    if (accumulative) {
      paint.setColor(solidColor);
      // With progress 2 of 4, circles 0 and 1 are solid and 2 and 3 are translucent.
      for (int i = 0; i < progress; ++i) canvas.drawCircle(startX + advance * i, y, radius, paint);
      paint.setColor(0x44FFFFFF); // translucent white
      for (int i = progress; i < max; ++i) canvas.drawCircle(startX + advance * i, y, radius, paint);
    } else {
      paint.setColor(0x44FFFFFF); // translucent white
      for (int i = 0; i < max; ++i) {
        // The current circle is skipped here so the solid one is not drawn over a translucent copy
        // of itself.
        if (i == progress) continue;
        canvas.drawCircle(startX + advance * i, y, radius, paint);
      }
      paint.setColor(solidColor);
      canvas.drawCircle(startX + advance * progress, y, radius, paint);
    }
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    setMeasuredDimension(
      ViewUtils.measureSize((int) Math.ceil(getDesiredWidth()) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
      ViewUtils.measureSize((int) Math.ceil(getDesiredHeight()) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec)
    );
  }

  public void setMax(int max) {
    if (this.max != max) {
      this.max = max;
      // Changing max changes the desired width, so a new layout is needed. Progress only needs a
      // redraw.
      requestLayout();
    }
  }

  public void setProgress(int progress) {
    if (this.progress != progress) {
      this.progress = progress;
      invalidate();
    }
  }
}
