package raldezo.gesture.common.editor;

import android.graphics.Paint;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowNativePaint;
import org.robolectric.shadows.ShadowPaint;

/**
 * Legacy graphics measure every text as empty, so BatteryView's text fitting never ends and DateTimeView has no
 * size. Here a glyph box is 0.6 em wide a character and 1 em high. Set for all tests in robolectric.properties;
 * native graphics (the start command's picture) keep their own Paint.
 */
@Implements(value = Paint.class, shadowPicker = TextBoundsShadow.Picker.class)
public class TextBoundsShadow extends ShadowPaint {
    @RealObject Paint real;

    public static final class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(TextBoundsShadow.class, ShadowNativePaint.class);
        }
    }

    @Implementation
    protected void getTextBounds(String text, int start, int end, Rect bounds) {
        float em = real.getTextSize();
        bounds.set(0, (int) -em, (int) Math.ceil((end - start) * em * 0.6f), 0);
    }
}
