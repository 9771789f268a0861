/*
 * Stand-in for the GCM client library's GCMRegistrar (no registry serves that library). The push
 * service cannot be reached from here: register() hands the app's GCMIntentService the
 * REGISTRATION intent the service would send, with an id made from the sender id and the package.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public final class GCMRegistrar {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** Every device counts as supporting push here. */
	public static void checkDevice(Context context) {
	}

	/** @return the stored registration id, or "" when the app is not registered */
	public static String getRegistrationId(Context context) {
		// Reads the stored id with no check of the app version, whereas the library clears the id
		// after an app update.
		return preferences(context).getString(PROPERTY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		Intent answer = new Intent(ACTION_REGISTRATION);
		answer.setClassName(context, GCMBroadcastReceiver.serviceClassName(context));
		answer.putExtra(EXTRA_REGISTRATION_ID, "reg-" + String.join(",", senderIds) + "-" + context.getPackageName());
		context.startService(answer);
	}

	/**
	 * Does nothing here; the library's version unregisters its retry receiver.
	 */
	public static void onDestroy(Context context) {
	}

	static void setRegistrationId(Context context, String regId) {
		preferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
