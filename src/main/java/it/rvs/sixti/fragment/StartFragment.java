/*
 * Builds the home screen and fetches the "start" reply that the later screens depend on.
 * onCreateView inflates the layout, wires the expandable home text, its handle, the driver toggle
 * and the pickup button, then calls JSONClient.readJSON. The callback keeps the reply in mJSON and
 * in SessionData, then fills the home text on the UI thread. Both the expand listener and the
 * pickup button check mJSON first: until a valid reply arrives, the text will not expand and the
 * button asks loadFragment for this same level instead of the stations level.
 */
package it.rvs.sixti.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.rvs.sixti.Constants;
import it.rvs.sixti.R;
import it.rvs.sixti.SessionData;
import it.rvs.sixti.SixtiApplication;
import it.rvs.sixti.json.IJSON;
import it.rvs.sixti.json.Start;
import it.rvs.sixti.utils.FontUtil;
import it.rvs.sixti.utils.JSONClient;
import it.rvs.sixti.widget.ExpandableTextView;
import it.rvs.sixti.widget.ToggleImageView;

public class StartFragment extends ABaseFragment {

    /**
     * Level 0 is what getStackLevel reports and what the pickup button passes to loadFragment when
     * the reply is missing or invalid; StazioniFragment sits at level 1.
     */
    public static final int STACK_LEVEL = 0;

    private ExpandableTextView mHomeText;
    private View mHandle;
    private TextView mPreHomeText;

    private View mLuogoRitiroButton;
    private View mMainView;
    private View mGhostView;

    private Start mJSON;

    private ToggleImageView mDriverToggle;
    
    private View.OnClickListener mRitiroClick = new View.OnClickListener() {

	@Override
	public void onClick(View v) {
	    // mJSON is null from onCreateView until the callback stores a Start reply, so a tap during
	    // loading also takes this branch.
	    if(mJSON == null || !mJSON.isValid()){
		loadFragment(STACK_LEVEL);
	    }else{
		// The toggle state is saved in SessionData before the controls are hidden, so later
		// screens can read the driver choice after this view is gone.
		SessionData.setFlagConducente(mDriverToggle.isOn());
		mHandle.setVisibility(View.GONE);
		mDriverToggle.setVisibility(View.GONE);
		mLuogoRitiroButton.setVisibility(View.GONE);
		mHomeText.setVisibility(View.GONE);
		loadFragment(StazioniFragment.STACK_LEVEL);
	    }
	}
    };
    
    /**
     * Hides the contact area while the text is expanded and shows it again on collapse, resizing
     * the spacer view to match.
     */
    private ExpandableTextView.ExpandableTextViewListener mListener = new ExpandableTextView.ExpandableTextViewListener() {

	@Override
	public void onExpand() {
	    hideContatti();
	    if(mGhostView != null){
	        // Expanding gives the spacer the full parent height, and collapsing sets its height to
	        // 0, so the spacer takes space only while the text is open.
	        mGhostView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	
	    }
	}

	@Override
	public void onCollapse() {
	    showContatti();
	    if(mGhostView != null){
	        mGhostView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
	    }
	}

	@Override
	public boolean onBeforeExpand() {
	    // Returning false blocks expansion, so the handle does nothing until a valid Start reply
	    // is loaded; collapsing is always allowed.
	    return mJSON != null && mJSON.isValid();
	}

	@Override
	public boolean onBeforeCollapse() {
	    return true;
	}
    };

    @Override
    public int getHeader(){
	// The width test runs first, so any screen at least 1080 px wide gets hdr_0_1080, tablets
	// included. For example, a 600 px wide tablet gets hdr0_600 and a 720 px phone gets hdr0. If
	// the metrics are null, both size tests fail and hdr0 is used.
	if(SixtiApplication.getMetrics() != null && SixtiApplication.getMetrics().widthPixels >= 1080)
	    return R.drawable.hdr_0_1080;
	
	if (SixtiApplication.getInstance() != null 
		&& SixtiApplication.getInstance().isTablet() 
		&& SixtiApplication.getMetrics() != null 
		&& SixtiApplication.getMetrics().widthPixels <= 600){
	    return R.drawable.hdr0_600;
	}
	return R.drawable.hdr0;
        
    }
    
    @Override
    public int getStackLevel() {
	return STACK_LEVEL;
    }

    @Override
    public String getAction() {
	return "start";
    }

    @Override
    protected JSONClient.JSONParam[] getJSONParams() {
	return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	// The dialog stays up until the JSON callback cancels it, and that happens on every reply,
	// even one that arrives after the fragment is detached.
	showProgressDialog();
	mMainView = inflater.inflate(R.layout.frag_main, container, false);
	mGhostView = mMainView.findViewById(R.id.vSpacing);
	FontUtil.setCustomFont(mMainView);

	mHomeText = (ExpandableTextView) mMainView.findViewById(R.id.tvTestoHome);
	mPreHomeText = (TextView) mMainView.findViewById(R.id.tvPreTesto);
	mHomeText.setListener(mListener);
	mPreHomeText.setText(R.string.pre_testo_home_nohtml);
	FontUtil.setCustomFont(mPreHomeText, Constants.PRE_HOME_TEXT_FONT);

	mHandle = mMainView.findViewById(R.id.btExpand);
	mHomeText.setHandle(mHandle);

	mDriverToggle = (ToggleImageView) mMainView.findViewById(R.id.btConducente);
	mDriverToggle.setImageResource(R.drawable.bt_conducente_ragazzo,R.drawable.bt_conducente_adulto);
	mLuogoRitiroButton = mMainView.findViewById(R.id.btRitiro);
	mLuogoRitiroButton.setOnClickListener(mRitiroClick);

	// The fragment is handed to the activity so it can refresh the header and background for this
	// screen.
	getActivity().runOnUiThread(new Runnable() {

	    @Override
	    public void run() {
		getMyActivity().updateHeaderandBackground(StartFragment.this);
	    }
	});

	
	// Clearing the old reply makes the click and expand checks treat the screen as not loaded
	// until this request answers.
	mJSON = null;
	JSONClient.readJSON(getAction(),"YOUR_USERNAME","YOUR_PASSWORD", new JSONClient.JSONClientCallback() {

	    @Override
	    public void operationDone(int result, int code, IJSON json, Throwable exception) {
		cancelProgressDialog();
		// A reply that comes after the user left the screen finds the fragment detached.
		if (getActivity() == null) return;
		// A reply of any other type leaves mJSON null, and the showDialog call below then receives
		// null.
		if(json != null && json instanceof Start){
		    mJSON = (Start)json;
		    // TariffeFragment later reads this stored reply for its info texts, so this screen
		    // must load before that one.
		    SessionData.setStartJSON(mJSON);
		    getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
			    // The home text arrives as HTML markup, and Html.fromHtml turns it into styled
			    // text for the ExpandableTextView.
			    mHomeText.setText(Html.fromHtml(mJSON.testoHomeToString()));
			}
		    });
		}
		// showDialog runs on every reply that reaches this point, with the parsed Start or with
		// null.
		showDialog(mJSON);
	    }
	});
	return mMainView;
    }
    
    @Override
    public int getBackground(boolean tablet, int width, int height) {
	// No background of its own: the base fragment's choice is used for every device.
	return super.getBackground(tablet, width, height);
    }
}
