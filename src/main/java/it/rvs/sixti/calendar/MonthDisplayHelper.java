/*
 * Adds bounds to android.util.MonthDisplayHelper: the constructor fixes the first and last allowed
 * months, and the overridden moves refuse to step outside them. Callers may call nextMonth or
 * previousMonth freely and use hasNextMonth or hasPreviousMonth to decide whether to offer a move.
 */
package it.rvs.sixti.calendar;

import java.util.Calendar;
import java.util.Date;

/**
 * The month shown by the calendar, kept between the month of the first day and the month of the
 * last day the data offers. It starts on the first day's month. The month arithmetic and the grid
 * offsets are those of android.util.MonthDisplayHelper with Monday as the first day of the week,
 * so column 0 is Monday and column 6 is Sunday. Months are 0-based, as Calendar.MONTH.
 */
public class MonthDisplayHelper extends android.util.MonthDisplayHelper {
	private final int mFirstYear;
	private final int mFirstMonth;
	private final int mLastYear;
	private final int mLastMonth;

	/**
	 * A null first day stands for today; a null last day, or one before the first, leaves only the
	 * first day's month.
	 */
	public MonthDisplayHelper(Date firstDay, Date lastDay) {
		this(toCalendar(firstDay), lastDay);
	}

	private MonthDisplayHelper(Calendar first, Date lastDay) {
		super(first.get(Calendar.YEAR), first.get(Calendar.MONTH), Calendar.MONDAY);
		mFirstYear = first.get(Calendar.YEAR);
		mFirstMonth = first.get(Calendar.MONTH);
		// toCalendar uses the default time zone and locale of Calendar.getInstance.
		Calendar last = toCalendar(lastDay == null ? first.getTime() : lastDay);
		// Ranges compare month indexes: March 2025 is 2025 * 12 + 2 = 24302; a last month with a
		// lower index collapses the range to the first month.
		if (monthIndex(last.get(Calendar.YEAR), last.get(Calendar.MONTH)) < monthIndex(mFirstYear, mFirstMonth)) {
			last = first;
		}
		mLastYear = last.get(Calendar.YEAR);
		mLastMonth = last.get(Calendar.MONTH);
	}

	private static Calendar toCalendar(Date d) {
		Calendar c = Calendar.getInstance();
		if (d != null) {
			c.setTime(d);
		}
		return c;
	}

	private static int monthIndex(int year, int month) {
		// One number per month keeps comparisons across years simple: December 2024 (24299) is
		// below January 2025 (24300).
		return year * 12 + month;
	}

	/**
	 * True while the shown month is before the last day's month.
	 */
	public boolean hasNextMonth() {
		return monthIndex(getYear(), getMonth()) < monthIndex(mLastYear, mLastMonth);
	}

	/**
	 * True while the shown month is after the first day's month.
	 */
	public boolean hasPreviousMonth() {
		return monthIndex(getYear(), getMonth()) > monthIndex(mFirstYear, mFirstMonth);
	}

	/**
	 * Moves one month forward; does nothing on the last month.
	 */
	@Override
	public void nextMonth() {
		if (hasNextMonth()) {
			// The superclass rolls December over to January of the next year.
			super.nextMonth();
		}
	}

	/**
	 * Moves one month back; does nothing on the first month.
	 */
	@Override
	public void previousMonth() {
		if (hasPreviousMonth()) {
			super.previousMonth();
		}
	}
}
