/*
 * Stores a color as a persisted int and shows it as a round swatch in the preference row. Clicking
 * the row opens a ColorPickerDialog seeded with the current color. The preference is the dialog's
 * listener, so a confirmed color is persisted and notifyChanged rebinds the row, which builds a
 * new swatch drawable. The dialog field is cleared on dismiss so only one picker is open at a
 * time. A default value given as a color string is also accepted in the short #RGB and #ARGB
 * forms.
 */
package raldezo.material.preferences;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.view.View;

import raldezo.material.R;

public final class ColorPreference extends 
        Preference 
        implements 
        DialogInterface.OnDismissListener,
        ColorPickerDialog.OnColorSelectedListener
{
    /**
     * Draws the fill color as a circle centered in its bounds, over a checkerboard when the color
     * is translucent.
     */
    private static final class CheckerboardDrawable extends Drawable
    {
        private final Bitmap checkerboard;
        
        private RectF bounds = new RectF();
        
        private int fillColor;
        /**
         * Off-screen bitmap the size of the checkerboard image. The paint's shader repeats it in
         * both directions, so the pattern covers shapes larger than the bitmap.
         */
        private final Bitmap buffer;
        private final Canvas bufferCanvas;
        private Paint paint;
        
        CheckerboardDrawable(Context context, int fillColor)
        {
            super();
            
            checkerboard = BitmapFactory.decodeResource(context.getResources(), 
                    R.drawable.chess_board);
            this.fillColor = fillColor;
            buffer = Bitmap.createBitmap(checkerboard.getWidth(), 
                    checkerboard.getHeight(),
                    Bitmap.Config.ARGB_8888);
            bufferCanvas = new Canvas(buffer);
            
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(buffer, 
                    Shader.TileMode.REPEAT,
                    Shader.TileMode.REPEAT));
        }

        /* (non-Javadoc)
         * @see android.graphics.drawable.Drawable#draw(android.graphics.Canvas)
         */
        @Override
        public final void draw(Canvas canvas)
        {
            // The checkerboard is redrawn into the buffer only for translucent colors, so the fill
            // blends over it; an opaque fill covers the whole buffer anyway.
            if(Color.alpha(fillColor) < 255)
                bufferCanvas.drawBitmap(checkerboard, 0, 0, null);
            bufferCanvas.drawColor(fillColor);
            // The corner radii are half the width and height, which turns the square bounds into a
            // circle.
            canvas.drawRoundRect(bounds,
                    bounds.width() * 0.5f,
                    bounds.height() * 0.5f,
                    paint);
        }

        /* (non-Javadoc)
         * @see android.graphics.drawable.Drawable#getOpacity()
         */
        @Override
        public final int getOpacity()
        {
            return PixelFormat.TRANSLUCENT;
        }

        /* (non-Javadoc)
         * @see android.graphics.drawable.Drawable#setAlpha(int)
         */
        @Override
        public final void setAlpha(int alpha)
        {
        }

        /* (non-Javadoc)
         * @see android.graphics.drawable.Drawable#setColorFilter(android.graphics.ColorFilter)
         */
        @Override
        public final void setColorFilter(ColorFilter cf)
        {
        }
        
        @Override
        protected final void onBoundsChange(Rect newBounds)
        {
            super.onBoundsChange(newBounds);
            // Fits the largest square centered in the new bounds. For 100x60 the size is 60, x is
            // 20 and y is 0, giving the square from (20,0) to (80,60).
            final int size = Math.min(
                    newBounds.width(), 
                    newBounds.height());
            final float x 
                    = (newBounds.width() - size) 
                    * 0.5f;
            final float y 
                    = (newBounds.height() - size) 
                    * 0.5f;
            bounds.set(x, y, x + size, y + size);
        }
    }
    
    private int selectedColor;
    
    private ColorPickerDialog dialog;

    public ColorPreference(Context context)
    {
        super(context, null);
        
        setWidgetLayoutResource(R.layout.color_pref_widget);
    }

    /* (non-Javadoc)
     * @see raldezo.material.preferences.ColorPickerDialog.OnColorSelectedListener#onColorSelected(int)
     */
    @Override
    public final void onColorSelected(int color)
    {
        // An unchanged color is neither persisted again nor triggers a rebind.
        if(selectedColor == color)
            return;
        
        selectedColor = color;
        
        persistInt(color);
        notifyChanged();
    }
    
    /* (non-Javadoc)
     * @see android.preference.Preference#onBindView(android.view.View)
     */
    @Override
    protected final void onBindView(View view)
    {
        super.onBindView(view);
        View v = view.findViewById(R.id.color);
        // A new drawable is built on every bind, so it shows the selectedColor current at bind
        // time.
        v.setBackgroundDrawable(
                new CheckerboardDrawable(view.getContext(), 
                        selectedColor));
    }

    /* (non-Javadoc)
     * @see android.preference.Preference#onClick()
     */
    @Override
    protected final void onClick()
    {
        // Ignores clicks while a picker is still showing, so taps cannot stack dialogs.
        if (dialog != null && dialog.isShowing())
            return;
        
        dialog = new ColorPickerDialog(getContext(), selectedColor);
        dialog.setTitle(getTitle());
        dialog.listener = this;
        dialog.setOnDismissListener(this);
        dialog.show();
    }

    /* (non-Javadoc)
     * @see android.content.DialogInterface.OnDismissListener#onDismiss(android.content.DialogInterface)
     */
    @Override
    public final void onDismiss(DialogInterface dialog)
    {
        this.dialog = null;
    }

    /* (non-Javadoc)
     * @see android.preference.Preference#onGetDefaultValue(android.content.res.TypedArray, int)
     */
    @Override
    protected final Object onGetDefaultValue(TypedArray a, int index)
    {
        String text = a.getString(index);
        
        // Short forms are expanded by doubling each character after the '#'. The loop works
        // backwards so earlier indexes stay valid: "#F0A" becomes "#FF00AA" and "#8F0A" becomes
        // "#88FF00AA". Color.parseColor throws IllegalArgumentException on text it cannot read.
        if(text.length() == "#ARGB".length() ||
                text.length() == "#RGB".length())
        {
            StringBuilder builder
                    = new StringBuilder(text);
            for (int i = text.length() - 1; i > 0; --i)
            {
                builder.insert(i, text.charAt(i));
            }
            text = builder.toString();
        }
        
        return Color.parseColor(text);
    }

    /* (non-Javadoc)
     * @see android.preference.Preference#onSetInitialValue(boolean, java.lang.Object)
     */
    @Override
    protected final void onSetInitialValue(boolean restorePersistedValue, 
            Object defaultValue)
    {
        // With nothing persisted the color falls back to 0, which is fully transparent black. A
        // default that is not an Integer would throw ClassCastException here.
        selectedColor = (restorePersistedValue ? 
                getPersistedInt(0) : (Integer)defaultValue);
    }
}
