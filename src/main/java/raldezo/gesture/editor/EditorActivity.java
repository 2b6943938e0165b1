/*
 * Runs a lock-screen layout editor. It builds the time, date, slider message and optional battery
 * views from saved preferences, and it gives each one a touch listener that both drags the item
 * and feeds taps to a gesture handler holding that item's dialog id. The dialogs are created by id
 * in onCreateDialog; they are reached from those taps, from the settings popup or options menu, or
 * from the first-run help check. The clock counter and battery widget run only between onResume
 * and onPause. The static layout helpers are public, so other screens can rebuild the same
 * arrangement from the same preferences.
 */
package raldezo.gesture.editor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.utils.Dimens;

import raldezo.common.ActivitySetup;
import raldezo.common.battery.BatteryView;
import raldezo.common.battery.BatteryWidget;
import raldezo.common.bg.BackgroundActivity;
import raldezo.common.bg.PhotoView;
import raldezo.common.utils.TimeDateViews;
import raldezo.gesture.R;
import raldezo.gesture.SettingsActivity;

public class EditorActivity extends Activity implements View.OnClickListener {

    /**
     * Assigned in onCreate, started in onResume and stopped in onPause.
     */
    TimeDateViews counter;

    /**
     * Null when the battery is turned off in preferences, so every use goes through a null check.
     */
    BatteryWidget batteryWidget;

    int state = 0;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivitySetup.apply(this);
        setContentView(R.layout.editor);
        RelativeLayout root = (RelativeLayout) findViewById(R.id.root);
        counter=styleClockViews(root);
        
        // Each draggable item gets a DragTouchListener that combines a GestureDetector, whose
        // handler is given that item's dialog id, with a drag handler specific to the item.
        root.findViewById(R.id.dt)
            .setOnTouchListener(new DragTouchListener(this, new GestureDetector(this, new GestureHandler(this, DT_DIALOG)), new DtDragHandler(this)));
        root.findViewById(R.id.slider)
            .setOnTouchListener(new DragTouchListener(this, new GestureDetector(this, new GestureHandler(this, SLIDER_DIALOG)), new SliderDragHandler(this)));

        batteryWidget=initBatteryWidget(root);
        // The listener is attached only when the battery widget exists.
        if(batteryWidget!=null){
            batteryWidget.view.setOnTouchListener(new DragTouchListener(this, new GestureDetector(this, new GestureHandler(this, BATTERY_DIALOG)), new BatteryDragHandler(this)));
        }

        root.findViewById(R.id.settings).setOnClickListener(this);
        BackgroundActivity.loadBackground((PhotoView)root.findViewById(R.id.background));

