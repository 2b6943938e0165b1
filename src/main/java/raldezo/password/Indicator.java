/*
 * Draws a row of dots that shows progress, for example the current page of a ViewPager. max sets
 * the number of dots and, together with itemSize and itemGap, the preferred size. progress chooses
 * which dots are drawn filled: either all dots before it or only the one at it, depending on
 * accumulative. Each dot is drawn by an IndicatorRenderers.DotRenderer chosen from the renderer
 * attribute.
 */
package raldezo.password;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import raldezo.material.R;
import raldezo.utils.ViewUtils;

public class Indicator extends View {
    private int itemSize;
    private int itemGap;
    private boolean accumulative;
    private int solidColor;

    private IndicatorRenderers.DotRenderer renderer;

    private ProgressListener progressListener;

    private int max = 4;
    private int progress;

    public Indicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Indicator);
        itemSize = ViewUtils.getDimensionAttr(this, a, R.styleable.Indicator_itemSize,
                R.dimen.defaultIndicatorItemSize);
        itemGap = ViewUtils.getDimensionAttr(this, a, R.styleable.Indicator_itemGap,
                R.dimen.defaultIndicatorItemGap);
        accumulative = a.getBoolean(R.styleable.Indicator_accumulative, true);
        solidColor = a.getColor(R.styleable.Indicator_solidColor, Color.WHITE);
        // Renderer attribute 1 selects filled dots. Any other value, including a missing one,
        // selects the outline renderer.
        switch (a.getInt(R.styleable.Indicator_renderer, 0)) {
        case 1:
            renderer = new IndicatorRenderers.FilledDotRenderer(this);
            break;
        default:
            renderer = new IndicatorRenderers.OutlineDotRenderer(this);
            break;
        }
        a.recycle();
    }

    private int getDefaultHeight() {
        return itemSize;
    }

    private int getDefaultWidth() {
        // Example: 4 dots of 10px with 6px gaps need 4*10 + 3*6 = 58px.
        return max * itemSize + (max - 1) * itemGap;
    }

    public int getItemGap() {
        return itemGap;
    }

    public int getItemSize() {
        return itemSize;
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    public int getSolidColor() {
        return solidColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width > 0 && height > 0 && renderer != null) {
            // Centers the dot row within the padded area. A 100px wide view with no padding and a
            // 58px row starts at x 21.
            float startX = (width - getPaddingLeft() - getPaddingRight() - getDefaultWidth())
                    * 0.5f + getPaddingLeft();
            float startY = (height - getPaddingTop() - getPaddingBottom() - getDefaultHeight())
                    * 0.5f + getPaddingTop();
            for (int i = 0; i < max; i++) {
                // With accumulative set and progress 2, dots 0 and 1 are filled; without it, only
                // dot 2 is. When progress is at or beyond max, every dot fills in the first mode
                // and none fills in the second.
                renderer.draw(canvas, startX + i * (itemSize + itemGap), startY,
                        accumulative && i < progress || !accumulative && i == progress);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultWidth() + getPaddingLeft() + getPaddingRight();
        int height = getDefaultHeight() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(ViewUtils.measureSize(width, widthMeasureSpec),
                ViewUtils.measureSize(height, heightMeasureSpec));
    }

    public void setMax(int max) {
        if (this.max != max) {
            this.max = max;
            // The preferred width depends on max, so a new layout pass is requested rather than
            // only a redraw.
            requestLayout();
        }
    }

    public void setProgress(int progress) {
        if (this.progress != progress) {
            // Only a real change redraws the view and notifies the listener.
            this.progress = progress;
            invalidate();
            if (progressListener != null) {
                progressListener.onProgressChanged();
            }
        }
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setRenderer(IndicatorRenderers.DotRenderer renderer) {
        this.renderer = renderer;
        invalidate();
    }

    public void setSolidColor(int solidColor) {
        this.solidColor = solidColor;
        invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        // The pager's adapter must already be set. Its item count at this moment fixes the dot
        // count, and after that only page selections are tracked.
        setMax(viewPager.getAdapter().getCount());
        setProgress(viewPager.getCurrentItem());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public final void onPageSelected(int position) {
                setProgress(position);
            }

            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // No-op
            }
        });
    }

    interface ProgressListener {
        void onProgressChanged();
    }
}
