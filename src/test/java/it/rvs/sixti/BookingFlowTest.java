/*
 * Checks each booking step, from the home screen to the summary. Each test extends the AppTestBase
 * flow only as far as it needs, checks what the screen shows against values the app stored in
 * SessionData from server answers, and often taps onward to prove the next screen opens. Some
 * tests set mStation, mMonth or mYoungDriver before the first step so the whole replay uses them.
 * One test holds AsyncTask work in a list so that answers arrive after the user has left, and one
 * runs with the sw600dp qualifier to get the tablet layout. Fixed counts such as 4 stations, 6
 * months or 33 slots depend on the data the test server returns.
 */
package it.rvs.sixti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import it.rvs.sixti.fragment.DataOraPartenzaFragment;
import it.rvs.sixti.fragment.DataPartenzaFragment;
import it.rvs.sixti.fragment.DataRientroFragment;
import it.rvs.sixti.fragment.DatiPersonaliLoginFragment;
import it.rvs.sixti.fragment.DatiPersonaliUnregisteredFragment;
import it.rvs.sixti.fragment.OraPartenzaFragment;
import it.rvs.sixti.fragment.ServiziDettaglioFragment;
import it.rvs.sixti.fragment.ServiziFragment;
import it.rvs.sixti.fragment.StartFragment;
import it.rvs.sixti.json.ServiziList;
import it.rvs.sixti.json.Servizio;
import it.rvs.sixti.json.Tariffa;
import it.rvs.sixti.widget.Gallery;
import it.rvs.sixti.widget.HorizontalListView;
import it.rvs.sixti.widget.ToggleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The booking steps from the home screen to the summary, one test each.
 */
public class BookingFlowTest extends AppTestBase {

	@Test
	public void homeShowsServerTextExpandsAndKeepsDriverChoice() {
		View v = home();
		TextView text = find(v, R.id.tvTestoHome);
		// fromHtml strips the server's markup, so the expected text compares with the plain text
		// the TextView holds.
		String full = android.text.Html.fromHtml(SessionData.getStartJSON().testoHomeToString()).toString();
		assertTrue(text.getText().toString().endsWith("\u2026"));
		// With the ellipsis removed, the collapsed text must be a prefix of the full text.
		assertTrue(full.startsWith(text.getText().toString().replace("\u2026", "")));

		find(v, R.id.btExpand).performClick();
		assertEquals(full, text.getText().toString());
		// While the home text is expanded, the contacts link is hidden; collapsing shows it again.
		assertEquals(View.GONE, mActivity.findViewById(R.id.tv_contatti).getVisibility());
		find(v, R.id.btExpand).performClick();
		assertNotEquals(full, text.getText().toString());
		assertEquals(View.VISIBLE, mActivity.findViewById(R.id.tv_contatti).getVisibility());

		ToggleImageView driver = find(v, R.id.btConducente);
		assertFalse(driver.isOn());
		driver.performClick();
		assertTrue(driver.isOn());
		// The resource id of the drawable shows the toggle switched to the young-driver image, not
		// just its state.
		assertEquals(R.drawable.bt_conducente_ragazzo, Shadows.shadowOf(driver.getDrawable()).getCreatedFromResId());
		find(v, R.id.btRitiro).performClick();
		// The session flag is checked only after btRitiro is tapped.
		assertTrue(SessionData.isFlagConducente());
	}

	@Test
	public void recreatedActivityKeepsTheScreenAndItsBackStack() {
		stations();
		// recreate destroys the activity and builds a new one, so mActivity must be reassigned.
		// The station list must then refill, and back must pop to the start screen through
		// ShadowBackActivity.
		mController.recreate();
		mActivity = mController.get();
		rows(find(screen(it.rvs.sixti.fragment.StazioniFragment.class), R.id.lvStazioni));
		mActivity.onBackPressed();
		screen(StartFragment.class);
	}

