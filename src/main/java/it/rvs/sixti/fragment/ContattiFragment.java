/*
 * Lists the contacts through a ContattiAdapter that receives this fragment's click listener. A tap
 * on a row whose tag is a Contatto stores that contact in SessionData and loads
 * ContattiDettaglioFragment by its stack level. The screen fetches no JSON data and updateUI has
 * nothing to refresh.
 */
package it.rvs.sixti.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import it.rvs.sixti.R;
import it.rvs.sixti.SessionData;
import it.rvs.sixti.adapter.ContattiAdapter;
import it.rvs.sixti.utils.FontUtil;
import it.rvs.sixti.utils.JSONClient;

public class ContattiFragment extends ABaseFragment {
	public static final int STACK_LEVEL = -99;

	private ListView mLvContatti;
	
	private View mContent;

	private View.OnClickListener mContattiClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A clicked view without a Contatto tag is ignored, so no navigation happens.
			if(v.getTag() instanceof ContattiAdapter.Contatto) {
				SessionData.setContatto((ContattiAdapter.Contatto) v.getTag());
				loadFragment(ContattiDettaglioFragment.STACK_LEVEL);
			}
		}
	};;
	private ContattiAdapter mAdapter;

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
			
			// Create the view
			v = inflater.inflate(R.layout.frag_contatti, container, false);
			FontUtil.setCustomFont(v);

			// Unlike the detail screen, the header update runs directly on the current thread
			// instead of being posted.
			getMyActivity().updateHeaderandBackground(this);

			mAdapter = new ContattiAdapter(mContattiClickListener);
			
			mContent = v.findViewById(R.id.fl_content);
			mLvContatti = (ListView) v.findViewById(R.id.lvContatti);
			mLvContatti.setAdapter(mAdapter);

		} finally {
			// The content is made visible in the finally block, so it is shown on the normal path
			// and also when the try block throws.
			mContent.setVisibility(View.VISIBLE);
			cancelProgressDialog();
		}
		
		return v;
	}
	
	/**
	 * Left empty because the ListView gets all its rows from the adapter.
	 */
	protected void updateUI() {
		
	}
}
