/*
 * Walks a booking from its summary through login, the registered and unregistered personal-data
 * forms and their pickers, up to the payment web view, and checks the dialogs and the POST body
 * each step produces. The private helpers build on one another: login() opens the login screen
 * from the summary, registeredForm() signs in and fills the missing tax code, and paymentPage()
 * accepts the terms and pays. Forms are checked through the url-encoded body that
 * ShadowPostWebView records, where the displayed date and phone prefix become dd, mm, yy and an
 * encoded plus sign.
 */
package it.rvs.sixti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import it.rvs.sixti.fragment.DatiPersonaliLoginFragment;
import it.rvs.sixti.fragment.DatiPersonaliRegisteredFragment;
import it.rvs.sixti.fragment.WebViewFragment;
import it.rvs.sixti.utils.JSONClient;
import it.rvs.sixti.widget.wheel.WheelView;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

/**
 * From the booking summary through login and the two forms to the payment page.
 */
public class PersonalDataTest extends AppTestBase {

	/**
	 * Static, so a test can compare dialog text with the same resource strings the app shows.
	 */
	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private View login() {
		find(summary(), R.id.rlButton1).performClick();
		return screen(DatiPersonaliLoginFragment.class);
	}

	private View registeredForm() {
		View v = login();
		((EditText) find(v, R.id.edUsername)).setText("mrossi");
		((EditText) find(v, R.id.edPassword)).setText("Sixti2024");
		find(v, R.id.btAccedi).performClick();
		View form = screen(DatiPersonaliRegisteredFragment.class);
		// The user's profile has no tax code, required in Italy.
		((EditText) find(form, R.id.edCodFis)).setText("RSSMRA85D15F205X");
		return form;
	}

	private WebView paymentPage() {
		View v = registeredForm();
		((CheckBox) find(v, R.id.ckAccetto)).setChecked(true);
		find(v, R.id.btPagaOra).performClick();
		return (WebView) screen(WebViewFragment.class);
	}

	@Test
	public void loginChecksFieldsLocallyThenOnTheServer() {
		View v = login();
		// With both fields empty the click fails before any request, so the dialog is already
		// there.
		find(v, R.id.btAccedi).performClick();
		assertEquals(string(R.string.error_missing_username_or_pass), dialogMessage());

		((EditText) find(v, R.id.edUsername)).setText("mrossi");
		((EditText) find(v, R.id.edPassword)).setText("sbagliata");
		((EditText) find(v, R.id.edPassword)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEND);
		// The keyboard's send action submits like the button does; a wrong password needs the
		// server's answer, hence the wait.
		waitFor("server error", () -> "Username o password errati".equals(dialogMessage()));

		((EditText) find(v, R.id.edPassword)).setText("Sixti2024");
		find(v, R.id.btAccedi).performClick();
		View form = screen(DatiPersonaliRegisteredFragment.class);
		assertEquals("Mario", text(form, R.id.edNome));
		// The profile's birth date is shown as the day, the Italian month name and the year.
		assertEquals("15 Aprile 1985", text(form, R.id.edDataNascita));
		assertEquals("Italia", text(form, R.id.edNazione));
	}

	@Test
	public void registeredFormNeedsMandatoryFieldsAndTermsThenPays() {
		View v = registeredForm();
		((EditText) find(v, R.id.edNome)).setText(" ");
		// A lone space counts as empty. Because the terms are also unticked, both messages must
		// appear in one dialog.
		find(v, R.id.btPagaOra).performClick();
		String msg = dialogMessage();
		assertTrue(msg, msg.contains(string(R.string.error_mandatory_missing)));
		assertTrue(msg, msg.contains(string(R.string.error_accept_terms)));
		assertEquals(string(R.string.mandatory_field), ((EditText) find(v, R.id.edNome)).getError().toString());

		((EditText) find(v, R.id.edNome)).setText("Mario");
		((CheckBox) find(v, R.id.ckAccetto)).setChecked(true);
		find(v, R.id.btPagaOra).performClick();
		ShadowPostWebView web = Shadow.extract(screen(WebViewFragment.class));
		String body = new String(web.postedData);
		// 15 Aprile 1985 reaches the body as dd=15, mm=04 and yy=1985; nvolo stays empty, and the
		// nationality is sent as its code IT.
		assertTrue(body, body.startsWith("nome=Mario&cognome=Rossi&nvolo=&id_nazionalita=IT&dd=15&mm=04&yy=1985"));
		// A logged-in payment carries the user's id, 1001.
		assertTrue(body, body.endsWith("&adduser=0&Id_utente=1001&device=2"));
	}

