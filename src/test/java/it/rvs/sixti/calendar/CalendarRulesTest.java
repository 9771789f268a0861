/*
 * Pins how MonthDisplayHelper keeps the shown month between a first and a last date, and how
 * TimeFillingHelper pages time slots through a fixed grid of cells. The month test steps past both
 * ends across a year change. The time test builds 40 slots and fills a 35-cell grid page by page,
 * checking texts, colours and the disabled spare cells.
 */
package it.rvs.sixti.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.rvs.sixti.Constants;
import it.rvs.sixti.R;
import it.rvs.sixti.RuleJson;
import it.rvs.sixti.json.IOra;
import it.rvs.sixti.utils.DateUtils;
import it.rvs.sixti.utils.Factory;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules of MonthDisplayHelper and TimeFillingHelper. */
@RunWith(RobolectricTestRunner.class)
public class CalendarRulesTest {

	private static void assertMonth(int year, int month, MonthDisplayHelper h) {
		// The year and zero-based month are compared as one string, so a failure shows both.
		assertEquals(year + "-" + month, h.getYear() + "-" + h.getMonth());
	}

	@Test
	public void monthsStayBetweenFirstAndLastDayAcrossTheYear() throws Exception {
		// Months are zero-based, so the window from 20 November 2026 to 10 January 2027 starts at
		// month 10.
		MonthDisplayHelper h = new MonthDisplayHelper(DateUtils.parse("20/11/2026"), DateUtils.parse("10/01/2027"));
		assertMonth(2026, 10, h);
		assertEquals(6, h.getOffset()); // 1 November 2026 is a Sunday, the last column
		assertFalse(h.hasPreviousMonth());
		// Stepping past either end leaves the month unchanged.
		h.previousMonth();
		assertMonth(2026, 10, h);
		h.nextMonth();
		h.nextMonth();
		assertMonth(2027, 0, h);
		assertFalse(h.hasNextMonth());
		h.nextMonth();
		assertMonth(2027, 0, h);
		assertTrue(h.hasPreviousMonth());
		h.previousMonth();
		h.previousMonth();
		h.previousMonth();
		assertMonth(2026, 10, h);

		// A last date before the first date allows no next month.
		assertFalse(new MonthDisplayHelper(DateUtils.parse("20/11/2026"), DateUtils.parse("10/10/2026")).hasNextMonth());
	}

	@Test
	public void timeSlotsPageThroughTheGrid() throws Exception {
		StringBuilder orari = new StringBuilder();
		// Slot i falls at 8 + i/4 hours and (i%4)*15 minutes, giving 08:00 to 17:45; odd slots
		// have is_sixti set to 1.
		for (int i = 0; i < 40; i++) {
			orari.append(i == 0 ? "" : ",").append(String.format(Locale.ITALIAN, "{orario:'%02d:%02d',is_sixti:%d}",
					8 + i / 4, i % 4 * 15, i % 2));
		}
		IOra ora = (IOra) Factory.jsonFactory("orapartenza", RuleJson.answer("orapartenza", "orari:[" + orari + "]"));
		Context ctx = RuntimeEnvironment.getApplication();
		GroupViews grid = new GroupViews((ViewGroup) LayoutInflater.from(ctx).inflate(R.layout.time, null));
		// 35 cells for 40 slots make two pages, one of 35 slots and one of 5.
		assertEquals(35, grid.size());
		View.OnClickListener l = v -> { };
		TimeFillingHelper h = new TimeFillingHelper(ora, l, true);
		assertFalse(h.hasPrev());
		assertTrue(h.hasNext());

		h.fillTime(ctx, grid);
		// Cell 34 holds slot 34, which is 8 + 8 hours and 30 minutes.
		assertEquals("16:30", grid.get(34).getText().toString());
		// Slot 1 has is_sixti 1, so it is drawn in the Sixti colour.
		assertEquals(Constants.DEF_COLOR_SIXTI, grid.get(1).getCurrentTextColor());

		h.nextPage();
		h.nextPage(); // no third page
		h.fillTime(ctx, grid);
		assertTrue(h.hasPrev());
		assertFalse(h.hasNext());
		TextView first = grid.get(0), last = grid.get(4), spare = grid.get(5);
		// Page two starts at slot 35 (16:45) and ends in cell 4 with slot 39; cells from 5 on are
		// blank and disabled.
		assertEquals("16:45", first.getText().toString());
		assertEquals("17:45", last.getText().toString());
		assertTrue(last.isEnabled() && last.isClickable());
		assertEquals("", spare.getText().toString());
		assertFalse(spare.isEnabled() || spare.isClickable());

		h.prevPage();
		h.fillTime(ctx, grid);
		assertEquals("08:00", first.getText().toString());
		// Refilling page one enables again the cells that page two had disabled.
		assertTrue(spare.isEnabled() && spare.isClickable());
		assertSame(ora.get(36), h.getOrario("17:00")); // on the other page
		assertNull(h.getOrario("23:59"));
	}
}
