/*
 * Draws an editable rectangle with an outline and eight square handles, and turns touch drags into
 * moves or resizes of it. ACTION_DOWN picks the whole rectangle, one edge or one corner from the
 * touch position. Each ACTION_MOVE shifts the chosen sides by the finger's travel since the
 * previous event, keeping width and height at least minSize whenever an edge is dragged. Every
 * move is reported as integer bounds to the SizeEditorListener, followed by onGestureEnd on
 * release or cancel, while a touch outside the handles triggers onOutsideTouch.
 */
package raldezo.gesture.common.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import raldezo.utils.DimensionUtils;

public final class ResizableBoundsView extends View {
    /**
     * These edges are in this view's coordinates and are package-visible, so the preview editor
     * also moves them directly when centring.
     */
    float left;
    float right;
    float top;
    float bottom;
    // -2: outside, -1: move whole rect, 0-3: left/top/right/bottom edge, 4-7: corners
    private int dragHandle;

    /**
     * The smallest width or height an edge drag can produce; moving the whole rectangle does not
     * apply it.
     */
    private final float minSize;
    private final float handleSize;
    /**
     * Touch tolerance around each edge; the drawn handle square is only 0.75 of this.
     */
    private final float handleRadius;
    private Paint paint;
    private float lastTouchX;
    private float lastTouchY;
    SizeEditorListener listener;

    public ResizableBoundsView(Context context, float left, float top, float right, float bottom) {
        super(context);
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(DimensionUtils.dpToPx(getContext(), 2f));
        paint.setShadowLayer(6, 0, 0, 0x66000000);
        // Draws in software so that the paint's shadow layer is rendered around the shapes.
        setLayerType(View.LAYER_TYPE_SOFTWARE, paint);

        handleRadius = DimensionUtils.dpToPx(getContext(), 12f);
        handleSize = handleRadius * 0.75f;
        minSize = DimensionUtils.dpToPx(getContext(), 112f);
    }

    /**
     * Scans only the first four entries, and the strict comparison means the lower index wins a
     * tie. Returns -1 if no scanned value is below Float.MAX_VALUE.
     */
    private static int indexOfSmallestExcept(float[] values, int except) {
        int minIndex = -1;
        float minValue = Float.MAX_VALUE;
        for (int i = 0; i < 4; i += 1){
            if (i == except) { continue; }
            if (values[i] < minValue){
                minValue = values[i];
                minIndex = i;
            }
        }
        return minIndex;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(left, top, right, bottom, paint);
        paint.setStyle(Paint.Style.FILL);

        // The rectangle is stroked, then the paint switches to fill for the four edge-midpoint
        // handles and the four corner handles.
        drawHandle(canvas, 0.5f * (left + right), top, handleSize);
        drawHandle(canvas, 0.5f * (left + right), bottom, handleSize);
        drawHandle(canvas, left, 0.5f * (top + bottom), handleSize);
        drawHandle(canvas, right, 0.5f * (top + bottom), handleSize);

        drawHandle(canvas, left, top, handleSize);
        drawHandle(canvas, right, top, handleSize);
        drawHandle(canvas, left, bottom, handleSize);
        drawHandle(canvas, right, bottom, handleSize);
    }

    private void drawHandle(Canvas canvas, float x, float y, float size) {
        canvas.drawRect(x - 0.5f * size, y - 0.5f * size, x + 0.5f * size, y + 0.5f * size, paint);
    }

    private static boolean isPointInRect(float x, float y, float left, float top, float right, float bottom) {
        // All comparisons are strict, so a point lying exactly on a border counts as outside.
        return left < x && x < right && top < y && y < bottom;
    }

    private static boolean isOppositePair(int d1, int d2, int first, int second) {
        // True when the two values are the given pair in either order.
        return d1 == first && d2 == second || d1 == second && d2 == first;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev){
        float evx = ev.getX();
        float evy = ev.getY();
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
            {
                // compute drag handles here
                if (isPointInRect(evx, evy, left + handleRadius, top + handleRadius, right - handleRadius, bottom - handleRadius)) {
                    dragHandle = -1;
                } else if (isPointInRect(evx, evy, left - handleRadius, top - handleRadius, right + handleRadius, bottom + handleRadius)) {
                    // For example, with bounds 100, 100, 500, 400, a radius of 36 and a touch at
                    // 110, 120, the distances are 10, 20, 390 and 280. Edge 0 is nearest and edge
                    // 1 is second at 20, which is under 36, so this selects corner 4.
                    float[] distances = { Math.abs(evx - left), Math.abs(evy - top), Math.abs(right - evx), Math.abs(bottom - evy) };
                    int first = indexOfSmallestExcept(distances, -1);
                    int second = indexOfSmallestExcept(distances, first);
                    dragHandle = first;
                    if (distances[second] < handleRadius) {
                        if (isOppositePair(first, second, 0, 1)) {
                            dragHandle = 4;
                        } else if (isOppositePair(first, second, 1, 2)) {
                            dragHandle = 5;
                        } else if (isOppositePair(first, second, 2, 3)) {
                            dragHandle = 6;
                        } else if (isOppositePair(first, second, 3, 0)) {
                            dragHandle = 7;
                        }
                    }
                } else{
                    dragHandle = -2;
                }
                if (dragHandle == -2){
                    if (listener != null){
                        listener.onOutsideTouch();
                    }
                    // Returning false leaves this gesture unconsumed, so later events of it do not
                    // arrive here and lastTouchX/Y are not updated.
                    return false;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // The deltas rely on lastTouchX/Y, which are updated after each consumed event,
                // including the ACTION_DOWN that started this gesture.
                float dx = evx - lastTouchX;
                float dy = evy - lastTouchY;
                if (dragHandle == 0) {
                    left = Math.min(left+dx, right - minSize);
                } else if (dragHandle == 1) {
                    top = Math.min(top+dy, bottom - minSize);
                } else if (dragHandle == 2) {
                    right = Math.max(right+dx, left + minSize);
                } else if (dragHandle == 3) {
                    bottom = Math.max(bottom+dy, top + minSize);
                } else if (dragHandle == 4){
                    left = Math.min(left+dx, right - minSize);
                    top = Math.min(top+dy, bottom - minSize);
                } else if (dragHandle == 5){
                    top = Math.min(top+dy, bottom - minSize);
                    right = Math.max(right+dx, left + minSize);
                } else if (dragHandle == 6){
                    right = Math.max(right+dx, left + minSize);
                    bottom = Math.max(bottom+dy, top + minSize);
                } else if (dragHandle == 7){
                    bottom = Math.max(bottom+dy, top + minSize);
                    left = Math.min(left+dx, right - minSize);
                } else {
                    left += dx;
                    right += dx;
                    top += dy;
                    bottom += dy;
                }
                invalidate();
                if (listener != null){
                    // The float edges are truncated to ints, so the reported size can differ from
                    // the drawn one by under a pixel.
                    listener.onBoundsChanged((int) left, (int) top, (int) right, (int) bottom);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (listener != null){
                    listener.onGestureEnd();
                }
                break;
        }
        lastTouchX = evx;
        lastTouchY = evy;

        return true;
    }

    public interface SizeEditorListener {
        void onOutsideTouch();
        void onBoundsChanged(int left, int top, int right, int bottom);
        void onGestureEnd();
    }

    public final void setSizeEditorListener(SizeEditorListener listener) {
        this.listener = listener;
    }
}
