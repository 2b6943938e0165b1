/*
 * Lays out and draws a 3 by 4 keypad on top of KeypadBase, which handles scaling, centering and
 * touch tracking. Keys are numbered row by row from 0 to 11 and mapped to characters through
 * keyLabels. Each of the two bottom corner keys can be switched off by a bit in controlFlags, and
 * both getKeyIndexAt and drawKeys skip disabled keys. The shape of each key comes from a
 * KeyShapes.KeyRenderer, either chosen by name or passed in.
 */
package raldezo.password;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import raldezo.material.R;
import raldezo.utils.PathGeometry;
import raldezo.utils.ViewUtils;

public class Keypad extends KeypadBase {
    /**
     * Index order is 1 to 9, then '<', '0' and '-' on the bottom row, so index 9 is '<' and index
     * 11 is '-'.
     */
    private static final String keyLabels = String.format("123456789%c0%c", '<', '-');

    private KeyShapes.KeyRenderer renderer;

    private boolean showOutline = true;

    private int color = Color.WHITE;

    /**
     * Bit 2 enables the bottom-left key (index 9) and bit 1 the bottom-right key (index 11). The
     * default 3 enables both.
     */
    private int controlFlags = 3;

    private int itemSize;
    private int itemGap;

    public Keypad(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Keypad);
        itemSize = ViewUtils.getDimensionAttr(this, a, R.styleable.Keypad_itemSize,
                R.dimen.defaultKeypadItemSize);
        itemGap = ViewUtils.getDimensionAttr(this, a, R.styleable.Keypad_itemGap,
                R.dimen.defaultKeypadItemGap);
        a.recycle();
        ViewUtils.setEmptyClickListener(this);
    }

    @Override
    protected final char getKeyChar(int index) {
        return keyLabels.charAt(index);
    }

    @Override
    protected final int getKeyIndexAt(float x, float y) {
        float keyWithGap = itemSize + itemGap;
        // This must use the same grid and disabled-key rules as drawKeys, so that hits match what
        // is drawn.
        for (int j = 0; j < 4; j++) {
            for (int i = 0; i < 3; i++) {
                if ((j == 3 && i == 0 && (controlFlags & 2) == 0) ||
                        (j == 3 && i == 2 && (controlFlags & 1) == 0)) {
                    // Disabled buttons
                    continue;
                }
                float xMin = i * keyWithGap;
                float yMin = j * keyWithGap;
                if (PathGeometry.between(x, xMin, xMin + itemSize) &&
                        PathGeometry.between(y, yMin, yMin + itemSize)) {
                    // Example: 60px keys with 20px gaps step by 80, so a point at (90, 170) lies
                    // in column 1 and row 2 and gives index 7, the '8' key.
                    return j * 3 + i;
                }
            }
        }
        return -1;
    }

    @Override
    protected final void drawKeys(Canvas canvas) {
        if (renderer != null) {
            float keyWithGap = itemSize + itemGap;
            for (int j = 0; j < 4; j++) {
                for (int i = 0; i < 3; i++) {
                    if ((j == 3 && i == 0 && (controlFlags & 2) == 0) ||
                            (j == 3 && i == 2 && (controlFlags & 1) == 0)) {
                        // Disabled buttons
                        continue;
                    }
                    int keyIdx = j * 3 + i;
                    renderer.drawChar(canvas, keyLabels.charAt(keyIdx),
                            i * keyWithGap, j * keyWithGap, itemSize, keyIdx == pressedKeyIndex);
                }
            }
        }
    }

    public int getColor() {
        return color;
    }

    @Override
    protected int getDefaultHeight() {
        return itemSize * 4 + itemGap * 3;
    }

    @Override
    protected int getDefaultWidth() {
        // Example: 60px keys with 20px gaps give a preferred size of 220 by 300.
        return itemSize * 3 + itemGap * 2;
    }

    public float getKeySize() {
        return itemSize;
    }

    public boolean getShowOutline() {
        return showOutline;
    }

    public void setColor(int color) {
        this.color = color;
        if (renderer != null)
            renderer.setTextColor(color);
        invalidate();
    }

    public void setControlFlags(int controlFlags) {
        this.controlFlags = controlFlags;
    }

    public void setRenderer(String name) {
        KeyShapes.KeyRenderer renderer;
        // Each supported name maps to a key shape, and the number passed to PolygonKey or StarKey
        // is its count. Any other name throws IllegalArgumentException before the current renderer
        // is replaced.
        switch (name) {
            case "0":
                renderer = new KeyShapes.CircleKey(this);
                break;
            case "4":
                renderer = new KeyShapes.RoundedRectKey(this);
                break;
            case "02":
                renderer = new KeyShapes.PetalKey(this);
                break;
            case "3":
                renderer = new KeyShapes.PolygonKey(this, 3);
                break;
            case "42":
                renderer = new KeyShapes.PolygonKey(this, 4);
                break;
            case "43":
                renderer = new KeyShapes.StarKey(this, 4);
                break;
            case "5":
                renderer = new KeyShapes.PolygonKey(this, 5);
                break;
            case "52":
                renderer = new KeyShapes.StarKey(this, 5);
                break;
            case "6":
                renderer = new KeyShapes.PolygonKey(this, 6);
                break;
            case "62":
                renderer = new KeyShapes.StarKey(this, 6);
                break;
            case "10":
                renderer = new KeyShapes.StarKey(this, 10);
                break;
            default:
                throw new IllegalArgumentException("Unsupported renderer: " + name);
        }
        setRenderer(renderer);
    }

    public void setRenderer(KeyShapes.KeyRenderer renderer) {
        this.renderer = renderer;
        invalidate();
    }

    public void setShowOutline(boolean showOutline) {
        this.showOutline = showOutline;
        invalidate();
    }
}
