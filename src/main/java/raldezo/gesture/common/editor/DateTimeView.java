/*
 * Custom view that draws the current time and/or date as two strings, each with its own Paint,
 * either stacked or side by side according to timePosition and lined up according to alignment.
 * Each part exists only while its ticker is non-null. initTimePaint and initDatePaint create the
 * paint, bounds and ticker; releaseTime and releaseDate drop them; getShowTime and getShowDate
 * only test the ticker. A ticker recomputes its text, asks for layout and redraw, then posts
 * itself again for the next minute or midnight. onMeasure fills timeBounds and dateBounds from the
 * current text and onDraw reuses them, so drawing relies on a measure pass after every text
 * change.
 */
package raldezo.gesture.common.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;

import java.util.Calendar;
import java.util.Locale;

import raldezo.gesture.common.R;
import raldezo.material.dialog.DateFormats;
import raldezo.utils.DimensionUtils;
import raldezo.utils.pref.Prefs;

public final class DateTimeView extends View
{
  private Paint timePaint;
  private Paint datePaint;
  private TimeTicker timeTicker;
  private DateTicker dateTicker;
  /**
   * One of "u", "d", "l", "r": the time above, below, left of or right of the date.
   */
  private String timePosition;
  /**
   * "c" centres and "e" aligns the end. Any other value, such as "s", leaves the smaller part at
   * offset zero.
   */
  private String alignment;
  /**
   * Gap between the two parts in pixels, converted from 8 dp once at construction.
   */
  private final int spacing;
  /**
   * Filled by getTextBounds in onMeasure. Like the paint, it is non-null exactly while its part is
   * shown.
   */
  private Rect timeBounds;
  private Rect dateBounds;

  public DateTimeView(Context paramContext)
  {
    super(paramContext);
    timePosition = UiPrefs.getTimeRelPos(paramContext);
    alignment = UiPrefs.getDateAlign(paramContext);
    spacing = ((int)DimensionUtils.dpToPx(paramContext, 8.0F));
  }

  private static void drawAligned(Canvas canvas, String text, Rect bounds, Paint paint)
  {
    // getTextBounds measures from the baseline origin, so top is usually negative. Shifting by
    // -left and -top puts the glyph box's top-left corner at the current origin: with top = -30,
    // the baseline lands 30 px down. The shift is not undone here, so callers wrap it in
    // save/restore.
    canvas.translate(-bounds.left, -bounds.top);
    canvas.drawText(text, 0.0F, 0.0F, paint);
  }

  private static void applyShadow(Paint paint, boolean shadow)
  {
    // A radius of 0 turns the shadow off. A null paint belongs to a hidden part and is skipped.
    if (paint != null)
      paint.setShadowLayer(shadow ? 4.0F : 0.0F, 0.0F, 0.0F, -1442840576);
  }

  public final void initTimePaint()
  {
    // Only builds the time part when it is absent, so a repeated call keeps the existing ticker
    // instead of orphaning one that is still posting.
    if (!getShowTime())
    {
      Context context = getContext();
      timePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      timePaint.setColor(Prefs.getInt(context, "ui", "time_color", -1));
      timePaint.setTextSize(DimensionUtils.spToPx(context, UiPrefs.getTimeSize(context)));
      timePaint.setTypeface(FontPickerDialog.resolveTypeface(context, UiPrefs.getTimeFont(context), R.string.textFont, 0));
      if (UiPrefs.isDateShadow(context))
        applyShadow(timePaint, true);
      // The ticker is created idle, with no text. startTime or startTickers must run before the
      // view can be measured with it.
      timeTicker = new TimeTicker(UiPrefs.isTimeFormat24(context));
      timeBounds = new Rect();
    }
  }

  public final void releaseTime()
  {
    if (getShowTime())
    {
      timePaint = null;
      timeBounds = null;
      // Removes the pending callback so the dropped ticker stops rescheduling itself.
      timeTicker.cancelTick();
      timeTicker = null;
      // The measured size shrinks to the remaining part, or to padding only.
      requestLayout();
    }
  }

