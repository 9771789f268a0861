/*
 * Builds, from one JSON object, three amount strings, section labels, six ServiziList sections and
 * a list of TitDesc messages. factory sets the labels before creating the lists that carry them.
 * It fills msg before the "Ricorda Che..." section that renders it, and only then fills the four
 * sections read from the JSON through fillArray. The getters ending in F return the amounts
 * formatted with the currency symbol as HTML.
 */
package it.rvs.sixti.json;

import android.text.Html;

import it.rvs.sixti.Constants;
import it.rvs.sixti.R;
import it.rvs.sixti.SessionData;
import it.rvs.sixti.utils.ImportiUtils;
import it.rvs.sixti.utils.JSONClient;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Prenotazione implements Serializable, IJSON {

	private static final long serialVersionUID = -8519508961750357013L;

	private Prenotazione() {
	}
	
	public static Prenotazione factory(JSONObject jso) throws JSONException {
		Prenotazione res = new Prenotazione();
		// The three amounts are required; a missing one throws JSONException to the caller, so no
		// partial object is returned.
		res.importoTotale = jso.getString("importoTotale");
		res.importoAccessori = jso.getString("importoAccessori");
		res.importoVarie = jso.getString("importoVarie");

		// Each section label is optional and falls back to a fixed default when absent.
		try {
			res.servizi_inclusi_label = jso.getString("servizi_inclusi_label");
		} catch (Exception e) {
			res.servizi_inclusi_label = "Servizi Inclusi";
		}
		try {
			res.altri_servizi_label = jso.getString("altri_servizi_label");
		} catch (Exception e) {
			res.altri_servizi_label = "Altri Servizi";
		}
		try {
			res.servizi_aggiuntivi_label = jso.getString("servizi_aggiuntivi_label");
		} catch (Exception e) {
			res.servizi_aggiuntivi_label = "Servizi Aggiuntivi";
		}
		try {
			res.servizi_accessori_label = jso.getString("servizi_accessori_label");
			// An accessori label equal to the aggiuntivi label is rejected here, so the two
			// sections never share a title; the catch then applies the default.
			if (res.servizi_accessori_label.equals(res.servizi_aggiuntivi_label)) {
				throw new Exception("mah!");
			}
		} catch (Exception e) {
			res.servizi_accessori_label = "Servizi Accessori";
		}
		res.msg = fillMsg(jso);
		
		// list ids: 1 inclusi, 2 aggiuntivi, 3 accessori, 4 note legali, 5 ricorda che, 6 altri
		res.servizi_inclusi = new ServiziList(1, res.servizi_inclusi_label, R.drawable.ic_servizi_inclusi);
		res.altri_servizi = new ServiziList(6, res.altri_servizi_label, R.drawable.ic_servizi_inclusi);
		res.servizi_aggiuntivi = new ServiziList(2, res.servizi_aggiuntivi_label, R.drawable.ic_servizi_aggiuntivi, true);
		res.servizi_accessori = new ServiziList(3, res.servizi_accessori_label, R.drawable.ic_servizi_accessori, true);

		res.note_legali = new ServiziList(4, "Note Legali", R.drawable.ic_note_legali, false);
		// The legal-note entries come from the session's start data only when it is present;
		// otherwise this section stays empty.
		if (SessionData.getStartJSON() != null) {
			res.note_legali.add(Servizio.factory("Contratto di Noleggio", SessionData.getStartJSON().contrattoNoleggioToString(), 4));
			res.note_legali.add(Servizio.factory("Termini e Condizioni Generali", SessionData.getStartJSON().condizioniGeneraliToString(), 4));
			res.note_legali.add(Servizio.factory("Condizioni prepaid SIXTI", SessionData.getStartJSON().condizioniPrepaidToString(), 4));
		}
		
		res.ricorda_che = new ServiziList(5, "Ricorda Che...", R.drawable.ic_ricorda_che, false);
		// This relies on msg being filled above. The single entry has an empty name and is added
		// even when msg is empty.
		res.ricorda_che.add(Servizio.factory("", JSONClient.testoToString(res.msg), 5));

		// Each parsed Servizio takes the id of the list it is added to, so these calls need the
		// lists created first.
		fillArray("servizi_inclusi", res.servizi_inclusi, jso);
		fillArray("altri_servizi", res.altri_servizi, jso);
		fillArray("servizi_aggiuntivi", res.servizi_aggiuntivi, jso);
		fillArray("servizi_accessori", res.servizi_accessori, jso);
		
		return res;
	}

	/**
	 * Reads the key as an array, else as a single object; a missing key leaves the list unchanged.
	 * If an array element fails, the elements already added stay, and the single-object retry
	 * fails silently on the array value.
	 */
	private static void fillArray(String name, ServiziList lst, JSONObject jso) {
		Servizio s;
		try {
			JSONArray jsa = jso.getJSONArray(name);
			for (int ii = 0; ii < jsa.length(); ii++) {
				s = Servizio.factory(jsa.getJSONObject(ii), lst.getServizioId());
				lst.add(s);
			}
			return;
		} catch (Exception ex) {}
		
		try {
			s = Servizio.factory(jso.getJSONObject(name), lst.getServizioId());
			lst.add(s);
		} catch (Exception ex) {}
	}

	/**
	 * Follows the same array-then-object rule as fillArray for the "msg" key. It never returns
	 * null, only a list that may be empty.
	 */
	private static List<TitDesc> fillMsg(JSONObject jso) {
		List<TitDesc> lst = new JSONList<TitDesc>();
		TitDesc td;
		try {
			JSONArray jsa = jso.getJSONArray("msg");
			for (int ii = 0; ii < jsa.length(); ii++) {
				td = TitDesc.factory(jsa.getJSONObject(ii));
				lst.add(td);
			}
			return lst;
		} catch (Exception ex) {
		}
		
		try {
			td = TitDesc.factory(jso.getJSONObject("msg"));
			lst.add(td);
		} catch (Exception ex) {
		}
		
		return lst;
	}

	private String importoTotale;
	private String importoAccessori;
	private String importoVarie;
	
	private String servizi_inclusi_label;
	private String servizi_accessori_label;
	private String servizi_aggiuntivi_label;
	private String altri_servizi_label;
	
	private ServiziList servizi_inclusi;
	private ServiziList note_legali;
	private ServiziList altri_servizi;
	private ServiziList servizi_aggiuntivi;
	private ServiziList servizi_accessori;
	private ServiziList ricorda_che;
	private List<TitDesc> msg;
	
	/**
	 * Formats the amount through ImportiUtils and appends Constants.EURO, inside a small tag when
	 * html is true. It then trims the text and parses the HTML into a styled CharSequence. A null
	 * value yields only the currency symbol.
	 */
	private CharSequence formatImporto(String val, boolean html) {
		String s = String.format(Locale.ITALIAN, html ? "%s<small>%s</small>" : "%s%s", val == null ? "" : ImportiUtils.formatImporto(val), Constants.EURO).trim(); 
		if (html) {
			return Html.fromHtml(s);
		}
		return s;
	}
	/**
	 * @return the importoTotale
	 */
	public String getImportoTotale() {
		return importoTotale;
	}
	/**
	 * @return the importoTotale
	 */
	public CharSequence getImportoTotaleF() {
		// The F getters always use the HTML form.
		return formatImporto(importoTotale, true);
	}

	/**
	 * @return the importoAccessori
	 */
	public String getImportoAccessori() {
		return importoAccessori;
	}

	/**
	 * @return the importoAccessori
	 */
	public CharSequence getImportoAccessoriF() {
		return formatImporto(importoAccessori, true);
	}

	/**
	 * @return the importoVarie
	 */
	public String getImportoVarie() {
		return importoVarie;
	}

	/**
	 * @return the importoVarie
	 */
	public CharSequence getImportoVarieF() {
		return formatImporto(importoVarie, true);
	}

	/**
	 * @return the altri_servizi_label
	 */
	public String getAltri_servizi_label() {
		return altri_servizi_label;
	}

	/**
	 * @return the servizi_aggiuntivi_label
	 */
	public String getServizi_aggiuntivi_label() {
		return servizi_aggiuntivi_label;
	}

	/**
	 * @return the servizi_inclusi_label
	 */
	public String getServizi_inclusi_label() {
		return servizi_inclusi_label;
	}

	/**
	 * @return the servizi_accessori_label
	 */
	public String getServizi_accessori_label() {
		return servizi_accessori_label;
	}

	
	
	/**
	 * @return the servizi_inclusi
	 */
	public ServiziList getServizi_inclusi() {
		return servizi_inclusi;
	}

	/**
	 * @return the note_legali
	 */
	public ServiziList getNote_legali() {
		return note_legali;
	}

	/**
	 * @return the altri_servizi
	 */
	public ServiziList getAltri_servizi() {
		return altri_servizi;
	}

	/**
	 * @return the servizi_aggiuntivi
	 */
	public ServiziList getServizi_aggiuntivi() {
		return servizi_aggiuntivi;
	}

	/**
	 * @return the servizi_accessori
	 */
	public ServiziList getServizi_accessori() {
		return servizi_accessori;
	}

	/**
	 * @return the ricorda_che
	 */
	public ServiziList getRicorda_che() {
		return ricorda_che;
	}

	/**
	 * @return the msg
	 */
	public List<TitDesc> getMsg() {
		return msg;
	}

	@Override
	public boolean isValid() {
		// Always valid, since missing required fields already made factory throw.
		return true;
	}
	
}
