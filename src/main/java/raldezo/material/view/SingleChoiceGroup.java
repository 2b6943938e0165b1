/*
 * Lays out a number of square items in centered rows and lets the user pick one of them by touch.
 * onSizeChanged decides how many items go in a row (rowItemCount) from rowType and the parent's
 * width. onMeasure, onDraw and itemIndexAt all derive cell positions from itemSize, itemGap,
 * rowItemCount and itemCount through spanOf, so what is drawn and what is hit agree. A press on an
 * item highlights it, and releasing on that same item selects it, notifies the listener and
 * performs a click. Subclasses paint each cell's content in drawItem, and setEntries supplies the
 * item count and the keys that getEntry returns.
 */
package raldezo.material.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;
import java.util.List;

import raldezo.material.R;
import raldezo.utils.DimensionUtils;
import raldezo.utils.PathGeometry;
import raldezo.utils.ViewUtils;

/**
 * 单选项 item 按组排列的界面组件.
 *
 * 注意, 界面组件宽高尺寸支持常规指定, 也支持自动指定 (wrap content).
 */
public abstract class SingleChoiceGroup extends View {

    /**
     * Called only when the selection changes; entry is the key at the new index from getEntry, or
     * null if there is no key for that index.
     */
    public interface SelectItemListener{
        void onEntrySelected(SingleChoiceGroup view, Object entry);
    }

    /** 依次为: 固定, 按父容器宽度计算, 按父容器并适应其尺寸计算. */
    private int rowType;

    /** 选项组 contents 子项宽高. */
    private float itemSize;
    /** 选项组 contents 间距. */
    private float itemGap;

    /**
     * Every geometry method splits the items into rows of this many; onSizeChanged recomputes it.
     */
    private int rowItemCount; // 当前, 每行显示项数
    /**
     * Starts at 1 and is replaced by setEntries or a subclass.
     */
    protected int itemCount;

    /** 当前选择项的绘制颜色. */
    private int selectedColor;

    private Paint paint;
    private float cornerRadius;

    private SelectItemListener listener;
    /**
     * -1 means no item is pressed.
     */
    private int pressedItemIndex = -1;

    /**
     * -1 means no selection; changed only through setSelectedItemIndex so the listener is
     * notified.
     */
    private int selectedItemIndex = -1;

    /** 默认为空. */
    private List<Object> keys;

    /**
     * Reused by onDraw for every cell, so drawing a frame allocates no rectangle.
     */
    private RectF itemRect = new RectF(); // 缓存


