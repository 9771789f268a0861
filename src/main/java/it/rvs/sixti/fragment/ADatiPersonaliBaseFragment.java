/*
 * Base for personal-data screens that load nothing from the network: the action is "void" and
 * there are no params. onCreateView, which is final here, inflates the layout, updates the header
 * and shows the content. It then wires the close button to pop the back stack, fills the
 * reservation box and lets the subclass finish in updateUI.
 */
package it.rvs.sixti.fragment;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import it.rvs.sixti.R;
import it.rvs.sixti.SixtiApplication;
import it.rvs.sixti.utils.FontUtil;
import it.rvs.sixti.utils.JSONClient;
import it.rvs.sixti.widget.DatiPrenotazioneBox;

public abstract class ADatiPersonaliBaseFragment extends ABaseFragment {
	private ImageButton mImgChiudi;
	private View mContent;
	private DatiPrenotazioneBox mDatiPrenotazioneBox;

	public String getAction() {
		return "void";
	};

	protected abstract int getLayoutId();
	protected abstract void updateUI(View v, View flContent);

	protected JSONClient.JSONParam[] getJSONParams() {
		return null;
	};

	private View.OnClickListener mImgChiudiClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ADatiPersonaliBaseFragment.super.popBackStack();			
		}
	};

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		// The finally cancels the progress dialog even if inflation or the subclass's updateUI
		// throws.
		try {
			showProgressDialog();
			View v = inflater.inflate(getLayoutId(), container, false);
			FontUtil.setCustomFont(v);
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getMyActivity().updateHeaderandBackground(ADatiPersonaliBaseFragment.this);
				}
			});
			mContent = v.findViewById(R.id.fl_content);
			mImgChiudi = (ImageButton)v.findViewById(R.id.imgButtonRight);
			mContent.setVisibility(View.VISIBLE);
			mImgChiudi.setOnClickListener(mImgChiudiClickListener);

			mDatiPrenotazioneBox = new DatiPrenotazioneBox(v);
			// Falls back to the application context when the fragment has no activity yet.
			mDatiPrenotazioneBox.updateUI((getActivity() == null) ? 
					SixtiApplication.getInstance() : 
						getActivity());

			updateUI(v, mContent);
			return v;
		} finally {
			cancelProgressDialog();
		}
	}
	/**
	 * TYPE_NULL on both input types keeps the keyboard away, while the text stays selectable and
	 * focus changes still reach the listener. A null field is ignored.
	 */
	protected void setReadonlyWithFocus(final EditText v,
			final View.OnFocusChangeListener focusChangeListener) {
		if (v != null) {
			v.setInputType(InputType.TYPE_NULL);
			v.setRawInputType(InputType.TYPE_NULL);
			v.setTextIsSelectable(true);
			v.setOnFocusChangeListener(focusChangeListener);
		}
	}
}
