/*
 * Feeds hand-written answers to Factory.jsonFactory and checks how the parsed objects read them.
 * The tests cover list members given as an object or an array, the action and error checks, month
 * and day indexing, rates that fail to parse, and the choice of group image by screen width.
 */
package it.rvs.sixti.json;

import static it.rvs.sixti.RuleJson.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.DisplayMetrics;

import it.rvs.sixti.RuleJson;
import it.rvs.sixti.utils.DateUtils;
import it.rvs.sixti.utils.Factory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules of the parsers: forms, actions, errors, months, days and images. */
@RunWith(RobolectricTestRunner.class)
public class ParserRulesTest {

	@Test
	public void answersTakeArrayOrObjectAndCheckActionAndError() throws Exception {
		// A single object where a list is expected is read as a list of one.
		Stazioni one = (Stazioni) Factory.jsonFactory("stazioni", answer("stazioni", "stazioni:{codice:'LIN',nome:'Linate'}"));
		assertEquals(1, one.count());
		assertEquals("LIN", one.getStazione(0).getCodice());
		assertTrue(one.isValid());

		// auth may also come as an array, and an answer with no error member still counts as
		// valid.
		Stazioni two = (Stazioni) Factory.jsonFactory("stazioni", "{action:'stazioni',auth:[{code:'200',text:''}],"
				+ "stazioni:[{codice:'LIN',nome:'Linate'},{codice:'MXP',nome:'Malpensa'}]}");
		assertEquals("MXP", two.getStazione(1).getCodice());
		assertTrue(two.isValid());

		// An answer whose action differs from the one asked for yields null.
		assertNull(Factory.jsonFactory("stazioni", answer("start", "stazioni:{codice:'LIN',nome:'Linate'}")));

		Stazioni err = (Stazioni) Factory.jsonFactory("stazioni", "{action:'stazioni',auth:{code:'200',text:''},"
				+ "error:'Sessione scaduta',stazioni:{codice:'LIN',nome:'Linate'}}");
		assertFalse(err.isValid());
		assertEquals("Sessione scaduta", err.getError());
	}

	@Test
	public void tariffMonthIsZeroBasedAndUnknownFormsStayRaw() throws Exception {
		// '2027-03' gives month index 2 and the UI text MARZO 2027. A month that is not in
		// year-month form, such as 'Primavera', is shown as given.
		Tariffe t = (Tariffe) Factory.jsonFactory("tariffe", answer("tariffe", "livelli:{prezzo:'10',codeTariffa:1},"
				+ "tariffe:[{mese:'2027-03',importo:'99',livello:1},{mese:'Primavera',importo:'99',livello:1}]"));
		Tariffa march = t.getTariffa(0);
		assertEquals(2, march.getMeseInt());
		assertEquals(2027, march.getAnnoInt());
		assertEquals("MARZO 2027", march.getMese4UI());
		assertEquals("Primavera", t.getTariffa(1).getMese4UI());
	}

	@Test
	public void ratesThatCannotBeReadAreSkippedAndTheLaterOnesKept() throws Exception {
		// The first rate lacks importo and the second lacks mese, so both are dropped; parsing
		// goes on and keeps the third.
		Tariffe t = (Tariffe) Factory.jsonFactory("tariffe", answer("tariffe", "livelli:{prezzo:'10',codeTariffa:1},"
				+ "tariffe:[{mese:'2027-03',livello:1},{importo:'99',livello:1},{mese:'2027-05',importo:'89',livello:2}]"));
		assertEquals(1, t.countTariffe());
		assertEquals("89", t.getTariffa(0).getImporto());
	}

	@Test
	public void daysAreFoundByZeroBasedMonthAndBoundedInAnyOrder() throws Exception {
		// The days are given out of order, and containsDate returns the index in that given order.
		AData d = (AData) Factory.jsonFactory("datapartenza",
				answer("datapartenza", "giorni:['12/03/2027','02/03/2027','20/04/2027']"));
		assertEquals(2, d.containsDate(2027, 3, 20)); // April is 3
		assertEquals(-1, d.containsDate(2027, 3, 12)); // not 12 March
		assertSame(d.getGiorno(2), d.getGiorno(DateUtils.parse("20/04/2027")));
		assertNull(d.getGiorno(DateUtils.parse("21/04/2027")));
		// The bounds are the earliest and latest day, whatever their order in the list.
		assertEquals(DateUtils.parse("02/03/2027"), d.getMinDate());
		assertEquals(DateUtils.parse("20/04/2027"), d.getMaxDate());
	}

	@Test
	public void groupImageIsTheLargestUpToHalfTheScreen() throws Exception {
		// Half of 1080 is 540, so of the widths 200, 400 and 600 the largest that fits is 400
		// (i2). At 300 the limit is 150, so the main img is used, as it is with no metrics.
		Gruppo g = RuleJson.gruppo("100", "img:{file:'main'},imgs:{img1:{file:'i1',w:200},"
				+ "img2:{file:'i2',w:400},img3:{file:'i3',w:600}}");
		DisplayMetrics m = new DisplayMetrics();
		m.widthPixels = 1080;
		assertEquals("i2", g.getAppropriateImage(m));
		m.widthPixels = 300; // none fits
		assertEquals("main", g.getAppropriateImage(m));
		assertEquals("main", g.getAppropriateImage(null));
	}
}
