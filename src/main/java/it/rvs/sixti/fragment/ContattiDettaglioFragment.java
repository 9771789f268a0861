/*
 * Shows the detail of one contact that the list screen stored in SessionData just before
 * navigating here. onCreateView inflates the layout, binds the title, text, icon and close button,
 * then calls updateUI to copy the contact's title, text and icon into those views. The close
 * button pops this fragment off the back stack. The screen fetches no JSON data, so getAction
 * returns "void" and getJSONParams returns null.
 */
package it.rvs.sixti.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import it.rvs.sixti.Constants;
import it.rvs.sixti.R;
import it.rvs.sixti.SessionData;
import it.rvs.sixti.adapter.ContattiAdapter;
import it.rvs.sixti.utils.FontUtil;
import it.rvs.sixti.utils.JSONClient;

public class ContattiDettaglioFragment extends ABaseFragment {
	/**
	 * ContattiFragment passes this level to loadFragment to open this screen, and getStackLevel
	 * reports it.
	 */
	public static final int STACK_LEVEL = -98;

	private TextView mTvDescription, mTvTextDescription;
	private ImageView mImgIcon;
	private ImageButton mImgChiudi;
	private ContattiAdapter.Contatto mContatto;
	private View mContent;
	
	private View.OnClickListener mImgChiudiClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The qualified super call lets the anonymous listener reach the fragment's inherited
			// popBackStack, which returns to the previous screen.
			ContattiDettaglioFragment.super.popBackStack();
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
		View v;
		
		try {
			showProgressDialog();
			
			// The contact is read once each time the view is created; if none was stored, updateUI
			// changes nothing and the layout defaults stay visible.
			mContatto = SessionData.getContatto();
			
			v = inflater.inflate(R.layout.frag_contatti_dettaglio, container, false);
			FontUtil.setCustomFont(v);

			// The header refresh is posted to the UI thread instead of being run inline.
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					getMyActivity().updateHeaderandBackground(ContattiDettaglioFragment.this);
				}
			});
			
			mContent = v.findViewById(R.id.fl_content);
			mTvDescription = (TextView) v.findViewById(R.id.tvDescription);
			FontUtil.setCustomFont(mTvDescription, Constants.TITLE_FONT);
			
			mTvTextDescription = (TextView) v.findViewById(R.id.tvTextDescription);
			mImgIcon = (ImageView) v.findViewById(R.id.imgIcon);
			mImgChiudi = (ImageButton) v.findViewById(R.id.imgButtonRight);

			mContent.setVisibility(View.VISIBLE);
			
			mImgChiudi.setOnClickListener(mImgChiudiClickListener);
			
			updateUI();
		} finally {
			cancelProgressDialog();
		}
		
		return v;
	}
	
	/**
	 * Only the text view is null-checked, so the title and icon views are assumed to be bound
	 * already by onCreateView.
	 */
	protected void updateUI() {
		if(mTvTextDescription!=null && mContatto!=null)
			mTvTextDescription.setText(mContatto.getText());
		if(mContatto!=null) {
			mTvDescription.setText(mContatto.getTitle());
			mImgIcon.setImageResource(mContatto.getIcon());
		}
	}	
}
