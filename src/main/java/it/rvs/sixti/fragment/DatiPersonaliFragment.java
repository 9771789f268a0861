/*
 * Booking summary screen that asks the user to choose between the registered and the unregistered
 * path. onCreateView inflates the layout and posts the header refresh. It then binds six summary
 * text views and two buttons, applies subtitle and title fonts, and lets a DatiPrenotazioneBox
 * fill its own part of the view. Finally, updateUI passes the six text views to FillerHelper. Both
 * buttons share one listener that picks the next fragment from the clicked view's id.
 */
package it.rvs.sixti.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.rvs.sixti.Constants;
import it.rvs.sixti.R;
import it.rvs.sixti.SixtiApplication;
import it.rvs.sixti.utils.FillerHelper;
import it.rvs.sixti.utils.FontUtil;
import it.rvs.sixti.utils.JSONClient;
import it.rvs.sixti.widget.DatiPrenotazioneBox;

public class DatiPersonaliFragment extends ABaseFragment {
	public static final int STACK_LEVEL = 9;

	/**
	 * Six summary text views that are only written by FillerHelper.fillBoxDatiPrenotazione in
	 * updateUI.
	 */
	private TextView mTvRitiroAeroporto, mTvRitiroData, mTvRitiroAuto,
					 mTvConsegnaAeroporto, mTvConsegnaData, mTvConsegnaPrezzo;

	private View mMainView, mRegisteredButton, mUnRegisteredButton;
	private DatiPrenotazioneBox mDatiPrenotazioneBox;

	private View.OnClickListener mButtonsListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// rlButton1 leads to the login fragment and rlButton2 to the unregistered-user
			// fragment; any other id does nothing.
			switch (v.getId()) {
			case R.id.rlButton1:
				loadFragment(DatiPersonaliLoginFragment.STACK_LEVEL);
				break;
				
			case R.id.rlButton2:
				loadFragment(DatiPersonaliUnregisteredFragment.STACK_LEVEL);
				break;
			}
		}
	};
	
	@Override
	public int getStackLevel() {
		return STACK_LEVEL;
	}
	
	@Override
	public String getAction() {
		return "void";
	}

	@Override
	protected JSONClient.JSONParam[] getJSONParams() {
		return null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			showProgressDialog();
			
			mMainView = inflater.inflate(R.layout.frag_dati_personali, container, false);
			FontUtil.setCustomFont(mMainView);
	
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// The header update is posted to the UI thread, as the contact detail screen
					// also does.
					getMyActivity().updateHeaderandBackground(DatiPersonaliFragment.this);
				}
			});
	
			mTvRitiroAeroporto = (TextView) mMainView.findViewById(R.id.tvRitiroAeroporto);
			mTvRitiroData = (TextView) mMainView.findViewById(R.id.tvRitiroData);
			mTvRitiroAuto = (TextView) mMainView.findViewById(R.id.tvRitiroAuto);
			mTvConsegnaAeroporto = (TextView) mMainView.findViewById(R.id.tvConsegnaAeroporto);
			mTvConsegnaData = (TextView) mMainView.findViewById(R.id.tvConsegnaData);
			mTvConsegnaPrezzo = (TextView) mMainView.findViewById(R.id.tvConsegnaPrezzo);
	
			mRegisteredButton = mMainView.findViewById(R.id.rlButton1);
			mRegisteredButton.setOnClickListener(mButtonsListener);
			
			mUnRegisteredButton = mMainView.findViewById(R.id.rlButton2);
			mUnRegisteredButton.setOnClickListener(mButtonsListener);
	
			// The four subtitle labels get SUB_TITLE_FONT, while the section heading and both
			// button labels below get TITLE_FONT, overriding the default font set on the whole
			// view.
			FontUtil.setCustomFont(mMainView.findViewById(R.id.tvSubtitleRitiro), Constants.SUB_TITLE_FONT);
			FontUtil.setCustomFont(mMainView.findViewById(R.id.tvSubtitleConsegna), Constants.SUB_TITLE_FONT);
			FontUtil.setCustomFont(mMainView.findViewById(R.id.tvSubtitleRitiroAuto), Constants.SUB_TITLE_FONT);
			FontUtil.setCustomFont(mMainView.findViewById(R.id.tvSubtitleConsegnaPrezzo), Constants.SUB_TITLE_FONT);
	
			FontUtil.setCustomFont(mMainView.findViewById(R.id.tvDatiPrenotazione), Constants.TITLE_FONT);
	
			FontUtil.setCustomFont(mMainView.findViewById(R.id.tvButton1), Constants.TITLE_FONT);
			FontUtil.setCustomFont(mMainView.findViewById(R.id.tvButton2), Constants.TITLE_FONT);
	
			// The box is built on the inflated root view, so it must come after inflation.
			mDatiPrenotazioneBox = new DatiPrenotazioneBox(mMainView);
			// When the fragment is not attached and getActivity returns null, the application
			// instance is passed instead, so the box still receives a Context.
			mDatiPrenotazioneBox.updateUI(getActivity() == null ? SixtiApplication.getInstance() : getActivity());
	
			updateUI();
		} finally {
			cancelProgressDialog();
		}
		
		return mMainView;
	}
	
	
	/**
	 * The argument order matters: pickup station, pickup date and car first, then return station,
	 * return date and price.
	 */
	private void updateUI() {
		FillerHelper.fillBoxDatiPrenotazione(mTvRitiroAeroporto, mTvRitiroData, mTvRitiroAuto, mTvConsegnaAeroporto, mTvConsegnaData, mTvConsegnaPrezzo);
	}
}
