/*
 * Shows an alert dialog that edits one ARGB color through four seek bars, one per channel. A
 * single listener is shared by all bars. It reads the bar's channel letter from its tag, rewrites
 * that byte of the color field, repaints the preview swatch and updates the hex label beside the
 * bar. The OK button hands the current color to the public listener field if one was set, and
 * Cancel cancels the dialog.
 */
package raldezo.material.preferences;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.Locale;

import raldezo.material.R;
import raldezo.utils.DimensionUtils;
import raldezo.utils.ViewUtils;

/**
 * Dialog with 4 color picking fields - A,R,G,B.
 *
 */
public final class ColorPickerDialog extends AlertDialog implements 
        DialogInterface.OnClickListener
{
    /**
     * Receives the final color when the user presses OK; it is not called while the bars move.
     */
    public interface OnColorSelectedListener
    {
        void onColorSelected(int color);
    }
    
    /**
     * Color being edited; it starts at the constructor's color and changes on every bar movement.
     */
    private int color;
    public OnColorSelectedListener listener;
    
    public ColorPickerDialog(Context context, int startColor)
    {
        super(context);
        
        color = startColor;
        
        View root = ViewUtils.inflateView(getContext(), 
                R.layout.color_dialog, null);
        
        final View view = root.findViewById(R.id.color);
        applyColorBackground(view, color);
        
        SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public final void onProgressChanged(SeekBar s, int progress,
                    boolean fromUser)
            {
                // replaces the channel's byte in the color
                String tag = (String)s.getTag();
                // The progress lies in 0..255 because every bar has max 255, and it is ORed into
                // the cleared bits. For example, color 0xFF112233 with the R bar at 0x80 becomes
                // 0xFF802233. Any tag other than R, G or B is treated as alpha.
                if("R".equals(tag))
                    color = ~(0xFF << 16) & color | progress << 16;
                else if("G".equals(tag))
                    color = ~(0xFF << 8) & color | progress << 8;
                else if("B".equals(tag))
                    color = ~(0xFF << 0) & color | progress << 0;
                else
                    color = ~(0xFF << 24) & color | progress << 24;
                
                applyColorBackground(view, color);
                
                // The value label is looked up in the bar's parent row, so each row's layout must
                // contain both the bar and an R.id.value text view.
                TextView v = (TextView)((View)s.getParent()).findViewById(R.id.value);
                showValue(v, progress);
            }
            
            @Override
            public final void onStartTrackingTouch(SeekBar s)
            {
            }
            
            @Override
            public final void onStopTrackingTouch(SeekBar s)
            {
            }
        };
        
        View grid = root.findViewById(R.id.table);
        // Each row's starting progress comes from the matching channel of the initial color.
        setupChannel("A", grid.findViewById(R.id.A), Color.alpha(color), seekListener);
        setupChannel("R", grid.findViewById(R.id.R), Color.red(color), seekListener);
        setupChannel("G", grid.findViewById(R.id.G), Color.green(color), seekListener);
        setupChannel("B", grid.findViewById(R.id.B), Color.blue(color), seekListener);
        
        // Rows R, G and B get an 8 dp top margin so they sit apart from the row above, while the
        // first row, A, keeps its margin. The casts assume the rows are direct children of a
        // TableLayout.
        int margin = (int)DimensionUtils.dpToPx(getContext(), 8f);
        TableLayout.LayoutParams params = (TableLayout.LayoutParams)grid.
                findViewById(R.id.R).getLayoutParams();
        params.topMargin = margin;
        grid.findViewById(R.id.R).setLayoutParams(params);
        params = (TableLayout.LayoutParams)grid.findViewById(R.id.G).
                getLayoutParams();
        params.topMargin = margin;
        grid.findViewById(R.id.G).setLayoutParams(params);
        params = (TableLayout.LayoutParams)grid.findViewById(R.id.B).
                getLayoutParams();
        params.topMargin = margin;
        grid.findViewById(R.id.B).setLayoutParams(params);
        
        setView(root);
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), this);
    }

    /**
     * Configures one row: its title letter, a bar with range 0..255 tagged with the channel
     * letter, and a fixed-width hex label.
     */
    private static void setupChannel(
            String tag,
            View v, int color, 
            SeekBar.OnSeekBarChangeListener l)
    {
        TextView title = (TextView)v.findViewById(R.id.title);
        title.setText(tag);
        
        SeekBar bar = (SeekBar)v.findViewById(R.id.progress);
        bar.setTag(tag);
        bar.setMax(255);
        // Progress is set before the listener is attached, so setting up the row does not run the
        // callback.
        bar.setProgress(color);
        bar.setOnSeekBarChangeListener(l);
        
        TextView value = (TextView)v.findViewById(R.id.value);
        value.setGravity(Gravity.CENTER);
        // The label width is the measured width of three digits, so the label keeps one width as
        // its hex text changes.
        float textWidth = value.getPaint().measureText("888");
        int width = (int)Math.ceil(textWidth);
        ViewGroup.LayoutParams params = value.getLayoutParams();
        params.width = width;
        value.setLayoutParams(params);
        
        showValue(value, color);
    }

    private static void applyColorBackground(View v, int color)
    {
        // A translucent color is layered over a repeating checkerboard bitmap so its transparency
        // stays visible; an opaque color is set directly.
        if(Color.alpha(color) < 255)
        {
            Resources res = v.getResources();
            BitmapDrawable d = new BitmapDrawable(res,
                    BitmapFactory.decodeResource(res, 
                            R.drawable.chess_board));
            d.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
            
            ColorDrawable c = new ColorDrawable(color);
            
            LayerDrawable layer = new LayerDrawable(new Drawable[]{d, c});
            v.setBackgroundDrawable(layer);
        }
        else
        { 
            v.setBackgroundColor(color);
        }
    }

    private static void showValue(TextView v, int progress)
    {
        // Two lowercase hex digits: 10 becomes "0a" and 255 becomes "ff". Locale.US keeps the
        // digits ASCII whatever the device locale.
        String s = String.format(Locale.US, "%02x", progress);
        v.setText(s);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        switch (which)
        {
        // The listener is optional; with none set, OK just closes the dialog.
        case DialogInterface.BUTTON_POSITIVE:
            if(listener != null)
                listener.onColorSelected(color);
            break;

        case DialogInterface.BUTTON_NEGATIVE:
            cancel();
            break;
        }
    }
}
