/*
 * Drives the main activity through its debug menu and two failure paths, checking the dialogs and
 * the payment web view that follow. The debug test reads the device dialog, then the POST made in
 * debug mode with nothing booked. The error test sets a station code the test server rejects. The
 * last test stops the shared server and expects the connection message both on the date screen and
 * on a freshly built start screen.
 */
package it.rvs.sixti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import it.rvs.sixti.fragment.DataPartenzaFragment;
import it.rvs.sixti.fragment.WebViewFragment;
import it.rvs.sixti.json.Stazione;
import it.rvs.sixti.utils.JSONClient;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

import carhire.CarHireServer;

/**
 * The debug menu, and what the user sees when the server answers an error or can't be reached.
 */
public class DebugAndErrorsTest extends AppTestBase {

	@Test
	public void debugMenuShowsTheDeviceAndOpensThePaymentPageInDebugMode() {
		home();
		mActivity.onOptionsItemSelected(new RoboMenuItem(R.id.dbg_dev));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		String screen = ((TextView) d.findViewById(R.id.textView1)).getText().toString();
		// The first line must read width x height and then the density, such as 1080x1920
		// (420dpi), with anything after it.
		assertTrue(screen, screen.matches("\\d+x\\d+ \\(\\d+dpi\\).*"));
		assertTrue(((TextView) d.findViewById(R.id.textView2)).getText().toString().startsWith("Total Memory"));

		// With no booking and no form data, debug mode still posts the (empty) booking.
		mActivity.onOptionsItemSelected(new RoboMenuItem(R.id.dbg_test_ww));
		ShadowPostWebView web = Shadow.extract(screen(WebViewFragment.class));
		// All ten parameters are present but empty, and the POST body is zero bytes long.
		assertEquals(JSONClient.POST_URL + "?par1=&par2=&par3=&par4=&par5=&par6=&par7=&par8=&par9=&par10=", web.postedUrl);
		assertEquals(0, web.postedData.length);
	}

	@Test
	public void serverErrorTextEndsInTheErrorDialog() throws Exception {
		home();
		SessionData.setStazioneJSON(Stazione.factory(new JSONObject("{\"codice\":\"XXX\",\"nome\":\"Chiusa\"}")));
		mActivity.loadFragment(DataPartenzaFragment.STACK_LEVEL);
		screen(DataPartenzaFragment.class);
		// The message comes only once the server has answered, so the test polls for it instead of
		// asserting at once.
		waitFor("error dialog", () -> "Stazione sconosciuta: XXX".equals(dialogMessage()));
		assertEquals(mActivity.getString(R.string.errore),
				((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvTitle)).getText().toString());
	}

	@Test
	public void unreachableServerEndsInTheErrorDialog() throws Exception {
		View tariffs = tariffs();
		// The port is kept so the finally block can restart the server on the port the other tests
		// use.
		int port = sServer.getPort();
		sServer.stop();
		try {
			find(tariffs, R.id.rlBoxPrenota).performClick();
			screen(DataPartenzaFragment.class);
			waitFor("calendar error dialog", () -> dialogMessage() != null);
			assertEquals("Errore di connessione. Verifica di essere connesso ad una rete dati o wireless", dialogMessage());

			// Clearing the recorded dialog stops the next wait from being met by the dialog that
			// is already shown.
			ShadowAlertDialog.reset();
			mActivity = org.robolectric.Robolectric.buildActivity(it.rvs.sixti.activity.MainActivity.class).setup().get();
			screen(it.rvs.sixti.fragment.StartFragment.class);
			waitFor("error dialog", () -> dialogMessage() != null);
			assertEquals("Errore di connessione. Verifica di essere connesso ad una rete dati o wireless", dialogMessage());
		} finally {
			sServer = CarHireServer.start(port);
		}
	}
}
