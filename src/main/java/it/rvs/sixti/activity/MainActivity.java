/*
 * Main screen. It sets up the layout, loads the start fragment through the base class, registers
 * the device for GCM push messages and initialises InMobi. Its options menu opens test fragments
 * with a debug flag or shows a device-info dialog. The only banner state is mBanner, which
 * onCreate leaves null. While it stays null, the banner visibility calls that loadFragment and
 * onBackPressed make in the base class have no effect.
 */
package it.rvs.sixti.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMBanner;

import it.rvs.sixti.Constants;
import it.rvs.sixti.R;
import it.rvs.sixti.SixtiApplication;
import it.rvs.sixti.fragment.ABaseFragment;
import it.rvs.sixti.fragment.DatiPersonaliRegisteredFragment;
import it.rvs.sixti.fragment.DatiPersonaliUnregisteredFragment;
import it.rvs.sixti.fragment.WebViewFragment;
import it.rvs.sixti.utils.FontUtil;
import it.rvs.sixti.utils.SharedPreferencesHelper;

import java.util.Locale;

public class MainActivity extends ABaseFragmentActivity {

	private static final String TAG = MainActivity.class.getName();

	private IMBanner mBanner;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// Request window feature to remove the top bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// requestWindowFeature has to run before any content is set, so it comes before the base
		// onCreate and setContentView. init must follow setContentView, because it looks up views
		// in this layout.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		// Lock to portrait unless running on emulator
		if (!("google_sdk".equals(Build.PRODUCT) || "sdk".equals(Build.PRODUCT))) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		FontUtil.setCustomFont(getTvContatti(), Constants.SUB_TITLE_FONT);

		// With no saved state this adds the StartFragment level. After recreation it returns the
		// fragment the FragmentManager restored into content_view instead.
		final ABaseFragment curFragment = init(savedInstanceState);

		if (curFragment != null && getImgHeader() != null) {
			getImgHeader().setImageResource(curFragment.getHeader());
		}

		// Called on every creation, recreations included; each call asks GCMRegistrar for the
		// stored registration id.
		gcmRegister();

		// Initialize InMobi singleton
		InMobi.initialize(this, getString(R.string.inmobi_appid));

		mBanner = null;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Handle options selected
		if (item != null) {
			switch (item.getItemId()) {

				case R.id.dbg_test_fields_registered:
					// Each debug entry pushes its fragment onto the back stack through
					// loadFragment, with "debug" set to true in the arguments.
					final Bundle registeredArgs = new Bundle();
					registeredArgs.putBoolean("debug", true);
					loadFragment(DatiPersonaliRegisteredFragment.STACK_LEVEL, registeredArgs);
					break;

				case R.id.dbg_test_fields_unregistered:
					final Bundle unregisteredArgs = new Bundle();
					unregisteredArgs.putBoolean("debug", true);
					loadFragment(DatiPersonaliUnregisteredFragment.STACK_LEVEL, unregisteredArgs);
					break;

				case R.id.dbg_test_ww:
					final Bundle webViewArgs = new Bundle();
					webViewArgs.putBoolean("debug", true);
					loadFragment(WebViewFragment.STACK_LEVEL, webViewArgs);
					break;

				case R.id.dbg_dev:
					final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					final View v = layoutInflater.inflate(R.layout.debug, null);

					final AlertDialog.Builder b = new AlertDialog.Builder(this);
					b.setView(v);

					// The metrics are read fresh from the display here instead of using the cached
					// copy set in onCreate.
					final DisplayMetrics metrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(metrics);

					((TextView) v.findViewById(R.id.textView1)).setText(String.format(Locale.ITALIAN,
							"%sx%s (%sdpi) [%s - %s]", metrics.widthPixels, metrics.heightPixels,
							metrics.densityDpi, metrics.density, metrics.scaledDensity));

					final Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
					Debug.getMemoryInfo(memoryInfo);

					((TextView) v.findViewById(R.id.textView2)).setText(String.format(Locale.ITALIAN,
							"Total Memory: Pss=%.2f MB, Private=%.2f MB, Shared=%.2f MB",
							memoryInfo.getTotalPss() / 1024.0, memoryInfo.getTotalPrivateDirty() / 1024.0,
							memoryInfo.getTotalSharedDirty() / 1024.0));

					long freeSize = 0L;
					long totalSize = 0L;
					// If the Runtime query fails, usedSize stays -1, and -1L / 1024L prints as 0.
					// Otherwise, a total of 16777216 bytes with 4194304 free shows as T: 16384kb
					// U: 12288kb F: 4096kb.
					long usedSize = -1L;

					try {
						final Runtime info = Runtime.getRuntime();
						freeSize = info.freeMemory();
						totalSize = info.totalMemory();
						usedSize = totalSize - freeSize;
					} catch (final Exception e) {
						e.printStackTrace();
					}

					((TextView) v.findViewById(R.id.textView3)).setText(String.format(Locale.ITALIAN,
							"T: %skb U: %skb F: %skb", totalSize / 1024L, usedSize / 1024L, freeSize / 1024L));

					b.create().show();
					break;

				case R.id.dbg_crash:
					// Throws on purpose from the debug menu, to test how crashes are handled.
					throw new RuntimeException("***Managed Crash***");
			}
		}
		// Every item, handled or not, also goes to the superclass.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		try {
			// Any Throwable is caught here, so super.onDestroy always runs.
			GCMRegistrar.onDestroy(this);
		} catch (final Throwable e) {
		}

		super.onDestroy();
	}

	private void gcmRegister() {
		try {
			// Check that the device supports GCM
			GCMRegistrar.checkDevice(this);

			final String regId = GCMRegistrar.getRegistrationId(this);
			// With no stored id the device asks GCM to register it. Otherwise the stored id goes
			// to checkTokenUpdate.
			if ("".equals(regId)) {
				GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			} else {
				Log.v(TAG, "Already registered, check is needs update the server token");

				checkTokenUpdate(regId);
			}
		} catch (final Exception e) {
			Log.e(TAG, "Error in GCM Register", e);
		}
	}

	private void checkTokenUpdate(final String regId) {
		// The stored flag decides whether the app instance still has to send the existing token to
		// the server.
		if (SharedPreferencesHelper.getTokenUpdateDone(this)) {
			Log.d(TAG, "No need to update token");
		} else {
			Log.d(TAG, "Server needs a token update");
			SixtiApplication.getInstance().registerGCMToken(regId);
		}
	}

	@Override
	protected void setBannerVisibility(final int visibility) {
		if (mBanner != null) {
			mBanner.setVisibility(visibility);
		}
	}

}