	@Test
	public void unregisteredFormHasDefaultsAndAsksLoginOnlyToRegister() {
		View v = unregisteredForm();
		assertEquals("+39", text(v, R.id.edInt));
		assertEquals("Italia", text(v, R.id.edNazione));
		assertEquals("Italia", text(v, R.id.edNazionalita));
		((CheckBox) find(v, R.id.ckAccetto)).setChecked(true);

		find(v, R.id.btRegistratiEPaga).performClick();
		// Registering needs a username and password, but paying without them is allowed, as the
		// next step shows.
		assertEquals(string(R.string.error_reg_missing_username_or_pass), dialogMessage());

		find(v, R.id.btPagaOra).performClick();
		ShadowPostWebView web = Shadow.extract(screen(WebViewFragment.class));
		String body = new String(web.postedData);
		// The default date 5 March 1980 becomes dd=05&mm=03&yy=1980, and the +39 prefix is
		// url-encoded as %2B39.
		assertTrue(body, body.contains("&dd=05&mm=03&yy=1980&cell_pref_int=%2B39&"));
		assertTrue(body, body.contains("&id_nazionalita=IT&") && body.contains("&fatt_id_prov=MI&"));
		// Without a login, Id_utente is sent empty.
		assertTrue(body, body.endsWith("&adduser=0&Id_utente=&device=2"));
	}

	@Test
	public void paymentPagePostsTheBookingAndShowsAlertsAndErrors() throws Exception {
		WebView web = paymentPage();
		ShadowPostWebView shadow = Shadow.extract(web);
		// par1 carries MXP and par8 MBMR from the booking built by the earlier steps; par9 and
		// par10 stay empty.
		assertTrue(shadow.postedUrl, shadow.postedUrl.startsWith(JSONClient.POST_URL + "?par1=MXP&par2="));
		assertTrue(shadow.postedUrl, shadow.postedUrl.contains("&par8=MBMR&par9=&par10="));

		// The page loads, then its alert becomes the app's dialog.
		shadow.getWebViewClient().onPageStarted(web, shadow.postedUrl, null);
		shadow.getWebViewClient().onPageFinished(web, shadow.postedUrl);
		assertEquals(View.VISIBLE, web.getVisibility());
		// JsResult's constructor takes a JsResult$ResultReceiver, which is reached by name through
		// reflection. The proxy answers every call with null, so confirming or cancelling the
		// result does nothing.
		Class<?> receiver = Class.forName("android.webkit.JsResult$ResultReceiver");
		Object noop = Proxy.newProxyInstance(receiver.getClassLoader(), new Class<?>[] { receiver }, (p, m, a) -> null);
		JsResult result = (JsResult) JsResult.class.getConstructor(receiver).newInstance(noop);
		shadow.getWebChromeClient().onJsAlert(web, shadow.postedUrl, "Carta rifiutata", result);
		assertEquals("Carta rifiutata", dialogMessage());

		// A lost connection shows its message and the blank page, which hides the view.
		shadow.getWebViewClient().onReceivedError(web, -2, "host lookup", shadow.postedUrl);
		assertEquals("Errore di connessione. Verifica di essere connesso ad una rete dati o wireless", dialogMessage());
		assertEquals("file:///android_asset/blank.html", shadow.getLastLoadedUrl());
		shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
		assertEquals(View.GONE, web.getVisibility());
	}

	@Test
	public void pickersWriteTheirFieldsAndBackClosesThemFirst() {
		View v = unregisteredForm();
		// One wheel serves every list field: the field that opens it decides its entries and which
		// field it writes.
		WheelView wheel = find(v, R.id.wheel);
		android.view.KeyEvent back = new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK);

