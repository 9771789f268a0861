/*
 * Login form for registered customers. The base class calls updateUI, which clears any earlier
 * reply and binds the username and password fields and the login button. The IME send action on
 * the password field acts as a button click. A click trims both fields and shows an error dialog
 * if either one is empty. Otherwise it calls loginJSON asynchronously: an invalid Login reply is
 * shown in a dialog, and a valid one is stored in SessionData and leads to the registered-user
 * fragment.
 */
package it.rvs.sixti.fragment;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import it.rvs.sixti.R;
import it.rvs.sixti.SessionData;
import it.rvs.sixti.json.IJSON;
import it.rvs.sixti.json.Login;
import it.rvs.sixti.utils.JSONClient;

public class DatiPersonaliLoginFragment extends ADatiPersonaliBaseFragment {
	public static final int STACK_LEVEL = 10;
	
	private EditText mEdUsername, mEdPassword;
	private ImageButton mBtAccedi;
	
	/**
	 * Holds the last Login reply; updateUI resets it to null so a rebuilt view never shows an
	 * earlier result.
	 */
	protected Login mJSON;
	
	private TextView.OnEditorActionListener mImeListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the send action is handled; returning false for other actions leaves them to
			// the default editor behaviour.
			if (actionId == EditorInfo.IME_ACTION_SEND) {
				mBtAccedi.performClick();
				return true;
			}
			return false;
		}
	};


	private View.OnClickListener mAccediClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String username = mEdUsername.getText().toString().trim();
			String password = mEdPassword.getText().toString().trim();
			
			// Checking after trim means input made only of spaces, such as "   ", counts as empty
			// and shows the missing-credentials error instead of calling the server.
			if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
				showProgressDialog();
				JSONClient.loginJSON("APP_USER_PLACEHOLDER", "APP_PASSWORD_PLACEHOLDER", username, password, new JSONClient.JSONClientCallback() {
					
					@Override
					public void operationDone(int result, int code, IJSON json, Throwable exception) {
						// The dialog is closed before any other check, so it is dismissed even
						// when the reply is dropped.
						cancelProgressDialog();
						// A reply that comes after the user left the screen finds the fragment detached.
						if (getActivity() == null) return;
						// A null reply or one that is not a Login is ignored without any message
						// to the user.
						if (json != null && json instanceof Login) {
							mJSON = (Login) json;
							
							if (!mJSON.isValid()) {
								// The error dialog is posted to the UI thread so it is shown
								// there, whichever thread runs the callback.
								getActivity().runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										showDialog(mJSON);
									}
								});
							} else {
								// The valid Login is saved before navigating, because
								// DatiPersonaliRegisteredFragment reads it from SessionData to
								// fill its form.
								SessionData.setLoginJSON(mJSON);
								loadFragment(DatiPersonaliRegisteredFragment.STACK_LEVEL);
							}
						}
					}
				});
			} else {
				showDialog(true, R.string.error_missing_username_or_pass);
			}
		}
	};

	public DatiPersonaliLoginFragment() {
	}

	@Override
	public int getStackLevel() {
		return STACK_LEVEL;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.frag_dettagli_pagamento_login;
	}

	@Override
	protected void updateUI(View mainView, View mainContent) {
		mJSON = null;
		mEdUsername = (EditText) mainContent.findViewById(R.id.edUsername);
		mEdPassword = (EditText) mainContent.findViewById(R.id.edPassword);

		mBtAccedi = (ImageButton) mainContent.findViewById(R.id.btAccedi);
		
		mEdPassword.setOnEditorActionListener(mImeListener );
		mBtAccedi.setOnClickListener(mAccediClickListener);
	}
}
