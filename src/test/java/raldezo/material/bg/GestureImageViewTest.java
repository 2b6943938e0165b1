package raldezo.material.bg;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GestureImageViewTest {

	private GestureImageView view;
	private final Canvas canvas = new Canvas(Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888));

	/** A 2000x1000 image in a 500x500 view: scale 0.5, it pans sideways by at most 500 view pixels. */
	@Before
	public void setUp() {
		view = new GestureImageView(RuntimeEnvironment.getApplication(), null);
		Bitmap image = Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888);
		image.setPixel(0, 0, Color.RED);
		image.setPixel(500, 0, Color.GREEN);
		image.setPixel(700, 0, Color.YELLOW);
		image.setPixel(1000, 0, Color.BLUE);
		view.setImageBitmap(image);
		view.layout(0, 0, 500, 500);
		view.draw(canvas);
	}

	static void touch(View v, int action, float x) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, 10, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	static void drag(View v, float dx) {
		touch(v, MotionEvent.ACTION_DOWN, 250);
		touch(v, MotionEvent.ACTION_MOVE, 250 + dx);
		touch(v, MotionEvent.ACTION_UP, 250 + dx);
	}

	@Test
	public void cropHasTheViewRatioAndStartsCentred() {
		Bitmap crop = view.getBitmap();
		assertEquals(1000, crop.getWidth());
		assertEquals(1000, crop.getHeight());
		assertEquals(Color.GREEN, crop.getPixel(0, 0));
	}

	@Test
	public void panStopsAtTheImageEdges() {
		drag(view, 5000);
		view.draw(canvas);
		assertEquals(Color.RED, view.getBitmap().getPixel(0, 0));

		drag(view, -5000);
		view.draw(canvas);
		assertEquals(Color.BLUE, view.getBitmap().getPixel(0, 0));
	}

	@Test
	public void redrawKeepsThePannedPosition() {
		drag(view, -100);
		view.draw(canvas);
		assertEquals(Color.YELLOW, view.getBitmap().getPixel(0, 0));
		view.draw(canvas);
		assertEquals(Color.YELLOW, view.getBitmap().getPixel(0, 0));
	}
}