  public final void initDatePaint()
  {
    // Same rules as initTimePaint: it does nothing if the date is already shown, and the ticker
    // still needs startDate.
    if (!getShowDate())
    {
      Context context = getContext();
      datePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      datePaint.setColor(Prefs.getInt(context, "ui", "date_color", -1));
      datePaint.setTextSize(DimensionUtils.spToPx(context, UiPrefs.getDateSize(context)));
      datePaint.setTypeface(FontPickerDialog.resolveTypeface(context, UiPrefs.getDateFont(context), R.string.textFont, 0));
      if (UiPrefs.isDateShadow(context))
        applyShadow(datePaint, true);
      dateTicker = new DateTicker(UiPrefs.getDateFormat(context));
      dateBounds = new Rect();
    }
  }

  public final void releaseDate()
  {
    if (getShowDate())
    {
      datePaint = null;
      dateBounds = null;
      dateTicker.cancelTick();
      dateTicker = null;
      requestLayout();
    }
  }

  /**
   * Each start is a no-op for a hidden part.
   */
  public final void startTickers()
  {
    startTime();
    startDate();
  }

  public final void startTime()
  {
    if (timeTicker != null)
      timeTicker.tick();
  }

  public final void startDate()
  {
    if (dateTicker != null)
      dateTicker.tick();
  }

  public final String getDate()
  {
    // Valid only while the date is shown. The text stays null until the first tick.
    return dateTicker.text;
  }

  public final int getDateColor()
  {
    return datePaint.getColor();
  }

  public final boolean getShowDate()
  {
    return dateTicker != null;
  }

  public final boolean getShowTime()
  {
    return timeTicker != null;
  }

  public final String getTime()
  {
    return timeTicker.text;
  }

  public final int getTimeColor()
  {
    return timePaint.getColor();
  }

  /**
   * Stops callbacks but keeps the tickers, so getShowTime and getShowDate stay unchanged. It is
   * used before the view is thrown away.
   */
  public final void stopTickers()
  {
    if (timeTicker != null)
      timeTicker.cancelTick();
    if (dateTicker != null)
      dateTicker.cancelTick();
  }

