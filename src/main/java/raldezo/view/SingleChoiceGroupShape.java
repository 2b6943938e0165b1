/*
 * Draws each choice of a single-choice group as a white, 1.5dp stroked outline chosen by a string
 * code held in the item's entry. Polygons, stars and the petal are built by PathGeometry into one
 * Path field. The corner path effect rounds their vertices with the same 3dp radius that the
 * square uses for its corners. The path and the bounds rectangle are fields that are reused for
 * every item rather than created on each draw.
 */
package raldezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import raldezo.material.view.SingleChoiceGroup;
import raldezo.utils.DimensionUtils;
import raldezo.utils.PathGeometry;

public class SingleChoiceGroupShape extends SingleChoiceGroup {
	private Path path = new Path();
	private RectF bounds = new RectF();
	
	private float cornerRadius;
	private Paint paint = new Paint();
	
	/**
	 * Lists each code that drawItem handles; an entry holding any other string leaves its cell
	 * empty.
	 */
	public static final String[] SHAPE_CODES = {"3","4","42","5","6","0","02","43","52","62","10"};
	
	public SingleChoiceGroupShape(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(DimensionUtils.dpToPx(context, 1.5f));
		cornerRadius = DimensionUtils.dpToPx(context, 3f);
		paint.setPathEffect(new CornerPathEffect(cornerRadius));
	}

	@Override
	protected final void drawItem(int i, RectF r, Canvas canvas) {
		// shape occupies 70% of the item cell, centered
		float sx = 0.7f, sy = 0.7f;
		// For example, a 100 by 60 cell gives a 70 by 42 outline box, inset 15 from the left and
		// right and 9 from the top and bottom.
		float w = sx*r.width();
		float h = sy*r.height();
		float x = r.centerX()-w*0.5f;
		float y = r.centerY()-h*0.5f;
		bounds.set(x, y, x+w, y+h);
		
		// Entries must be Strings for this cast, and a null entry falls through every branch and
		// draws nothing.
		String shapeCode = (String) getEntry(i);
		
		if ("3".equals(shapeCode)) {
			canvas.drawPath(PathGeometry.polygonPath(3, bounds, path), paint);
		} else if ("4".equals(shapeCode)) {
			// Code 4 draws a rounded rectangle that fills the box, while 42 builds a four-sided
			// shape through polygonPath.
			canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
		} else if ("42".equals(shapeCode)) {
			canvas.drawPath(PathGeometry.polygonPath(4, bounds, path), paint);
		} else if ("5".equals(shapeCode)) {
			canvas.drawPath(PathGeometry.polygonPath(5, bounds, path), paint);
		} else if ("6".equals(shapeCode)) {
			canvas.drawPath(PathGeometry.polygonPath(6, bounds, path), paint);
		} else if ("0".equals(shapeCode)) {
			// The radius comes from the box width alone, so in a cell that is not square the
			// circle can spill above and below the box or fall short of it.
			canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width()*0.5f, paint);
		} else if ("02".equals(shapeCode)) {
			canvas.drawPath(PathGeometry.petalPath(bounds.left, bounds.top, bounds.width(), bounds.height(), path), paint);
		} else if ("43".equals(shapeCode)) {
			canvas.drawPath(PathGeometry.starPath(4, bounds, path), paint);
		} else if ("52".equals(shapeCode)) {
			canvas.drawPath(PathGeometry.starPath(5, bounds, path), paint);
		} else if ("62".equals(shapeCode)) {
			canvas.drawPath(PathGeometry.starPath(6, bounds, path), paint);
		} else if ("10".equals(shapeCode)) {
			canvas.drawPath(PathGeometry.starPath(10, bounds, path), paint);
		}

	}
}