		// Focusing a filled field shows the wheel at its value; turning the wheel writes the field.
		((EditText) find(v, R.id.edNazionalita)).setText("Francia");
		find(v, R.id.edNazionalita).requestFocus();
		assertEquals(View.VISIBLE, wheel.getVisibility());
		// Francia is entry 2 of the nationality list, so the wheel opens there. Turning it to
		// entry 3 writes Germania back at once.
		assertEquals(2, wheel.getCurrentItem());
		wheel.setCurrentItem(3, false);
		assertEquals("Germania", text(v, R.id.edNazionalita));
		// While the wheel is open, Back is consumed and only closes it.
		assertTrue(mActivity.onKeyDown(back.getKeyCode(), back));
		assertEquals(View.GONE, wheel.getVisibility());

		// The province picker opens only for Italy.
		find(v, R.id.llNazione).performClick();
		wheel.setCurrentItem(1, false);
		assertEquals("Austria", text(v, R.id.edNazione));
		// With Austria as the country the province picker stays shut; entry 0 of the country list
		// reopens it below.
		find(v, R.id.llProvincia).performClick();
		assertEquals(View.GONE, wheel.getVisibility());
		find(v, R.id.llNazione).performClick();
		wheel.setCurrentItem(0, false);
		find(v, R.id.llProvincia).performClick();
		assertEquals(View.VISIBLE, wheel.getVisibility());
		wheel.setCurrentItem(5, false);
		// Entry 5 of the province list is Roma, which is later posted as fatt_id_prov=RM.
		assertEquals("Roma", text(v, R.id.edProvincia));
		find(v, R.id.llInt).performClick();
		wheel.setCurrentItem(2, false);
		assertEquals("+33", text(v, R.id.edInt));

		// The birth date wheels write the display form; the POST data carries dd, mm, yyyy.
		find(v, R.id.llDataNascita).performClick();
		// The birth date uses its own wheel group, and opening it hides the list wheel.
		assertEquals(View.GONE, wheel.getVisibility());
		View dates = find(v, R.id.llDateWheel);
		assertEquals(View.VISIBLE, dates.getVisibility());
		((WheelView) find(v, R.id.dateWheelMonth)).setCurrentItem(5, false);
		// Month index 5 is June, so the field reads 5 Giugno 1980 and the body later gets mm=06.
		assertEquals("5 Giugno 1980", text(v, R.id.edDataNascita));
		assertTrue(mActivity.onKeyDown(back.getKeyCode(), back));
		assertEquals(View.GONE, dates.getVisibility());
		// With no picker open, Back is left to the activity.
		assertFalse(((it.rvs.sixti.fragment.ABaseFragment) fragment(R.id.content_view)).onKeyDown(back.getKeyCode(), back));

		((CheckBox) find(v, R.id.ckAccetto)).setChecked(true);
		find(v, R.id.btPagaOra).performClick();
		ShadowPostWebView web = Shadow.extract(screen(WebViewFragment.class));
		String body = new String(web.postedData);
		// Each choice shows up encoded: Germania as DE, +33 as %2B33 and Roma as RM, while Milano
		// stays as the city.
		assertTrue(body, body.contains("&id_nazionalita=DE&dd=05&mm=06&yy=1980&cell_pref_int=%2B33&"));
		assertTrue(body, body.contains("&fatt_id_nazione=IT&fatt_nome_citta=Milano&fatt_id_prov=RM&"));

		// Back to the form: its picker gets Back again.
		mActivity.onBackPressed();
		// The view is looked up again, since the fragment's view may be rebuilt when it comes back
		// from the back stack.
		v = screen(it.rvs.sixti.fragment.DatiPersonaliUnregisteredFragment.class);
		find(v, R.id.llNazione).performClick();
		assertEquals(View.VISIBLE, find(v, R.id.wheel).getVisibility());
		assertTrue(mActivity.onKeyDown(back.getKeyCode(), back));
		assertEquals(View.GONE, find(v, R.id.wheel).getVisibility());
	}
}
