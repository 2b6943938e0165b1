/*
 * Provides the dot shapes an Indicator draws with. Each renderer keeps the indicator and an
 * anti-aliased Paint. It draws a circle with half the item size as its radius, inside the item box
 * whose top-left corner it is given. The filled renderer switches the paint between fill and a 1dp
 * stroke. The other renderer always fills and changes only the color.
 */
package raldezo.password;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;

import raldezo.utils.DimensionUtils;

public final class IndicatorRenderers {
    public static final class FilledDotRenderer extends DotRenderer {
        public FilledDotRenderer(Indicator indicator) {
            super(indicator);
            paint.setStrokeWidth(DimensionUtils.applyDimension(indicator.getResources(),
                    1.0F, TypedValue.COMPLEX_UNIT_DIP));
            // The indicator's color is read once, here at construction.
            paint.setColor(indicator.getSolidColor());
        }

        @Override
        public final void draw(Canvas canvas, float x, float y, boolean fill) {
            float radius = indicator.getItemSize() * 0.5f;
            float cx = x + radius;
            float cy = y + radius;
            paint.setStyle(fill ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(cx, cy, radius, paint);
        }
    }

    public static final class OutlineDotRenderer extends DotRenderer {
        OutlineDotRenderer(Indicator indicator) {
            super(indicator);
        }

        @Override
        public final void draw(Canvas canvas, float x, float y, boolean fill) {
            float radius = indicator.getItemSize() * 0.5f;
            float cx = x + radius;
            float cy = y + radius;
            // Unselected dots use a fixed translucent color instead of the indicator's color.
            paint.setColor(fill ? indicator.getSolidColor() : 0x44FFFFFF);
            canvas.drawCircle(cx, cy, radius, paint);
        }
    }

    static abstract class DotRenderer {
        Indicator indicator;
        Paint paint;

        DotRenderer(Indicator indicator) {
            this.indicator = indicator;
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }

        abstract void draw(Canvas canvas, float x, float y, boolean fill);
    }
}