	/** The user leaves each screen before its answer comes: the answer is dropped. */
	@Test
	public void answersThatComeAfterTheUserLeftAreDropped() {
		// While the override is set, AsyncTask work is added to held instead of being run, so each
		// request stays pending until release.
		List<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		// The activity is built and fully destroyed while its start request is held, and release
		// then runs that request against a destroyed activity.
		Robolectric.buildActivity(it.rvs.sixti.activity.MainActivity.class).setup().pause().stop().destroy();
		release(held);
		// Passing null restores the normal executor so the next flow steps get their answers.
		ShadowPausedAsyncTask.overrideExecutor(null);

		View v = pickupDate();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		// The slots request is held while the pickup-time screen opens. Back is pressed before
		// release, so the answer reaches a screen that is gone.
		enabledCells(find(v, R.id.calendar)).get(9).performClick();
		screen(OraPartenzaFragment.class);
		mActivity.onBackPressed();
		release(held);
		ShadowPausedAsyncTask.overrideExecutor(null);

		// After the stale answer, the date screen must still work and open the time screen again.
		v = calendar(DataPartenzaFragment.class, R.id.content_view);
		enabledCells(find(v, R.id.calendar)).get(9).performClick();
		v = times(OraPartenzaFragment.class);
		// The same check is repeated one step later: the return-date request is held, and back
		// returns to the time screen, which must still list slots.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		enabledCells(find(v, R.id.time)).get(0).performClick();
		screen(DataRientroFragment.class);
		mActivity.onBackPressed();
		release(held);
		times(OraPartenzaFragment.class);
	}

