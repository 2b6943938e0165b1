/*
 * Draws the keys of a Keypad. drawChar first lets the renderer's drawKey paint the key background,
 * then draws the glyph: '<' as a left arrow, '-' as an X cross, and any other character as centred
 * bold text. The base KeyRenderer draws no background. Each subclass draws a rounded square,
 * regular polygon, star, circle or petal, filled translucent white while pressed and otherwise
 * outlined in the keypad colour only when the keypad's outline is on. Each renderer reuses one
 * Path and one stroke Paint for every key, so applyPaint must run before each shape is drawn.
 */
package raldezo.password;

import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

import raldezo.material.R;
import raldezo.utils.DimensionUtils;
import raldezo.utils.PathGeometry;

public final class KeyShapes {
	
	public static class KeyRenderer {
		final Path path = new Path();
		Paint strokePaint;
		protected Paint textPaint;
		protected final Rect textBounds = new Rect();
		protected Keypad keypad;
		
		public KeyRenderer(Keypad keypad) {
			this.keypad = keypad;
			// Shadow layers on shapes are not drawn with hardware acceleration on many API levels,
			// so the keypad is switched to software rendering for the shadows set below to show.
			keypad.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			
			strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			strokePaint.setStrokeWidth(DimensionUtils.dpToPx(keypad.getContext(), 1.5f));
			
			textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setShadowLayer(4, 0, 0, 0xAA000000);
			textPaint.setTypeface(Typeface.create(keypad.getContext().getString(R.string.textFont), Typeface.BOLD));
			// The text size is read once here as half the keypad's key size, so a later change of
			// key size does not reach this paint.
			textPaint.setTextSize(keypad.getKeySize() * 0.5f);
			textPaint.setColor(keypad.getColor());
		}
		
		protected void drawKey(Canvas canvas, float posX, float posY, float keySize, boolean pressed) { }
		
		private void drawPath(Canvas canvas, Path path) {
			// Glyph paths always get the unpressed outline look, a 4 px shadow in the keypad
			// colour, even when the key is pressed.
			applyPaint(4, keypad.getColor(), Paint.Style.STROKE);
			
			canvas.drawPath(path, strokePaint);
		}

		/**
		 * Every shape draw goes through here because the same strokePaint switches between FILL
		 * for pressed keys and STROKE for outlines and glyphs.
		 */
		final void applyPaint(float shadowRadius, int strokeColor, Paint.Style style) {
			strokePaint.setShadowLayer(shadowRadius, 0, 0, 0xAA000000);
			strokePaint.setColor(strokeColor);
			strokePaint.setStyle(style);
		}
		
		public final void setTextColor(int color) {
			textPaint.setColor(color);
		}
		
		public final void drawChar(Canvas canvas, char ch, float posX, float posY, float keySize, boolean pressed) {
			drawKey(canvas, posX, posY, keySize, pressed);
			
			// For keySize 100 at (0, 0), size is 12: the head runs (50, 38) to (38, 50) to (50,
			// 62), then the second moveTo starts a separate shaft from (38, 50) to (62, 50).
			if(ch == '<') {
				float centerX = posX + keySize * 0.5f;
				float centerY = posY + keySize * 0.5f;
				float size = keySize * 0.12f;
				
				path.reset();
				path.moveTo(centerX, centerY - size);
				path.lineTo(centerX - size, centerY);
				path.lineTo(centerX, centerY + size);
				path.moveTo(centerX - size, centerY);
				path.lineTo(centerX + size, centerY);
				
				drawPath(canvas, path);
			} else if(ch == '-') {
				// With keySize 100 at (0, 0), size is 10 and the diagonals are (40, 40)-(60, 60)
				// and (40, 60)-(60, 40); the moveTo keeps them unjoined.
				float centerX = posX + keySize * 0.5f;
				float centerY = posY + keySize * 0.5f;
				float size = keySize * 0.1f;
				
				path.reset();
				path.moveTo(centerX - size, centerY - size);
				path.lineTo(centerX + size, centerY + size);
				path.moveTo(centerX - size, centerY + size);
				path.lineTo(centerX + size, centerY - size);
				
				drawPath(canvas, path);
			} else {
				String str = String.valueOf(ch);
				// Bounds are relative to the baseline origin, so subtracting their exact centre
				// puts the middle of the inked glyph at the key centre. For a key at (0, 0) of
				// size 100 and a bounds centre of (10, -15), the text origin is (40, 65).
				textPaint.getTextBounds(str, 0, str.length(), textBounds);
				canvas.drawText(str, posX + keySize * 0.5f - textBounds.exactCenterX(), 
						posY + keySize * 0.5f - textBounds.exactCenterY(), textPaint);
			}
		}
		
	}

	/**
	 * Draw a key as a rounded rectangle
     */
	final static class RoundedRectKey extends KeyRenderer {
		private final RectF rect = new RectF();
		private float cornerRadius;
		
