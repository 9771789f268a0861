/*
 * Stand-in for the InMobi ad SDK's entry point: ads are not part of this build, so it does nothing.
 */
package com.inmobi.commons;

import android.content.Context;

public final class InMobi {

	private InMobi() {
	}

	public static void initialize(Context context, String appId) {
	}
}
