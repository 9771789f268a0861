/*
 * Drives three WheelViews that share one change listener and keeps their combined value a real
 * calendar date. The constructor finds the views, gives each its adapter and listener, and starts
 * the year wheel on DEFAULT_YEAR. Calls to show move the wheels quietly through the mUpdating
 * flag, while user moves go through the listener, which clamps the day and then reports. parseDate
 * is the single parser behind both show and getDisplayDate, so both accept exactly the same two
 * text forms.
 */
package it.rvs.sixti;

import android.content.Context;
import android.view.View;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import it.rvs.sixti.adapter.MothWheelAdapter;
import it.rvs.sixti.adapter.NumericWheelAdapter;
import it.rvs.sixti.widget.wheel.OnWheelChangedListener;
import it.rvs.sixti.widget.wheel.WheelView;

/**
 * The birth-date picker: the llDateWheel row of the given root with the wheels dateWheelDay
 * (1-31), dateWheelMonth (Constants.MESI) and dateWheelYear (FIRST_YEAR up to this year). A date
 * is written in two forms: the key form "dd/mm/yyyy" and the display form "d Mese yyyy" (day
 * without a leading zero, month name of Constants.MESI). A change on a wheel tells the
 * OnDateWheelChangeListener the date the wheels show, in both forms; a day past the end of the
 * chosen month is first moved to the month's last day.
 */
public class DateWheel {
	public static final int FIRST_YEAR = 1900;
	private static final int DEFAULT_YEAR = 1980;
	private static final int VISIBLE_ITEMS = 5;

	/**
	 * Both patterns are used with matches(), so the whole trimmed text must fit; "5/3/2020" and
	 * "05/03/2020" both match, "5-3-2020" does not.
	 */
	private static final Pattern KEY_DATE = Pattern.compile("(\\d{1,2})/(\\d{1,2})/(\\d{4})");
	private static final Pattern DISPLAY_DATE = Pattern.compile("(\\d{1,2})\\s+(\\p{L}+)\\s+(\\d{4})");

	/**
	 * Told of the date the wheels show after a change on any wheel.
	 */
	public interface OnDateWheelChangeListener {
		/**
		 * @param displayDate the date as "d Mese yyyy"
		 * @param keyDate the date as "dd/mm/yyyy"
		 */
		void onChanged(String displayDate, String keyDate);
	}

	private final View mLayout;
	private final WheelView mDay;
	private final WheelView mMonth;
	private final WheelView mYear;
	private final NumericWheelAdapter mDayAdapter;
	private final MothWheelAdapter mMonthAdapter;
	private final NumericWheelAdapter mYearAdapter;
	private OnDateWheelChangeListener mOnDateWheelChangeListener;
	// True while show() moves the wheels, so that those moves are not reported.
	private boolean mUpdating = false;

	public DateWheel(View root) {
		Context context = root.getContext();
		mLayout = root.findViewById(R.id.llDateWheel);
		mDay = (WheelView) root.findViewById(R.id.dateWheelDay);
		mMonth = (WheelView) root.findViewById(R.id.dateWheelMonth);
		mYear = (WheelView) root.findViewById(R.id.dateWheelYear);

		mDayAdapter = new NumericWheelAdapter(context, 1, 31);
		mMonthAdapter = new MothWheelAdapter(context);
		mYearAdapter = new NumericWheelAdapter(context, FIRST_YEAR, Calendar.getInstance().get(Calendar.YEAR));

		setup(mDay, mDayAdapter);
		setup(mMonth, mMonthAdapter);
		setup(mYear, mYearAdapter);
		// Selects DEFAULT_YEAR, or the last year on the wheel if that is earlier.
		mYear.setCurrentItem(mYearAdapter.find(Math.min(DEFAULT_YEAR, mYearAdapter.getMaxValue())), false);
	}

	/**
	 * Typed as NumericWheelAdapter, so the month wheel's MothWheelAdapter must be one for the call
	 * above to compile; all three wheels share the one listener.
	 */
	private void setup(WheelView wheel, NumericWheelAdapter adapter) {
		wheel.setVisibleItems(VISIBLE_ITEMS);
		wheel.setViewAdapter(adapter);
		wheel.addChangingListener(mWheelChangedListener);
	}