  @Override
  protected final void onDraw(Canvas paramCanvas)
  {
    super.onDraw(paramCanvas);
    // Draws inside the padding that onMeasure added to the measured size.
    paramCanvas.translate(getPaddingLeft(), getPaddingTop());
    boolean showTime = getShowTime();
    boolean showDate = getShowDate();
    if (showTime && showDate)
    {
      // Stacked layouts compare widths. The wider part is drawn at x = 0, and the narrower one
      // shifts by the full width difference for "e" or half of it for "c". For example, a 200 px
      // time over a 300 px date with "c" moves the time 50 px right.
      if ("u".equals(timePosition))
      {
        boolean timeWider = timeBounds.width() >= dateBounds.width();
        paramCanvas.save();
        if (!timeWider)
        {
          if ("c".equals(alignment))
            paramCanvas.translate((dateBounds.width() - timeBounds.width()) * 0.5F, 0.0F);
          else if ("e".equals(alignment))
            paramCanvas.translate(dateBounds.width() - timeBounds.width(), 0.0F);
        }
        drawAligned(paramCanvas, timeTicker.text, timeBounds, timePaint);
        paramCanvas.restore();
        paramCanvas.save();
        if (timeWider)
        {
          if ("c".equals(alignment))
            paramCanvas.translate((timeBounds.width() - dateBounds.width()) * 0.5F, 0.0F);
          else if ("e".equals(alignment))
            paramCanvas.translate(timeBounds.width() - dateBounds.width(), 0.0F);
        }
        // Puts the date below the time's glyph box plus the spacing.
        paramCanvas.translate(0.0F, timeBounds.height() + spacing);
        drawAligned(paramCanvas, dateTicker.text, dateBounds, datePaint);
        paramCanvas.restore();
      }
      else if ("d".equals(timePosition))
      {
        boolean timeWider = timeBounds.width() >= dateBounds.width();
        paramCanvas.save();
        if (timeWider)
        {
          if ("c".equals(alignment))
            paramCanvas.translate((timeBounds.width() - dateBounds.width()) * 0.5F, 0.0F);
          else if ("e".equals(alignment))
            paramCanvas.translate(timeBounds.width() - dateBounds.width(), 0.0F);
        }
        drawAligned(paramCanvas, dateTicker.text, dateBounds, datePaint);
        paramCanvas.restore();
        paramCanvas.save();
        if (!timeWider)
        {
          if ("c".equals(alignment))
            paramCanvas.translate((dateBounds.width() - timeBounds.width()) * 0.5F, 0.0F);
          else if ("e".equals(alignment))
            paramCanvas.translate(dateBounds.width() - timeBounds.width(), 0.0F);
        }
        paramCanvas.translate(0.0F, dateBounds.height() + spacing);
        drawAligned(paramCanvas, timeTicker.text, timeBounds, timePaint);
        paramCanvas.restore();
      }
      else if ("l".equals(timePosition))
      {
        // Side-by-side layouts compare heights instead, so alignment moves the shorter part down.
        // The second part then moves right by the first part's width plus the spacing.
        boolean timeTaller = timeBounds.height() >= dateBounds.height();
        paramCanvas.save();
        if (!timeTaller)
        {
          if ("c".equals(alignment))
            paramCanvas.translate(0.0F, (dateBounds.height() - timeBounds.height()) * 0.5F);
          else if ("e".equals(alignment))
            paramCanvas.translate(0.0F, dateBounds.height() - timeBounds.height());
        }
        drawAligned(paramCanvas, timeTicker.text, timeBounds, timePaint);
        paramCanvas.restore();
        paramCanvas.save();
        if (timeTaller)
        {
          if ("c".equals(alignment))
            paramCanvas.translate(0.0F, (timeBounds.height() - dateBounds.height()) * 0.5F);
          else if ("e".equals(alignment))
            paramCanvas.translate(0.0F, timeBounds.height() - dateBounds.height());
        }
        paramCanvas.translate(timeBounds.width() + spacing, 0.0F);
        drawAligned(paramCanvas, dateTicker.text, dateBounds, datePaint);
        paramCanvas.restore();
      }
      else if ("r".equals(timePosition))
      {
        // Mirror of "l": the date is drawn first and the time placed to its right.
        boolean timeTaller = timeBounds.height() >= dateBounds.height();
        paramCanvas.save();
        if (timeTaller)
        {
          if ("c".equals(alignment))
            paramCanvas.translate(0.0F, (timeBounds.height() - dateBounds.height()) * 0.5F);
          else if ("e".equals(alignment))
            paramCanvas.translate(0.0F, timeBounds.height() - dateBounds.height());
        }
        drawAligned(paramCanvas, dateTicker.text, dateBounds, datePaint);
        paramCanvas.restore();
        paramCanvas.save();
        if (!timeTaller)
        {
          if ("c".equals(alignment))
            paramCanvas.translate(0.0F, (dateBounds.height() - timeBounds.height()) * 0.5F);
          else if ("e".equals(alignment))
            paramCanvas.translate(0.0F, dateBounds.height() - timeBounds.height());
        }
        paramCanvas.translate(dateBounds.width() + spacing, 0.0F);
        drawAligned(paramCanvas, timeTicker.text, timeBounds, timePaint);
        paramCanvas.restore();
      }
    }
    else if (showTime)
    {
      // A single part has nothing to align against and is drawn at the padded origin.
      drawAligned(paramCanvas, timeTicker.text, timeBounds, timePaint);
    }
    else if (showDate)
    {
      drawAligned(paramCanvas, dateTicker.text, dateBounds, datePaint);
    }
  }

