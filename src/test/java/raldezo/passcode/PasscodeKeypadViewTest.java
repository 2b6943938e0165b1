package raldezo.passcode;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import raldezo.material.R;

@RunWith(RobolectricTestRunner.class)
public class PasscodeKeypadViewTest {

	private final StringBuilder taps = new StringBuilder();

	private void tap(PasscodeKeypadView view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
			view.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/** 72px keys with 24px gaps make a 264x360 grid, centred in a 600x600 view from (168, 120). */
	@Test
	public void touchesPastTheGridHitNoKey() {
		PasscodeKeypadView view = new PasscodeKeypadView(RuntimeEnvironment.getApplication(),
				Robolectric.buildAttributeSet().addAttribute(R.attr.keySize, "72px")
						.addAttribute(R.attr.keyGap, "24px").addAttribute(R.attr.extraKeys, "3").build());
		view.setOnKeyTapListener(new PasscodeKeypadView.KeyTapListener() {
			@Override
			public void onKeyTap(char key) {
				taps.append(key);
			}
		});
		view.layout(0, 0, 600, 600);

		tap(view, 168 + 96 * 2 + 10, 120 + 96 * 3 + 10);
		tap(view, 168 + 96 * 3 + 10, 120 + 10);
		tap(view, 168 + 10, 120 + 96 * 4 + 10);
		assertEquals("r", taps.toString());
	}
}
