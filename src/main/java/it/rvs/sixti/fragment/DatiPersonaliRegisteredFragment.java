/*
 * Payment-details form for a logged-in user. updateUI runs the base setup, fills the fields from
 * the Login stored by the login screen, sets the wheels text and wires the pay button. A click
 * checks the mandatory fields and the terms acceptance. If both pass, post data built from the
 * stored Login is saved and WebViewFragment is loaded. Otherwise one error dialog lists every
 * failed check.
 */
package it.rvs.sixti.fragment;

import android.view.View;

import it.rvs.sixti.R;
import it.rvs.sixti.SessionData;

import java.util.Locale;

public class DatiPersonaliRegisteredFragment extends ADatiPersonaliFieldsFragment {
	
	public static final int STACK_LEVEL = 11;
	
	private View mBtPagaOra;
	
	public DatiPersonaliRegisteredFragment() {
	
	}
	
	@Override
	public int getStackLevel() {
		return STACK_LEVEL;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.frag_dettagli_pagamento_registered;
	}

	@Override
	protected void updateUI(View mainView, View mainContent) {
		// The base setup runs before the form is filled from SessionData's Login.
		super.updateUI(mainView, mainContent);
		getFields().fillForm(SessionData.getLoginJSON());
		setWheelsText();
		mBtPagaOra = mainContent.findViewById(R.id.btPagaOra);
		mBtPagaOra.setOnClickListener(mClickListener);
	}
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				showProgressDialog();
				boolean fields = getFields().checkFields();
				boolean accepted = getFields().areTermsAccepted();
				
				// For example, if a mandatory field is empty and the terms are not accepted, the
				// dialog shows both messages, each followed by two line separators.
				if (fields && accepted) {
					SessionData.setPostData(getPostData(SessionData.getLoginJSON(), false));
					loadFragment(WebViewFragment.STACK_LEVEL);
				} else {
					StringBuilder msg = new StringBuilder();
					
					if (!fields)
						msg.append(String.format(Locale.ITALIAN, "%s%n%n", getString(R.string.error_mandatory_missing)));
					
					if (!accepted)
						msg.append(String.format(Locale.ITALIAN, "%s%n%n", getString(R.string.error_accept_terms)));
					
					showDialog(true, msg.toString());
				}
			} finally {
				cancelProgressDialog();
			}
		}
	};
}
