/*
 * Forwards three WebView events to one WebCallback without the WebView itself, so the receiver
 * needs no WebView code. The callback is used without a null check, so one must be given at
 * construction.
 */
package it.rvs.sixti.utils;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Hands the page load events of a WebView to a WebCallback.
 */
public class SixtiWebViewClient extends WebViewClient {

	private WebCallback mWebCallback;

	public SixtiWebViewClient(WebCallback webCallback) {
		mWebCallback = webCallback;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		mWebCallback.onReceivedError(errorCode, description, failingUrl);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// The favicon is dropped; only the URL is passed on.
		mWebCallback.onPageStarted(url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		mWebCallback.onPageFinished(url);
	}

	public static interface WebCallback {

		void onReceivedError(int errorCode, String description, String failingUrl);

		void onPageStarted(String url);

		void onPageFinished(String url);

	}

}
