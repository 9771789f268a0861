/*
 * Lets a pluggable AlertCallback intercept JavaScript alert() dialogs raised in a WebView. When
 * the callback returns true, the alert is cancelled and the default dialog is suppressed. With no
 * callback, or when it returns false, the platform's default handling runs.
 */
package it.rvs.sixti.utils;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class SixtiWebChromeClient extends WebChromeClient {
	
	private AlertCallback mAlertCallBack;
	
	public SixtiWebChromeClient(AlertCallback alertCallback) {
		mAlertCallBack = alertCallback;
	}

	public SixtiWebChromeClient() {
		this(null);
	}
	
	public void setAlertCallBack(AlertCallback alertCallback) {
		mAlertCallBack = alertCallback;
	}
	
	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		if (mAlertCallBack != null) {
			if (mAlertCallBack.handleAlert(url, message)) {
				// Cancelling the JsResult completes the pending alert call so the page does not
				// stay blocked waiting for a dialog that is never shown.
				result.cancel();	
				return true;
			}
		}
		return super.onJsAlert(view, url, message, result);
	}

	public static interface AlertCallback {
		
		/**
		 * handleAlert
		 * <p>
		 * 
		 * Gestione dell'alert
		 * 
		 * @param url
		 * @param message
		 * @return boolean ritornare true quando il risultato dell'alert è stato gestito
		 */
		boolean handleAlert(String url, String message);
		
	}

}
