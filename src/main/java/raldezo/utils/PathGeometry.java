/*
 * Provides float and range helpers, plus builders that reset a caller's Path and fill it with a
 * polygon, star or petal outline scaled into a square or box.
 */
package raldezo.utils;

import android.graphics.Path;
import android.graphics.RectF;

public final class PathGeometry {

	public static boolean nearlyEqual(float a, float b) {
		// The tolerance is absolute, so it does not scale with the size of a and b.
		return Math.abs(a - b) < 1e-5f;
	}
	
	public static float mapRange(float x, float x1, float x2, float y1, float y2) {
		// Maps x linearly from [x1, x2] onto [y1, y2]: mapRange(5, 0, 10, 100, 200) gives 150, and
		// an x outside the range extrapolates.
		return (y2 - y1) * (x - x1) / (x2 - x1) + y1;
	}
	
	public static <T extends Comparable<T>> T clamp(T x, T min, T max) {
		T result = x;
		// min is tested first, so if min exceeds max, values below min still return min.
		if(x.compareTo(min) < 0) {
			result = min;
		} else if(x.compareTo(max) > 0) {
			result = max;
		}
		
		return result;
	}

	public static <T extends Comparable<T>> boolean between(T x, T min, T max) {
		return x.compareTo(min) >= 0 && x.compareTo(max) <= 0;
	}
	
	public static Path polygonPath(int n, float x, float y, float keySize, Path path) {
		float radius = keySize * 0.5f;
		float centerX = x + radius;
		float centerY = y + radius;

		// Starting at π/2 puts the first vertex straight above the centre; y subtracts the sine
		// because screen y grows downward. For n = 4 the vertices fall at top, left, bottom and
		// right, forming a diamond.
		double angle = Math.PI * 0.5;
		path.reset();
		path.moveTo((float) (centerX + Math.cos(angle) * radius), 
				(float) (centerY - Math.sin(angle) * radius));
		
		double angleStep = Math.PI * 2.0 / n;
		for(int i = 1; i < n; i++) {
			angle += angleStep;
			path.lineTo((float) (centerX + Math.cos(angle) * radius), 
					(float) (centerY - Math.sin(angle) * radius));
		}
		
		path.close();
		return path;
	}
	
	public static Path starPath(int n, float x, float y, float keySize, Path path) {
		float radius = keySize * 0.5f;
		float centerX = x + radius;
		float centerY = y + radius;

		double angle = Math.PI * 0.5;
		path.reset();
		path.moveTo((float) (centerX + Math.cos(angle) * radius), 
				(float) (centerY - Math.sin(angle) * radius));
		
		double angleStep = Math.PI * 2.0 / n;
		// Each inner point sits at half the radius, half a step after its outer vertex, so n = 5
		// gives ten points alternating outer and inner.
		float innerRadius = radius * 0.5f;
		path.lineTo((float) (centerX + Math.cos(angle + angleStep * 0.5) * innerRadius), 
				(float) (centerY - Math.sin(angle + angleStep * 0.5) * innerRadius));
		
		for(int i = 1; i < n; i++) {
			angle += angleStep;
			path.lineTo((float) (centerX + Math.cos(angle) * radius), 
					(float) (centerY - Math.sin(angle) * radius));
			
			path.lineTo((float) (centerX + Math.cos(angle + angleStep * 0.5) * innerRadius), 
					(float) (centerY - Math.sin(angle + angleStep * 0.5) * innerRadius));
		}
		
		path.close();
		return path;
	}
	
	public static Path petalPath(float originX, float originY, float width, float height, Path path) {
		float[] vertices = {
			0.5f,
			0.2f,
			0.3f,
			0.0f,
			0.05f,
			0.1f,
			0.1f,
			0.4f,
			0.15f,
			0.6f,
			0.35f,
			0.8f,
			0.5f,
			0.95f
		};
		
		path.reset();
		// Values are fractions of width and height. The first two curves run from (0.5, 0.2) down
		// the left side to the bottom tip at (0.5, 0.95), and the last two mirror them (x becomes
		// 1 - x) back to the start.
		path.moveTo(originX + vertices[0] * width, originY + vertices[1] * height);
		path.cubicTo(originX + vertices[2] * width, originY + vertices[3] * height, 
				originX + vertices[4] * width, originY + vertices[5] * height, 
				originX + vertices[6] * width, originY + vertices[7] * height);
		path.cubicTo(originX + vertices[8] * width, originY + vertices[9] * height, 
				originX + vertices[10] * width, originY + vertices[11] * height, 
				originX + vertices[12] * width, originY + vertices[13] * height);
		path.cubicTo(originX + (1.0f - vertices[10]) * width, originY + vertices[11] * height, 
				originX + (1.0f - vertices[8]) * width, originY + vertices[9] * height, 
				originX + (1.0f - vertices[6]) * width, originY + vertices[7] * height);
		path.cubicTo(originX + (1.0f - vertices[4]) * width, originY + vertices[5] * height, 
				originX + (1.0f - vertices[2]) * width, originY + vertices[3] * height, 
				originX + vertices[0] * width, originY + vertices[1] * height);
		
		return path;
	}
	
	public static Path polygonPath(int n, RectF rect, Path path) {
		// Only the rect width is used, so a non-square rect gets a shape sized by its width and
		// placed from its top-left corner.
		return polygonPath(n, rect.left, rect.top, rect.width(), path);
	}

	public static Path starPath(int n, RectF rect, Path path) {
		return starPath(n, rect.left, rect.top, rect.width(), path);
	}
	
}
