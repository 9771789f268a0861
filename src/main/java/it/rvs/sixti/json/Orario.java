/*
 * Holds one "orario" string and an "is_sixti" integer read from a JSON object.
 */
package it.rvs.sixti.json;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Orario implements Serializable, IJSON {

	private static final long serialVersionUID = -8519508961750357013L;

	private Orario() {
	}
	
	/**
	 * A missing "orario" throws to the caller, while a missing or non-integer "is_sixti" becomes
	 * 0. isValid accepts every instance.
	 */
	public static Orario factory(JSONObject jso) throws JSONException {
		Orario res = new Orario();
		res.orario = jso.getString("orario");
		try {
			res.is_sixti = jso.getInt("is_sixti");
		} catch (Exception e) {
			res.is_sixti = 0;
		}
		
		return res;
	}

	private String orario;
	private int is_sixti;
	
	/**
	 * @return the orario
	 */
	public String getOrario() {
		return orario;
	}

	/**
	 * @return the is_sixti
	 */
	public int getIs_sixti() {
		return is_sixti;
	}

	@Override
	public boolean isValid() {
		return true;
	}
	
}