        // The help dialog appears on every launch until "edit_help_shown" is stored as true; a
        // missing key defaults to false.
        if(!SettingsActivity.prefs(this).getBoolean("edit_help_shown", false)){
            showDialog(DT_HELP);
        }
    }

    /**
     * Applies the same rules to the time/date box and the message, so a saved layout matches the
     * editor. A stored x becomes leftMargin, otherwise the item is centred horizontally. For y, a
     * stored value becomes topMargin, a present "_v" key centres the item vertically, and
     * otherwise a default is used. With no keys saved, the box is centred horizontally 80dp from
     * the top, and the message is centred horizontally 80dp above the bottom.
     */
    public static TimeDateViews styleClockViews(View root){
        Context ctx=root.getContext();
        //Style text view
        TextView time=(TextView) root.findViewById(R.id.time);
        time.setTextColor(SettingsActivity.prefs(ctx).getInt("time_color", Color.WHITE));
        time.setTextSize(TypedValue.COMPLEX_UNIT_SP, EditorPrefs.timeSize(ctx));
        
        TextView date=(TextView) root.findViewById(R.id.date);
        date.setTextColor(SettingsActivity.prefs(ctx).getInt("date_color", Color.WHITE));
        date.setTextSize(TypedValue.COMPLEX_UNIT_SP, EditorPrefs.dateSize(ctx));
        
        View tdBox=root.findViewById(R.id.dt);
        clearRightMargin(tdBox);
        RelativeLayout.LayoutParams pp=(RelativeLayout.LayoutParams) tdBox.getLayoutParams();
        SharedPreferences pref = SettingsActivity.prefs(tdBox.getContext());

        if(pref.contains("dt_x")){
            pp.leftMargin=pref.getInt("dt_x", 0);
        }else{
            pp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }

        if(pref.contains("dt_y")){
            pp.topMargin=pref.getInt("dt_y", 0);
        }else if(pref.contains("dt_v")){
            pp.addRule(RelativeLayout.CENTER_VERTICAL);
        }else{
            pp.topMargin=(int)Dimens.dpToPx(80.0F, tdBox.getContext());
        }

        TextView msg=(TextView) root.findViewById(R.id.slider);
        msg.setText(EditorPrefs.sliderText(ctx));
        msg.setTextColor(SettingsActivity.prefs(ctx).getInt("slider_color", Color.WHITE));
        msg.setTextSize(TypedValue.COMPLEX_UNIT_SP, EditorPrefs.sliderSize(ctx));
        clearRightMargin(msg);

        RelativeLayout.LayoutParams mp=(RelativeLayout.LayoutParams) msg.getLayoutParams();
        pref = SettingsActivity.prefs(msg.getContext());

        if(pref.contains("msg_x")){
            mp.leftMargin=pref.getInt("msg_x", 0);
        }else{
            mp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }

        if(pref.contains("msg_y")){
            mp.topMargin=pref.getInt("msg_y", 0);
        }else if(pref.contains("msg_v")){
            mp.addRule(RelativeLayout.CENTER_VERTICAL);
        }else{
            // Unlike the time/date box, the message falls back to the bottom edge, measured by
            // bottomMargin.
            mp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mp.bottomMargin=(int)Dimens.dpToPx(80.0F, msg.getContext());
        }

        return new TimeDateViews(time, EditorPrefs.timeFormat(ctx), date, EditorPrefs.dateFormat(ctx));
    }

    private static void clearRightMargin(View v){
        RelativeLayout.LayoutParams tp=(RelativeLayout.LayoutParams) v.getLayoutParams();
        tp.rightMargin=Integer.MIN_VALUE;
        v.setLayoutParams(tp);
    }

    /**
     * Returns null when the battery is hidden, so callers must check before use.
     */
    public static BatteryWidget initBatteryWidget(RelativeLayout root){
        return EditorPrefs.isBatteryShown(root.getContext()) ? createBatteryWidget(root) : null;
    }

    static BatteryWidget createBatteryWidget(RelativeLayout root) {
        BatteryView batteryView=new BatteryView(root.getContext());
        int pa=(int)Dimens.dpToPx(8.0F, root.getContext());
        batteryView.setPadding(pa, pa, pa, pa);
        // Index 1 places the battery after the first child in drawing order, so it draws above
        // that child and below every later one.
        root.addView(batteryView, 1);
        RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) batteryView.getLayoutParams();
        SharedPreferences sp = SettingsActivity.prefs(batteryView.getContext());
        // Unlike the other items, x defaults to 0 (the left edge) instead of centring; a missing y
        // aligns the view to the parent's bottom.
        lp.leftMargin=sp.getInt("battery_x", 0);
        if(sp.contains("battery_y")){
            lp.topMargin=sp.getInt("battery_y", 0);
        }else{
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        batteryView.setBatterySize(EditorPrefs.batterySize(batteryView.getContext()));
        return new BatteryWidget(batteryView);
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.settings){
            // PopupMenu requires Honeycomb, so older versions open the options menu instead, and
            // that menu is inflated in onCreateOptionsMenu.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
                PopupMenu menu=new PopupMenu(this, v);
                getMenuInflater().inflate(R.menu.editor, menu.getMenu());
                menu.setOnMenuItemClickListener(new SettingsMenuListener(this));
                menu.show();
            }else{
                openOptionsMenu();
            }
        }
    }

    /**
     * Menu item ids reuse the view ids of the items they edit; any other id is ignored.
     */
    private void showItemDialog(MenuItem item) {
        int itemId=item.getItemId();
        if(itemId==R.id.dt){
            showDialog(DT_DIALOG);
        }else if(itemId==R.id.slider){
            showDialog(SLIDER_DIALOG);
        }else if(itemId==R.id.battery){
            showDialog(BATTERY_DIALOG);
        }else if(itemId==R.id.help){
            showDialog(DT_HELP);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean ok;
        // The editor menu is inflated only below Honeycomb; newer versions use the popup, so the
        // menu is never built twice.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB){
            super.onCreateOptionsMenu(menu);
            getMenuInflater().inflate(R.menu.editor, menu);
            ok=true;
        }else{
            ok=super.onCreateOptionsMenu(menu);
        }
        return ok;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        showItemDialog(item);
        // Returns true for every item, including ones showItemDialog ignores.
        return true;
    }

    /**
     * These ids are the keys passed to showDialog and switched on in onCreateDialog, so they must
     * stay distinct from one another.
     */
    static final int DT_DIALOG=601241, SLIDER_DIALOG=601242, BATTERY_DIALOG=60323, DT_HELP=60128;

    @Override
    protected Dialog onCreateDialog(int id) {
        // Unknown ids return null.
        Dialog dialog = null;
        switch(id){
            case DT_HELP:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View v = View.inflate(this, R.layout.edit_help, null);
                TextView msg=(TextView) v.findViewById(R.id.msg);
                msg.setText(Html.fromHtml("<b><font color='red'>Drag to move</font></b> date, time, message, battery<br/>"+
                    "<b><font color='red'>Tap item to show</font></b> settings panel<br/>"+
                    "<b><font color='red'>Drag to move</font></b> settings panel"));
                builder.setView(v);
                builder.setPositiveButton("OK, got it", new HelpDismissListener(this));
                dialog = builder.create();
                break;
            case BATTERY_DIALOG:
                // getBatteryView returns null when the battery is turned off in preferences.
                dialog=new BatteryDialog(this, getBatteryView());
                break;
            case DT_DIALOG:
                dialog=new DtDialog(this, findViewById(R.id.dt));
                break;
            case SLIDER_DIALOG:
                dialog=new SliderDialog(this, findViewById(R.id.slider));
                break;
            default:
                break;
        }
        return dialog;
    }

    @Override
    protected void onResume() {
        // The battery widget is started only when it exists and is visible; onPause stops it under
        // the same check.
        counter.start();
        if(isBatteryVisible()){
            batteryWidget.start();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        counter.stop();
        if(isBatteryVisible()){
            batteryWidget.stop();
        }
    }

    private boolean isBatteryVisible() {
        // Requires both a created widget and a view that is currently VISIBLE.
        return batteryWidget!=null && batteryWidget.view.getVisibility()==View.VISIBLE;
    }

    public final BatteryView getBatteryView() {
        return batteryWidget!=null?batteryWidget.view:null;
    }
}
