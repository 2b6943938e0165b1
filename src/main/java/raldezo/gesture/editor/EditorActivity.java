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
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.ActionMenuView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import raldezo.common.utils.DisplayUtils;
import raldezo.gesture.R;
import raldezo.gesture.common.MainActivity;
import raldezo.gesture.common.battery.BatteryMonitor;
import raldezo.gesture.common.battery.BatteryView;
import raldezo.gesture.common.editor.DateTimeView;
import raldezo.gesture.common.editor.UiPrefs;
import raldezo.material.bg.BackgroundActivity;
import raldezo.material.dialog.AnchoredDialog;
import raldezo.material.settings.UiUtils;
import raldezo.utils.DimensionUtils;
import raldezo.utils.pref.Prefs;

public class EditorActivity extends Activity implements View.OnClickListener {

    /**
     * Assigned in onCreate, started in onResume and stopped in onPause.
     */
    DateTimeView counter;

    /**
     * Null when the battery is turned off in preferences, so every use goes through a null check.
     */
    BatteryMonitor batteryWidget;

    int state = 0;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayUtils.makeImmersive(this);
        setContentView(R.layout.editor);
        RelativeLayout root = (RelativeLayout) findViewById(R.id.root);
        addMissingViews(root);
        counter=styleClockViews(root);
        
        // Each draggable item gets a DragTouchListener that combines a GestureDetector, whose
        // handler is given that item's dialog id, with a drag handler specific to the item.
        root.findViewById(R.id.time)
            .setOnTouchListener(new DragTouchListener(this, new GestureDetector(this, new GestureHandler(this, DT_DIALOG)), new DtDragHandler(this)));
        root.findViewById(R.id.slider)
            .setOnTouchListener(new DragTouchListener(this, new GestureDetector(this, new GestureHandler(this, SLIDER_DIALOG)), new SliderDragHandler(this)));

        batteryWidget=initBatteryWidget(root);
        // The listener is attached only when the battery widget exists.
        if(batteryWidget!=null){
            batteryWidget.view.setOnTouchListener(new DragTouchListener(this, new GestureDetector(this, new GestureHandler(this, BATTERY_DIALOG)), new BatteryDragHandler(this)));
        }

        root.findViewById(R.id.settings).setOnClickListener(this);
        addMenuItems(UiUtils.popBackMenu((ActionMenuView) root.findViewById(R.id.settings), new SettingsMenuListener(this)));
        BackgroundActivity.loadWallpaper((ImageView)root.findViewById(R.id.background));

        // The help dialog appears on every launch until "edit_help_shown" is stored as true; a
        // missing key defaults to false.
        if(!Prefs.getPrefs(this, "ui").getBoolean("edit_help_shown", false)){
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
    public static DateTimeView styleClockViews(View root){
        Context ctx=root.getContext();
        //Style the clock view: time and date are the two parts of one DateTimeView
        DateTimeView time=(DateTimeView) root.findViewById(R.id.time);
        time.setTimeColor(Prefs.getPrefs(ctx, "ui").getInt("time_color", Color.WHITE));
        time.setTimeSize(DimensionUtils.spToPx(ctx, EditorPrefs.timeSize(ctx)));
        
        DateTimeView date=time;
        date.setDateColor(Prefs.getPrefs(ctx, "ui").getInt("date_color", Color.WHITE));
        date.setDateSize(DimensionUtils.spToPx(ctx, EditorPrefs.dateSize(ctx)));
        
        View tdBox=root.findViewById(R.id.time);
        clearRightMargin(tdBox);
        RelativeLayout.LayoutParams pp=(RelativeLayout.LayoutParams) tdBox.getLayoutParams();
        SharedPreferences pref = Prefs.getPrefs(tdBox.getContext(), "ui");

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
            pp.topMargin=(int)DimensionUtils.dpToPx(tdBox.getContext(), 80.0F);
        }

        TextView msg=(TextView) root.findViewById(R.id.slider);
        msg.setText(EditorPrefs.sliderText(ctx));
        msg.setTextColor(Prefs.getPrefs(ctx, "ui").getInt("slider_color", Color.WHITE));
        msg.setTextSize(TypedValue.COMPLEX_UNIT_SP, EditorPrefs.sliderSize(ctx));
        clearRightMargin(msg);

        RelativeLayout.LayoutParams mp=(RelativeLayout.LayoutParams) msg.getLayoutParams();
        pref = Prefs.getPrefs(msg.getContext(), "ui");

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
            mp.bottomMargin=(int)DimensionUtils.dpToPx(msg.getContext(), 80.0F);
        }

