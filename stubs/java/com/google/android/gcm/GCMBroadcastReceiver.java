/*
 * Stand-in for the GCM client library's GCMBroadcastReceiver (no registry serves that library):
 * forwards the push service's intents to the app's GCMIntentService, as on a device.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	static String serviceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Starts the service without the wake lock that the library's receiver holds for it.
		intent.setClassName(context, serviceClassName(context));
		context.startService(intent);
	}
}
