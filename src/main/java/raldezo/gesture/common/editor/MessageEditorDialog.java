/*
 * Anchored editor for the lock screen message TextView: it turns the message on or off and edits
 * its text, color, font, alignment, centering, shadow and size. Each change is applied to the
 * anchor view at once and saved under the "ui" preferences. createContentView fills the controls
 * from UiPrefs and makes the dialog itself the listener for clicks, check changes and the
 * alignment choice. The size buttons use a repeat-touch listener that reads the saved size on
 * press, steps it on each repeat and saves it on release. Turning the message off or on re-points
 * the anchor at the activity's current message view.
 */
package raldezo.gesture.common.editor;

import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import raldezo.gesture.common.MainActivity;
import raldezo.gesture.common.R;
import raldezo.material.preferences.ColorPickerDialog;
import raldezo.material.dialog.AnchoredDialog;
import raldezo.material.view.SingleChoiceGroup;
import raldezo.material.view.SingleChoiceGroupBitmap;
import raldezo.utils.ViewUtils;
import raldezo.utils.pref.Prefs;

final class MessageEditorDialog extends AnchoredDialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SingleChoiceGroup.SelectItemListener {
    MessageEditorDialog(EditorActivity activity, View anchor) {
        super(activity, anchor);
    }

    @Override
    public final void onEntrySelected(SingleChoiceGroup group, Object value) {
        // The value is one of the Gravity constants given to setEntries: 3, 1 and 5 are
        // Gravity.LEFT, CENTER_HORIZONTAL and RIGHT, matching the start, center and end icons.
        int align = (int) value;
        // The saved gravity is also applied to the text field so the text being edited lines up
        // like the preview.
        Prefs.setInt(group.getContext(), "ui", "msg_aln", align);
        ((TextView) anchor).setGravity(align);
        ((TextView) findViewById(R.id.slider)).setGravity(align);
    }

    @Override
    public final View createContentView() {
        View view = View.inflate(getContext(), R.layout.edit_message, null);
        boolean isEnabled = UiPrefs.isMessageShown(getContext());

        CompoundButton check = (CompoundButton) view.findViewById(R.id.toggle);
        check.setChecked(isEnabled);
        check.setOnCheckedChangeListener(this);
        // While the message is hidden, every control under enable_root is disabled.
        ViewUtils.setEnabledRecursive(view.findViewById(R.id.enable_root), isEnabled);

        EditText et = (EditText) view.findViewById(R.id.slider);
        // The hint shows the default message that UiPrefs.getMessage uses for empty text, chosen
        // by the same gesture-or-slide test.
        et.setHint(MainActivity.isGestureEnabled(getContext()) ? R.string.app_desc: R.string.app_desc_slide);
        // Loads the raw stored text, not the fallback, so an empty field still means use the
        // default.
        et.setText(UiPrefs.getSliderMessage(getContext()));
        et.setGravity(UiPrefs.getMessageAlign(getContext()));

        view.findViewById(R.id.msg_ok).setOnClickListener(this);
        view.findViewById(R.id.msg_color).setOnClickListener(this);
        view.findViewById(R.id.msg_font).setOnClickListener(this);
        view.findViewById(R.id.msg_center_h).setOnClickListener(this);
        view.findViewById(R.id.msg_center_v).setOnClickListener(this);

        SizeStepperTouchListener stpListener = new SizeStepperTouchListener();
        view.findViewById(R.id.msg_dec).setOnTouchListener(stpListener);
        view.findViewById(R.id.msg_inc).setOnTouchListener(stpListener);

        SingleChoiceGroupBitmap alignChooser = (SingleChoiceGroupBitmap) view.findViewById(R.id.msg_align);
        alignChooser.setBitmaps(R.drawable.dt_align_start, R.drawable.dt_align_center, R.drawable.dt_align_end);
        // Entry values are the Gravity constants for left, center and right, in the same order as
        // the bitmaps above.
        alignChooser.setEntries(3, 1,  5);
        alignChooser.setSelectedEntry(UiPrefs.getMessageAlign(getContext()));
        alignChooser.setSelectItemListener(this);

        CheckBox cb = (CheckBox) view.findViewById(R.id.msg_shadow);
        cb.setChecked(UiPrefs.isMessageShadow(getContext()));
        cb.setOnCheckedChangeListener(this);

        return view;
    }

