/*
 * Describes one service row: code, name, description, prices, a charge string and a selected flag,
 * plus the id of the section list it belongs to. One factory builds fixed text entries, and the
 * other parses a JSON object. The formatted price getters add the currency symbol as HTML.
 */
package it.rvs.sixti.json;

import android.text.Html;

import it.rvs.sixti.Constants;
import it.rvs.sixti.utils.ImportiUtils;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Servizio implements Serializable, IJSON {

	private static final long serialVersionUID = 6816781816644833985L;

	/**
	 * @return the mServizioId
	 */
	public int getServizioId() {
		return mServizioId;
	}

	private Servizio() {
	}

	/**
	 * Used for fixed entries that have only a name and a text. The code, price and charge fields
	 * are set to empty strings, and selezionato is set to 0.
	 */
	public static Servizio factory(String name, String description, int servizioId) {
		Servizio res = new Servizio();
		res.mServizioId = servizioId;
		res.descServizio = name;
		res.layerDescriptions = description;
		res.codServizio = "";
		res.selezionato = 0;
		res.prezzototaleServizio = "";
		res.prezzoServizio = "";
		res.addebito = "";
		return res;
	}
	
	/**
	 * descServizio and layerDescriptions are required and throw to the caller when missing. Every
	 * other field is optional and falls back to an empty string or 0.
	 */
	public static Servizio factory(JSONObject jso, int servizioId) throws JSONException {
		Servizio res = new Servizio();
		// The id comes from the enclosing ServiziList rather than from the JSON.
		res.mServizioId = servizioId;
		res.descServizio = jso.getString("descServizio");
		res.layerDescriptions = jso.getString("layerDescriptions");
		try {
			res.codServizio = jso.getString("codServizio");
		} catch (Exception e) {
			res.codServizio = "";
		}
		try {
			res.selezionato = jso.getInt("selezionato");
		} catch (Exception e) {
			res.selezionato = 0;
		}
		try {
			res.prezzototaleServizio = jso.getString("prezzototaleServizio");
		} catch (Exception e) {
			res.prezzototaleServizio = "";
		}
		try {
			res.prezzoServizio = jso.getString("prezzoServizio");
		} catch (Exception e) {
			res.prezzoServizio = "";
		}
		try {
			res.addebito = jso.getString("addebito");
		} catch (Exception e) {
			res.addebito = "";
		}
		
		return res;
	}

	private int mServizioId;
	private String codServizio;
	private String descServizio;
	private String layerDescriptions;
	private String prezzototaleServizio;
	private String prezzoServizio;
	private String addebito;
	private int selezionato;

	/**
	 * Formats like Prenotazione does: the amount from ImportiUtils, followed by Constants.EURO in
	 * a small tag, trimmed and parsed from HTML.
	 */
	private CharSequence formatImporto(String val, boolean html) {
		String s = String.format(Locale.ITALIAN, html ? "%s<small>%s</small>" : "%s%s", val == null ? "" : ImportiUtils.formatImporto(val), Constants.EURO).trim(); 
		if (html) {
			return Html.fromHtml(s);
		}
		return s;
	}

	/**
	 * @return the codServizio
	 */
	public String getCodServizio() {
		return codServizio;
	}

	/**
	 * @return the layerDescriptions
	 */
	public String getLayerDescriptions() {
		return layerDescriptions;
	}

	/**
	 * @return the descServizio
	 */
	public String getDescServizio() {
		return descServizio;
	}

	/**
	 * @return the selezionato
	 */
	public int getSelezionato() {
		return selezionato;
	}

	/**
	 * @return the prezzototaleServizio
	 */
	public String getPrezzototaleServizio() {
		return prezzototaleServizio;
	}

	public CharSequence getPrezzototaleServizioF() {
		return formatImporto(prezzototaleServizio, true);
	}
	
	/**
	 * @return the prezzoServizio
	 */
	public String getPrezzoServizio() {
		return prezzoServizio;
	}

	public CharSequence getPrezzoServizioF() {
		return formatImporto(prezzoServizio, true);
	}

	/**
	 * @return the addebito
	 */
	public String getAddebito() {
		return addebito;
	}

	@Override
	public boolean isValid() {
		return true;
	}

}
