/*
 * Holds a text message and its display colour, as both the colour string and the parsed int, built
 * only through factory from a JSON object.
 */
package it.rvs.sixti.json;

import android.graphics.Color;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Message implements Serializable, IJSON {

	private static final long serialVersionUID = -8519508961750357013L;

	private Message() {
	}
	
	/**
	 * A missing "testo" makes getString throw to the caller. A missing or unparseable "colore"
	 * falls back to opaque black, so the string and int forms always agree.
	 */
	public static Message factory(JSONObject jso) throws JSONException {
		Message res = new Message();
		res.testo = jso.getString("testo");
		try {
			res.colore = jso.getString("colore");
			res.coloreInt = Color.parseColor(res.colore);
		} catch (Exception e) {
			res.colore = "#FF000000";
			res.coloreInt = Color.BLACK;
		}
		return res;
	}

	private String testo;
	private String colore;
	private int coloreInt;
	
	/**
	 * @return the colore
	 */
	public String getColore() {
		return colore;
	}

	/**
	 * @return the colore
	 */
	public int getColoreInt() {
		return coloreInt;
	}

	/**
	 * @return the testo
	 */
	public String getTesto() {
		return testo;
	}

	
	@Override
	public boolean isValid() {
		// Valid only when the text is neither null nor empty.
		return !StringUtils.isEmpty(testo);
	}

	
}
