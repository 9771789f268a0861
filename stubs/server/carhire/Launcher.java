/*
 * The host's part of the README's start command: starts the car-hire server replacement on this
 * machine, launches the app's MainActivity under Robolectric (the app's host here) against it, and
 * prints what the home screen shows. Run through surefire: mvn -q test -Dtest=Launcher
 */
package carhire;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import it.rvs.sixti.R;
import it.rvs.sixti.activity.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		CarHireServer server = CarHireServer.startFor(System.getProperties());
		System.out.println("Server replacement at " + server.getBaseUrl());

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView home = activity.findViewById(R.id.tvTestoHome);
		long end = System.currentTimeMillis() + 10000;
		while (home.getText().length() == 0 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}

		System.out.println("=== Home screen ===");
		for (int id : new int[] { R.id.tv_contatti, R.id.tvPreTesto, R.id.tvTestoHome }) {
			System.out.println(((TextView) activity.findViewById(id)).getText());
		}
		server.stop();
	}
}
