/*
 * Renders a 3-by-4 keypad by slicing one keypad bitmap into square cells, and reports taps as
 * characters from KEY_CODES. The bottom row's middle key is always shown, while the left and right
 * keys depend on the extraKeys bitmask. onDraw and keyAt use the same centered geometry, so a key
 * is hit exactly where it is drawn. onTouchEvent tracks one pressed key from down to up before
 * calling the KeyTapListener.
 */
package raldezo.passcode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import raldezo.material.R;

public class PasscodeKeypadView extends View {

    public interface KeyTapListener {
        void onKeyTap(char key);
    }

    /**
     * Indexed by row * 3 + column. Index 9 is the bottom-left key 'l', 10 the bottom-middle '0'
     * and 11 the bottom-right 'r'.
     */
    private static final String KEY_CODES = "123456789l0r";

    private float keySize;
    private float keyGap;
    /**
     * Bit 0x01 enables the bottom-left key and bit 0x02 the bottom-right key. The edit-mode value
     * 0x01 shows only the left key.
     */
    private final int extraKeys;
    private Bitmap keypadBitmap;
    private Paint paint;
    private Rect sourceRect;
    private RectF destRect;
    private int pressedKey = -1;
    private KeyTapListener keyTapListener;

    public PasscodeKeypadView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.PasscodeKeypadView);
            keySize = attributes.getDimension(R.styleable.PasscodeKeypadView_keySize, 0);
            keyGap = attributes.getDimension(R.styleable.PasscodeKeypadView_keyGap, 0);
            // Missing size attributes default to 0, which gives a zero-sized view that draws
            // nothing.
            extraKeys = attributes.getInteger(R.styleable.PasscodeKeypadView_extraKeys, 0);
            attributes.recycle();
        }
        else {
            keySize = (int) dpToPx(72);
            keyGap = (int) dpToPx(24);
            extraKeys = 0x01; // left only
        }

        keypadBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.keypad);
        sourceRect = new Rect();
        destRect = new RectF();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    private float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension((int)Math.ceil(getDrawWidth()), (int)Math.ceil(getDrawHeight()));
    }

    private float getDrawWidth() {
        return keySize * 3 + keyGap * 2;
    }

    private float getDrawHeight() {
        return keySize * 4 + keyGap * 3;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int contentWidth = getWidth();
        final int contentHeight = getHeight();
        if (contentWidth <= 0 || contentHeight <= 0) return;

        // The bitmap is taken as a grid of square key images, three columns wide and laid out like
        // the keypad, so each cell's side is the bitmap width / 3.
        final int keyImageSize = keypadBitmap.getWidth() / 3;
        final float baseX = (contentWidth - getDrawWidth()) * 0.5f;
        final float baseY = (contentHeight - getDrawHeight()) * 0.5f;
        final float keySlot = keySize + keyGap;

        // normal keys
        for (int rowIndex = 0; rowIndex < 3; rowIndex++)
            for (int columnIndex = 0; columnIndex < 3; columnIndex++)
                drawKey(rowIndex, columnIndex, canvas, baseX, baseY, keySlot, keyImageSize);

        // extra keys
        drawKey(3, 1, canvas, baseX, baseY, keySlot, keyImageSize); // middle key
        if (isLeftExtraKeyEnabled())
            drawKey(3, 0, canvas, baseX, baseY, keySlot, keyImageSize); // left key
        if (isRightExtraKeyEnabled())
            drawKey(3, 2, canvas, baseX, baseY, keySlot, keyImageSize); // right key
    }

    private void drawKey(int rowIndex, int columnIndex, Canvas canvas, float baseX, float baseY, float keySlot, int keyImageSize) {
        // Takes the image cell at the same row and column as the key and scales it into a keySize
        // square. Both rects are reused fields, so drawing allocates nothing.
        sourceRect.set(keyImageSize * columnIndex, keyImageSize * rowIndex, keyImageSize * (columnIndex + 1), keyImageSize * (rowIndex + 1));
        destRect.set(baseX + columnIndex * keySlot, baseY + rowIndex * keySlot, baseX + columnIndex * keySlot + keySize, baseY + rowIndex * keySlot + keySize);
        canvas.drawBitmap(keypadBitmap, sourceRect, destRect, paint);
    }

    private boolean isLeftExtraKeyEnabled() {
        return 0 != (extraKeys & 0x01);
    }

    private boolean isRightExtraKeyEnabled() {
        return 0 != (extraKeys & 0x02);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while disabled, or when a down event misses every key, means the view
        // receives none of the rest of that gesture.
        if (!isEnabled()) return false;

        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressedKey = keyAt(event);
                if (-1 == pressedKey) return false;
                break;

            case MotionEvent.ACTION_UP:
                // A tap counts only if the finger lifts on the same key it went down on. Nothing
                // is reported when no listener is set.
                if (0 <= pressedKey && pressedKey == keyAt(event) && null != keyTapListener)
                    keyTapListener.onKeyTap(KEY_CODES.charAt(pressedKey));
                break;

            case MotionEvent.ACTION_MOVE:
                // Sliding off the pressed key drops it for the whole gesture, so moving back onto
                // it before lifting does not fire.
                if (0 <= pressedKey && pressedKey != keyAt(event)) {
                    pressedKey = -1;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                pressedKey = -1;
                break;

            default:
                break;
        }
        return true;
    }

    private int keyAt(MotionEvent event) {
        final float baseX = (getWidth() - getDrawWidth()) * 0.5f;
        final float baseY = (getHeight() - getDrawHeight()) * 0.5f;

        final float x = event.getX();
        final float y = event.getY();
        if (x < baseX) return -1;

        // The slot index is the integer part. A fractional part above keySize / (keySize + keyGap)
        // means the point lies in the gap after the key. For example, with keySize 72 and keyGap
        // 24 the threshold is 0.75: an offset of 80 gives 0.83 and misses, while 100 gives 1.04
        // and hits column 1.
        final float fcolumnIndex = (x - baseX) / (keySize + keyGap);
        final int columnIndex = (int)fcolumnIndex;
        if (fcolumnIndex - columnIndex > keySize / (keySize + keyGap)) return -1;
        if (columnIndex >= 3) return -1;
        if (y < baseY) return -1;

        final float frowIndex = (y - baseY) / (keySize + keyGap);
        final int rowIndex = (int)frowIndex;
        if (frowIndex - rowIndex > keySize / (keySize + keyGap)) return -1;
        if (rowIndex >= 4) return -1;
        // Hidden bottom-row keys cannot be hit even though their cells still take space in the
        // grid.
        if (3 == rowIndex && 0 == columnIndex && !isLeftExtraKeyEnabled()) return -1;
        if (3 == rowIndex && 2 == columnIndex && !isRightExtraKeyEnabled()) return -1;

        // The same row * 3 + column index that selects the reported character from KEY_CODES.
        return rowIndex * 3 + columnIndex;
    }

    public void setOnKeyTapListener(KeyTapListener listener) {
        keyTapListener = listener;
    }
}
