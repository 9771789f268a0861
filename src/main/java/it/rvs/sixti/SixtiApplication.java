/*
 * The Application object is created before any activity, so onCreate records the single instance
 * and loads the fonts before a screen can use them. The static getters return null until onCreate
 * or setMetrics has run.
 */
package it.rvs.sixti;

import android.app.Application;
import android.os.Build;
import android.util.DisplayMetrics;

import it.rvs.sixti.json.IJSON;
import it.rvs.sixti.utils.DeviceUtils;
import it.rvs.sixti.utils.FontUtil;
import it.rvs.sixti.utils.JSONClient;
import it.rvs.sixti.utils.SharedPreferencesHelper;

/**
 * The application: a Context for code without an activity, the display metrics cached by the first
 * activity, the device checks that pick layouts, and the push token sent to the server.
 */
public class SixtiApplication extends Application {

	private static SixtiApplication sInstance;

	private static DisplayMetrics sMetrics;

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		FontUtil.initTypeFaces(this);
	}

	public static SixtiApplication getInstance() {
		return sInstance;
	}

	public static DisplayMetrics getMetrics() {
		return sMetrics;
	}

	public static void setMetrics(DisplayMetrics metrics) {
		sMetrics = metrics;
	}

	/**
	 * True when the resources say "tablet", as the sw600dp values do.
	 */
	public boolean isTablet() {
		// R.string.tablet is read from the resources of the current configuration, so the answer
		// follows the screen, not the model.
		return "tablet".equals(getString(R.string.tablet));
	}

	public static boolean isSamsungS2() {
		// Compares Build.MODEL exactly, so any other name or a difference in case gives false.
		return "GT-I9100".equals(Build.MODEL);
	}

	public static boolean isBuggedAlcatel() {
		return "ALCATEL ONE TOUCH 997D".equals(Build.MODEL);
	}

	/**
	 * Sends the push token with this device's client id. Once the server has answered, the update
	 * is recorded, so later starts don't send it again.
	 */
	public void registerGCMToken(String regId) {
		JSONClient.readJSON("token", "YOUR_USERNAME", "YOUR_PASSWORD", new JSONClient.JSONClientCallback() {

			@Override
			public void operationDone(int result, int code, IJSON json, Throwable exception) {
				// Only RESULT_OK records the update; any other result leaves the flag unset, so
				// the token is sent again on a later start.
				if (result == JSONClient.RESULT_OK) {
					SharedPreferencesHelper.setTokenUpdateDone(SixtiApplication.this, true);
				}
			}
		}, new JSONClient.JSONParam(Constants.JSON_PAR_FIRST, DeviceUtils.getClientId(this)),
				new JSONClient.JSONParam(Constants.JSON_PAR_SECOND, regId));
	}
}