    @Override
    public final void onCheckedChanged(CompoundButton c, boolean isChecked) {
        // Assumes the owner is an EditorActivity, whose messageView this dialog edits directly.
        EditorActivity activity = (EditorActivity) getOwnerActivity();

        int id = c.getId();
        if (id == R.id.toggle) {
            Prefs.setBoolean(activity, "ui", "show_message", isChecked);
            ViewUtils.setEnabledRecursive(findViewById(R.id.enable_root), isChecked);
            // When turned on, the activity's message is enabled and its view highlighted; when
            // turned off, the view is detached from its parent and the reference is cleared.
            if (isChecked) {
                activity.enableMessage();
                setHighlight(activity.messageView, true);
            } else if (activity.messageView != null) {
                ViewUtils.removeFromParent(activity.messageView);
                activity.messageView = null;
            }

            // The anchor follows the activity's current message view so later edits reach the live
            // view; after turning off it becomes null.
            anchor = activity.messageView;
        } else if (id == R.id.msg_shadow) {
            EditorActivity.setTextShadow(activity.messageView, isChecked);
            Prefs.setBoolean(activity, "ui", "msg_sdw", isChecked);
        }
    }

    @Override
    public final void onClick(View v) {
        final TextView message = (TextView) anchor;

        int id = v.getId();
        if (id == R.id.msg_ok) {
            // Saves the raw field text, then shows it through getMessage so an empty entry
            // displays the default message.
            Prefs.setString(v.getContext(), "ui", "slider_message", ((EditText) findViewById(R.id.slider)).getText().toString());
            message.setText(UiPrefs.getMessage(getContext()));
        } else if (id == R.id.msg_color) {
            // The picker starts at the message's current color; a chosen color is applied and
            // saved as "slider_color".
            ColorPickerDialog cpd = new ColorPickerDialog(getContext(), message.getCurrentTextColor());
            cpd.setTitle(R.string.slider_color);
            cpd.listener = new ColorPickerDialog.OnColorSelectedListener() {
                @Override
                public final void onColorSelected(int color) {
                    message.setTextColor(color);
                    Prefs.setInt(getContext(), "ui", "slider_color", color);
                }
            };
            cpd.show();
        } else if (id == R.id.msg_font) {
            EditorActivity activity = (EditorActivity) getOwnerActivity();
            // The font picker previews the current message text and preselects the saved font. The
            // activity receives the chosen font along with this request code.
            FontPickerDialog fd = new FontPickerDialog(activity, activity.messageView.getText().toString(), UiPrefs.getMessageFont(activity), 606133, activity);
            fd.setTitle("Message font");
            fd.show();
        } else if (id == R.id.msg_center_h) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) message.getLayoutParams();
            // Centers horizontally, stores the "msg_h" flag and removes the saved "msg_x" offset
            // in one edit.
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            message.setLayoutParams(lp);
            Prefs.getPrefs(getContext(), "ui").edit().putBoolean("msg_h", true).remove("msg_x").apply();
        } else if (id == R.id.msg_center_v) {
            // centerVertically also drops bottom alignment; the saved "msg_y" is removed alongside
            // the "msg_v" flag.
            UiPrefs.centerVertically(message);
            Prefs.getPrefs(getContext(), "ui").edit().putBoolean("msg_v", true).remove("msg_y").apply();
        }
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        super.onShow(dialog);
        //let the dialog take focus so the text field can use the keyboard
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        //keyboard starts hidden; the layout resizes when it opens
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * A short tap triggers one step through RepeatTouchListener, and holding repeats it. The size
     * shown is saved only on release.
     */
    private final class SizeStepperTouchListener extends RepeatTouchListener {

        private float size;

        @Override
        protected final void onPressStart(View v) {
            // Reads the saved size fresh on each press so steps start from the stored value, not
            // from a stale field.
            size = UiPrefs.getSliderSize(getContext());
        }

        @Override
        protected final void onRepeat(View v) {
            int id = v.getId();
            if (id == R.id.msg_inc) {
                // Growing has no upper limit here, while shrinking goes through decrementSize,
                // which stops above zero.
                size += 1;
                ((TextView) anchor).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            } else if (id == R.id.msg_dec) {
                size = UiPrefs.decrementSize(size);
                ((TextView) anchor).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            }
        }

        @Override
        protected final void onRelease(View view) {
            Prefs.setFloat(getContext(), "ui", "slider_size", size);
        }
    }
}
