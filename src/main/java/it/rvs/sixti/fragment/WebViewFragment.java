/*
 * Shows a web page loaded by POSTing session data, at stack level 13. onCreateView sets up a
 * WebView with JavaScript enabled, a page client that reports start, finish and error through
 * mWebCallback, and a chrome client that routes JavaScript alerts to dialogs. updateUI builds the
 * request from SessionData. When there is nothing to send, and after any load error, the local
 * blank page is loaded instead; once it finishes loading, loadDone hides the WebView.
 */
package it.rvs.sixti.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import it.rvs.sixti.R;
import it.rvs.sixti.SessionData;
import it.rvs.sixti.utils.JSONClient;
import it.rvs.sixti.utils.SixtiWebChromeClient;
import it.rvs.sixti.utils.SixtiWebViewClient;

import java.util.Locale;

import org.apache.http.util.EncodingUtils;

public class WebViewFragment extends ABaseFragment {

    /**
     * Loaded when there is no data to post or after an error; loadDone compares each finished URL
     * with it to decide whether to hide the view.
     */
    protected static final String BLANK_URL = "file:///android_asset/blank.html";

    public static final int STACK_LEVEL = 13; 

    private WebView mWebView;

    private SixtiWebChromeClient.AlertCallback mAlertCallback = new SixtiWebChromeClient.AlertCallback() {

	@Override
	public boolean handleAlert(String url, String message) {
	    // Alert text is shown in the fragment's own dialog, and returning true reports the alert
	    // as handled.
	    showDialog(true, message);
	    return true;
	}
    };

   
    
    private SixtiWebViewClient.WebCallback mWebCallback = new SixtiWebViewClient.WebCallback() {
	
	@Override
	public void onReceivedError(int errorCode, String description, String failingUrl) {
	    // host lookup failure or file not found
	    if(errorCode == WebViewClient.ERROR_HOST_LOOKUP || errorCode == WebViewClient.ERROR_FILE_NOT_FOUND){
		// Host lookup and missing-file errors get a fixed connection message; every other error
		// shows the WebView's own description.
		showDialog(true, "Errore di connessione. Verifica di essere connesso ad una rete dati o wireless");
	    }else{
        	showDialog(true, description);
	    }
	    // Loading the blank page after an error means its finish event hides the WebView.
	    mWebView.loadUrl(BLANK_URL);
	}

	@Override
	public void onPageStarted(String url) {
	    // Each page start opens the progress dialog, and loadDone closes it when the page
	    // finishes.
	    showProgressDialog();
	}

	@Override
	public void onPageFinished(String url) {
	    loadDone(url);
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
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_webview, container, false);

        mWebView = (WebView) v.findViewById(R.id.wvMain);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new SixtiWebViewClient(mWebCallback));
        mWebView.setWebChromeClient(new SixtiWebChromeClient(mAlertCallback));
        // Passing true also removes cached files on disk, so every visit loads fresh content.
        mWebView.clearCache(true);

        updateUI();
        return mWebView;
    }
    protected void updateUI() {
	Bundle b = getArguments();
	// Debug defaults to false when the fragment has no arguments or no "debug" entry.
	boolean debug = false;
	if (b != null) {
	    debug = b.getBoolean("debug", false);

	}
	// A null result from SessionData means nothing to post, so the blank page is shown.
	SessionData.GetPostData p = SessionData.createWebViewData(debug);
	if(p == null){
	    mWebView.loadUrl(BLANK_URL);
	}else{
    	    // The GET data is appended to JSONClient.POST_URL after a "?", and the POST data
    	    // string is turned into bytes with EncodingUtils.getBytes under the charset name
    	    // given.
    	    mWebView.postUrl(String.format(Locale.ITALIAN, "%s?%s",JSONClient.POST_URL,p.getGetData()), EncodingUtils.getBytes(p.getPostData(), "base64"));  
	}
    }
    protected void loadDone(String url) {
        cancelProgressDialog();
        // The view is made visible first and then hidden only when the blank page finished, so any
        // real page stays on screen.
        mWebView.setVisibility(View.VISIBLE);
        if(BLANK_URL.equals(url)){
            mWebView.setVisibility(View.GONE);
        }
    }
}
