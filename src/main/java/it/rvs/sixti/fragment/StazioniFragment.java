/*
 * Shows the list of pickup stations and records the one the user taps. onCreateView inflates
 * frag_luogo_ritiro, asks the activity to refresh its header and background, then requests
 * "stazioni" through JSONClient. When a Stazioni reply arrives, the callback builds a
 * StazioniAdapter from it and attaches the adapter on the UI thread. A tap stores the chosen item
 * in SessionData and loads level 2, where TariffeFragment reads that station's code for its own
 * request.
 */
package it.rvs.sixti.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import it.rvs.sixti.R;
import it.rvs.sixti.SessionData;
import it.rvs.sixti.adapter.StazioniAdapter;
import it.rvs.sixti.json.IJSON;
import it.rvs.sixti.json.Stazioni;
import it.rvs.sixti.utils.BackgroundMapper;
import it.rvs.sixti.utils.FontUtil;
import it.rvs.sixti.utils.JSONClient;

public class StazioniFragment extends ABaseFragment {

    /**
     * Stations sit one level above StartFragment (0) and one below TariffeFragment (2).
     */
    public static final int STACK_LEVEL = 1;

    private ListView mStazioniList;

    private StazioniAdapter mStazioniAdapter;

    private Stazioni mJSON;
    
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
	    // If no valid reply has arrived, loadFragment is asked for this same level rather than
	    // moving on.
	    if(mJSON == null || !mJSON.isValid()){
		loadFragment(STACK_LEVEL);
	    }else{
		// The chosen station goes into SessionData before level 2 loads, because
		// TariffeFragment.getJSONParams reads its code as soon as it builds its request.
		SessionData.setStazioneJSON(mStazioniAdapter.getItem(position));
		loadFragment(STACK_LEVEL + 1);
	    }
	}
    };
    
    @Override
    public int getStackLevel() {
	return STACK_LEVEL;
    }

    @Override
    public String getAction() {
	return "stazioni";
    }

    @Override
    protected JSONClient.JSONParam[] getJSONParams() {
	return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	showProgressDialog();
	View v = inflater.inflate(getLayout(), container, false);
	FontUtil.setCustomFont(v);
	getActivity().runOnUiThread(new Runnable() {
	    
	    @Override
	    public void run() {
		getMyActivity().updateHeaderandBackground(StazioniFragment.this);
	    }
	});
	mStazioniList = (ListView) v.findViewById(R.id.lvStazioni);
	mStazioniList.setOnItemClickListener(mItemClickListener);
	
	// Clearing the field makes taps during loading take the invalid branch of the click listener.
	mJSON = null;
	JSONClient.readJSON(getAction(),"YOUR_USERNAME","YOUR_PASSWORD", new JSONClient.JSONClientCallback() {

	    @Override
	    public void operationDone(int result, int code, IJSON json, Throwable exception) {
		cancelProgressDialog();
		// A reply that comes after the user left the screen finds the fragment detached.
		if (getActivity() == null) return;
		if(json != null && json instanceof Stazioni){
		    mJSON = (Stazioni) json;
		    // The adapter is built on the callback's thread, but only setAdapter is posted to the
		    // UI thread.
		    mStazioniAdapter = new StazioniAdapter(mJSON); 
		    getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
			    mStazioniList.setAdapter(mStazioniAdapter);
			}
		    });
		}
		// showDialog receives the Stazioni reply, or null when the reply was missing or of another
		// type.
		showDialog(mJSON);
	    }
	});
	
	return v;
    }
    private int getLayout(){
	return R.layout.frag_luogo_ritiro;
    }
    @Override
    public int getBackground(boolean tablet, int width, int height) {
        // On tablets the background comes from BackgroundMapper sized to the given width and
        // height; phones use the base fragment's background.
        return tablet ? BackgroundMapper.getBestBgEuropa(width, height) : super.getBackground(tablet, width, height);
    }
}
