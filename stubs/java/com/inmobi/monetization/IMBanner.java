/*
 * Stand-in for the InMobi ad SDK's banner: a plain, empty View.
 */
package com.inmobi.monetization;

import android.content.Context;
import android.view.View;

public class IMBanner extends View {

	public IMBanner(Context context) {
		super(context);
	}
}
