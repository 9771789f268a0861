/*
 * Tests the contacts screens and the GCM push path. Contacts are opened by an intent to
 * ContattiActivity, which the test builds itself from the recorded intent. Push handling is driven
 * by hand: the intent of each started service is read from the application's shadow and run
 * through runService, which waits until the service stops itself. Registration state lives in the
 * application's shared preferences and carries over between home() calls within one test, while
 * resetApp clears the update flag before each test.
 */
package it.rvs.sixti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import it.rvs.sixti.activity.ContattiActivity;
import it.rvs.sixti.activity.MainActivity;
import it.rvs.sixti.fragment.ContattiDettaglioFragment;
import it.rvs.sixti.fragment.ContattiFragment;
import it.rvs.sixti.utils.DeviceUtils;
import it.rvs.sixti.utils.SharedPreferencesHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The contacts screen, push registration and push messages.
 */
public class ContactsAndPushTest extends AppTestBase {

	@Test
	public void contactsListTheStartTextsAndOpenOne() {
		home();
		mActivity.findViewById(R.id.tv_contatti).performClick();
		// The tap starts an activity, which Robolectric only records. The test builds
		// ContattiActivity from that intent and reassigns mActivity so screen() searches there.
		Intent intent = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(ContattiActivity.class.getName(), intent.getComponent().getClassName());
		mActivity = Robolectric.buildActivity(ContattiActivity.class, intent).setup().get();

		AdapterView<?> lv = find(screen(ContattiFragment.class), R.id.lvContatti);
		// Six entries are listed, and the last one, index 5, is Privacy.
		assertEquals(6, lv.getAdapter().getCount());
		View privacy = lv.getAdapter().getView(5, null, lv);
		assertEquals("Privacy", text(privacy, R.id.tvDescription));
		privacy.performClick();
		View v = screen(ContattiDettaglioFragment.class);
		assertEquals("Privacy", text(v, R.id.tvDescription));
		assertEquals(android.text.Html.fromHtml(SessionData.getStartJSON().privacyToString()).toString(),
				text(v, R.id.tvTextDescription));
		find(v, R.id.imgButtonRight).performClick();
		screen(ContattiFragment.class);
	}

	/** Runs the intent that the GCM stand-in or its receiver handed to GCMIntentService. */
	private static void runService(Intent intent) {
		assertEquals(GCMIntentService.class.getName(), intent.getComponent().getClassName());
		// create and startCommand with start id 1 deliver the intent, and the service is
		// considered done when it stops itself.
		final GCMIntentService service = Robolectric.buildService(GCMIntentService.class, intent).create()
				.startCommand(0, 1).get();
		waitFor("intent handled", () -> shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void firstStartRegistersAndSendsTheTokenOnce() {
		final Application app = RuntimeEnvironment.getApplication();
		home();
		// The first launch starts the registration service.
		runService(shadowOf(app).getNextStartedService());
		final String regId = "reg-YOUR_GCM_SENDER_ID-it.rvs.sixti";
		// The update flag is set once the server has the token, stored under the device's client
		// id.
		waitFor("token sent", () -> SharedPreferencesHelper.getTokenUpdateDone(app));
		assertEquals(regId, sServer.getToken(DeviceUtils.getClientId(app)));

		// A later start with the id stored and the update recorded sends nothing.
		app.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE).edit().putString("regId", "reg-2").commit();
		home();
		assertNull(shadowOf(app).getNextStartedService());
		long end = System.currentTimeMillis() + 500;
		// This waits 500 ms of real time so any request the launch made could reach the server,
		// which must still hold the first id.
		waitFor("any request", () -> System.currentTimeMillis() > end);
		assertEquals(regId, sServer.getToken(DeviceUtils.getClientId(app)));

		// Without the recorded update, the stored id is sent again.
		SharedPreferencesHelper.setTokenUpdateDone(app, false);
		home();
		// With the flag cleared, the stored id is sent on launch and the flag is set again.
		waitFor("token update", () -> "reg-2".equals(sServer.getToken(DeviceUtils.getClientId(app))));
		assertTrue(SharedPreferencesHelper.getTokenUpdateDone(app));
	}

	@Test
	public void pushMessageShowsANotificationThatOpensTheApp() {
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// A push with an empty message must produce no notification.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", "");
		new com.google.android.gcm.GCMBroadcastReceiver().onReceive(app, push);
		runService(shadowOf(app).getNextStartedService());
		assertEquals(0, shadowOf(nm).getAllNotifications().size());

		push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", "Nuove tariffe");
		new com.google.android.gcm.GCMBroadcastReceiver().onReceive(app, push);
		runService(shadowOf(app).getNextStartedService());
		// A non-empty message gives exactly one notification, titled with the app name and opening
		// MainActivity.
		waitFor("notification", () -> shadowOf(nm).getAllNotifications().size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(app.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Nuove tariffe", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(MainActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