  @Override
  protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    // Stays 0 when neither part is shown, which gives a padding-only size.
    int height = 0;
    int width;
    boolean showTime = getShowTime();
    boolean showDate = getShowDate();
    if (showTime && showDate)
    {
      timePaint.getTextBounds(timeTicker.text, 0, timeTicker.text.length(), timeBounds);
      datePaint.getTextBounds(dateTicker.text, 0, dateTicker.text.length(), dateBounds);
      // The measure specs are ignored: the size always comes from the text. For example, time
      // 200x60 and date 300x30 with 16 px spacing measure 300x106 when stacked and 516x60 side by
      // side.
      if (("u".equals(timePosition)) || ("d".equals(timePosition)))
      {
        width = Math.max(timeBounds.width(), dateBounds.width());
        height = timeBounds.height() + dateBounds.height() + spacing;
      }
      else
      {
        width = timeBounds.width() + dateBounds.width() + spacing;
        height = Math.max(timeBounds.height(), dateBounds.height());
      }
    }
    else if (showTime)
    {
      timePaint.getTextBounds(timeTicker.text, 0, timeTicker.text.length(), timeBounds);
      width = timeBounds.width();
      height = timeBounds.height();
    }
    else if (showDate)
    {
      datePaint.getTextBounds(dateTicker.text, 0, dateTicker.text.length(), dateBounds);
      width = dateBounds.width();
      height = dateBounds.height();
    }
    else
    {
      width = 0;
    }
    setMeasuredDimension(width + getPaddingLeft() + getPaddingRight(), height + getPaddingTop() + getPaddingBottom());
  }

  public final void setAlignment(String paramString)
  {
    alignment = paramString;
  }

  /**
   * The paint setters below assume their part is shown, because the paint is null otherwise.
   */
  public final void setDateColor(int paramInt)
  {
    datePaint.setColor(paramInt);
  }

  public final void setDateFont(Typeface paramTypeface)
  {
    datePaint.setTypeface(paramTypeface);
  }

  /**
   * Ignored while the date is hidden. Otherwise it re-ticks so the new format shows at once.
   */
  public final void setDateFormatEntryValue(String paramString)
  {
    if (dateTicker != null)
      dateTicker.setFormat(paramString);
  }

  public final void setDateSize(float paramFloat)
  {
    datePaint.setTextSize(paramFloat);
  }

  public final void setDateTimeShadow(boolean paramBoolean)
  {
    applyShadow(datePaint, paramBoolean);
    applyShadow(timePaint, paramBoolean);
    invalidate();
  }

  public final void setTimeColor(int paramInt)
  {
    timePaint.setColor(paramInt);
  }

  public final void setTimeFont(Typeface paramTypeface)
  {
    timePaint.setTypeface(paramTypeface);
  }

  /**
   * Only stores the value. Callers must request layout, since the measured size depends on it.
   */
  public final void setTimePositon(String paramString)
  {
    timePosition = paramString;
  }

  public final void setTimeSize(float paramFloat)
  {
    timePaint.setTextSize(paramFloat);
  }

  /**
   * Ignored while the time is hidden.
   */
  public final void setUse24Hour(boolean paramBoolean)
  {
    if (timeTicker != null)
      timeTicker.setUse24Hour(paramBoolean);
  }

  private final class DateTicker extends DateTimeView.Ticker
  {
    /**
     * "1" and "2" select DATE_FLAGS[1] and DATE_FLAGS[2]. Any other value, including "0", falls
     * back to DATE_FLAGS[0].
     */
    private String format;

    public DateTicker(String paramString)
    {
      super();
      format = paramString;
    }

    @Override
    protected final String formatText()
    {
      long l = System.currentTimeMillis();
      String str;
      if ("1".equals(format))
        str = DateUtils.formatDateTime(getContext(), l, DateFormats.DateFormatter.DATE_FLAGS[1]);
      else if ("2".equals(format))
        str = DateUtils.formatDateTime(getContext(), l, DateFormats.DateFormatter.DATE_FLAGS[2]);
      else
        str = DateUtils.formatDateTime(getContext(), l, DateFormats.DateFormatter.DATE_FLAGS[0]);
      return str;
    }

    public final void setFormat(String paramString)
    {
      // Cancels and re-ticks so the text changes now instead of at the next midnight.
      cancelTick();
      format = paramString;
      tick();
    }

    // Time left until the next midnight.
    @Override
    protected final long nextDelay()
    {
      Calendar localCalendar = Calendar.getInstance();
      long now = localCalendar.getTimeInMillis();
      // At 23:15:00.000, for example, the delay is 2,700,000 ms.
      localCalendar.set(Calendar.HOUR_OF_DAY, 0);
      localCalendar.set(Calendar.MINUTE, 0);
      localCalendar.set(Calendar.SECOND, 0);
      localCalendar.set(Calendar.MILLISECOND, 0);
      localCalendar.add(Calendar.DATE, 1);
      long midnight = localCalendar.getTimeInMillis();
      return midnight - now;
    }
  }

  private final class TimeTicker extends DateTimeView.Ticker
  {
    private boolean use24Hour;

    public TimeTicker(boolean paramBoolean)
    {
      super();
      use24Hour = paramBoolean;
    }

    @Override
    protected final String formatText()
    {
      Calendar localCalendar = Calendar.getInstance();
      Locale localLocale = Locale.US;
      Object[] arrayOfObject = new Object[2];
      int k;
      if (use24Hour)
      {
        // HOUR_OF_DAY gives 0 to 23. HOUR below gives 0 to 11, with 0 shown as 12. So 00:05 reads
        // "0:05" in 24-hour mode and "12:05" otherwise. No AM/PM marker is added.
        k = localCalendar.get(Calendar.HOUR_OF_DAY);
      }
      else
      {
        k = localCalendar.get(Calendar.HOUR);
        if (k == 0)
          k = 12;
      }
      arrayOfObject[0] = Integer.valueOf(k);
      arrayOfObject[1] = Integer.valueOf(localCalendar.get(Calendar.MINUTE));
      // Locale.US keeps the digits ASCII. Minutes are zero-padded and hours are not, so 13:07 in
      // 12-hour mode gives "1:07".
      return String.format(localLocale, "%d:%02d", arrayOfObject);
    }

    public final void setUse24Hour(boolean paramBoolean)
    {
      // Cancels and re-ticks so the format switch shows immediately.
      cancelTick();
      use24Hour = paramBoolean;
      tick();
    }

    // Time left until the next full minute.
    @Override
    protected final long nextDelay()
    {
      // For example, 42,300 ms into the current minute gives a delay of 17,700 ms.
      return 60000L - System.currentTimeMillis() % 60000L;
    }
  }

  // Refreshes its text, relayouts the view and reschedules itself after nextDelay().
  private abstract class Ticker
  {
    /**
     * Null until the first tick(). onMeasure and onDraw read it directly.
     */
    String text;
    /**
     * Bound to the looper of the thread that builds the view, so ticks run on that thread.
     */
    private Handler handler = new Handler();
    private Runnable tickRunnable = new Runnable()
    {
      @Override
      public final void run()
      {
        DateTimeView.Ticker.this.tick();
      }
    };

    public Ticker()
    {
    }

    protected abstract String formatText();

    protected abstract long nextDelay();

    protected final void tick()
    {
      // Removing any pending callback first keeps at most one tick queued, even when tick() is
      // called directly by a setter or a start method.
      cancelTick();
      text = formatText();
      // The new text can change the size, and onMeasure refreshes the bounds that onDraw uses, so
      // both layout and redraw are requested.
      requestLayout();
      invalidate();
      handler.postDelayed(tickRunnable, nextDelay());
    }

    protected final void cancelTick()
    {
      // Only removes the queued callback. The text stays as it was.
      handler.removeCallbacks(tickRunnable);
    }
  }
}
