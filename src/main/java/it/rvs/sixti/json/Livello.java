/*
 * A price level holding a price string and an integer tariff code, both required by factory.
 * formatPrezzo renders the price for display.
 */
package it.rvs.sixti.json;

import android.text.Html;

import it.rvs.sixti.Constants;
import it.rvs.sixti.utils.ImportiUtils;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Livello implements Serializable, IJSON
{
	private static final long serialVersionUID = 1787969557042873660L;

	private String prezzo;
	private int codeTariffa;

	private Livello() {}
	
	public static Livello factory(JSONObject jso) throws JSONException
	{
		Livello res = new Livello();
		res.prezzo = jso.getString("prezzo");
		res.codeTariffa = jso.getInt("codeTariffa");
		return res;
	}

	/**
	 * Shortcut for the HTML form.
	 */
	public CharSequence formatPrezzo(String prefix) { return formatPrezzo(prefix, true); }
	
	/**
	 * Joins the prefix, the price formatted by ImportiUtils and Constants.EURO. In HTML mode the
	 * prefix and symbol are wrapped in small tags, trailing non-breaking space entities are
	 * appended, and Html.fromHtml turns the result into styled text. A null price leaves only the
	 * prefix and the symbol.
	 */
	public CharSequence formatPrezzo(String prefix, boolean html)
	{
		String s = String.format(Locale.ITALIAN, html ? "<small>%s</small>%s<small>%s</small>&nbsp;&nbsp" : "%s%s%s", prefix, prezzo == null ? "" : ImportiUtils.formatImporto(prezzo), Constants.EURO).trim();
		return html ? Html.fromHtml(s) : s;
	}
	
	@Override public boolean isValid() {  return true; }
	
	public String getPrezzo() { return prezzo; }
	public int getCodeTariffa() { return codeTariffa; }
}
