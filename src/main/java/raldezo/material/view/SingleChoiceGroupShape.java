/*
 * Draws an outlined shape centered in each cell, chosen by the item's string key; a key with no
 * matching branch in drawItem draws nothing. Every shape uses a white 1.5 dp stroke, with corners
 * rounded by a CornerPathEffect, inside a box 70% of the cell's size. Keys come from the entries
 * set on the group, through getEntry.
 */
package raldezo.material.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import raldezo.utils.DimensionUtils;
import raldezo.utils.PathGeometry;

public class SingleChoiceGroupShape extends SingleChoiceGroup {

    /**
     * Exactly the keys drawItem recognizes, in the order of its branches.
     */
    public static final String[] shapeKeys = new String[]{"3", "4", "42", "5", "6", "0", "02", "43", "52", "62", "10"};

    /**
     * Shared by every drawItem call and passed to PathGeometry for each shape drawn.
     */
    private Path path = new Path();
    private RectF bounds = new RectF();
    private Paint shapePaint;
    private float shapeCornerRadius;

    public SingleChoiceGroupShape(Context context, AttributeSet attrs) {
        super(context, attrs);

        shapePaint = new Paint();
        shapePaint.setAntiAlias(true);
        shapePaint.setColor(0xFFFFFFFF);
        shapePaint.setStyle(Paint.Style.STROKE);

        shapePaint.setStrokeWidth(DimensionUtils.dpToPx(context, 1.5f));
        shapeCornerRadius = DimensionUtils.dpToPx(context, 3f);

        // Rounds the corners of every stroked path, so polygons and stars get soft tips.
        shapePaint.setPathEffect(new CornerPathEffect(shapeCornerRadius));
    }

    @Override
    protected final void drawItem(int index, RectF itemRect, Canvas canvas) {
        // The bounds are a centered box 70% of the cell's size: a 40 x 40 cell at (0, 0) gives w =
        // h = 28 and bounds (6, 6, 34, 34).
        final RectF bounds = this.bounds; float w, h, l, t;
        w = itemRect.width() * 0.7f;
        h = itemRect.height() * 0.7f;
        l = itemRect.centerX() - 0.5f * w;
        t = itemRect.centerY() - 0.5f * h;
        bounds.set(l, t, l + w, t + h);

        String key = (String) getEntry(index);
        if ("3".equals(key)) {
            canvas.drawPath(PathGeometry.polygonPath(3, this.bounds, path), shapePaint);
        } else if ("4".equals(key)) {
            canvas.drawRoundRect(this.bounds, shapeCornerRadius, shapeCornerRadius, shapePaint);
        } else if ("42".equals(key)) {
            canvas.drawPath(PathGeometry.polygonPath(4, this.bounds, path), shapePaint);
        } else if ("5".equals(key)) {
            canvas.drawPath(PathGeometry.polygonPath(5, this.bounds, path), shapePaint);
        } else if ("6".equals(key)) {
            canvas.drawPath(PathGeometry.polygonPath(6, this.bounds, path), shapePaint);
        } else if ("0".equals(key)) {
            // The diameter equals the box's width.
            canvas.drawCircle(this.bounds.centerX(), this.bounds.centerY(), this.bounds.width() * 0.5f, shapePaint);
        } else if ("02".equals(key)) {
            canvas.drawPath(PathGeometry.petalPath(this.bounds.left, this.bounds.top, this.bounds.width(), this.bounds.height(), path), shapePaint);
        } else if ("43".equals(key)) {
            canvas.drawPath(PathGeometry.starPath(4, this.bounds, path), shapePaint);
        } else if ("52".equals(key)) {
            canvas.drawPath(PathGeometry.starPath(5, this.bounds, path), shapePaint);
        } else if ("62".equals(key)) {
            canvas.drawPath(PathGeometry.starPath(6, this.bounds, path), shapePaint);
        } else if ("10".equals(key)) {
            canvas.drawPath(PathGeometry.starPath(10, this.bounds, path), shapePaint);
        }
    }

}
