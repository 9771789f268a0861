/*
 * Keeps the booking in static fields, so every screen of the process reads and writes the same
 * single copy, which lives until the process ends or a setter overwrites it. Each step stores its
 * chosen JSON object through a setter and later steps read it back. The two code lists record the
 * selected services, and createWebViewData turns the stored objects, the lists and the posted form
 * into the two strings of the payment request. Nothing here resets the objects; only clearServizi
 * empties the lists.
 */
package it.rvs.sixti;

import android.text.TextUtils;

import it.rvs.sixti.adapter.ContattiAdapter;
import it.rvs.sixti.adapter.GruppoAdapter;
import it.rvs.sixti.json.Giorno;
import it.rvs.sixti.json.Gruppo;
import it.rvs.sixti.json.Login;
import it.rvs.sixti.json.Orario;
import it.rvs.sixti.json.Prenotazione;
import it.rvs.sixti.json.ServiziList;
import it.rvs.sixti.json.Servizio;
import it.rvs.sixti.json.Start;
import it.rvs.sixti.json.Stazione;
import it.rvs.sixti.json.Tariffa;
import it.rvs.sixti.utils.JSONClient;

import java.util.ArrayList;
import java.util.List;

/**
 * The booking as the steps build it, kept for the whole process. The selected services are kept by
 * code, the accessories (list id 3) apart from the additional services (list id 2).
 */
public class SessionData {

	private static Start mStartJSON;
	private static Stazione mStazioneJSON;
	private static Tariffa mTariffaJSON;
	private static Giorno mGiornoPartenzaJSON;
	private static Orario mOrarioPartenzaJSON;
	private static Giorno mGiornoRientroJSON;
	private static Orario mOrarioRientroJSON;
	private static Gruppo mGruppoJSON;
	private static Prenotazione mPrenotazioneJSON;
	private static Login mLoginJSON;
	private static ContattiAdapter.Contatto mContatto;
	private static ServiziList mServiziList;
	private static boolean mFlagConducente;
	private static String mPostData;

	/**
	 * Final lists, so they are emptied and refilled but never replaced; insertion order is the
	 * order the codes are joined in.
	 */
	private static final List<String> mServiziAccessori = new ArrayList<String>();
	private static final List<String> mServiziAggiuntivi = new ArrayList<String>();

	/**
	 * The two parts of the payment page request: the booking for the URL and the form for the body.
	 */
	public static class GetPostData {
		/**
		 * Fixed at construction, which only createWebViewData performs.
		 */
		private String mGetData;
		private String mPostData;

		private GetPostData(String getData, String postData) {
			mGetData = getData;
			mPostData = postData;
		}

		public String getGetData() {
			return mGetData;
		}

		public String getPostData() {
			return mPostData;
		}
	}

	public static Start getStartJSON() {
		return mStartJSON;
	}

	public static void setStartJSON(Start start) {
		mStartJSON = start;
	}

	public static Stazione getStazioneJSON() {
		return mStazioneJSON;
	}

	public static void setStazioneJSON(Stazione stazione) {
		mStazioneJSON = stazione;
	}

	public static Tariffa getTariffaJSON() {
		return mTariffaJSON;
	}

	public static void setTariffaJSON(Tariffa tariffa) {
		mTariffaJSON = tariffa;
	}

	public static Giorno getGiornoPartenzaJSON() {
		return mGiornoPartenzaJSON;
	}

	public static void setGiornoPartenzaJSON(Giorno giorno) {
		mGiornoPartenzaJSON = giorno;
	}

	public static Orario getOrarioPartenzaJSON() {
		return mOrarioPartenzaJSON;
	}

	public static void setOrarioPartenzaJSON(Orario orario) {
		mOrarioPartenzaJSON = orario;
	}

	public static Giorno getGiornoRientroJSON() {
		return mGiornoRientroJSON;
	}

	public static void setGiornoRientroJSON(Giorno giorno) {
		mGiornoRientroJSON = giorno;
	}

	public static Orario getOrarioRientroJSON() {
		return mOrarioRientroJSON;
	}

	public static void setOrarioRientroJSON(Orario orario) {
		mOrarioRientroJSON = orario;
	}

	public static Gruppo getGruppoJSON() {
		return mGruppoJSON;
	}

	public static void setGruppoJSON(Gruppo gruppo) {
		mGruppoJSON = gruppo;
	}

	public static Prenotazione getPrenotazioneJSON() {
		return mPrenotazioneJSON;
	}

	public static void setPrenotazioneJSON(Prenotazione prenotazione) {
		mPrenotazioneJSON = prenotazione;
	}

	public static Login getLoginJSON() {
		return mLoginJSON;
	}

	public static void setLoginJSON(Login login) {
		mLoginJSON = login;
	}

	public static ContattiAdapter.Contatto getContatto() {
		return mContatto;
	}

	public static void setContatto(ContattiAdapter.Contatto contatto) {
		mContatto = contatto;
	}

	public static ServiziList getServiziList() {
		return mServiziList;
	}

	public static void setServiziListJSON(ServiziList serviziList) {
		mServiziList = serviziList;
	}

