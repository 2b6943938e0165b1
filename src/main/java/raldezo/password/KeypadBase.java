/*
 * Provides the shared view behavior for keypads whose layout and drawing come from a subclass.
 * onMeasure fits the subclass's preferred size into the offered space and derives a scale below 1
 * when it does not fit. onDraw scales around the view center, moves the origin to the centered
 * keypad and calls drawKeys. onTouchEvent reverses the same transform and tracks one pressed key
 * through getKeyIndexAt. When the touch ends on that same key, it reports a tap to the
 * KeyTapListener.
 */
package raldezo.password;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import raldezo.utils.ViewUtils;

public abstract class KeypadBase extends View {
    private KeyTapListener tapListener;

    private float scale = 1;

    /**
     * Index of the key under the current touch, or -1 if none. Subclasses read it to draw the
     * pressed key.
     */
    protected int pressedKeyIndex = -1;

    public KeypadBase(Context context) {
        this(context, null);
    }

    public KeypadBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void setPressedKeyIndex(int pressedKeyIndex) {
        if (this.pressedKeyIndex != pressedKeyIndex) {
            this.pressedKeyIndex = pressedKeyIndex;
            invalidate();
        }
    }

    protected abstract char getKeyChar(int index);

    protected abstract int getKeyIndexAt(float x, float y);

    protected abstract void drawKeys(Canvas canvas);

    protected abstract int getDefaultHeight();

    protected abstract int getDefaultWidth();

    /**
     * Compute the starting X-coordinate of drawing.
     */
    private float getDrawStartX() {
        // Centers the preferred-size content inside the padded area. The result is negative when
        // the view is smaller than the content, and onDraw's scale about the center brings the
        // content back into view.
        return (getWidth() - getPaddingLeft() - getPaddingRight() - getDefaultWidth())
                * 0.5f + getPaddingLeft();
    }

    /**
     * Compute the starting Y-coordinate of drawing.
     */
    private float getDrawStartY() {
        return (getHeight() - getPaddingTop() - getPaddingBottom() - getDefaultHeight())
                * 0.5f + getPaddingTop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width > 0 && height > 0) {
            canvas.save();
            if (scale < 1) {
                // Scaling about the center before translating shrinks the already-centered content
                // evenly toward the middle.
                canvas.scale(scale, scale, width * 0.5f, height * 0.5f);
            }
            canvas.translate(getDrawStartX(), getDrawStartY());
            drawKeys(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultWidth() + getPaddingLeft() + getPaddingRight();
        int height = getDefaultHeight() + getPaddingTop() + getPaddingBottom();
        int realWidth = ViewUtils.measureSize(width, widthMeasureSpec);
        int realHeight = ViewUtils.measureSize(height, heightMeasureSpec);
        // The scale is reset on every pass, so a later measure with more room draws at full size.
        scale = 1;
        if (realWidth < width || realHeight < height) {
            // Example: a 300 by 400 keypad measured at 240 by 400 gets scale min(0.8, 1.0) = 0.8.
            scale = Math.min((float) realWidth / width, (float) realHeight / height);
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST &&
                    width * scale < realWidth) {
                realWidth = (int) Math.ceil(width * scale);
            }
            // Under AT_MOST, a side with room to spare shrinks to its scaled size. Continuing the
            // example, a height of 400 becomes ceil(400 * 0.8) = 320.
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST
                    && height * scale < realHeight) {
                realHeight = (int) Math.ceil(height * scale);
            }
        }
        setMeasuredDimension(realWidth, realHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            // Undoes the center scale, then subtracts the draw origin. Example: with width 240,
            // scale 0.8 and 300px wide content, the origin is at -30. A touch at x 120 then maps
            // to 150, the middle of the content.
            float x = (event.getX() - getWidth() * 0.5f) / this.scale + getWidth() * 0.5f -
                    getDrawStartX();
            float y = (event.getY() - getHeight() * 0.5f) / this.scale + getHeight() * 0.5f -
                    getDrawStartY();
            switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (pressedKeyIndex >= 0) {
                    // Cancel pressed state when the touch is leaving the button
                    if (pressedKeyIndex != getKeyIndexAt(x, y)) {
                        setPressedKeyIndex(-1);
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN: {
                int keyIndex = getKeyIndexAt(x, y);
                setPressedKeyIndex(keyIndex);
                // Returning false when no key is hit declines the gesture, so its later events are
                // not delivered here.
                return pressedKeyIndex != -1;
            }
            case MotionEvent.ACTION_UP: {
                // A tap counts only when the finger lifts on the key it went down on. Leaving that
                // key during a move has already reset the index to -1.
                if (pressedKeyIndex >= 0 && pressedKeyIndex == getKeyIndexAt(x, y)) {
                    if (tapListener != null) {
                        tapListener.onKeyTapped(getKeyChar(pressedKeyIndex));
                    }
                    performClick();
                }
                setPressedKeyIndex(-1);
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                setPressedKeyIndex(-1);
                break;
            }
            // While the keypad is enabled, every event except a down that misses all keys is
            // consumed.
            return true;
        }
        // A disabled keypad consumes no touches.
        return false;
    }

    public void setTapListener(KeyTapListener tapListener) {
        this.tapListener = tapListener;
    }

    public interface KeyTapListener {
        void onKeyTapped(char key);
    }
}
