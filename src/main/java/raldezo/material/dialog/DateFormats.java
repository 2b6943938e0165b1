/*
 * Builds sample strings for a date-format choice. Each sample is the current date formatted with
 * one of up to three DateUtils flag sets. Options that would look identical in the current locale
 * are left out. DateFormatBase has no members.
 */
package raldezo.material.dialog;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.DateFormatSymbols;

public final class DateFormats {
	private static abstract class DateFormatBase {
	}
	
	public static final class DateFormatter extends DateFormatBase {
		public static final int[] DATE_FLAGS = new int[] {
				DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR,
				DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR,
				DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR
		};
		
		/**
		 * Compares element by element over the length of a, and returns at the first mismatch.
		 */
		private static boolean areEqual(final String[] a, final String[] b) {
			for (int i = 0; i < a.length; i++)
				if (!a[i].equals(b[i]))
					return false;
			
			return true;
		}
		
		public static String[] formatSamples(final Context context) {
			final DateFormatSymbols symbols = DateFormatSymbols.getInstance();
			final boolean match = areEqual(symbols.getMonths(), symbols.getShortMonths());
			final boolean weekMatch = areEqual(symbols.getWeekdays(), symbols.getShortWeekdays());
			final long now = System.currentTimeMillis();
			
			// When full and short names match for both months and weekdays, abbreviating changes
			// nothing, so one sample is enough. When only months match, weekday abbreviation adds
			// just the second sample. Every other case, including weekdays matching while months
			// differ, returns all three.
			if (weekMatch && match)
				return new String[] {DateUtils.formatDateTime(context, now, DATE_FLAGS[0])};
			
			if (match && !weekMatch)
				return new String[] {DateUtils.formatDateTime(context, now, DATE_FLAGS[0]),
						DateUtils.formatDateTime(context, now, DATE_FLAGS[1])};
			
			return new String[] {DateUtils.formatDateTime(context, now, DATE_FLAGS[0]),
					DateUtils.formatDateTime(context, now, DATE_FLAGS[1]),
					DateUtils.formatDateTime(context, now, DATE_FLAGS[2])};
		}
	}
}
