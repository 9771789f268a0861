/*
 * Shows the contacts screen. Base setup runs first, then the layout is set and the screen is
 * locked to portrait except on an emulator. The fragment is started at ContattiFragment's stack
 * level through init. The contacts view's click listener is then removed, so tapping it no longer
 * starts this same activity again.
 */
package it.rvs.sixti.activity;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import it.rvs.sixti.Constants;
import it.rvs.sixti.R;
import it.rvs.sixti.fragment.ABaseFragment;
import it.rvs.sixti.fragment.ContattiFragment;
import it.rvs.sixti.utils.FontUtil;

public class ContattiActivity extends ABaseFragmentActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// Request window feature to remove the top bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_contatti);

		// Lock to portrait unless running on emulator
		if (!("google_sdk".equals(Build.PRODUCT) || "sdk".equals(Build.PRODUCT))) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		FontUtil.setCustomFont(getTvContatti(), Constants.SUB_TITLE_FONT);

		final ABaseFragment curFragment = init(savedInstanceState, ContattiFragment.STACK_LEVEL);

		if (getTvContatti() != null) {
			getTvContatti().setOnClickListener(null);
		}

		if (curFragment != null && getImgHeader() != null) {
			getImgHeader().setImageResource(curFragment.getHeader());
		}
	}

	/**
	 * Nothing to hide or show here, because this screen has no banner.
	 */
	@Override
	protected void setBannerVisibility(final int visibility) {
	}
}
