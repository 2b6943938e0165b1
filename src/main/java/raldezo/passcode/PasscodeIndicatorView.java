/*
 * Draws a centered row of passcodeLength white dots. The first progress dots are opaque and the
 * rest are drawn at alpha 64. The measured size depends only on item size, gap and length.
 * setProgress therefore only triggers a redraw, while setPasscodeLength triggers a new layout
 * because the width changes.
 */
package raldezo.passcode;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import raldezo.material.R;

public class PasscodeIndicatorView extends View {

    private float itemSize;
    private float itemGap;
    private Paint paint;
    private int progress = 0;
    private int passcodeLength = 4;

    public PasscodeIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.PasscodeIndicatorView);
            itemSize = attributes.getDimension(R.styleable.PasscodeIndicatorView_itemSize, -1);
            // A missing attribute yields the -1 default, so any negative value falls back to 12dp
            // truncated to whole pixels. The gap falls back to the same 12dp.
            if (itemSize < 0) itemSize = (int) getDefaultItemSize();
            itemGap = attributes.getDimension(R.styleable.PasscodeIndicatorView_itemGap, -1);
            if (itemGap < 0) itemGap = (int) getDefaultItemSize();
            attributes.recycle();
        }
        else {
            itemSize = (int) getDefaultItemSize();
            itemGap = (int) getDefaultItemSize();
            // The layout editor shows two filled dots so that both dot styles are visible.
            progress = 2;
        }

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
    }

    private float getDefaultItemSize() {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored. With the 12dp defaults and length 4, the view is 4*12 +
        // 3*12 = 84dp wide and 12dp tall.
        setMeasuredDimension((int)Math.ceil(getDrawWidth()), (int)Math.ceil(getDrawHeight()));
    }

    private float getDrawWidth() {
        return passcodeLength * itemSize + (passcodeLength - 1) * itemGap;
    }

    private float getDrawHeight() {
        return itemSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int contentWidth = getWidth();
        final int contentHeight = getHeight();
        if (contentWidth <= 0 || contentHeight <= 0) return;

        final float itemCenterY = contentHeight * 0.5f;
        // Centers the row in a view that may be wider than measured, then adds one radius to get
        // the first dot's center.
        final float beginCenterX = (contentWidth - getDrawWidth()) * 0.5f + itemSize * 0.5f;
        final float itemSlotWidth = itemSize + itemGap;
        final float itemRadius = itemSize * 0.5f;

        // The shared paint's alpha is set before each loop because both passes reuse the same
        // paint.
        paint.setAlpha(255);
        for (int i = 0; i < progress; i++)
            canvas.drawCircle(beginCenterX + i * itemSlotWidth, itemCenterY, itemRadius, paint);

        paint.setAlpha(64);
        for (int i = progress; i < passcodeLength; i++)
            canvas.drawCircle(beginCenterX + i * itemSlotWidth, itemCenterY, itemRadius, paint);
    }

    public void setProgress(int progress) {
        if (this.progress != progress) {
            this.progress = progress;
            invalidate();
        }
    }

    public int getProgress() {
        return progress;
    }

    public void setPasscodeLength(int length) {
        // The width depends on the length, so a change needs requestLayout rather than only
        // invalidate.
        if (this.passcodeLength != length) {
            this.passcodeLength = length;
            requestLayout();
        }
    }

    public int getPasscodeLength() {
        return passcodeLength;
    }
}