    public SingleChoiceGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = context.getResources();

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SingleChoiceGroup, 0, 0);
        {
            // A negative result, the -1 default or an explicit negative value, falls back to the
            // dimension resource.
            itemSize = ta.getDimension(R.styleable.SingleChoiceGroup_itemSize, -1f);
            if (itemSize < 0f) {
                itemSize = res.getDimension(R.dimen.scg_item_size);
            }

            itemGap = ta.getDimension(R.styleable.SingleChoiceGroup_itemGap, -1f);
            if (itemGap < 0f) {
                itemGap = res.getDimension(R.dimen.scg_item_gap);
            }

            // 0 counts as unset, so an explicitly transparent color is also replaced by the
            // theme's colorAccent.
            selectedColor = ta.getColor(R.styleable.SingleChoiceGroup_selectedColor, 0);
            if (selectedColor == 0) {
                TypedArray tb = context.obtainStyledAttributes(new int[]{R.attr.colorAccent});
                selectedColor = tb.getColor(0, 0);
                tb.recycle();
            }

            // onSizeChanged treats 0 as fixed, 1 as parent width and any other value as
            // parent-fitted.
            rowType = ta.getInt(R.styleable.SingleChoiceGroup_rowType, 0);
        }
        ta.recycle();

        // One item in one row keeps the divisions in getRowNumber and itemsInRow valid before
        // entries are set.
        itemCount = 1;
        rowItemCount = 1;

        paint = new Paint();
        paint.setAntiAlias(true);

        paint.setStrokeWidth(DimensionUtils.dpToPx(context, 1.5f));
        cornerRadius = DimensionUtils.dpToPx(context, 4f);

        ViewUtils.setEmptyClickListener(this);
    }

    /**
     * Inverts onDraw's layout: cells start one gap in from the centered block and repeat every
     * itemSize + itemGap. With itemSize 40, itemGap 8 and startY 8, y = 60 gives yf = 52 / 48 ≈
     * 1.08, row 1, inside the cell; y = 100 gives a fraction of 0.92 > 40 / 48 ≈ 0.83, a gap, so
     * -1.
     */
    private int itemIndexAt(final MotionEvent event) {
        int index;

        final float x = event.getX();
        final float y = event.getY();

        float startY = (getHeight() - getDesiredHeight()) * 0.5f + itemGap;
        if (y < startY) return -1;
        float spanY = itemGap + itemSize;
        float yf = (y - startY) / spanY;
        int row = (int) yf;
        if (row >= getRowNumber()) return -1;
        // A fraction past itemSize / spanY lands in the gap after the cell.
        if ((yf - row) > itemSize / spanY) return -1;

        int colNum = itemsInRow(row);
        // The last row may be short and is centered on its own width, as in onDraw.
        float startX = (getWidth() - spanOf(colNum)) * 0.5f + itemGap;
        if (x < startX) return -1;
        // Cells are square, so the horizontal pitch equals spanY.
        float xf = (x - startX) / spanY;
        int col = (int) xf;
        if (col >= colNum) return -1;
        if ((xf - col) > itemSize / spanY) return -1;

        index = row * rowItemCount + col;
        if (index >= itemCount) return -1;
        return index;
    }

    private void drawItemFrame(int color, Paint.Style style, Canvas canvas) {
        paint.setColor(color);
        paint.setStyle(style);
        canvas.drawRoundRect(itemRect, cornerRadius, cornerRadius, paint);
    }

    /**
     * n cells with a gap before, between and after them: 3 cells of 40 with gap 8 give 120 + 32 =
     * 152.
     */
    private float spanOf(int itemCount) {
        return itemCount * itemSize + (itemCount + 1) * itemGap;
    }

    /**
     * A row is full if its last index is below itemCount, otherwise it holds the remainder: with 7
     * items, 3 per row, row 2 checks 8 < 7, fails, and gets 7 % 3 = 1.
     */
    private int itemsInRow(int rowIndex) {
        return (rowIndex + 1) * rowItemCount - 1 < itemCount ? rowItemCount : itemCount % rowItemCount;
    }

    private float getDesiredHeight() {
        return spanOf(getRowNumber());
    }

    private float getDesiredWidth() {
        return spanOf(rowItemCount);
    }

    /**
     * Ceiling division: 7 items at 3 per row give 2 + 1 = 3 rows.
     */
    private int getRowNumber() {
        return itemCount / rowItemCount + (itemCount % rowItemCount == 0 ? 0 : 1);
    }

    /**
     * Redraws only on a change, so repeated MOVE events over the same item cost nothing.
     */
    private void setPressedItemIndex(int itemIndex) {
        if (pressedItemIndex != itemIndex) {
            pressedItemIndex = itemIndex;
            invalidate();
        }
    }

    private void setRowItemNumMax(int num) {
        rowItemCount = PathGeometry.clamp(num, 1, itemCount);
    }

    /**
     * Reselecting the current item sends no callback.
     */
    private void setSelectedItemIndex(int index) {
        if (selectedItemIndex != index) {
            selectedItemIndex = index;
            invalidate();
            if (listener != null) {
                listener.onEntrySelected(this, getEntry(index));
            }
        }
    }

    protected final Object getEntry(int index) {
        return keys != null && index < keys.size() ? keys.get(index) : null;
    }

    /**
     * itemRect is overwritten for the next cell, so an override must not keep it.
     */
    protected void drawItem(int index, RectF itemRect, Canvas canvas) {
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) return;

        RectF itemRect = this.itemRect;
        int index;

        // When the view is shorter than the desired height, this start is negative and the top
        // rows are clipped.
        float startY = (h - getDesiredHeight()) * 0.5f + itemGap;
        float spanY = itemGap + itemSize;
        for (int row = 0; row < getRowNumber(); ++row) {
            float top = startY + row * spanY;
            float startX = (w - spanOf(itemsInRow(row))) * 0.5f + itemGap;
            for (int col = 0; col < rowItemCount; ++col) {
                index = row * rowItemCount + col;
                if (index >= itemCount) break;

                float left = startX + col * spanY;
                itemRect.set(left, top, left + itemSize, top + itemSize);

                // Order is pressed fill under the content, then the selection stroke over it.
                if (index == pressedItemIndex) {
                    drawItemFrame(0x44FFFFFF, Paint.Style.FILL, canvas);
                }
                drawItem(index, itemRect, canvas);
                if (index == selectedItemIndex) {
                    drawItemFrame(isEnabled() ? selectedColor : getResources().getColor(R.color.disabled_color), Paint.Style.STROKE, canvas);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // EXACTLY keeps the given size; any other mode uses the desired size rounded up.
        int specMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int specSize =  View.MeasureSpec.getSize(widthMeasureSpec);
        int width = specMode == View.MeasureSpec.EXACTLY ? specSize : (int) Math.ceil(getDesiredWidth());

        specMode = View.MeasureSpec.getMode(heightMeasureSpec);
        specSize =  MeasureSpec.getSize(heightMeasureSpec);
        int height = specMode == View.MeasureSpec.EXACTLY ? specSize : (int) Math.ceil(getDesiredHeight());

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int oldRowItemCount = rowItemCount;

        // Fixed: all items on one row.
        if (rowType == 0) { // fixed type
            setRowItemNumMax(itemCount);
        } else {
            View parent = (View) getParent();
            if (parent == null) {
                setRowItemNumMax(itemCount);
            } else {
                int parentWidth = parent.getWidth();
                // If every item fits on one row from the view's left edge to the parent's width,
                // one row is used.
                if (getLeft() + spanOf(itemCount) < parentWidth) {
                    setRowItemNumMax(itemCount);
                } else { // parent fitted
                    int realWidth = parentWidth - getLeft();
                    // Takes the largest count below itemCount whose span fits, at least 1. With
                    // itemSize 40, gap 8, realWidth 200 and 6 items: 5 gives 248 > 200, and 4
                    // gives 200, which fits.
                    rowItemCount = itemCount - 1;
                    while (rowItemCount > 0 && (spanOf(rowItemCount) > realWidth)) {
                        --rowItemCount;
                    }
                    rowItemCount = Math.max(1, rowItemCount);
                    if (rowType == 1) {
                        setRowItemNumMax(rowItemCount);
                    } else {
                        // Evens out the rows: 6 items fitting 4 per row need 2 rows, so colNum = 3
                        // and the rows hold 3 + 3 instead of 4 + 2.
                        int rowNum = getRowNumber();
                        int colNum = itemCount / rowNum + (itemCount % rowNum == 0 ? 0 : 1);
                        setRowItemNumMax(Math.min(colNum, rowItemCount));
                    }
                }
            }
        }
        // The measured size used the old number of items per row: measure again once this layout
        // pass is over, as a request made during it is dropped.
        if (rowItemCount != oldRowItemCount) {
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }

    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (!isEnabled()) {
            return false; // 不消耗事件
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                setPressedItemIndex(itemIndexAt(event));
                // Returning false for a down outside every item gives up the gesture; otherwise
                // true keeps MOVE and UP coming.
                if (pressedItemIndex == -1) {
                    return false;
                }
            } break;
            case MotionEvent.ACTION_MOVE: {
                // Leaving the pressed item cancels the press for good; coming back does not
                // restore it.
                if (pressedItemIndex >= 0 && pressedItemIndex != itemIndexAt(event)) {
                    setPressedItemIndex(-1);
                }
            } break;
            case MotionEvent.ACTION_UP: {
                // Selects only when the finger lifts on the item it went down on; the selection
                // callback runs before the click listeners.
                if (pressedItemIndex >= 0 && pressedItemIndex == itemIndexAt(event)) {
                    setSelectedItemIndex(pressedItemIndex);

                    performClick();
                }
                setPressedItemIndex(-1);
            } break;
            case MotionEvent.ACTION_CANCEL: {
                setPressedItemIndex(-1);
            } break;
            default: {

            } break;
        }

        return true;
    }

    /**
     * itemCount follows the number of keys, so getEntry returns a key for each item.
     */
    public void setEntries(Object... keys) {
        itemCount = keys.length;
        this.keys = Arrays.asList(keys);
        // Items per row, size and drawing follow the new entries.
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        requestLayout();
        invalidate();
    }

    public void setSelectItemListener(SelectItemListener listener) {
        this.listener = listener;
    }

    /**
     * Finds the first key equal to the given one; an unknown key, or no entries, leaves the
     * selection unchanged.
     */
    public void setSelectedEntry(Object key) {
        if (keys != null) {
            int index = keys.indexOf(key);
            if (index != -1) {
                setSelectedItemIndex(index);
            }
        }
    }

}
