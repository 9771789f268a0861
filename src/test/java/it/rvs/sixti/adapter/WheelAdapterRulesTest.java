/*
 * Checks the index lookups of WheelAdapter, NumericWheelAdapter and MothWheelAdapter, including
 * the -1 each returns for a missing entry.
 */
package it.rvs.sixti.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules of the wheel adapters' lookups. */
@RunWith(RobolectricTestRunner.class)
public class WheelAdapterRulesTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void wheelAdapterFindsTrimmedEntriesAndNeedsEqualLengths() {
		WheelAdapter a = new WheelAdapter(ctx, new String[] { " Italia ", "Germania" }, new String[] { "IT", "DE" });
		// The stored ' Italia ' matches after trimming. With true, case is ignored as well; with
		// false, 'italia' is not found.
		assertEquals(0, a.findInValue("italia", true));
		assertEquals(-1, a.findInValue("italia", false));
		assertEquals(1, a.findInKeys("DE", false));
		assertEquals(-1, a.findInKeys("FR", true));
		try {
			// Keys and values must pair up, so arrays of unequal length throw at construction.
			new WheelAdapter(ctx, new String[] { "Italia" }, new String[] { "IT", "DE" });
			fail("unequal keys and values");
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void numericAndMonthWheelsMapValuesToIndexes() {
		NumericWheelAdapter n = new NumericWheelAdapter(ctx, 2000, 2010);
		// The range 2000-2010 includes both ends, so an index is the value minus 2000. Text is
		// parsed to a number first.
		assertEquals(5, n.find(2005));
		assertEquals(10, n.find("2010"));
		assertEquals(-1, n.find(1999));
		assertEquals(-1, n.find(2011));
		assertEquals(-1, n.find("abc"));
		// Bounds given high to low are put in order, so 1 sits at index 0 and there are still 10
		// items.
		NumericWheelAdapter reversed = new NumericWheelAdapter(ctx, 10, 1);
		assertEquals(0, reversed.find(1));
		assertEquals(10, reversed.getItemsCount());

		MothWheelAdapter m = new MothWheelAdapter(ctx);
		// Month numbers are 1-based text while indexes are 0-based; names are trimmed but must
		// match case.
		assertEquals(2, m.findByMonthNum("3"));
		assertEquals(-1, m.findByMonthNum("0"));
		assertEquals(-1, m.findByMonthNum("13"));
		assertEquals(2, m.find(" Marzo"));
		assertEquals(-1, m.find("marzo"));
	}
}
