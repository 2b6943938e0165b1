package raldezo.common.bg;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewTest {

	private void touch(PhotoView view, int action, float x) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, 10, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A 2000x1000 image in a 500x500 view starts centred at x 500; a drag of -100 view pixels shows x 700. */
	@Test
	public void redrawAfterADragKeepsThePosition() {
		PhotoView view = new PhotoView(RuntimeEnvironment.getApplication(), null);
		view.setOnTouchListener(view.new TouchHandler(new GestureDetector.SimpleOnGestureListener()));
		Bitmap image = Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888);
		image.setPixel(500, 0, Color.GREEN);
		image.setPixel(700, 0, Color.YELLOW);
		view.setBitmap(image);
		view.layout(0, 0, 500, 500);
		Canvas canvas = new Canvas(Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		assertEquals(Color.GREEN, view.getBitmap().getPixel(0, 0));

		touch(view, MotionEvent.ACTION_DOWN, 250);
		touch(view, MotionEvent.ACTION_MOVE, 150);
		view.draw(canvas);
		touch(view, MotionEvent.ACTION_UP, 150);
		view.draw(canvas);
		assertEquals(Color.YELLOW, view.getBitmap().getPixel(0, 0));
	}
}
