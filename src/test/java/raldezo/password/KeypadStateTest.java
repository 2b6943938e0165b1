package raldezo.password;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import raldezo.material.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp")
public class KeypadStateTest {
    private Keypad keypad;
    private Indicator indicator;
    private TextView hint;
    private KeypadState state;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = View.inflate(activity, R.layout.password_fragment, null);
        activity.setContentView(view);
        state = new KeypadState(view.findViewById(R.id.pwd_root), new KeypadState.BaseListener() {
            @Override
            public void onEntryRefused(int step) {
                events.add("refused" + step);
            }

            @Override
            public void onPasswordEntered(String password, int step) {
                events.add(password + "@" + step);
            }
        });
        keypad = (Keypad) state.keypad;
        keypad.setRenderer("0");
        indicator = state.indicator;
        hint = (TextView) view.findViewById(R.id.pwd_hint);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void colorSetBeforeTheShapeIsDrawnWithIt() {
        Keypad fresh = new Keypad(keypad.getContext(), null);
        fresh.setColor(0xFFFF0000);
        fresh.setRenderer("0");
        assertEquals(0xFFFF0000, fresh.getColor());
    }

    /** The centre of a key in the keypad's coordinates; the keys are laid out from the middle. */
    static float[] keyCenter(Keypad keypad, char key) {
        int index = "123456789<0-".indexOf(key);
        float size = keypad.getKeySize();
        float gap = keypad.getResources().getDimensionPixelSize(R.dimen.defaultKeypadItemGap);
        float x = (keypad.getWidth() - 3 * size - 2 * gap) / 2 + (index % 3) * (size + gap) + size / 2;
        float y = (keypad.getHeight() - 4 * size - 3 * gap) / 2 + (index / 3) * (size + gap) + size / 2;
        return new float[]{x, y};
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Taps each key of the text with a finger on the keypad. */
    static void type(Keypad keypad, String keys) {
        for (char key : keys.toCharArray()) {
            float[] p = keyCenter(keypad, key);
            touch(keypad, MotionEvent.ACTION_DOWN, p[0], p[1]);
            touch(keypad, MotionEvent.ACTION_UP, p[0], p[1]);
        }
    }

    private String text(int id) {
        return keypad.getContext().getString(id);
    }

    @Test
    public void newPasswordNeedsTheSameConfirmation() {
        state.setPasswordLength(4);
        assertEquals(text(R.string.pwd_new), hint.getText().toString());
        type(keypad, "1234");
        assertEquals(text(R.string.pwd_confirm), hint.getText().toString());
        type(keypad, "1235");
        assertEquals(text(R.string.pwd_mismatch), hint.getText().toString());
        // after a mismatch both entries are asked for again
        type(keypad, "1235");
        type(keypad, "1235");
        assertEquals("[refused2, 1235@2]", events.toString());
    }

    @Test
    public void lengthDeleteAndClearKeys() {
        state.setPasswordLength(6);
        assertEquals(6, indicator.getMax());
        type(keypad, "12345");
        assertEquals(5, indicator.getProgress());
        type(keypad, "<");
        assertEquals(4, indicator.getProgress());
        type(keypad, "-");
        assertEquals(0, indicator.getProgress());
        type(keypad, "908070" + "908070");
        assertEquals("[908070@2]", events.toString());
        assertEquals(0, indicator.getProgress());
    }

    @Test
    public void touchesOutsideKeysDisabledKeysAndSlidesOffAreNoTaps() {
        state.setPasswordLength(4);
        float[] one = keyCenter(keypad, '1');
        float[] two = keyCenter(keypad, '2');
        // the gap between two keys
        touch(keypad, MotionEvent.ACTION_DOWN, (one[0] + two[0]) / 2, one[1]);
        touch(keypad, MotionEvent.ACTION_UP, (one[0] + two[0]) / 2, one[1]);
        // pressed on 1, released on 2
        touch(keypad, MotionEvent.ACTION_DOWN, one[0], one[1]);
        touch(keypad, MotionEvent.ACTION_MOVE, two[0], two[1]);
        touch(keypad, MotionEvent.ACTION_UP, two[0], two[1]);
        assertEquals(0, indicator.getProgress());
        type(keypad, "12");
        keypad.setControlFlags(0);
        type(keypad, "-");
        assertEquals(2, indicator.getProgress());
        keypad.setControlFlags(2);
        type(keypad, "<");
        assertEquals(1, indicator.getProgress());
    }

    @Test
    public void shrunkKeypadScalesItsTouches() {
        state.setPasswordLength(4);
        int width = keypad.getWidth() / 2;
        int height = keypad.getHeight() / 2;
        keypad.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        keypad.layout(0, 0, width, height);
        // key 9 of the full-size keypad, drawn at half size around the middle
        float size = keypad.getKeySize();
        float gap = keypad.getResources().getDimensionPixelSize(R.dimen.defaultKeypadItemGap);
        float scale = Math.min(width / (3 * size + 2 * gap), height / (4 * size + 3 * gap));
        float x = width / 2f + (size + gap) * scale;
        float y = height / 2f + (-(4 * size + 3 * gap) / 2 + 2 * (size + gap) + size / 2) * scale;
        for (int i = 0; i < 8; i++) {
            touch(keypad, MotionEvent.ACTION_DOWN, x, y);
            touch(keypad, MotionEvent.ACTION_UP, x, y);
        }
        assertEquals("[9999@2]", events.toString());
    }
}