	public static boolean isFlagConducente() {
		return mFlagConducente;
	}

	public static void setFlagConducente(boolean flagConducente) {
		mFlagConducente = flagConducente;
	}

	public static void setPostData(String postData) {
		mPostData = postData;
	}

	/**
	 * The selected codes of the service's own list; services of other lists are never selected.
	 */
	private static List<String> getCodes(Servizio s) {
		// Chooses the list by the service's list id; a service of any other list gets null, which
		// every caller treats as not selected and never stores.
		return s.getServizioId() == GruppoAdapter.ID_SERVIZI_ACCESSORI ? mServiziAccessori
				: s.getServizioId() == GruppoAdapter.ID_SERVIZI_AGGIUNTIVI ? mServiziAggiuntivi : null;
	}

	public static void addServizio(Servizio s) {
		List<String> codes = getCodes(s);
		// The contains check keeps each code once, so adding the same service twice leaves one
		// entry.
		if (codes != null && !codes.contains(s.getCodServizio())) {
			codes.add(s.getCodServizio());
		}
	}

	public static void removeServizio(Servizio s) {
		List<String> codes = getCodes(s);
		if (codes != null) {
			// Removes the first matching code; a code not present leaves the list unchanged.
			codes.remove(s.getCodServizio());
		}
	}

	/**
	 * @return the index of the service among the selected codes of its list, or -1
	 */
	public static int haveServizio(Servizio s) {
		List<String> codes = getCodes(s);
		return codes == null ? -1 : codes.indexOf(s.getCodServizio());
	}

	/**
	 * True when any service of the list is selected.
	 */
	public static boolean haveServizi(ServiziList lst) {
		// Stops at the first selected service; an empty list gives false.
		for (Servizio s : lst) {
			if (haveServizio(s) > -1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds to the accessories by code alone, without a Servizio, keeping the same no-duplicate
	 * rule as addServizio.
	 */
	public static void addServizioAccessorio(String code) {
		if (!mServiziAccessori.contains(code)) {
			mServiziAccessori.add(code);
		}
	}

	public static String getServiziAccessori() {
		// Codes joined by commas in insertion order, for example "A1,B2"; an empty list gives "".
		return TextUtils.join(",", mServiziAccessori);
	}

	public static String getServiziAggiuntivi() {
		return TextUtils.join(",", mServiziAggiuntivi);
	}

	/**
	 * Only the two code lists are cleared; the stored JSON objects, contact and form data stay.
	 */
	public static void clearServizi() {
		mServiziAccessori.clear();
		mServiziAggiuntivi.clear();
	}

	/**
	 * The booking, under the parameter names of the services request, and the form data stored by
	 * the personal data step. Without form data it returns null, unless debug, where the body is
	 * empty.
	 */
	public static GetPostData createWebViewData(boolean debug) {
		// mPostData is set only through setPostData, so outside debug the personal data step must
		// have stored its form before this returns anything.
		if (mPostData == null && !debug) {
			return null;
		}
		// Each pair is a parameter name and its value; a missing object gives a null value,
		// written as an empty parameter. par1 and par4 both read the station code.
		String[][] pars = {
				{ Constants.JSON_PAR_FIRST, mStazioneJSON == null ? null : mStazioneJSON.getCodice() },
				{ Constants.JSON_PAR_SECOND, mGiornoPartenzaJSON == null ? null : mGiornoPartenzaJSON.getData() },
				{ Constants.JSON_PAR_THIRD, mOrarioPartenzaJSON == null ? null : mOrarioPartenzaJSON.getOrario() },
				{ Constants.JSON_PAR_FORTH, mStazioneJSON == null ? null : mStazioneJSON.getCodice() },
				{ Constants.JSON_PAR_FIFTH, mGiornoRientroJSON == null ? null : mGiornoRientroJSON.getData() },
				{ Constants.JSON_PAR_SIXTH, mOrarioRientroJSON == null ? null : mOrarioRientroJSON.getOrario() },
				{ Constants.JSON_PAR_SEVENTH, mGruppoJSON == null ? null : String.valueOf(mGruppoJSON.getLivello()) },
				{ Constants.JSON_PAR_EIGHTH, mGruppoJSON == null ? null : mGruppoJSON.getCodice() },
				{ Constants.JSON_PAR_NINETH, getServiziAccessori() },
				{ Constants.JSON_PAR_TENTH, getServiziAggiuntivi() } };
		StringBuilder sb = new StringBuilder();
		for (String[] par : pars) {
			// The separator goes before every pair but the first, so ten pairs give
			// "par1=...&...&par10=..." with no trailing '&'.
			if (sb.length() > 0) {
				sb.append('&');
			}
			// Only the values go through JSONClient.encodeHTTP; the names are written as they are.
			// A null value becomes empty, so no return day gives "par5=".
			sb.append(par[0]).append('=').append(par[1] == null ? "" : JSONClient.encodeHTTP(par[1]));
		}
		// In debug with no form data the body is "" rather than null.
		return new GetPostData(sb.toString(), mPostData == null ? "" : mPostData);
	}
}