		RoundedRectKey(Keypad keypad) {
			super(keypad);
			
			cornerRadius = DimensionUtils.dpToPx(keypad.getContext(), 6);
		}
		
		private void drawShape(float shadowRadius, int strokeColor, Paint.Style style, float posX, float posY, float keySize, Canvas canvas) {
			applyPaint(shadowRadius, strokeColor, style);
			
			rect.set(posX, posY, posX + keySize, posY + keySize);
			canvas.drawRoundRect(rect, cornerRadius, cornerRadius, strokePaint);
		}
		
		@Override
		protected final void drawKey(Canvas canvas, float posX, float posY, float keySize, boolean pressed) {
			// Pressed wins over outline. A pressed key gets a shadowless 0x44FFFFFF fill; an
			// unpressed key gets a 4 px shadowed outline only when getShowOutline is true, and
			// otherwise nothing. The other subclasses follow the same rule.
			if(pressed) {
				drawShape(0, 0x44FFFFFF, Paint.Style.FILL, posX, posY, keySize, canvas);
			} else if(keypad.getShowOutline()) {
				drawShape(4, keypad.getColor(), Paint.Style.STROKE, posX, posY, keySize, canvas);
			}
		}
		
	}

    static class PolygonKey extends KeyRenderer {
        private int sides;

        PolygonKey(Keypad keypad, int sides) {
            super(keypad);
            this.sides = sides;
        }

        protected Path createPath(int sides, float posX, float posY, float keySize, Path path) {
            return PathGeometry.polygonPath(sides, posX, posY, keySize, path);
        }

        private void drawShape(float shadowRadius, int strokeColor, Paint.Style style,
                               float posX, float posY, float keySize, Canvas canvas) {
            // The rounded-corner effect lasts only for this draw and is cleared afterwards,
            // because drawChar next uses the same strokePaint for the arrow and cross glyphs.
            strokePaint.setPathEffect(new CornerPathEffect(DimensionUtils.dpToPx(keypad.getContext(), 6)));
            applyPaint(shadowRadius, strokeColor, style);
            canvas.drawPath(createPath(sides, posX, posY, keySize, path), strokePaint);
            strokePaint.setPathEffect(null);
        }

        @Override
        protected final void drawKey(Canvas canvas, float posX, float posY, float keySize,
                                     boolean pressed) {
            if (pressed) {
                drawShape(0, 0x44FFFFFF, Paint.Style.FILL, posX, posY, keySize, canvas);
            } else if (keypad.getShowOutline()) {
                drawShape(4, keypad.getColor(), Paint.Style.STROKE, posX, posY, keySize, canvas);
            }
        }
    }

    final static class CircleKey extends KeyRenderer {
		CircleKey(Keypad keypad) {
			super(keypad);
		}
		
		private void drawShape(float shadowRadius, int strokeColor, Paint.Style style, float posX, float posY, float keySize, Canvas canvas) {
			applyPaint(shadowRadius, strokeColor, style);
			canvas.drawCircle(posX + keySize * 0.5f, posY + keySize * 0.5f, keySize * 0.5f, strokePaint);
		}
		
		@Override
		protected final void drawKey(Canvas canvas, float posX, float posY, float keySize, boolean pressed) {
			if(pressed) {
				drawShape(0, 0x44FFFFFF, Paint.Style.FILL, posX, posY, keySize, canvas);
			} else if(keypad.getShowOutline()) {
				drawShape(4, keypad.getColor(), Paint.Style.STROKE, posX, posY, keySize, canvas);
			}
		}
		
	}

    /**
     * Draws a star outline with sides outer points, each followed by an inner point at half the
     * radius.
     */
    static final class StarKey extends PolygonKey {
        StarKey(Keypad keypad, int sides) {
            super(keypad, sides);
        }

        @Override
        protected final Path createPath(int sides, float posX, float posY, float keySize, Path path) {
            return PathGeometry.starPath(sides, posX, posY, keySize, path);
        }

    }

    final static class PetalKey extends KeyRenderer {
		PetalKey(Keypad keypad) {
			super(keypad);
		}
		
		private void drawShape(float shadowRadius, int strokeColor, Paint.Style style, float posX, float posY, float keySize, Canvas canvas) {
			applyPaint(shadowRadius, strokeColor, style);
			canvas.drawPath(PathGeometry.petalPath(posX, posY, keySize, keySize, path), strokePaint);
		}
		
		@Override
		protected final void drawKey(Canvas canvas, float posX, float posY, float keySize, boolean pressed) {
			if(pressed) {
				drawShape(0, 0x44FFFFFF, Paint.Style.FILL, posX, posY, keySize, canvas);
			} else if(keypad.getShowOutline()) {
				drawShape(4, keypad.getColor(), Paint.Style.STROKE, posX, posY, keySize, canvas);
			}
		}
		
	}

}
