/*
 * Parses the "tariffe" action reply into two lists, levels and monthly rates, with bounds-checked
 * getters for each. factory checks the action and then fills livelli before tariffe; a failure in
 * the levels aborts the whole parse, which is logged and returned as null. Rates are parsed
 * leniently: bad or incomplete entries are printed or skipped. The rate list may therefore be
 * empty while factory still succeeds, and isDataValid always returns true.
 */
package it.rvs.sixti.json;

import android.util.Log;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tariffe extends AActionJSON implements Serializable, IJSON
{
	private static final long serialVersionUID = -4131524713327139357L;
	
	public static final String ACTION = "tariffe";
	
	private List<Livello> livelli;
	private List<Tariffa> tariffe;
	
	private Tariffe()
	{
		super();
	}
	
	public static Tariffe factory(JSONObject jso)
	{
		Tariffe res = new Tariffe();
		try {
			res.baseFactory(jso);
			if (!ACTION.equals(res.getAction())) {
				throw new JSONException("action is wrong [" + res.getAction() + "]");
			}
			res.livelli = fillLivelli("livelli", jso);
			res.tariffe = fillTariffe("tariffe", jso);
		} catch (Exception ex) {
			Log.e("JsonParser", "Error Creating JSON Object", ex);
			res = null;
		}
		return res;
	}

	private static List<Livello> fillLivelli(String name, JSONObject jso) throws JSONException
	{
		JSONList<Livello> lst = new JSONList<Livello>();
		try {
			// Same array-or-object rule as the other fill methods, but with no inner catch. An
			// absent key or a bad level throws out of fillLivelli, so factory returns null.
			JSONArray jsa = jso.getJSONArray(name);
			for (int ii = 0; ii < jsa.length(); ii++) {
				lst.add( Livello.factory( jsa.getJSONObject(ii) ) );
			}
		} catch (Exception e) {
			lst.add(Livello.factory(jso.getJSONObject(name)));
		}
		return lst;
	}

	// Le tariffe senza importo o livello vengono scartate
	private static List<Tariffa> fillTariffe(String name, JSONObject jso) throws JSONException
	{
		JSONList<Tariffa> lst = new JSONList<Tariffa>();
		try {
			// The outer catch is reached only when the key is absent or not an array, since
			// element errors are caught one by one inside the loop.
			JSONArray jsa = jso.getJSONArray(name);
			for (int ii = 0; ii < jsa.length(); ii++) {
				// A rate that fails to parse is printed and skipped like one without importo.
				try {
					Tariffa t = Tariffa.factory( jsa.getJSONObject(ii) );
					if (t != null) {
						lst.add( t );
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Single-object fallback. Any failure here is only printed, and the list is returned
			// empty; a skipped rate is not added.
			try {
				Tariffa t = Tariffa.factory(jso.getJSONObject(name));
				if (t != null) {
					lst.add(t);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return lst;
	}

	public List<Livello> getLivelli() {
		return livelli;
	}

	public List<Tariffa> getTariffe() {
		return tariffe;
	}

	@Override
	public boolean isDataValid() {
		// Validity does not depend on how many rates or levels were parsed; use countTariffe and
		// countLivelli to check for content.
		return true;
	}
	
	public int countTariffe()
	{
		return tariffe == null ? 0 : tariffe.size();
	}
	
	public Tariffa getTariffa(int position)
	{
		if ((tariffe == null) || (position < 0) || (position >= tariffe.size())) return null;
		return tariffe.get(position);
	}
	
	public int countLivelli()
	{
		return livelli == null ? 0 : livelli.size();
	}
	
	public Livello getLivello(int position)
	{
		if ((livelli == null) || (position < 0) || (position >= livelli.size())) return null;
		return livelli.get(position);
	}
}
