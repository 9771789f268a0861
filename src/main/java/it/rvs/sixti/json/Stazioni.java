/*
 * Parses the "stazioni" action reply into a list of Stazione objects and offers bounds-checked
 * access to it. factory checks the action and fills the list through fillArray; if anything fails,
 * it logs the error and returns null. count and getStazione treat a null list as empty, and
 * getStazione returns null for an out-of-range position.
 */
package it.rvs.sixti.json;

import android.util.Log;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Stazioni extends AActionJSON implements Serializable, IJSON
{
	private static final long serialVersionUID = -4131524713327139357L;

	public static final String ACTION = "stazioni";

	private List<Stazione> stazioni;
	
	private Stazioni()
	{
		super();
	}
	
	public static Stazioni factory(JSONObject jso)
	{
		Stazioni res = new Stazioni();
		try {
			res.baseFactory(jso);
			if (!ACTION.equals(res.getAction())) {
				throw new JSONException("action is wrong [" + res.getAction() + "]");
			}
			res.stazioni = fillArray("stazioni", jso);
		} catch (Exception ex) {
			Log.e("JsonParser", "Error Creating JSON Object", ex);
			res = null;
		}
		return res;
	}

	// Accetta sia un array di oggetti sia un singolo oggetto
	private static List<Stazione> fillArray(String name, JSONObject jso) throws JSONException
	{
		JSONList<Stazione> lst = new JSONList<Stazione>();
		try {
			// A single object under the key is also accepted. If an array element fails to parse,
			// the fallback re-reads the array as an object, which throws, so factory returns null.
			JSONArray jsa = jso.getJSONArray(name);
			for (int ii = 0; ii < jsa.length(); ii++) {
				lst.add( Stazione.factory( jsa.getJSONObject(ii) ) );
			}
		} catch (Exception e) {
			lst.add(Stazione.factory(jso.getJSONObject(name)));
		}
		return lst;
	}

	public List<Stazione> getStazioni() {
		return stazioni;
	}

	@Override
	public boolean isDataValid() {
		// Valid only when at least one station was parsed.
		return count() > 0;
	}
	
	public int count()
	{
		return stazioni == null ? 0 : stazioni.size();
	}
	
	public Stazione getStazione(int position)
	{
		if ((stazioni == null) || (position < 0) || (position >= stazioni.size())) return null;
		return stazioni.get(position);
	}
}