        time.setUse24Hour(EditorPrefs.timeFormat(ctx));
        date.setDateFormatEntryValue(EditorPrefs.dateFormat(ctx));
        return time;
    }

    private static void clearRightMargin(View v){
        RelativeLayout.LayoutParams tp=(RelativeLayout.LayoutParams) v.getLayoutParams();
        tp.rightMargin=Integer.MIN_VALUE;
        v.setLayoutParams(tp);
    }

    /**
     * Returns null when the battery is hidden, so callers must check before use.
     */
    public static BatteryMonitor initBatteryWidget(RelativeLayout root){
        return EditorPrefs.isBatteryShown(root.getContext()) ? createBatteryWidget(root) : null;
    }

    static BatteryMonitor createBatteryWidget(RelativeLayout root) {
        BatteryView batteryView=new BatteryView(root.getContext());
        int pa=(int)DimensionUtils.dpToPx(root.getContext(), 8.0F);
        batteryView.setPadding(pa, pa, pa, pa);
        // Index 1 places the battery after the first child in drawing order, so it draws above
        // that child and below every later one.
        root.addView(batteryView, 1);
        RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) batteryView.getLayoutParams();
        SharedPreferences sp = Prefs.getPrefs(batteryView.getContext(), "ui");
        // Unlike the other items, x defaults to 0 (the left edge) instead of centring; a missing y
        // aligns the view to the parent's bottom.
        lp.leftMargin=sp.getInt("battery_x", 0);
        if(sp.contains("battery_y")){
            lp.topMargin=sp.getInt("battery_y", 0);
        }else{
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        batteryView.setBatterySize(EditorPrefs.batterySize(batteryView.getContext()));
        return new BatteryMonitor(batteryView);
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.settings){
            // PopupMenu requires Honeycomb, so older versions open the options menu instead, and
            // that menu is inflated in onCreateOptionsMenu.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
                PopupMenu menu=new PopupMenu(this, v);
                addMenuItems(menu.getMenu());
                menu.setOnMenuItemClickListener(new SettingsMenuListener(this));
                menu.show();
            }else{
                openOptionsMenu();
            }
        }
    }

    /**
     * Menu item ids reuse the view ids of the items they edit (the battery, which has no view id,
     * its dialog id); any other id is ignored.
     */
    private void showItemDialog(MenuItem item) {
        int itemId=item.getItemId();
        if(itemId==R.id.time){
            showDialog(DT_DIALOG);
        }else if(itemId==R.id.slider){
            showDialog(SLIDER_DIALOG);
        }else if(itemId==BATTERY_DIALOG){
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
            addMenuItems(menu);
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
                View v = new TextView(this);
                TextView msg=(TextView) v;
                int pa=(int)DimensionUtils.dpToPx(this, 16.0F);
                msg.setPadding(pa, pa, pa, pa);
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
                dialog=new DtDialog(this, findViewById(R.id.time));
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
        counter.startTickers();
        if(isBatteryVisible()){
            batteryWidget.register();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        counter.stopTickers();
        if(isBatteryVisible()){
            batteryWidget.unregister();
        }
    }

    private boolean isBatteryVisible() {
        // Requires both a created widget and a view that is currently VISIBLE.
        return batteryWidget!=null && batteryWidget.view.getVisibility()==View.VISIBLE;
    }

    public final BatteryView getBatteryView() {
        return batteryWidget!=null?batteryWidget.view:null;
    }

    /**
     * The running editor's layout holds no clock and no message, so they are built in code, as the
     * running editor's static builders do: the clock is one DateTimeView (time and date), the
     * message is the running editor's message view.
     */
    private static void addMissingViews(RelativeLayout root){
        if(root.findViewById(R.id.time)==null){
            DateTimeView dt=new DateTimeView(root.getContext());
            dt.setId(R.id.time);
            int pa=(int)DimensionUtils.dpToPx(root.getContext(), 8.0F);
            dt.setPadding(pa, pa, pa, pa);
            dt.initTimePaint();
            dt.initDatePaint();
            root.addView(dt);
        }
        if(root.findViewById(R.id.slider)==null){
            raldezo.gesture.common.editor.EditorActivity.createMessageView(root).setId(R.id.slider);
        }
    }

    /**
     * The editor menu, built in code with the ids showItemDialog switches on.
     */
    private static void addMenuItems(Menu menu){
        menu.add(0, R.id.time, 0, "Date & time settings");
        menu.add(0, R.id.slider, 0, "Message settings");
        menu.add(0, BATTERY_DIALOG, 0, "Battery settings");
        menu.add(0, R.id.help, 0, "How it works");
    }

    /**
     * The old names of the "ui" preferences that UiPrefs reads for the running editor.
     */
    private static final class EditorPrefs {
        private static float size(Context c, String key, int defRes){
            float size=Prefs.getFloat(c, "ui", key, -1f);
            return size<0 ? c.getResources().getInteger(defRes) : size;
        }

        static float timeSize(Context c){
            return size(c, "time_size", R.integer.default_time_size);
        }

        static float dateSize(Context c){
            return size(c, "date_size", R.integer.default_date_size);
        }

        static float sliderSize(Context c){
            return size(c, "slider_size", R.integer.default_slider_size);
        }

        static float batterySize(Context c){
            return size(c, "battery_size", R.integer.default_battery_size);
        }

        static boolean timeFormat(Context c){
            return Prefs.getBoolean(c, "ui", "time_format", false);
        }

        static String dateFormat(Context c){
            return Prefs.getString(c, "ui", "date_format2", "0");
        }

        static boolean isBatteryShown(Context c){
            return UiPrefs.isBatteryShown(c);
        }

        static String sliderText(Context c){
            String message=Prefs.getString(c, "ui", "slider_message", null);
            if(message==null || message.isEmpty()){
                message=c.getString(MainActivity.isGestureEnabled(c) ? R.string.app_desc : R.string.app_desc_slide);
            }
            return message;
        }
    }

    private static final class HelpDismissListener implements DialogInterface.OnClickListener {
        private final Activity activity;

        HelpDismissListener(Activity activity){
            this.activity=activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which){
            Prefs.setBoolean(activity, "ui", "edit_help_shown", true);
        }
    }

    private static final class SettingsMenuListener implements PopupMenu.OnMenuItemClickListener, ActionMenuView.OnMenuItemClickListener {
        private final EditorActivity activity;

        SettingsMenuListener(EditorActivity activity){
            this.activity=activity;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item){
            activity.showItemDialog(item);
            return true;
        }
    }

    /**
     * A tap (single or double) on an item opens that item's dialog.
     */
    private static final class GestureHandler extends GestureDetector.SimpleOnGestureListener {
        private final Activity activity;
        private final int dialogId;

        GestureHandler(Activity activity, int dialogId){
            this.activity=activity;
            this.dialogId=dialogId;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e){
            activity.showDialog(dialogId);
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e){
            return onSingleTapConfirmed(e);
        }
    }

    /**
     * Saves an item's margins under its keys when a drag of it ends; the "_v" key (vertical
     * centring) is dropped, since the item now has a top margin.
     */
    private static class DragHandler {
        private final Activity activity;
        private final String xKey, yKey, vKey;

        DragHandler(Activity activity, String xKey, String yKey, String vKey){
            this.activity=activity;
            this.xKey=xKey;
            this.yKey=yKey;
            this.vKey=vKey;
        }

        final void onDragEnd(View v){
            RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) v.getLayoutParams();
            SharedPreferences.Editor editor=Prefs.getPrefs(activity, "ui").edit()
                .putInt(xKey, lp.leftMargin)
                .putInt(yKey, lp.topMargin);
            if(vKey!=null){
                editor.remove(vKey);
            }
            editor.apply();
        }
    }

    private static final class DtDragHandler extends DragHandler {
        DtDragHandler(Activity activity){
            super(activity, "dt_x", "dt_y", "dt_v");
        }
    }

    private static final class SliderDragHandler extends DragHandler {
        SliderDragHandler(Activity activity){
            super(activity, "msg_x", "msg_y", "msg_v");
        }
    }

    private static final class BatteryDragHandler extends DragHandler {
        BatteryDragHandler(Activity activity){
            super(activity, "battery_x", "battery_y", null);
        }
    }

    /**
     * Feeds every event to the item's GestureDetector and moves the item once the finger has
     * travelled 10 px; a centred or bottom-aligned item first jumps to plain margins. The drag
     * handler saves the place when the finger lifts.
     */
    private static final class DragTouchListener implements View.OnTouchListener {
        private final GestureDetector gestureDetector;
        private final DragHandler dragHandler;
        private boolean dragging;
        private int dragDistance;
        private int lastRawX;
        private int lastRawY;

        DragTouchListener(Activity activity, GestureDetector gestureDetector, DragHandler dragHandler){
            this.gestureDetector=gestureDetector;
            this.dragHandler=dragHandler;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event){
            gestureDetector.onTouchEvent(event);
            int curRawX=(int) event.getRawX();
            int curRawY=(int) event.getRawY();
            RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) v.getLayoutParams();
            switch(event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    dragDistance=0;
                    dragging=false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    dragDistance+=Math.abs(curRawX-lastRawX)+Math.abs(curRawY-lastRawY);
                    if(dragging){
                        lp.leftMargin+=curRawX-lastRawX;
                        lp.topMargin+=curRawY-lastRawY;
                        v.setLayoutParams(lp);
                    }else if(dragDistance>=10){
                        dragging=true;
                        int[] xy=new int[2];
                        int[] xy2=new int[2];
                        v.getLocationOnScreen(xy);
                        ((View) v.getParent()).getLocationOnScreen(xy2);
                        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                        lp.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                        lp.bottomMargin=0;
                        lp.leftMargin=xy[0]-xy2[0];
                        lp.topMargin=xy[1]-xy2[1];
                        v.setLayoutParams(lp);
                        AnchoredDialog.setHighlight(v, true);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if(dragging){
                        AnchoredDialog.setHighlight(v, false);
                        dragHandler.onDragEnd(v);
                    }
                    break;
                default:
                    break;
            }
            lastRawX=curRawX;
            lastRawY=curRawY;
            return true;
        }
    }

    /**
     * Panel anchored to the item it edits, built in code: one "-  +" row for each size it
     * changes. Each press saves the new size in the "ui" preferences and shows it at once.
     */
    private abstract static class SizeDialog extends AnchoredDialog implements View.OnClickListener {
        private final String[] keys, labels;
        private final float step, min, max;

        SizeDialog(Activity activity, View anchor, float step, float min, float max, String[] keys, String[] labels){
            super(activity, anchor);
            this.step=step;
            this.min=min;
            this.max=max;
            this.keys=keys;
            this.labels=labels;
        }

        abstract float getSize(int row);

        abstract void applySize(int row, float size);

        @Override
        public View createContentView(){
            LinearLayout panel=new LinearLayout(getContext());
            panel.setOrientation(LinearLayout.VERTICAL);
            int pa=(int) DimensionUtils.dpToPx(getContext(), 16.0F);
            panel.setPadding(pa, pa, pa, pa);
            for(int i=0; i<keys.length; i++){
                LinearLayout row=new LinearLayout(getContext());
                TextView label=new TextView(getContext());
                label.setText(labels[i]);
                row.addView(label, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                for(int d=0; d<2; d++){
                    Button b=new Button(getContext());
                    b.setText(d==0 ? "-" : "+");
                    b.setTag(i*2+d);
                    b.setOnClickListener(this);
                    row.addView(b);
                }
                panel.addView(row);
            }
            return panel;
        }

        @Override
        public void onClick(View v){
            int tag=(Integer) v.getTag();
            int row=tag/2;
            float size=getSize(row)+(tag%2==0 ? -step : step);
            size=Math.max(min, Math.min(max, size));
            Prefs.setFloat(getContext(), "ui", keys[row], size);
            applySize(row, size);
        }
    }

    private static final class DtDialog extends SizeDialog implements CompoundButton.OnCheckedChangeListener {
        DtDialog(Activity activity, View anchor){
            super(activity, anchor, 1, 1, 200, new String[]{"time_size", "date_size"}, new String[]{"Time size", "Date size"});
        }

        @Override
        float getSize(int row){
            return row==0 ? EditorPrefs.timeSize(getContext()) : EditorPrefs.dateSize(getContext());
        }

        @Override
        void applySize(int row, float size){
            DateTimeView dt=(DateTimeView) anchor;
            if(row==0){
                dt.setTimeSize(DimensionUtils.spToPx(getContext(), size));
            }else{
                dt.setDateSize(DimensionUtils.spToPx(getContext(), size));
            }
            dt.requestLayout();
            dt.invalidate();
        }

        @Override
        public View createContentView(){
            LinearLayout panel=(LinearLayout) super.createContentView();
            CheckBox format=new CheckBox(getContext());
            format.setText("24-hour clock");
            format.setChecked(EditorPrefs.timeFormat(getContext()));
            format.setOnCheckedChangeListener(this);
            panel.addView(format);
            return panel;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
            Prefs.setBoolean(getContext(), "ui", "time_format", isChecked);
            ((DateTimeView) anchor).setUse24Hour(isChecked);
        }
    }

    private static final class SliderDialog extends SizeDialog implements TextWatcher {
        SliderDialog(Activity activity, View anchor){
            super(activity, anchor, 1, 1, 200, new String[]{"slider_size"}, new String[]{"Message size"});
        }

        @Override
        float getSize(int row){
            return EditorPrefs.sliderSize(getContext());
        }

        @Override
        void applySize(int row, float size){
            ((TextView) anchor).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }

        @Override
        public View createContentView(){
            LinearLayout panel=(LinearLayout) super.createContentView();
            EditText text=new EditText(getContext());
            text.setHint(EditorPrefs.sliderText(getContext()));
            text.setText(Prefs.getString(getContext(), "ui", "slider_message", null));
            text.addTextChangedListener(this);
            panel.addView(text, 0);
            return panel;
        }

        @Override
        public void onShow(DialogInterface dialog){
            super.onShow(dialog);
            //let the dialog take focus so the text field can use the keyboard
            getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after){
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count){
        }

        @Override
        public void afterTextChanged(Editable s){
            Prefs.setString(getContext(), "ui", "slider_message", s.toString());
            ((TextView) anchor).setText(EditorPrefs.sliderText(getContext()));
        }
    }

    private static final class BatteryDialog extends SizeDialog {
        BatteryDialog(Activity activity, BatteryView view){
            super(activity, view, 8, 24, 72, new String[]{"battery_size"}, new String[]{"Battery size"});
        }

        @Override
        float getSize(int row){
            return EditorPrefs.batterySize(getContext());
        }

        @Override
        void applySize(int row, float size){
            // The anchor is null when the battery is hidden: the size is only saved.
            if(anchor!=null){
                ((BatteryView) anchor).setBatterySize(size);
            }
        }
    }
}
