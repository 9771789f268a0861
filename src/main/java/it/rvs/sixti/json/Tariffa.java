/*
 * Holds one monthly rate parsed from JSON and formats its amount for display. factory reads mese
 * and derives meseInt, annoInt and a display label through convertMese. It then returns null
 * instead of a rate when importo or livello is missing; the two rental counters default to 0.
 * formatImporto builds either styled text or plain text from a prefix, the amount and the euro
 * sign.
 */
package it.rvs.sixti.json;

import android.text.Html;
import android.util.Log;

import it.rvs.sixti.Constants;
import it.rvs.sixti.utils.ImportiUtils;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Tariffa implements Serializable, IJSON
{
	private static final long serialVersionUID = -8519508961750357013L;
	
	private String mese, mese4UI, importo;
	private int livello, meseInt, annoInt, nolo_disponibili, nolo_impiegati;
	
	private Tariffa()
	{
		super();
	}

	public static Tariffa factory(JSONObject jso) throws JSONException 
	{
		Tariffa res = new Tariffa();
		res.mese = jso.getString("mese");
		res.convertMese();
		// optString with a null fallback lets an absent importo be detected here instead of
		// throwing.
		res.importo = jso.optString("importo", null);
		if (res.importo == null) {
			Log.d("Tariffa", String.format(Locale.ITALIAN, "Skip [%s] (No Tariffa)", res.mese));
			res = null;
		} else {
			try {
				res.livello = jso.getInt("livello");
			} catch (Exception e) {
				Log.d("Tariffa", String.format(Locale.ITALIAN, "Skip [%s] (No Livello)", res.mese));
				// Returns at once, skipping the counters, because a rate without a level is
				// discarded the same way.
				return null;
			}
			try {
				res.nolo_disponibili = jso.getInt("nolo_disponibili");
			} catch (Exception e) {
				res.nolo_disponibili = 0;
			}
			try {
				res.nolo_impiegati = jso.getInt("nolo_impiegati");
			} catch (Exception e) {
				res.nolo_impiegati = 0;
			}

		}
		return res;
	}
	
	public CharSequence formatImporto(String prefisso)
	{
		return formatImporto(prefisso, true);
	}
	
	/**
	 * The HTML form wraps the prefix and the euro sign in small tags, and Html.fromHtml yields
	 * styled text. With a null importo only the prefix and symbol remain, and trim acts only on
	 * the ends of the whole string.
	 */
	public CharSequence formatImporto(String prefisso, boolean html)
	{
		String formatted_import = html ? 
				String.format(Locale.ITALIAN, 
						"<small>%s</small>%s<small>%s</small>",
						prefisso,
						importo == null ? "" : ImportiUtils.formatImporto(importo),
						Constants.EURO).trim() :
				String.format(Locale.ITALIAN, 
						"%s%s%s", 
						prefisso,
						importo == null ? "" : ImportiUtils.formatImporto(importo),
						Constants.EURO).trim();
		return html ? Html.fromHtml(formatted_import) : formatted_import;
	}
	
	public String getMese() {
		return mese;
	}

	public String getMese4UI() {
		return mese4UI;
	}

	public int getMeseInt() {
		return meseInt;
	}

	public int getAnnoInt() {
		return annoInt;
	}

	public int getLivello() {
		return livello;
	}

	public String getImporto() {
		return importo;
	}

	public int getNolo_disponibili() {
		return nolo_disponibili;
	}

	public int getNolo_impiegati() {
		return nolo_impiegati;
	}

	@Override
	public boolean isValid()
	{
		return true;
	}
	
	// mese nel formato "anno-mese"
	private void convertMese()
	{
		String ret;
		try {
			String[] sp = mese.split("-");
			// meseInt is zero-based: for "Y-03" it becomes 2, and the label is the third
			// MESI_UPPERCASE entry followed by Y.
			meseInt = Integer.valueOf(sp[1]) - 1;
			try {
				annoInt = Integer.valueOf(sp[0]);
			} catch (Exception e) {
				// A year that is not a number leaves annoInt at 0, but the label still shows the
				// raw text.
				annoInt = 0;
			}
			ret = String.format(Locale.ITALIAN, "%s %s", Constants.MESI_UPPERCASE[meseInt], sp[0]);
		} catch (Exception e) { // formato non riconosciuto: uso il mese così com'è
			ret = mese;
		}
		mese4UI = ret;
	}
}
