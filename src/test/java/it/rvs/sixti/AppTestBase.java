/*
 * Provides the shared Robolectric harness for the app tests. Before each test it clears the app's
 * static session state, and it offers helpers that advance the paused main looper until a
 * condition holds. It also offers view lookups that fail the test when a view is missing. The flow
 * methods form a chain: each calls the step before it, then taps through to the next screen, so
 * groups() replays home, stations, tariffs, dates and times from a fresh MainActivity. The fields
 * mYoungDriver, mStation and mMonth are read during that replay, so a test must set them before
 * calling the first step.
 */
package it.rvs.sixti;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import it.rvs.sixti.activity.MainActivity;
import it.rvs.sixti.utils.SharedPreferencesHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import carhire.CarHireServer;

/**
 * Runs the app under Robolectric against the server replacement, started once per sandbox, and
 * walks the booking flow through its screens as a person would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppTestBase.ShadowPostWebView.class, AppTestBase.ShadowBackActivity.class })
public abstract class AppTestBase {

	// Static, so resetApp starts the server only when no earlier test in this sandbox has done so;
	// nothing here ever stops it.
	protected static CarHireServer sServer;

	// fragment() and screen() look up fragments through this field, so a test that recreates the
	// activity or switches to another one must reassign it.
	protected it.rvs.sixti.activity.ABaseFragmentActivity mActivity;

	// Holds the controller of the MainActivity built by the last home() call, so tests can drive
	// its lifecycle, e.g. recreate().
	protected org.robolectric.android.controller.ActivityController<MainActivity> mController;

	/** When set, the walk chooses the young driver on the home screen. */
	protected boolean mYoungDriver;

	/** The station the walk picks up at (its row in the list) and the tariff month it books. */
	protected int mStation = 0, mMonth = 1;

	/** Records what WebView.postUrl was given, which Robolectric's WebView drops. */
	@Implements(WebView.class)
	public static class ShadowPostWebView extends ShadowWebView {
		/**
		 * Each call overwrites both fields, and they stay null until postUrl runs; no page is
		 * loaded.
		 */
		public String postedUrl;
		public byte[] postedData;

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			postedUrl = url;
			postedData = postData;
		}
	}

	/** Back pops the fragment back stack as on a device, where Robolectric's Activity only finishes. */
	@Implements(Activity.class)
	public static class ShadowBackActivity extends ShadowActivity {
		@RealObject
		private Activity realActivity;

		@Implementation
		protected void onBackPressed() {
			reflector(ActivityBack.class, realActivity).onBackPressed();
		}
	}

	// This is a reflector accessor for Activity; @Direct marks its method as the real
	// implementation rather than the shadowed one.
	@ForType(Activity.class)
	interface ActivityBack {
		@Direct
		void onBackPressed();
	}

	// Runs before every test. The booking state lives in static holders on SessionData and
	// SixtiApplication, so without this a test would inherit the previous test's station, tariff,
	// dates, group and chosen services.
	@Before
	public void resetApp() throws Exception {
		if (sServer == null) {
			// startFor takes its settings from the JVM system properties.
			sServer = CarHireServer.startFor(System.getProperties());
		}
		SessionData.setStartJSON(null);
		SessionData.setStazioneJSON(null);
		SessionData.setTariffaJSON(null);
		SessionData.setGiornoPartenzaJSON(null);
		SessionData.setOrarioPartenzaJSON(null);
		SessionData.setGiornoRientroJSON(null);
		SessionData.setOrarioRientroJSON(null);
		SessionData.setGruppoJSON(null);
		SessionData.setPrenotazioneJSON(null);
		SessionData.setLoginJSON(null);
		SessionData.setContatto(null);
		SessionData.setServiziListJSON(null);
		SessionData.setFlagConducente(false);
		SessionData.setPostData(null);
		// Clears the list of chosen services, which none of the JSON setters above resets.
		SessionData.clearServizi();
		SixtiApplication.setMetrics(null);
		// Clearing the token-update flag makes each test look like a first launch to the
		// push-registration code.
		SharedPreferencesHelper.setValue(RuntimeEnvironment.getApplication(),
				SharedPreferencesHelper.SHARED_PREFERENCES_PROP_TOKENUPDATE_DONE, null);
	}

	/** Lets the app's requests still under way end in this test, not in the next one. */
	@After
	public void finishRequests() {
		// AsyncTask's shared pool is a ThreadPoolExecutor, which exposes its active count and
		// queue. When both are empty, no request is running or waiting.
		final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor("background requests", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		// A final idle delivers the results those tasks posted to the main looper before the test
		// ends.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper, 50 ms of its clock at a time, until cond holds (10 s at most). */
	protected static void waitFor(String what, BooleanSupplier cond) {
		// The 10 s limit is measured in wall-clock time, while idleFor advances the looper's own
		// clock; the two move independently.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// The condition is checked only after an idle, so even a condition that already holds
			// costs one 50 ms advance. BookingFlowTest relies on this to flush pending messages.
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				// fail throws, so the loop ends here on timeout.
				fail("timed out waiting for " + what);
			}
			try {
				// A short real sleep gives background threads time to post their results before
				// the next idle.
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	// Returns null while the container is empty, which is why the screen() conditions call it
	// inside waitFor.
	protected Fragment fragment(int container) {
		return mActivity.getFragmentManager().findFragmentById(container);
	}

	/** The summary's unregistered form, every field filled but the terms. */
	protected View unregisteredForm() {
		// Replays the whole flow up to the summary, then taps its second button to open the
		// unregistered form.
		find(summary(), R.id.rlButton2).performClick();
		View v = screen(it.rvs.sixti.fragment.DatiPersonaliUnregisteredFragment.class);
		// The ids and values arrays are parallel: index ii of each pairs a field with its text, so
		// both must keep the same length and order.
		int[] ids = { R.id.edNome, R.id.edCognome, R.id.edDataNascita, R.id.edEmail, R.id.edPref, R.id.edCell,
				R.id.edCodFis, R.id.edCitta, R.id.edIndirizzo, R.id.edNumeroCivico, R.id.edCap, R.id.edProvincia };
		String[] values = { "Anna", "Verdi", "5 Marzo 1980", "anna@example.com", "340", "1112223", "VRDNNA80C45F205X",
				"Milano", "Via Po", "3", "20100", "MI" };
		for (int ii = 0; ii < ids.length; ii++) {
			((TextView) find(v, ids[ii])).setText(values[ii]);
		}
		return v;
	}

	/** Waits until the fragment of that class is shown in content_view, and returns its view. */
	protected View screen(Class<? extends Fragment> type) {
		return screen(type, R.id.content_view);
	}

	protected View screen(final Class<? extends Fragment> type, final int container) {
		// A screen counts as shown only when the fragment is of the type, has a view, and that
		// view is attached to a parent. The timeout message names the fragment that is there
		// instead.
		waitFor(type.getSimpleName() + " (now " + fragment(container) + ")", () -> type.isInstance(fragment(container))
				&& fragment(container).getView() != null && fragment(container).getView().getParent() != null);
		return fragment(container).getView();
	}

	/** Waits until the list holds rows, i.e. the server's answer has arrived. */
	protected static Adapter rows(final AdapterView<?> list) {
		waitFor("rows of " + list, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list.getAdapter();
	}

	// The test fails with the view id when the lookup returns null, so callers never receive null.
	protected static <T extends View> T find(View root, int id) {
		T v = root.findViewById(id);
		assertNotNull("view " + id, v);
		return v;
	}

	protected static String text(View root, int id) {
		return ((TextView) find(root, id)).getText().toString();
	}

	/** The TextViews of a grid that are enabled, in layout order. */
	protected static List<TextView> enabledCells(View grid) {
		// Blank padding cells and disabled days or slots are dropped, so index 0 of the result is
		// always the first day or slot a user could actually tap.
		it.rvs.sixti.calendar.GroupViews cells = new it.rvs.sixti.calendar.GroupViews((ViewGroup) grid);
		List<TextView> res = new ArrayList<TextView>();
		for (int ii = 0; ii < cells.size(); ii++) {
			TextView v = cells.get(ii);
			if (v.isEnabled() && v.isClickable() && v.getText().length() > 0) {
				res.add(v);
			}
		}
		return res;
	}

	/** The message of the last dialog shown by ABaseFragmentActivity.showDialog, or null. */
	protected static String dialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no dialog has been shown, or when the latest dialog's layout lacks
		// tvMessage.
		if (d == null || d.findViewById(R.id.tvMessage) == null) {
			return null;
		}
		return ((TextView) d.findViewById(R.id.tvMessage)).getText().toString();
	}

	// The booking flow, one step at a time; each step returns the view of the screen it opens.

	protected View home() {
		// Each call builds and resumes a new MainActivity, so every flow step starts from a fresh
		// activity.
		mController = Robolectric.buildActivity(MainActivity.class).setup();
		mActivity = mController.get();
		View v = screen(it.rvs.sixti.fragment.StartFragment.class);
		// The home text arrives from the server. Waiting for it also means the start data is in
		// SessionData before later steps or asserts read it.
		waitFor("home text", () -> text(v, R.id.tvTestoHome).length() > 0);
		if (mYoungDriver) {
			// The toggle is tapped before leaving home, so the choice applies to everything after
			// it in the flow.
			find(v, R.id.btConducente).performClick();
		}
		return v;
	}

	protected View stations() {
		find(home(), R.id.btRitiro).performClick();
		View v = screen(it.rvs.sixti.fragment.StazioniFragment.class);
		rows(find(v, R.id.lvStazioni));
		return v;
	}

	protected View tariffs() {
		AdapterView<?> lv = find(stations(), R.id.lvStazioni);
		// performItemClick needs a row view, so one is built for position mStation. mStation must
		// therefore be below the station count.
		lv.performItemClick(lv.getAdapter().getView(mStation, null, lv), mStation, 0);
		View v = screen(it.rvs.sixti.fragment.TariffeFragment.class);
		rows(find(v, R.id.lvTariffe));
		return v;
	}

	/** Books the month mMonth, next month unless set, whose days the server offers in full. */
	protected View pickupDate() {
		final View v = tariffs();
		final it.rvs.sixti.widget.Gallery gallery = find(v, R.id.lvTariffe);
		// mMonth is a gallery position. With the default of 1, the second entry is booked.
		gallery.setSelection(mMonth);
		// The selection may be applied later through the looper, so the step waits until the
		// gallery reports it before booking.
		waitFor("month " + mMonth, () -> gallery.getSelectedItemPosition() == mMonth);
		find(v, R.id.rlBoxPrenota).performClick();
		return calendar(it.rvs.sixti.fragment.DataPartenzaFragment.class, R.id.content_view);
	}

	protected View calendar(Class<? extends Fragment> type, int container) {
		final View v = screen(type, container);
		waitFor("days", () -> !enabledCells(v.findViewById(R.id.calendar)).isEmpty());
		return v;
	}

	/** Picks up on the tenth offered day, so that the returns reach into the month after. */
	protected View pickupTime() {
		// Picks the tenth enabled day, so the month must offer at least ten days or get(9) throws.
		enabledCells(find(pickupDate(), R.id.calendar)).get(9).performClick();
		return times(it.rvs.sixti.fragment.OraPartenzaFragment.class);
	}

	protected View times(Class<? extends Fragment> type) {
		final View v = screen(type);
		waitFor("slots", () -> !enabledCells(v.findViewById(R.id.time)).isEmpty());
		return v;
	}

	protected View returnDate() {
		enabledCells(find(pickupTime(), R.id.time)).get(0).performClick();
		return calendar(it.rvs.sixti.fragment.DataRientroFragment.class, R.id.content_view);
	}

	/** Returns two days after the pickup, or the last day of the month shown. */
	protected View returnTime() {
		List<TextView> days = enabledCells(find(returnDate(), R.id.calendar));
		// calendar() waited for at least one enabled day, so size() - 1 is never negative. With 5
		// days, index 2 is picked; with 2 days, index 1 is picked.
		days.get(Math.min(2, days.size() - 1)).performClick();
		return times(it.rvs.sixti.fragment.OraRientroFragment.class);
	}

	protected View groups() {
		enabledCells(find(returnTime(), R.id.time)).get(0).performClick();
		View v = screen(it.rvs.sixti.fragment.GruppoAutoFragment.class);
		rows(find(v, R.id.lvGroups));
		return v;
	}

	protected View services() {
		AdapterView<?> lv = find(groups(), R.id.lvGroups);
		// The first group row carries its own btPrenotaOra button, and tapping it books that
		// group.
		find(lv.getAdapter().getView(0, null, lv), R.id.btPrenotaOra).performClick();
		View v = screen(it.rvs.sixti.fragment.ServiziFragment.class);
		// The services screen reuses the lvGroups id for its list.
		rows(find(v, R.id.lvGroups));
		return v;
	}

	/** The row of the services screen whose tag is the list with that id (2 aggiuntivi, 3 accessori). */
	protected static View serviceSection(View services, int listId) {
		AdapterView<?> lv = find(services, R.id.lvGroups);
		for (int ii = 0; ii < lv.getAdapter().getCount(); ii++) {
			// A fresh row is built for every position, because the tag is read from the built view
			// rather than from the adapter's item.
			View row = lv.getAdapter().getView(ii, null, lv);
			if (row.getTag() instanceof it.rvs.sixti.json.ServiziList
					&& ((it.rvs.sixti.json.ServiziList) row.getTag()).getServizioId() == listId) {
				return row;
			}
		}
		// fail throws; the return below only satisfies the compiler.
		fail("no section " + listId);
		return null;
	}

	protected View summary() {
		AdapterView<?> lv = find(services(), R.id.lvGroups);
		// The first row of the services list also has btPrenotaOra, and tapping it leads to the
		// summary.
		find(lv.getAdapter().getView(0, null, lv), R.id.btPrenotaOra).performClick();
		return screen(it.rvs.sixti.fragment.DatiPersonaliFragment.class);
	}
}
