/*
 * Binds the registration and login form widgets inside a container view, checks them, fills them
 * from a Login, and turns them into a URL-encoded POST body. The constructor looks up every view
 * once and keeps the references. Fields missing from the layout stay null: getText reads them as
 * empty, the mandatory checks let them pass, and the two checkbox accessors fall back to fixed
 * defaults. Row layouts get a click listener that focuses their field and then forwards the click
 * to an optional caller-supplied listener. checkFields covers the personal and billing fields,
 * while checkLogin covers only username and password, so a caller runs whichever suits the screen
 * before calling getPostData.
 */
package it.rvs.sixti;

import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;

import it.rvs.sixti.json.Login;
import it.rvs.sixti.utils.JSONClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FormFields {
	
	/**
	 * Twenty-four %s slots are filled by position from the values array in getPostData, so adding
	 * or reordering a parameter means changing both together; radio1 and device are sent with
	 * fixed values.
	 */
	private static final String POST_PARAMS = "nome=%s&cognome=%s&nvolo=%s&id_nazionalita=%s&dd=%s&mm=%s&yy=%s&cell_pref_int=%s&cell_pref=%s&cellulare=%s&email=%s&rag_sociale=%s&partita_iva=%s&fatt_id_nazione=%s&fatt_nome_citta=%s&fatt_id_prov=%s&fatt_ind=%s&fatt_civico=%s&fatt_cap=%s&newsletter=%s&radio1=1&username=%s&password=%s&adduser=%s&Id_utente=%s&device=2";
	private static final String POST_DEVICE_PARAM = "&device=2";
	
	private CheckBox mCkNewsletter;
	private CheckBox mCkAccetto;

	private EditText mEdNome;
	private EditText mEdCognome;
	private EditText mEdDataNascita;
	private EditText mEdNazionalita;
	private EditText mEdNumeroVolo;
	private EditText mEdEmail;
	private EditText mEdInt;
	private EditText mEdPref;
	private EditText mEdCell;
	private EditText mEdRagSoc;
	private EditText mEdCodFis;
	private EditText mEdNazione;
	private EditText mEdCitta;
	private EditText mEdIndirizzo;
	private EditText mEdNumeroCivico;
	private EditText mEdCap;
	private EditText mEdProvincia;
	private EditText mEdUsername;
	private EditText mEdPassword;
	
	/**
	 * Fields checked by checkFields, in this order; username and password are left out and are
	 * checked only by checkLogin.
	 */
	private List<EditText> mViews;
	
	/**
	 * Optional extra listener run after the focus change; null means none.
	 */
	private OnClickListener mLlListenerChain = null;
	// Clicking a row layout moves the focus to the field stored in its tag
	private OnClickListener mLlListener = new OnClickListener() {
		public void onClick(View v) {
			// Only rows that setListeners tagged with a field react, and the chained listener
			// receives the row, not the field.
			if(v.getTag() instanceof View) {
				((View)v.getTag()).requestFocus();
				if(mLlListenerChain != null) mLlListenerChain.onClick(v);
			}
		}
	};
	
	/**
	 * findViewById returns null for ids the container lacks, so any of these fields may be null.
	 */
	public FormFields(View container) {
		
		mCkNewsletter = (CheckBox) container.findViewById(R.id.ckNewsletter);
		mCkAccetto = (CheckBox) container.findViewById(R.id.ckAccetto);
		mEdNome = (EditText) container.findViewById(R.id.edNome);
		mEdCognome = (EditText) container.findViewById(R.id.edCognome);
		mEdDataNascita = (EditText) container.findViewById(R.id.edDataNascita);
		mEdNazionalita = (EditText) container.findViewById(R.id.edNazionalita);
		mEdNumeroVolo = (EditText) container.findViewById(R.id.edNumeroVolo);
		mEdEmail = (EditText) container.findViewById(R.id.edEmail);
		mEdInt = (EditText) container.findViewById(R.id.edInt);
		mEdPref = (EditText) container.findViewById(R.id.edPref);
		mEdCell = (EditText) container.findViewById(R.id.edCell);
		mEdRagSoc = (EditText) container.findViewById(R.id.edRagSoc);
		mEdCodFis = (EditText) container.findViewById(R.id.edCodFis);
		mEdNazione = (EditText) container.findViewById(R.id.edNazione);
		mEdCitta = (EditText) container.findViewById(R.id.edCitta);
		mEdIndirizzo = (EditText) container.findViewById(R.id.edIndirizzo);
		mEdNumeroCivico = (EditText) container.findViewById(R.id.edNumeroCivico);
		mEdCap = (EditText) container.findViewById(R.id.edCap);
		mEdProvincia = (EditText) container.findViewById(R.id.edProvincia);
		mEdUsername = (EditText) container.findViewById(R.id.edUsername);
		mEdPassword = (EditText) container.findViewById(R.id.edPassword);
		
		setListeners(container);
		
		mViews = new ArrayList<EditText>();
		mViews.add(mEdNome);
		mViews.add(mEdCognome);
		mViews.add(mEdDataNascita);
		mViews.add(mEdNazionalita);
		mViews.add(mEdNumeroVolo);
		mViews.add(mEdEmail);
		mViews.add(mEdInt);
		mViews.add(mEdPref);
		mViews.add(mEdCell);
		mViews.add(mEdRagSoc);
		mViews.add(mEdCodFis);
		mViews.add(mEdNazione);
		mViews.add(mEdCitta);
		mViews.add(mEdIndirizzo);
		mViews.add(mEdNumeroCivico);
		mViews.add(mEdCap);
		mViews.add(mEdProvincia);
	}

	/**
	 * Each row is tagged with its field so the shared mLlListener knows which field to focus, and
	 * rows absent from the layout are skipped. These tags sit on the rows, not on the EditTexts,
	 * so they are separate from the EditText tags read by the mandatory checks.
	 */
	private void setListeners(View container) {
		
		View v;
		v = container.findViewById(R.id.llNome);
		if(v != null) { v.setOnClickListener(mLlListener); v.setTag(mEdNome); }

		v = container.findViewById(R.id.llCognome);
	    if(v != null) { v.setOnClickListener(mLlListener); v.setTag(mEdCognome); }

		v = container.findViewById(R.id.llDataNascita);
	    if(v != null) { v.setOnClickListener(mLlListener); v.setTag(mEdDataNascita); }

		v = container.findViewById(R.id.llNazionalita);
	    if(v != null) { v.setOnClickListener(mLlListener); v.setTag(mEdNazionalita); }

		v = container.findViewById(R.id.llNumeroVolo);
	    if(v != null) { v.setOnClickListener(mLlListener); v.setTag(mEdNumeroVolo); }

		v = container.findViewById(R.id.llEmail);
	    if(v != null) { v.setOnClickListener(mLlListener); v.setTag(mEdEmail); }

		v = container.findViewById(R.id.llInt);
	    if(v != null) { v.setOnClickListener(mLlListener); v.setTag(mEdInt); }

		v = container.findViewById(R.id.llPref);
	    if(v != null) { v.setOnClickListener(mLlListener); v.setTag(mEdPref); }

		v = container.findViewById(R.id.llCell);
	    if(v != null) { v.setOnClickListener(mLlListener); v.setTag(mEdCell); }

		v = container.findViewById(R.id.llRagSoc);
	    if(v != null) { v.setOnClickListener(mLlListener); v.setTag(mEdRagSoc); }

		v = container.findViewById(R.id.llCodFis);
	    if(v != null) { v.setOnClickListener(mLlListener); v.setTag(mEdCodFis); }

		v = container.findViewById(R.id.llNazione);
	    if(v != null) { v.setOnClickListener(mLlListener); v.setTag(mEdNazione); }

		v = container.findViewById(R.id.llCitta);
	    if(v != null) { v.setOnClickListener(mLlListener); v.setTag(mEdCitta); }

		v = container.findViewById(R.id.llIndirizzo);
	    if(v != null) { v.setOnClickListener(mLlListener); v.setTag(mEdIndirizzo); }

		v = container.findViewById(R.id.llNumeroCivico);
	    if(v != null) { v.setOnClickListener(mLlListener); v.setTag(mEdNumeroCivico); }

		v = container.findViewById(R.id.llCap);
	    if(v != null) { v.setOnClickListener(mLlListener); v.setTag(mEdCap); }

		v = container.findViewById(R.id.llProvincia);
	    if(v != null) { v.setOnClickListener(mLlListener); v.setTag(mEdProvincia); }

		v = container.findViewById(R.id.llUsername);
	    if(v != null) { v.setOnClickListener(mLlListener); v.setTag(mEdUsername); }

		v = container.findViewById(R.id.llPassword);
	    if(v != null) { v.setOnClickListener(mLlListener); v.setTag(mEdPassword); }
	}
	
	public boolean checkFields() {
		boolean res = true;
		for(EditText v : mViews) {
			// The non-short-circuit & makes every field run both checks even after an earlier one
			// fails, so all empty required fields show their error at once; with && only the first
			// failure would be marked.
			res &= checkMandatoryField(v)
					& checkMandatoryFieldI(v);
		}
		return res;
	}
	
	/**
	 * nazione, nazionalita, provincia and the date parts come from the caller, not from the
	 * matching fields. The booleans are sent as "1" or "0". Each value is URL-encoded (UTF-8).
	 */
	public String getPostData(String nazione, String nazionalita, String provincia,
			String dd, String mm, String yy, boolean addUser, String idUtente) {
		Object[] values = {
				getText(mEdNome), getText(mEdCognome),
				getText(mEdNumeroVolo), nazionalita,
				dd, mm, yy,
				getText(mEdInt), getText(mEdPref), getText(mEdCell),
				getText(mEdEmail),
				getText(mEdRagSoc), getText(mEdCodFis),
				nazione, getText(mEdCitta), provincia,
				getText(mEdIndirizzo), getText(mEdNumeroCivico),
				getText(mEdCap),
				isNewsletter() ? "1" : "0",
				getText(mEdUsername),
				getText(mEdPassword),
				addUser ? "1" : "0",
				idUtente };
		// Each value is encoded before formatting so that characters such as & or = typed by the
		// user cannot split a value or add parameters; String.valueOf turns a null argument, for
		// example idUtente, into the text "null".
		for (int i = 0; i < values.length; i++) values[i] = JSONClient.encodeHTTP(String.valueOf(values[i]));
		return String.format(Locale.ITALIAN, POST_PARAMS, values);
	}
	
	/**
	 * Does nothing for a null or invalid login and leaves the current input in place; otherwise it
	 * overwrites the personal and billing fields, but not username, password or the checkboxes.
	 */
	public void fillForm(Login login) {

		if (login != null && login.isValid()) {
			
			mEdNome.setText( 			login.getUser().getNome() );
			mEdCognome.setText( 		login.getUser().getCognome() );
			mEdDataNascita.setText( 	login.getUser().getDataDiNascita() );
			mEdNazionalita.setText( 	login.getUser().getId_nazionalita() );
			// The flight number is not taken from the stored user, so it is cleared rather than
			// kept from earlier input.
			mEdNumeroVolo.setText( 		"" );
			mEdEmail.setText( 			login.getUser().getEmail() );
			mEdInt.setText( 			login.getUser().getCell_pref_int() );
			mEdPref.setText( 			login.getUser().getCell_pref() );
			mEdCell.setText( 			login.getUser().getCellulare() );
			mEdRagSoc.setText( 			login.getUser().getRag_sociale() );
			// The stored partita_iva value goes into mEdCodFis, the same field that getPostData
			// sends in the partita_iva slot.
			mEdCodFis.setText( 			login.getUser().getPartita_iva() );
			mEdNazione.setText( 		login.getUser().getFatt_id_nazione() );
			mEdCitta.setText( 			login.getUser().getFatt_nome_citta() );
			mEdIndirizzo.setText( 		login.getUser().getFatt_ind() );
			mEdNumeroCivico.setText( 	login.getUser().getFatt_civico() );
			mEdCap.setText( 			login.getUser().getFatt_cap() );
			mEdProvincia.setText( 		login.getUser().getFatt_id_prov() );
		}
	}
	
	/**
	 * Replaces any earlier chained listener; passing null stops the forwarding.
	 */
	public void setLayoutListener(OnClickListener ll) {
		
		mLlListenerChain = ll;
	}
	
	public boolean checkLogin() {
		
		// Uses & so both fields are checked and both can show an error at once.
		return checkMandatoryField(mEdUsername) 
				& checkMandatoryField(mEdPassword);
	}
	
	/**
	 * A field is required only when its own tag equals "mandatory"; a null field or any other tag
	 * passes. On failure the error text is set on the field as a side effect.
	 */
	private boolean checkMandatoryField(EditText v) {
		if(v != null && "mandatory".equals(v.getTag()) 
				&& TextUtils.isEmpty(getText(v))) {
			v.setError( v.getContext().getText(R.string.mandatory_field) );
			return false;
		}
		
		return true;
	}
	
	// Fields tagged "mandatoryI" are required only when the billing country is Italy
	private boolean checkMandatoryFieldI(EditText v) {
		// When mEdNazione is absent, getText returns an empty string, so the country test fails
		// and these fields are never required; the comparison ignores case, so "ITALIA" also
		// counts.
		if(v != null && "mandatoryI".equals(v.getTag()) 
				&& TextUtils.isEmpty(getText(v)) && "italia".equalsIgnoreCase(getText(mEdNazione))) {
			v.setError( v.getContext().getText(R.string.mandatory_field_italy) );
			return false;
		}
		
		return true;
	}

	/**
	 * Trims the text, so input made only of spaces counts as empty in the mandatory checks; a
	 * missing field reads as an empty string.
	 */
	public String getText(EditText v) {
		return v == null ? "" : v.getText().toString().trim();
	}
	
	/**
	 * A missing checkbox counts as accepted.
	 */
	public boolean areTermsAccepted() {
		return mCkAccetto == null || mCkAccetto.isChecked();
	}
	
	/**
	 * A missing checkbox counts as not subscribed, which getPostData sends as "0".
	 */
	public boolean isNewsletter() {
		return mCkNewsletter != null && mCkNewsletter.isChecked();
	}
	
	/**
	 * These getters return the bound views directly, and each is null when the layout lacks its
	 * id.
	 */
	public CheckBox getCkNewsletter() {
		return mCkNewsletter;
	}

	public CheckBox getCkAccetto() {
		return mCkAccetto;
	}

	public EditText getEdNome() {
		return mEdNome;
	}

	public EditText getEdCognome() {
		return mEdCognome;
	}

	public EditText getEdDataNascita() {
		return mEdDataNascita;
	}

	public EditText getEdNazionalita() {
		return mEdNazionalita;
	}

	public EditText getEdNumeroVolo() {
		return mEdNumeroVolo;
	}

	public EditText getEdEmail() {
		return mEdEmail;
	}

	public EditText getEdInt() {
		return mEdInt;
	}

	public EditText getEdPref() {
		return mEdPref;
	}

	public EditText getEdCell() {
		return mEdCell;
	}

	public EditText getEdRagSoc() {
		return mEdRagSoc;
	}

	public EditText getEdCodFis() {
		return mEdCodFis;
	}

	public EditText getEdNazione() {
		return mEdNazione;
	}

	public EditText getEdCitta() {
		return mEdCitta;
	}

	public EditText getEdIndirizzo() {
		return mEdIndirizzo;
	}

	public EditText getEdNumeroCivico() {
		return mEdNumeroCivico;
	}

	public EditText getEdCap() {
		return mEdCap;
	}

	public EditText getEdProvincia() {
		return mEdProvincia;
	}

	public EditText getEdUsername() {
		return mEdUsername;
	}

	public EditText getEdPassword() {
		return mEdPassword;
	}
}
