/*
 * Editing panel, anchored to the clock view, that lets the user change how the time and date look:
 * whether each is shown, where the time sits relative to the date, alignment, colours, fonts,
 * sizes, shadow, 24-hour format and date format. createContentView reads each current value from
 * UiPrefs to set up the controls, and registers this object as the listener for all of them. Each
 * later callback then writes one preference in the "ui" group and pushes the same value into
 * activity.clockView. That view belongs to EditorActivity and is shared with it. The show toggles
 * can create it or set it to null, and the anchor field is then pointed at whatever view remains.
 */
package raldezo.gesture.common.editor;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import raldezo.gesture.common.R;
import raldezo.material.dialog.AnchoredDialog;
import raldezo.material.dialog.DateFormats;
import raldezo.material.preferences.ColorPickerDialog;
import raldezo.material.view.SingleChoiceGroup;
import raldezo.material.view.SingleChoiceGroupBitmap;
import raldezo.utils.DimensionUtils;
import raldezo.utils.ViewUtils;
import raldezo.utils.pref.Prefs;

final class DateTimePanel extends AnchoredDialog
  implements View.OnClickListener, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener, SingleChoiceGroup.SelectItemListener
{
  /**
   * Owning editor. Its clockView is read again on every callback rather than kept locally, because
   * the show toggles below can replace it or set it to null.
   */
  private EditorActivity activity;

  DateTimePanel(EditorActivity editorActivity, View view)
  {
    super(editorActivity, view);
    activity = editorActivity;
  }

  // Alignment icons are rotated when time and date sit side by side.
  private static void applyRotation(String position, SingleChoiceGroupBitmap alignmentGroup)
  {
    // A null rotation leaves the icons upright. Only the stacked positions "u" and "d" keep it
    // null, so for example "l" or "r" turns the alignment icons by 90 degrees, matching the
    // vertical start/center/end that DateTimeView uses for side-by-side layouts.
    Float rotation = null;
    if (!"u".equals(position) && !"d".equals(position))
      rotation = Float.valueOf(90.0F);
    alignmentGroup.setRotDegrees(rotation);
  }

  @Override
  public void onEntrySelected(SingleChoiceGroup group, Object value)
  {
    // The listener is shared by both choice groups, and the view id tells them apart.
    int id = group.getId();
    if (id == R.id.timePosition)
    {
      String position = (String)value;
      Prefs.setString(activity, "ui", "t_rel_pos", position);
      if (activity.clockView != null)
      {
        activity.clockView.setTimePositon(position);
        // A new time position changes the measured size: stacked parts use the larger width and
        // the summed heights, side-by-side parts the reverse. So a relayout is needed, not just a
        // redraw.
        activity.clockView.requestLayout();
        activity.clockView.invalidate();
      }
      // After the time position changes, the alignment icons are rotated again so they match the
      // new stacking direction.
      applyRotation(position, (SingleChoiceGroupBitmap)findViewById(R.id.dtAlignment));
    }
    else if (id == R.id.dtAlignment)
    {
      String alignment = (String)value;
      Prefs.setString(activity, "ui", "dt_align", alignment);
      if (activity.clockView != null)
      {
        activity.clockView.setAlignment(alignment);
        // Alignment only moves text inside bounds that are already measured, so a redraw is enough
        // here.
        activity.clockView.invalidate();
      }
    }
  }

  @Override
  public final View createContentView()
  {
    View view = View.inflate(getContext(), R.layout.edit_date_time, null);
    String timePosition = UiPrefs.getTimeRelPos(activity);
    SingleChoiceGroupBitmap positionGroup = (SingleChoiceGroupBitmap)view.findViewById(R.id.timePosition);
    // The bitmap order must match the entry order on the next line: "u" top, "d" bottom, "l" left,
    // "r" right.
    positionGroup.setBitmaps(R.drawable.time_top, R.drawable.time_bottom, R.drawable.time_left, R.drawable.time_right);
    positionGroup.setEntries(new String[] { "u", "d", "l", "r" });
    positionGroup.setSelectedEntry(timePosition);
    positionGroup.setSelectItemListener(this);
    SingleChoiceGroupBitmap alignmentGroup = (SingleChoiceGroupBitmap)view.findViewById(R.id.dtAlignment);
    alignmentGroup.setBitmaps(R.drawable.dt_align_start, R.drawable.dt_align_center, R.drawable.dt_align_end);
    alignmentGroup.setEntries(new String[] { "s", "c", "e" });
    alignmentGroup.setSelectedEntry(UiPrefs.getDateAlign(activity));
    alignmentGroup.setSelectItemListener(this);
    // Sets the rotation for the stored position at open time, because onEntrySelected only runs on
    // later changes.
    applyRotation(timePosition, alignmentGroup);
    boolean timeShown = UiPrefs.isTimeShown(getContext());
    CompoundButton timeToggle = (CompoundButton)view.findViewById(R.id.toggle_time);
    timeToggle.setChecked(timeShown);
    timeToggle.setOnCheckedChangeListener(this);
    // Enables or disables the whole subtree of time controls together with the show toggle.
    // onCheckedChanged repeats this when the toggle changes.
    ViewUtils.setEnabledRecursive(view.findViewById(R.id.enable_root_time), timeShown);
    boolean dateShown = UiPrefs.isDateShown(getContext());
    CompoundButton dateToggle = (CompoundButton)view.findViewById(R.id.toggle_date);
    dateToggle.setChecked(dateShown);
    dateToggle.setOnCheckedChangeListener(this);
    ViewUtils.setEnabledRecursive(view.findViewById(R.id.enable_root_date), dateShown);
    view.findViewById(R.id.dt_center_h).setOnClickListener(this);
    view.findViewById(R.id.dt_center_v).setOnClickListener(this);
    view.findViewById(R.id.time_color).setOnClickListener(this);
    view.findViewById(R.id.date_color).setOnClickListener(this);
    view.findViewById(R.id.time_font).setOnClickListener(this);
    view.findViewById(R.id.date_font).setOnClickListener(this);
    // One instance serves all four size buttons. It tells them apart by view id, and its size
    // field carries the value across one press-and-hold.
    SizeTouchListener sizeListener = new SizeTouchListener();
    view.findViewById(R.id.time_dec).setOnTouchListener(sizeListener);
    view.findViewById(R.id.time_inc).setOnTouchListener(sizeListener);
    view.findViewById(R.id.date_dec).setOnTouchListener(sizeListener);
    view.findViewById(R.id.date_inc).setOnTouchListener(sizeListener);
    CheckBox shadowBox = (CheckBox)view.findViewById(R.id.dt_shadow);
    shadowBox.setChecked(UiPrefs.isDateShadow(getContext()));
    shadowBox.setOnCheckedChangeListener(this);
    CheckBox formatBox = (CheckBox)view.findViewById(R.id.time_format);
    formatBox.setChecked(UiPrefs.isTimeFormat24(getContext()));
    formatBox.setOnCheckedChangeListener(this);
    // The spinner position is the stored date-format value: position n is saved as the string of n
    // in onItemSelected and parsed back just below.
    ArrayAdapter adapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, DateFormats.DateFormatter.formatSamples(getContext()));
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    Spinner spinner = (Spinner)view.findViewById(R.id.date_format);
    spinner.setAdapter(adapter);
    int i = Integer.parseInt(UiPrefs.getDateFormat(getContext()));
    // A stored index past the available samples is ignored, so the spinner keeps its default first
    // item.
    if (i < adapter.getCount())
      spinner.setSelection(i);
    spinner.setOnItemSelectedListener(this);
    return view;
  }

  @Override
  public void onCheckedChanged(CompoundButton button, boolean isChecked)
  {
    int i = button.getId();
    if (i == R.id.toggle_time)
    {
      Prefs.setBoolean(getContext(), "ui", "show_time", isChecked);
      ViewUtils.setEnabledRecursive(findViewById(R.id.enable_root_time), isChecked);
      if (isChecked)
      {
        // clockView is dereferenced right after this call, so enableClock must leave a non-null
        // clockView behind.
        activity.enableClock();
        activity.clockView.startTime();
        setHighlight(activity.clockView, true);
      }
      else
      {
        if (activity.clockView != null)
        {
          // When the date is still visible, only the time part is dropped. Otherwise the whole
          // view is detached, its tickers are stopped so no delayed callback keeps rescheduling,
          // and the reference is cleared so the other handlers see no clock.
          if (activity.clockView.getShowDate())
          {
            activity.clockView.releaseTime();
          }
          else
          {
            ViewUtils.removeFromParent(activity.clockView);
            activity.clockView.stopTickers();
            activity.clockView = null;
          }
        }
      }
      // Points the dialog's anchor at the current clock view, which is null once both parts are
      // hidden.
      anchor = activity.clockView;
      return;
    }
    if (i == R.id.toggle_date)
    {
      Prefs.setBoolean(getContext(), "ui", "show_date", isChecked);
      ViewUtils.setEnabledRecursive(findViewById(R.id.enable_root_date), isChecked);
      if (isChecked)
      {
        // Mirrors the time branch above: enableDate must leave clockView non-null, since startDate
        // is called on it next.
        activity.enableDate();
        activity.clockView.startDate();
        setHighlight(activity.clockView, true);
      }
      else
      {
        if (activity.clockView != null)
        {
          // If the time is still visible, only the date part is dropped. Otherwise the view is
          // detached, its tickers are stopped and the reference is cleared.
          if (activity.clockView.getShowTime())
          {
            activity.clockView.releaseDate();
          }
          else
          {
            ViewUtils.removeFromParent(activity.clockView);
            activity.clockView.stopTickers();
            activity.clockView = null;
          }
        }
      }
      anchor = activity.clockView;
      return;
    }
    if (i == R.id.dt_shadow)
    {
      // One shadow setting covers both parts. DateTimeView skips whichever paint is null.
      if (activity.clockView != null)
        activity.clockView.setDateTimeShadow(isChecked);
      Prefs.setBoolean(getContext(), "ui", "dt_sdw", isChecked);
      return;
    }
    if (i == R.id.time_format)
    {
      activity.clockView.setUse24Hour(isChecked);
      Prefs.setBoolean(getContext(), "ui", "time_format", isChecked);
    }
  }

  @Override
  public void onClick(View view)
  {
    // Unlike the toggles, the colour and font branches use clockView without a null check.
    int i = view.getId();
    if (i == R.id.dt_center_h)
    {
      if (activity.clockView != null)
      {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)activity.clockView.getLayoutParams();
        // The stored "dtx" position is removed so the centring is what is kept.
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        activity.clockView.setLayoutParams(params);
        Prefs.remove(view.getContext(), "ui", "dtx");
      }
    }
    else if (i == R.id.dt_center_v)
    {
      if (activity.clockView != null)
      {
        UiPrefs.centerVertically(activity.clockView);
        Prefs.setString(view.getContext(), "ui", "dty", "");
      }
    }
    else if (i == R.id.time_color)
    {
      // The picker opens on the view's current time colour. Its listener recolours, redraws and
      // persists each chosen value.
      ColorPickerDialog dialog = new ColorPickerDialog(activity, activity.clockView.getTimeColor());
      dialog.setTitle(R.string.time_color);
      dialog.listener = new ColorPickerDialog.OnColorSelectedListener()
      {
        @Override
        public final void onColorSelected(int color)
        {
          activity.clockView.setTimeColor(color);
          activity.clockView.invalidate();
          Prefs.setInt(getContext(), "ui", "time_color", color);
        }
      };
      dialog.show();
    }
    else if (i == R.id.date_color)
    {
      ColorPickerDialog dialog = new ColorPickerDialog(activity, activity.clockView.getDateColor());
      dialog.setTitle(R.string.date_color);
      dialog.listener = new ColorPickerDialog.OnColorSelectedListener()
      {
        @Override
        public final void onColorSelected(int color)
        {
          activity.clockView.setDateColor(color);
          activity.clockView.invalidate();
          Prefs.setInt(getContext(), "ui", "date_color", color);
        }
      };
      dialog.show();
    }
    else if (i == R.id.time_font)
    {
      // Both font dialogs receive the current text of their part, the stored font and the
      // activity. They differ only in those values and in the numeric code passed, 606131 for time
      // and 606132 for date.
      FontPickerDialog dialog = new FontPickerDialog(activity, activity.clockView.getTime(), UiPrefs.getTimeFont(activity), 606131, activity);
      dialog.setTitle("Time font");
      dialog.show();
    }
    else if (i == R.id.date_font)
    {
      FontPickerDialog dialog = new FontPickerDialog(activity, activity.clockView.getDate(), UiPrefs.getDateFont(activity), 606132, activity);
      dialog.setTitle("Date font");
      dialog.show();
    }
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
  {
    // A selection is saved only while the spinner is enabled and a clock view exists. Position 2,
    // for example, becomes "2", which DateTicker maps to DATE_FLAGS[2].
    if ((parent.getId() == R.id.date_format) && (parent.isEnabled()) && (activity.clockView != null))
    {
      String str = String.valueOf(position);
      activity.clockView.setDateFormatEntryValue(str);
      Prefs.setString(getContext(), "ui", "date_format2", str);
    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent)
  {
  }

  // Grows or shrinks the time/date text while a size button is held down.
  private final class SizeTouchListener extends RepeatTouchListener
  {
    /**
     * Working size in sp. It is loaded from UiPrefs on press, changed on every repeat and written
     * back once on release, so preferences are saved once per gesture rather than once per step.
     */
    private float size;

    private SizeTouchListener()
    {
    }

    @Override
    protected final void onPressStart(View view)
    {
      // Time and date use separate preferences, so the starting value depends on which button was
      // pressed.
      int i = view.getId();
      if ((i == R.id.time_dec) || (i == R.id.time_inc))
        size = UiPrefs.getTimeSize(getContext());
      if ((i != R.id.date_dec) && (i != R.id.date_inc))
        return;
      size = UiPrefs.getDateSize(getContext());
    }

    @Override
    protected final void onRepeat(View view)
    {
      int i = view.getId();
      if (i == R.id.time_dec)
      {
        // Growing always adds exactly 1 sp per repeat, while shrinking goes through
        // UiPrefs.decrementSize. For example, holding time_inc from 40 gives 41, then 42, and so
        // on.
        size = UiPrefs.decrementSize(size);
        // The preference stays in sp, but the paint needs pixels, so the value is converted on
        // every step.
        activity.clockView.setTimeSize(DimensionUtils.spToPx(activity, size));
      }
      else if (i == R.id.time_inc)
      {
        size = (1.0F + size);
        activity.clockView.setTimeSize(DimensionUtils.spToPx(activity, size));
      }
      else if (i == R.id.date_dec)
      {
        size = UiPrefs.decrementSize(size);
        activity.clockView.setDateSize(DimensionUtils.spToPx(activity, size));
      }
      else if (i == R.id.date_inc)
      {
        size = (1.0F + size);
        activity.clockView.setDateSize(DimensionUtils.spToPx(activity, size));
      }
      // The text bounds, and so the measured view size, depend on the text size, so a relayout is
      // needed on every step.
      activity.clockView.requestLayout();
    }

    @Override
    protected final void onRelease(View view)
    {
      // Saves the sp value, not the pixel size given to the view.
      int i = view.getId();
      if ((i == R.id.time_inc) || (i == R.id.time_dec))
        Prefs.setFloat(getContext(), "ui", "time_size", size);
      if ((i != R.id.date_inc) && (i != R.id.date_dec))
        return;
      Prefs.setFloat(getContext(), "ui", "date_size", size);
    }
  }
}