	private static void release(List<Runnable> held) {
		// Held tasks run in the order they were queued. The list is then cleared so it can be
		// reused, and the idle delivers their results to the main thread.
		for (Runnable r : held) {
			r.run();
		}
		held.clear();
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void stationsComeFromServerAndTapOpensTariffs() {
		AdapterView<?> lv = find(stations(), R.id.lvStazioni);
		// The server offers four stations; row 1 is Linate, and tapping it must store the station
		// whose code is LIN.
		assertEquals(4, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("Milano Linate Aeroporto", text(row, R.id.tvStazione));
		lv.performItemClick(row, 1, 0);
		screen(it.rvs.sixti.fragment.TariffeFragment.class);
		assertEquals("LIN", SessionData.getStazioneJSON().getCodice());
	}

	@Test
	public void tariffsFollowTheSelectedMonthAndBookIt() {
		View v = tariffs();
		Gallery gallery = find(v, R.id.lvTariffe);
		assertEquals(6, gallery.getAdapter().getCount());
		Tariffa first = (Tariffa) gallery.getAdapter().getItem(0);
		// Prices are shown with a comma decimal separator, so the expected amount has its '.'
		// replaced by ','.
		assertTrue(text(v, R.id.tvPrezzoCorrente).contains(first.getImporto().replace('.', ',')));
		assertEquals(String.format("Noleggi disponibili: %d", first.getNolo_disponibili()), text(v, R.id.tvNoleggiDisp));
		// The level splits the price strip. For example, level 2 gives 1 sold-out price before the
		// current one and 3 upcoming prices after it.
		assertEquals(first.getLivello() - 1, ((HorizontalListView) find(v, R.id.lvPrezziEsauriti)).getChildCount());
		assertEquals(5 - first.getLivello(), ((HorizontalListView) find(v, R.id.lvProssimiPrezzi)).getChildCount());

		// The last month is not on sale yet: no counts, the price alone.
		gallery.setSelection(5);
		Tariffa last = (Tariffa) gallery.getAdapter().getItem(5);
		// The last month uses the separate tvPrezzoCorrenteC view. Its becoming visible signals
		// that the gallery switched month.
		waitFor("last month", () -> find(v, R.id.tvPrezzoCorrenteC).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, find(v, R.id.tlNoleggi).getVisibility());
		assertTrue(text(v, R.id.tvPrezzoCorrenteC).contains(last.getImporto().replace('.', ',')));
		assertEquals(last.getLivello() - 1, ((HorizontalListView) find(v, R.id.lvPrezziEsauriti)).getChildCount());

		find(v, R.id.rlBoxPrenota).performClick();
		screen(DataPartenzaFragment.class);
		// assertSame proves the session holds the very gallery item, not an equal copy.
		assertSame(last, SessionData.getTariffaJSON());
	}

	@Test
	public void pickupDateShowsTheBookedMonthsOfferedDaysAndOpensTime() {
		// Index 3 makes pickupDate book the fourth gallery entry.
		mMonth = 3; // the last month on sale has its own days too
		View v = pickupDate();
		Tariffa month = SessionData.getTariffaJSON();
		// getMeseInt is used both as the MESI index here and as Calendar's zero-based month below.
		assertEquals(Constants.MESI[month.getMeseInt()] + " " + month.getAnnoInt(), text(v, R.id.monthyear));
		// MXP is closed on Sunday: those days are shown disabled, the others enabled.
		it.rvs.sixti.calendar.GroupViews cells = new it.rvs.sixti.calendar.GroupViews((android.view.ViewGroup) find(v, R.id.calendar));
		TextView sunday = null;
		int enabled = 0;
		// The loop starts at cell 8, so the first eight cells of the grid are not checked; only
		// cells with text count as days.
		for (int ii = 8; ii < cells.size(); ii++) {
			TextView cell = cells.get(ii);
			if (cell.getText().length() > 0) {
				Calendar c = Calendar.getInstance();
				c.set(month.getAnnoInt(), month.getMeseInt(), Integer.parseInt(cell.getText().toString()));
				boolean isSunday = c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
				assertEquals(cell.getText().toString(), !isSunday, cell.isEnabled());
				sunday = isSunday ? cell : sunday;
				enabled += cell.isEnabled() ? 1 : 0;
			}
		}
		// enabledCells scans every cell and also requires clickability. Equal counts show that no
		// checked day is enabled but unclickable, and that no enabled cell lies before index 8.
		assertEquals(enabledCells(find(v, R.id.calendar)).size(), enabled);
		// Tapping a disabled Sunday must leave the date screen in place.
		sunday.performClick();
		// A condition that is already true still idles the looper once, so any screen change the
		// tap posted has had its chance to run.
		waitFor("nothing", () -> true);
		assertTrue(fragment(R.id.content_view) instanceof DataPartenzaFragment);

		TextView day = enabledCells(find(v, R.id.calendar)).get(3);
		day.performClick();
		screen(OraPartenzaFragment.class);
		// The stored day and month must match the cell tapped and the booked tariff month.
		assertEquals(day.getText().toString(), String.valueOf(SessionData.getGiornoPartenzaJSON().getDay()));
		assertEquals(month.getMeseInt(), SessionData.getGiornoPartenzaJSON().getMonth());
	}

	@Test
	public void pickupTimeShowsSlotsByKindWithLegendAndOpensReturnDate() {
		View v = pickupTime();
		List<TextView> slots = enabledCells(find(v, R.id.time));
		// MXP opens 07:00-23:00, a slot every 30 minutes; offers before 09:00 and from 20:00.
		assertEquals(33, slots.size());
		assertEquals("07:00", slots.get(0).getText().toString());
		assertEquals(Constants.DEF_COLOR_SIXTI, slots.get(0).getCurrentTextColor());
		// Slot 10 is 07:00 plus 10 times 30 minutes, i.e. 12:00, inside the normal-tariff hours.
		assertEquals(Constants.DEF_COLOR_SIXT, slots.get(10).getCurrentTextColor());
		assertEquals("Orari a tariffa normale", text(v, R.id.tvMsg1));
		assertEquals("Orari in offerta SIXTI", text(v, R.id.tvMsg2));
		// Each legend line shows in the colour of its slots.
		assertEquals(Constants.DEF_COLOR_SIXT, legendColour(find(v, R.id.tvMsg1)));
		assertEquals(Constants.DEF_COLOR_SIXTI, legendColour(find(v, R.id.tvMsg2)));
		// All slots fit in one page: no arrows, and on a phone no arrow row.
		assertEquals(View.GONE, find(v, R.id.navll).getVisibility());

		slots.get(10).performClick();
		screen(DataRientroFragment.class);
		assertEquals("12:00", SessionData.getOrarioPartenzaJSON().getOrario());
	}

	private static int legendColour(TextView line) {
		// The legend text must be a Spanned with at least one ForegroundColorSpan; the colour of
		// the first span is returned.
		android.text.Spanned text = (android.text.Spanned) line.getText();
		return text.getSpans(0, text.length(), android.text.style.ForegroundColorSpan.class)[0].getForegroundColor();
	}

	@Test
	public void lateClosingStationOffersEachSlotUpToItsClose() {
		// Index 2 selects the third station row.
		mStation = 2; // Roma Fiumicino: 06:30-23:30
		List<TextView> slots = enabledCells(find(pickupTime(), R.id.time));
		// From 06:30 to 23:30 is 17 hours, or 34 half-hours, plus the closing slot: 35 slots, so
		// index 34 is 23:30.
		assertEquals(35, slots.size());
		assertEquals("23:30", slots.get(34).getText().toString());
		slots.get(0).performClick();
		enabledCells(find(calendar(DataRientroFragment.class, R.id.content_view), R.id.calendar)).get(2).performClick();
		List<TextView> returns = enabledCells(find(times(it.rvs.sixti.fragment.OraRientroFragment.class), R.id.time));
		// The return times must also reach the closing slot.
		assertEquals("23:30", returns.get(returns.size() - 1).getText().toString());
	}

	@Test
	public void returnDatePagesMonthsWithinTheRental() {
		View v = returnDate();
		View prev = find(v, R.id.prevmonth);
		View next = find(v, R.id.nextmonth);
		String first = text(v, R.id.monthyear);
		// Returns run from the pickup day for 30 days, into the following month.
		assertEquals(View.INVISIBLE, prev.getVisibility());
		assertEquals(View.VISIBLE, next.getVisibility());
		next.performClick();
		assertNotEquals(first, text(v, R.id.monthyear));
		assertEquals(View.VISIBLE, prev.getVisibility());
		assertEquals(View.INVISIBLE, next.getVisibility());
		assertFalse(enabledCells(find(v, R.id.calendar)).isEmpty());
		prev.performClick();
		assertEquals(first, text(v, R.id.monthyear));
	}

	@Test
	public void returnTimeOpensCarGroups() {
		View v = returnTime();
		// Taps the fifth return slot, and the session must store that slot's text as the return
		// time.
		TextView slot = enabledCells(find(v, R.id.time)).get(4);
		slot.performClick();
		screen(it.rvs.sixti.fragment.GruppoAutoFragment.class);
		assertEquals(slot.getText().toString(), SessionData.getOrarioRientroJSON().getOrario());
	}

	@Test
	public void carGroupsShowPricesAndBookACopy() {
		AdapterView<?> lv = find(groups(), R.id.lvGroups);
		assertEquals(4, lv.getAdapter().getCount());
		it.rvs.sixti.json.Gruppo g = (it.rvs.sixti.json.Gruppo) lv.getAdapter().getItem(1);
		View box = lv.getAdapter().getView(1, null, lv);
		assertEquals("Volkswagen Golf o similare", text(box, R.id.tvDescription));
		// The box shows the group's formatted daily and total prices as they are.
		assertEquals(g.getTariffaday_scontataF().toString(), text(box, R.id.tvPrezzoAlGiorno));
		assertEquals(g.getImportoTotaleF().toString(), text(box, R.id.tvPrezzo));
		assertTrue(text(box, R.id.tvKmInclusi).contains("250"));

		// An accessory added before booking must be gone after it, so booking a group resets the
		// chosen accessories.
		SessionData.addServizioAccessorio("GPS");
		find(box, R.id.btPrenotaOra).performClick();
		screen(ServiziFragment.class);
		assertEquals("CDMR", SessionData.getGruppoJSON().getCodice());
		// The session keeps a copy of the group, not the adapter's item.
		assertNotSame(g, SessionData.getGruppoJSON());
		assertEquals("", SessionData.getServiziAccessori());
	}

	@Test
	public void servicesShowServerTotalAndSelectionAndOpenDetail() {
		View v = services();
		AdapterView<?> lv = find(v, R.id.lvGroups);
		View box = lv.getAdapter().getView(0, null, lv);
		assertEquals(SessionData.getPrenotazioneJSON().getImportoTotaleF().toString(), text(box, R.id.tvPrezzo));
		// Before any accessory is chosen, the booking total from the server equals the group
		// total.
		assertEquals(SessionData.getGruppoJSON().getImportoTotale(), SessionData.getPrenotazioneJSON().getImportoTotale());
		View accessori = serviceSection(v, 3);
		// Section 3 shows NO while no accessory is chosen, and section 1 hides its yes/no label.
		assertEquals("NO", text(accessori, R.id.tvYesNo));
		assertEquals(View.GONE, find(serviceSection(v, 1), R.id.tvYesNo).getVisibility());

		accessori.performClick();
		screen(ServiziDettaglioFragment.class);
		// Tapping a section stores its ServiziList in the session for the detail screen.
		assertEquals(3, SessionData.getServiziList().getServizioId());
	}

	@Test
	public void serviceDetailSelectsAccessoryAndTheTotalFollows() {
		View services = services();
		String before = SessionData.getPrenotazioneJSON().getImportoTotale();
		serviceSection(services, 3).performClick();
		View v = screen(ServiziDettaglioFragment.class);
		ExpandableListView lv = find(v, R.id.lvServizi);
		// Group 1 of the expandable list is the GPS service.
		View row = lv.getExpandableListAdapter().getGroupView(1, false, null, lv);
		Servizio gps = (Servizio) lv.getExpandableListAdapter().getGroup(1);
		assertEquals("GPS", gps.getCodServizio());

		ImageView info = find(row, R.id.btInfo);
		// The info button toggles the group open and closed and swaps its icon.
		info.performClick();
		assertTrue(lv.isGroupExpanded(1));
		assertEquals(R.drawable.bt_chiudi, Shadows.shadowOf(info.getDrawable()).getCreatedFromResId());
		info.performClick();
		assertFalse(lv.isGroupExpanded(1));

		((CheckBox) find(row, R.id.ckServizio)).performClick();
		assertEquals("GPS", SessionData.getServiziAccessori());
		find(v, R.id.imgButtonRight).performClick();
		View back = screen(ServiziFragment.class);
		// Returning to services triggers a new total from the server, so the test waits until the
		// stored total differs from the one read before.
		waitFor("new total", () -> !before.equals(SessionData.getPrenotazioneJSON().getImportoTotale()));
		assertEquals("SI", text(serviceSection(back, 3), R.id.tvYesNo));
		// BigDecimal compares the amounts as exact decimals. The new total must equal the old one
		// plus the accessories amount.
		assertEquals(new java.math.BigDecimal(before).add(new java.math.BigDecimal(SessionData.getPrenotazioneJSON().getImportoAccessori())),
				new java.math.BigDecimal(SessionData.getPrenotazioneJSON().getImportoTotale()));
	}

	@Test
	public void youngDriverTicksAndLocksTheSurcharge() {
		mYoungDriver = true;
		View services = services();
		// With the young-driver choice made on home, YDR is already chosen when services opens.
		assertEquals("YDR", SessionData.getServiziAccessori());
		serviceSection(services, 3).performClick();
		View v = screen(ServiziDettaglioFragment.class);
		ExpandableListView lv = find(v, R.id.lvServizi);
		CheckBox ydr = find(lv.getExpandableListAdapter().getGroupView(0, false, null, lv), R.id.ckServizio);
		assertTrue(ydr.isChecked());
		// Tapping the checked YDR box must not remove it from the chosen services.
		ydr.performClick();
		assertEquals("YDR", SessionData.getServiziAccessori());
	}

	@Test
	public void summaryLeadsToLoginAndToTheUnregisteredForm() {
		View v = summary();
		assertEquals(SessionData.getStazioneJSON().getNome(), text(v, R.id.tvRitiroAeroporto));
		// The booking box lists the included services and hides the rows with nothing chosen.
		assertTrue(text(v, R.id.tvServiziInclusiData).contains("Copertura danni (CDW)"));
		// The accessories row is hidden because nothing was chosen.
		assertEquals(View.GONE, find(v, R.id.trServiziAccessori).getVisibility());
		assertEquals(SessionData.getGruppoJSON().getImportoTotaleF().toString(), text(v, R.id.tvPrezzoTotaleBox));
		find(v, R.id.rlButton1).performClick();
		// Login's imgButtonRight returns to the summary, and the second button then opens the
		// unregistered form.
		find(screen(DatiPersonaliLoginFragment.class), R.id.imgButtonRight).performClick();
		View again = screen(it.rvs.sixti.fragment.DatiPersonaliFragment.class);
		find(again, R.id.rlButton2).performClick();
		screen(DatiPersonaliUnregisteredFragment.class);
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void tabletOpensThePickupTimeBesideTheCalendar() {
		// This starts from tariffs() rather than pickupDate(), because on a tablet booking opens
		// DataOraPartenzaFragment, not DataPartenzaFragment.
		find(tariffs(), R.id.rlBoxPrenota).performClick();
		View v = calendar(DataOraPartenzaFragment.class, R.id.content_view);
		TextView day = enabledCells(find(v, R.id.calendar)).get(0);
		day.performClick();
		// The time screen opens in the second container, while the calendar stays in the first.
		screen(OraPartenzaFragment.class, R.id.content_view_2);
		assertTrue(fragment(R.id.content_view) instanceof DataOraPartenzaFragment);
		// The tapped day stays marked with the selected_a colour.
		assertEquals(mActivity.getResources().getColor(R.color.selected_a),
				((android.graphics.drawable.ColorDrawable) day.getBackground()).getColor());
	}
}
