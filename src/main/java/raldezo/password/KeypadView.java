/*
 * A 3×4 keypad whose key at column col and row row has index col + row * 3 and takes its character
 * from KEYS. The two bottom corner keys can be hidden through gridMask bits. The same geometry
 * drives both hit testing and drawing, so a hidden key can be neither drawn nor pressed. Drawing
 * is handed to a KeypadRenderer set directly or chosen by a style key; with none set, no keys are
 * drawn. Its default size comes from keySize and keyGap.
 */
package raldezo.password;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;

import raldezo.password.renderer.CountRenderer;
import raldezo.password.renderer.DialRenderer;
import raldezo.password.renderer.GridRenderer;
import raldezo.password.renderer.KeypadRenderer;
import raldezo.password.renderer.ZeroRenderer;
import raldezo.password.renderer.ZeroTwoRenderer;
import raldezo.utils.NumberUtils;
import raldezo.utils.ViewUtils;

public class KeypadView extends KeypadBase {

  private int color = -1;
  /**
   * 3 shows both corner keys, 1 hides the bottom-left one, and 0 hides both.
   */
  private int gridMask = 3; // Bit 2 shows the reset key, bit 1 the delete key
  private int keySize, keyGap;
  private KeypadRenderer renderer;
  private boolean showOutline = true;

  public KeypadView(Context context, AttributeSet attrs) {
    super(context, attrs);

    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.KeypadView);
    keySize = ViewUtils.getDimensionAttr(this, a, R.styleable.KeypadView_keySize, R.dimen.kv_key_size);
    keyGap = ViewUtils.getDimensionAttr(this, a, R.styleable.KeypadView_keyGap, R.dimen.kv_key_gap);
    a.recycle();

    ViewUtils.initView(this);
  }

  /**
   * Row 3 holds index 9, 10 and 11, so reset is 'L' at bottom-left, '0' is in the middle, and
   * delete is 'R' at bottom-right.
   */
  private static final String KEYS = "123456789L0R";
  private static final int RESET_INDEX = 9, DELETE_INDEX = 11;

  public static char getKeyDelete() {
    return KEYS.charAt(DELETE_INDEX);
  }

  public static char getKeyReset() {
    return KEYS.charAt(RESET_INDEX);
  }

  public static boolean isDeleteKey(char key) {
    return key == getKeyDelete();
  }

  public static boolean isResetKey(char key) {
    return key == getKeyReset();
  }

  @Override protected final char getKeyChar(int keyIndex) {
    return KEYS.charAt(keyIndex);
  }

  public int getColor() {
    return color;
  }

  @Override protected int getDefaultHeight() {
    // For example, keySize 60 and keyGap 10 give a height of 270 and, below, a width of 200.
    return keySize * 4 + keyGap * 3;
  }

  @Override protected int getDefaultWidth() {
    return keySize * 3 + keyGap * 2;
  }

  public float getKeySize() {
    return keySize;
  }

  // KeypadBase already moves the canvas and the touch point to the start of the grid.
  @Override protected final int getKeyIndexAt(float x, float y) {
    float advance = keySize + keyGap;
    // For example, with advance 70, a touch at (75, 150) falls in column 1, row 2, giving index 7
    // and key '8'. A touch in a gap matches no key and falls through to -1.
    for (int row = 0; row < 4; ++row) for (int col = 0; col < 3; ++col) {
      // A hidden corner key is skipped, so a touch on its spot returns -1.
      if (row == 3 && col == 0 && (gridMask & 2) == 0) continue;
      if (row == 3 && col == 2 && (gridMask & 1) == 0) continue;
      float keyX = advance * col, keyY = advance * row;
      if (NumberUtils.isBetween(x, keyX, keyX + keySize)
        && NumberUtils.isBetween(y, keyY, keyY + keySize)) return col + row * 3;
    }
    return -1;
  }

  @Override protected final void drawKeys(Canvas canvas) {
    // With no renderer set, the keypad draws nothing.
    if (renderer == null) return;
    // The colour is applied on every pass, so a setColor change shows on the next redraw.
    renderer.paint.setColor(renderer.keypad.getColor());

    // drawn from the grid's start, where KeypadBase has moved the canvas
    float advance = keySize + keyGap;

    for (int row = 0; row < 4; ++row) for (int col = 0; col < 3; ++col) {
      // These are the same corner rules as in getKeyIndexAt, so what is drawn matches what can be
      // pressed.
      if (row == 3 && col == 0 && (gridMask & 2) == 0) continue;
      if (row == 3 && col == 2 && (gridMask & 1) == 0) continue;
      int keyIndex = col + row * 3;
      renderer.drawKey(
        canvas,
        KEYS.charAt(keyIndex),
        advance * col,
        advance * row,
        keySize,
        keyIndex == pressedKeyIndex);
    }
  }

  public void setColor(int color) {
    this.color = color;
    invalidate();
  }

  /**
   * Picks a renderer by its style key.
   */
  public void setRenderer(String name) {
    // For example, "42" gives a GridRenderer with 4. A name not listed here keeps the current
    // renderer, which may be null, and only redraws.
    if ("3".equals(name)) renderer = new GridRenderer(this, 3);
    else if ("4".equals(name)) renderer = new DialRenderer(this);
    else if ("42".equals(name)) renderer = new GridRenderer(this, 4);
    else if ("5".equals(name)) renderer = new GridRenderer(this, 5);
    else if ("6".equals(name)) renderer = new GridRenderer(this, 6);
    else if ("0".equals(name)) renderer = new ZeroRenderer(this);
    else if ("02".equals(name)) renderer = new ZeroTwoRenderer(this);
    else if ("43".equals(name)) renderer = new CountRenderer(this, 4);
    else if ("52".equals(name)) renderer = new CountRenderer(this, 5);
    else if ("62".equals(name)) renderer = new CountRenderer(this, 6);
    else if ("10".equals(name)) renderer = new CountRenderer(this, 10);
    invalidate();
  }

  public void setRenderer(KeypadRenderer renderer) {
    // Null is accepted; drawKeys then draws no keys.
    this.renderer = renderer;
    invalidate();
  }

  public boolean getShowOutline() {
    return showOutline;
  }

  public void setShowOutline(boolean showOutline) {
    this.showOutline = showOutline;
    invalidate();
  }
}
