/*
 * Robolectric tests of SessionData's service selection and web view data, of the date parsing in
 * DateWheel, and of the checks and post data built by FormFields. SessionData is static state
 * shared by every test, so resetSession clears each value the tests set before each one runs. The
 * forms are inflated from the real payment layouts, and each text field is filled through its
 * getter.
 */
package it.rvs.sixti;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import it.rvs.sixti.json.Giorno;
import it.rvs.sixti.json.Orario;
import it.rvs.sixti.json.ServiziList;
import it.rvs.sixti.json.Servizio;
import it.rvs.sixti.json.Stazione;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules of SessionData, DateWheel and FormFields. */
@RunWith(RobolectricTestRunner.class)
public class AppRulesTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void resetSession() {
		// Without this reset, selections and booking values left by one test would show up in the
		// strings another test checks.
		SessionData.clearServizi();
		SessionData.setPostData(null);
		SessionData.setStazioneJSON(null);
		SessionData.setGiornoPartenzaJSON(null);
		SessionData.setOrarioPartenzaJSON(null);
		SessionData.setGiornoRientroJSON(null);
		SessionData.setOrarioRientroJSON(null);
		SessionData.setGruppoJSON(null);
	}

	private static Servizio servizio(String code, int listId) throws Exception {
		// The code and the list id decide the service's identity for selection; the other JSON
		// values are filler.
		return Servizio.factory(new JSONObject("{codServizio:'" + code + "',descServizio:'d',layerDescriptions:''}"), listId);
	}

	private static ServiziList list(int id, Servizio... items) {
		// Only the list id matters to these tests; haveServizi uses it to match selections to the
		// list.
		ServiziList res = new ServiziList(id, "", 0, true);
		java.util.Collections.addAll(res, items);
		return res;
	}

	private View inflate(int layout) {
		return LayoutInflater.from(ctx).inflate(layout, null);
	}

	@Test
	public void servicesAreSelectedByCodeWithinTheirOwnList() throws Exception {
		// gps and gpsAgg share a code but sit in lists 3 and 2, which shows that selection is kept
		// per list.
		Servizio gps = servizio("GPS", 3), seat = servizio("SEG", 3), gpsAgg = servizio("GPS", 2), incl = servizio("KM", 1);
		ServiziList accessori = list(3, gps, seat), aggiuntivi = list(2, gpsAgg), inclusi = list(1, incl);
		assertFalse(SessionData.haveServizi(accessori));

		SessionData.addServizio(gps);
		// Adding gps twice keeps one entry, which is why seat is found at position 1 and not 2.
		SessionData.addServizio(gps);
		SessionData.addServizio(seat);
		SessionData.addServizio(incl);
		assertEquals(1, SessionData.haveServizio(seat));
		assertEquals(-1, SessionData.haveServizio(gpsAgg)); // same code, other list
		assertEquals(-1, SessionData.haveServizio(incl)); // list 1 is never selected
		assertTrue(SessionData.haveServizi(accessori));
		assertFalse(SessionData.haveServizi(aggiuntivi));
		assertFalse(SessionData.haveServizi(inclusi));

		SessionData.addServizioAccessorio("YDR");
		// A duplicate code string is also kept once: "YDR" shows up a single time in the joined
		// result.
		SessionData.addServizioAccessorio("YDR");
		SessionData.addServizio(gpsAgg);
		// Accessory codes are joined by commas in the order added, whether they came as Servizio
		// objects or as plain codes.
		assertEquals("GPS,SEG,YDR", SessionData.getServiziAccessori());
		assertEquals("GPS", SessionData.getServiziAggiuntivi());

		SessionData.removeServizio(gps);
		assertEquals(-1, SessionData.haveServizio(gps));
		// Removing gps from list 3 leaves the same code selected in list 2, at position 0 there.
		assertEquals(0, SessionData.haveServizio(gpsAgg));
		assertEquals("SEG,YDR", SessionData.getServiziAccessori());

		SessionData.clearServizi();
		// After clearServizi both joined strings are empty strings, not null.
		assertEquals("", SessionData.getServiziAccessori());
		assertEquals("", SessionData.getServiziAggiuntivi());
	}

	@Test
	public void webViewDataNeedsPostDataUnlessDebugAndCarriesTheBookingEncoded() throws Exception {
		// Without post data, no web view data is made unless the debug flag is true, and then the
		// post data is an empty string.
		assertNull(SessionData.createWebViewData(false));
		assertEquals("", SessionData.createWebViewData(true).getPostData());

		SessionData.setStazioneJSON(Stazione.factory(new JSONObject("{codice:'LIN',nome:'Linate'}")));
		SessionData.setGiornoPartenzaJSON(Giorno.factory(new JSONObject("{d:'05/03/2027'}"), "d"));
		SessionData.setOrarioPartenzaJSON(Orario.factory(new JSONObject("{orario:'09:30'}")));
		SessionData.setGiornoRientroJSON(Giorno.factory(new JSONObject("{d:'08/03/2027'}"), "d"));
		SessionData.setOrarioRientroJSON(Orario.factory(new JSONObject("{orario:'18:00'}")));
		SessionData.setGruppoJSON(RuleJson.gruppo("100", "img:{file:'a'}"));
		SessionData.addServizioAccessorio("YDR");
		SessionData.addServizio(servizio("GPS", 3));
		SessionData.addServizio(servizio("CDW", 2));
		SessionData.setPostData("nome=Mario");

		SessionData.GetPostData d = SessionData.createWebViewData(false);
		// Both the pick-up and return parameters carry the one station code. Slashes, colons and
		// commas are percent-encoded, and par9 lists the accessory codes in the order added.
		assertEquals("par1=LIN&par2=05%2F03%2F2027&par3=09%3A30&par4=LIN&par5=08%2F03%2F2027&par6=18%3A00"
				+ "&par7=2&par8=CDMR&par9=YDR%2CGPS&par10=CDW", d.getGetData());
		assertEquals("nome=Mario", d.getPostData());
	}

	@Test
	public void dateWheelParsesBothFormsAndRejectsOthers() {
		DateWheel w = new DateWheel(inflate(R.layout.frag_dettagli_pagamento_registered));
		String[] march5 = { "05", "03", "1980" }, none = { "", "", "" };
		// The numeric form and the form with the Italian month name give the same day, month and
		// year strings.
		assertArrayEquals(march5, w.parseDate("05/03/1980"));
		assertArrayEquals(march5, w.parseDate("5 Marzo 1980"));
		// Anything that does not parse, including an impossible date, gives three empty strings,
		// never null.
		assertArrayEquals(none, w.parseDate(""));
		assertArrayEquals(none, w.parseDate("ieri"));
		assertArrayEquals(none, w.parseDate("31/02/1980")); // no such day
		assertEquals("5 Marzo 1980", w.getDisplayDate("05/03/1980"));
		// Text that cannot be parsed is returned unchanged for display.
		assertEquals("ieri", w.getDisplayDate("ieri"));
	}

	private FormFields form() {
		return new FormFields(inflate(R.layout.frag_dettagli_pagamento_unregistered).findViewById(R.id.fl_content));
	}

	@Test
	public void formNeedsMandatoryFieldsAndItalianOnesOnlyForItaly() {
		FormFields f = form();
		// A field holding only spaces counts as empty.
		f.getEdNome().setText("   ");
		assertFalse(f.checkFields());
		assertEquals(ctx.getText(R.string.mandatory_field).toString(), f.getEdNome().getError().toString());
		assertNotNull(f.getEdCap().getError()); // every field is checked, not only up to the first
		// The flight number is optional and gets no error.
		assertNull(f.getEdNumeroVolo().getError());
		assertNull(f.getEdCodFis().getError()); // no country yet

		f.getEdNome().setText("Mario");
		f.getEdCognome().setText("Rossi");
		f.getEdDataNascita().setText("5 Marzo 1980");
		f.getEdNazionalita().setText("Italia");
		f.getEdEmail().setText("m@x.it");
		f.getEdInt().setText("+39");
		f.getEdPref().setText("333");
		f.getEdCell().setText("1234567");
		f.getEdNazione().setText("Germania");
		f.getEdCitta().setText("Berlino");
		f.getEdIndirizzo().setText("Strasse");
		f.getEdNumeroCivico().setText("1");
		f.getEdCap().setText("10115");
		// With the country set to Germania, every required field is filled here.
		assertTrue(f.checkFields()); // codice fiscale and provincia empty outside Italy

		f.getEdNazione().setText("Italia");
		// Changing only the country to Italia makes the two Italian fields required again, so the
		// same form now fails.
		assertFalse(f.checkFields());
		assertEquals(ctx.getText(R.string.mandatory_field_italy).toString(), f.getEdCodFis().getError().toString());
		assertNotNull(f.getEdProvincia().getError());
		f.getEdCodFis().setText("RSSMRA80C05F205X");
		f.getEdProvincia().setText("MI");
		assertTrue(f.checkFields());
	}

	@Test
	public void loginNeedsBothFieldsAndTermsFollowTheirBox() {
		FormFields f = form();
		f.getEdUsername().setText("mario");
		assertFalse(f.checkLogin());
		// A filled field has its error cleared or never set, while the empty password gets one.
		assertNull(f.getEdUsername().getError());
		assertNotNull(f.getEdPassword().getError());
		f.getEdPassword().setText("pw");
		assertTrue(f.checkLogin());

		assertFalse(f.areTermsAccepted());
		// The terms count as accepted exactly when their checkbox is checked.
		f.getCkAccetto().setChecked(true);
		assertTrue(f.areTermsAccepted());
	}

	@Test
	public void postDataPutsEachValueEncodedUnderItsKeyInOrder() {
		FormFields f = form();
		f.getEdNome().setText(" Mario ");
		f.getEdCognome().setText("Rossi");
		f.getEdNumeroVolo().setText("AZ1");
		f.getEdInt().setText("0039");
		f.getEdPref().setText("333");
		f.getEdCell().setText("1234567");
		f.getEdEmail().setText("m@x.it");
		f.getEdRagSoc().setText("Rossi & Figli");
		f.getEdCodFis().setText("PIVA");
		f.getEdCitta().setText("Milano");
		f.getEdIndirizzo().setText("Corso");
		f.getEdNumeroCivico().setText("7");
		f.getEdCap().setText("20100");
		f.getEdUsername().setText("mario");
		f.getEdPassword().setText("pw");
		f.getCkNewsletter().setChecked(true);
		// nazione (billing country) "IT" goes to fatt_id_nazione, nazionalita "DE" to id_nazionalita
		assertEquals("nome=Mario&cognome=Rossi&nvolo=AZ1&id_nazionalita=DE&dd=05&mm=03&yy=1980"
				+ "&cell_pref_int=0039&cell_pref=333&cellulare=1234567&email=m%40x.it&rag_sociale=Rossi+%26+Figli"
				+ "&partita_iva=PIVA&fatt_id_nazione=IT&fatt_nome_citta=Milano&fatt_id_prov=MI&fatt_ind=Corso"
				+ "&fatt_civico=7&fatt_cap=20100&newsletter=1&radio1=1&username=mario&password=pw&adduser=1"
				+ "&Id_utente=77&device=2",
				f.getPostData("IT", "DE", "MI", "05", "03", "1980", true, "77"));
	}
}
