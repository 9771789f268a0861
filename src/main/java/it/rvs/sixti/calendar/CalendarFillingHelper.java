/*
 * Links a MonthDisplayHelper, which knows the month shown and where each day falls in the grid,
 * with an IData that says which days can be chosen. Callers move the helper with nextMonth or
 * previousMonth and call fillCalendar again to redraw; getDateSelected reads a clicked cell back
 * into a Date of the same month.
 */
package it.rvs.sixti.calendar;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import it.rvs.sixti.Constants;
import it.rvs.sixti.json.IData;

/**
 * Fills a month grid from an IData. The grid's cells are taken from GroupViews in layout order:
 * the first TextView is the month-year title, the next 7 are the weekday names (Monday first) and
 * the next 42 are the day cells, 6 rows of 7 from Monday to Sunday. Days that the data contains
 * are enabled; every other day and every blank cell is disabled and not clickable.
 */
public class CalendarFillingHelper {
	private static final int TITLE_CELL = 0;
	private static final int FIRST_WEEKDAY_CELL = 1;
	/**
	 * One title cell and seven weekday cells come first, so the day cells run from index 8 to 49
	 * in a full grid.
	 */
	private static final int FIRST_DAY_CELL = 8;
	private static final int DAYS_IN_WEEK = 7;
	private static final String[] WEEKDAYS = { "Lu", "Ma", "Me", "Gi", "Ve", "Sa", "Do" };

	private final IData mData;
	private final View.OnClickListener mListener;
	private final boolean mClickable;
	private final MonthDisplayHelper mMonthDisplayHelper;

	/**
	 * @param data the days offered; the month shown runs from its first to its last day
	 * @param l the listener of the enabled cells
	 * @param clickable true sets l on the enabled cells and makes them clickable; false leaves
	 *        them enabled but without listener and not clickable
	 */
	public CalendarFillingHelper(IData data, View.OnClickListener l, boolean clickable) {
		mData = data;
		mListener = l;
		mClickable = clickable;
		mMonthDisplayHelper = new MonthDisplayHelper(data.getMinDate(), data.getMaxDate());
	}

	/**
	 * Always the same instance; moving it changes what fillCalendar and getDateSelected use.
	 */
	public MonthDisplayHelper getMonthDisplayHelper() {
		return mMonthDisplayHelper;
	}

	/**
	 * Writes the month shown into the grid: the title ("Gennaio 2027"), the weekday row and each
	 * day of the month in the cell of its week and weekday. Cells beyond the grid's size are
	 * skipped.
	 */
	public void fillCalendar(Context context, GroupViews views) {
		int year = mMonthDisplayHelper.getYear();
		int month = mMonthDisplayHelper.getMonth();

		TextView title = views.get(TITLE_CELL);
		if (title != null) {
			title.setText(Constants.MESI[month] + " " + year);
		}
		for (int i = 0; i < DAYS_IN_WEEK; i++) {
			TextView weekday = views.get(FIRST_WEEKDAY_CELL + i);
			if (weekday != null) {
				weekday.setText(WEEKDAYS[i]);
			}
		}
		// Every day cell is blanked and disabled first, so no cell keeps a number from the month
		// drawn before.
		for (int i = FIRST_DAY_CELL; i < views.size(); i++) {
			setCell(views.get(i), "", false);
		}
		for (int day = 1; day <= mMonthDisplayHelper.getNumberOfDaysInMonth(); day++) {
			// Row and column come from the superclass with Monday first; a month starting on
			// Sunday has offset 6, so day 31 lands in row 5, column 1, index 8 + 35 + 1 = 44,
			// which is why six rows are needed.
			int index = FIRST_DAY_CELL + mMonthDisplayHelper.getRowOf(day) * DAYS_IN_WEEK
					+ mMonthDisplayHelper.getColumnOf(day);
			TextView cell = views.get(index);
			if (cell != null) {
				// containsDate gets the 0-based month; any result of 0 or more enables the cell.
				setCell(cell, String.valueOf(day), mData.containsDate(year, month, day) > -1);
			}
		}
	}

	private void setCell(TextView cell, String text, boolean enabled) {
		GroupViews.setCell(cell, text, enabled, mClickable ? mListener : null);
	}

	/**
	 * The date (at midnight) of the day written in the cell, in the month shown; null when the
	 * cell holds no day of that month.
	 */
	public Date getDateSelected(TextView cell) {
		int day;
		try {
			// A blank cell makes parseInt throw, which gives null.
			day = Integer.parseInt(cell.getText().toString().trim());
		} catch (Exception e) {
			return null;
		}
		if (day < 1 || day > mMonthDisplayHelper.getNumberOfDaysInMonth()) {
			return null;
		}
		// The month is read at call time, so a cell must be resolved before the helper is moved.
		Calendar c = new GregorianCalendar(mMonthDisplayHelper.getYear(), mMonthDisplayHelper.getMonth(), day);
		return c.getTime();
	}
}