	private OnWheelChangedListener mWheelChangedListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			if (mUpdating) {
				return;
			}
			int year = mYearAdapter.getItemValue(mYear.getCurrentItem());
			int month = mMonth.getCurrentItem();
			int day = mDayAdapter.getItemValue(mDay.getCurrentItem());
			// The month wheel index is 0-based like Calendar.MONTH, so it is passed directly; year
			// 2023 with month index 1 gives last = 28, and a day of 31 is clamped to 28 before
			// anything is reported.
			int last = new GregorianCalendar(year, month, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
			if (day > last) {
				// The day wheel's own change reports the date.
				mDay.setCurrentItem(mDayAdapter.find(last), true);
				return;
			}
			if (mOnDateWheelChangeListener != null) {
				// The month is shifted to 1-based for the formatters: day 7, index 2, year 1985
				// gives "7 Marzo 1985" and "07/03/1985".
				mOnDateWheelChangeListener.onChanged(formatDisplay(day, month + 1, year),
						formatKey(day, month + 1, year));
			}
		}
	};

	public void setOnDateWheelChangeListener(OnDateWheelChangeListener listener) {
		mOnDateWheelChangeListener = listener;
	}

	/**
	 * Sets the wheels to the date of text, when it parses and its year is on the wheel, without
	 * telling the listener, and shows the picker. Other text leaves the wheels where they are.
	 */
	public void show(String text) {
		String[] dt = parseDate(text);
		// An empty first element means parseDate failed; a year outside FIRST_YEAR up to this year
		// also leaves the wheels unchanged.
		if (dt[0].length() > 0 && mYearAdapter.find(dt[2]) > -1) {
			mUpdating = true;
			try {
				mDay.setCurrentItem(mDayAdapter.find(dt[0]), false);
				mMonth.setCurrentItem(mMonthAdapter.findByMonthNum(dt[1]), false);
				mYear.setCurrentItem(mYearAdapter.find(dt[2]), false);
			} finally {
				mUpdating = false;
			}
		}
		mLayout.setVisibility(View.VISIBLE);
	}

	public void hide() {
		mLayout.setVisibility(View.GONE);
	}

	public boolean isVisible() {
		return mLayout.getVisibility() == View.VISIBLE;
	}

	/**
	 * {dd, mm, yyyy} (day and month with two digits) from "dd/mm/yyyy" or "d Mese yyyy" (month
	 * name of Constants.MESI, any case; day and month may have one or two digits); {"", "", ""}
	 * for null, empty or other text, or a day that is not in its month.
	 */
	public String[] parseDate(String text) {
		String[] empty = { "", "", "" };
		if (text == null) {
			return empty;
		}
		String t = text.trim();
		int day;
		int month;
		int year;
		Matcher m = KEY_DATE.matcher(t);
		if (m.matches()) {
			day = Integer.parseInt(m.group(1));
			month = Integer.parseInt(m.group(2));
			year = Integer.parseInt(m.group(3));
		} else {
			m = DISPLAY_DATE.matcher(t);
			if (!m.matches()) {
				return empty;
			}
			day = Integer.parseInt(m.group(1));
			month = monthOf(m.group(2));
			year = Integer.parseInt(m.group(3));
		}
		// Validity is checked after parsing so both forms share it; monthOf's -1 fails the range
		// test, and "31/04/2021" fails because April has 30 days. The month test runs first, so
		// GregorianCalendar never gets an out-of-range month.
		if (month < 1 || month > 12 || day < 1
				|| day > new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH)) {
			return empty;
		}
		// For "5 marzo 2020" the result is {"05", "03", "2020"}, the same fields the key form
		// would give.
		return new String[] { String.format(Locale.ITALIAN, "%02d", day),
				String.format(Locale.ITALIAN, "%02d", month), String.format(Locale.ITALIAN, "%04d", year) };
	}

	/**
	 * 1-based number of the month name, or -1.
	 */
	private static int monthOf(String name) {
		// equalsIgnoreCase lets "marzo" and "MARZO" match alike, so MESI_UPPERCASE text parses
		// too.
		for (int i = 0; i < Constants.MESI.length; i++) {
			if (Constants.MESI[i].equalsIgnoreCase(name)) {
				return i + 1;
			}
		}
		return -1;
	}

	/**
	 * The display form "d Mese yyyy" of text in either form; the text itself when it does not
	 * parse, "" for null.
	 */
	public String getDisplayDate(String text) {
		String[] dt = parseDate(text);
		if (dt[0].length() == 0) {
			return text == null ? "" : text;
		}
		return formatDisplay(Integer.parseInt(dt[0]), Integer.parseInt(dt[1]), Integer.parseInt(dt[2]));
	}

	private static String formatDisplay(int day, int month, int year) {
		// No padding on the day, so day 5 of month 3 in 2020 gives "5 Marzo 2020"; month must be 1
		// to 12 or the array index fails.
		return day + " " + Constants.MESI[month - 1] + " " + year;
	}

	private static String formatKey(int day, int month, int year) {
		return String.format(Locale.ITALIAN, "%02d/%02d/%04d", day, month, year);
	}
}
