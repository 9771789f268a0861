/*
 * Parses a list of Gruppo entries from the "gruppo" key and gives bounds-checked access to them.
 * Any parse failure is logged, and factory returns null.
 */
package it.rvs.sixti.json;

import android.util.Log;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Offerte implements Serializable, IJSON {

	private Offerte() {
	}
	
	public static Offerte factory(JSONObject jso) {
		Offerte res = new Offerte();
		try {
			res.gruppi = fillArray("gruppo", jso);
		} catch (Exception ex) {
			Log.e("JsonParser", "Error Creating JSON Object", ex);
			res = null;
		}
		return res;
	}

	private static final long serialVersionUID = -591069143012107056L;

	/**
	 * Tries the key as an array first; if that throws, it retries the key as a single object, and
	 * an error there reaches factory. If one array element fails, the retry also fails on the
	 * array value, so factory returns null.
	 */
	private static List<Gruppo> fillArray(String name, JSONObject jso)
			throws JSONException {
		List<Gruppo> lst = new JSONList<Gruppo>();
		try {
			JSONArray jsa = jso.getJSONArray(name);
			for (int ii = 0; ii < jsa.length(); ii++) {
				lst.add(Gruppo.factory(jsa.getJSONObject(ii)));
			}
			return lst;
		} catch (Exception ex) {
		}
		// single object instead of an array
		lst.add(Gruppo.factory(jso.getJSONObject(name)));
		return lst;
	}
	
	private List<Gruppo> gruppi;

	/**
	 * @return the gruppi
	 */
	public List<Gruppo> getGruppi() {
		return gruppi;
	}

	@Override
	public boolean isValid() {
		return count() > 0;
	}

	public int count() {
		return (gruppi != null) ? gruppi.size() : 0; 
	}
	
	/**
	 * Out-of-range positions give null; with 3 groups, get(3) returns null.
	 */
	public Gruppo get(int position) {
		return (gruppi != null && position >= 0 && position < count()) ? gruppi.get(position) : null; 
	}
}
