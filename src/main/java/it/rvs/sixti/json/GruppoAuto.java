/*
 * Parses a car group reply: the shared header, a check that action is "gruppo", then the offers,
 * read as the first element of an array or as a plain object. Any failure, including missing
 * offers, is logged and the factory returns null. Data counts as valid when the offers hold at
 * least one group. getGruppo returns null for an out-of-range position instead of throwing.
 */
package it.rvs.sixti.json;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GruppoAuto extends AActionJSON implements Serializable, IJSON
{
	public static final String ACTION = "gruppo";
	
	private static final long serialVersionUID = 147146859912929029L;
	
	private Offerte offerte;
	
	private GruppoAuto() { }
	
	public static GruppoAuto factory(JSONObject jso)
	{		
		GruppoAuto res = new GruppoAuto();
		try
		{
			res.baseFactory(jso);
			if (!ACTION.equals(res.getAction()))
				throw new JSONException("action is wrong [" + res.getAction() + "]");
			try { res.offerte = Offerte.factory(jso.getJSONArray("offerte").getJSONObject(0)); } 
			catch(Exception e) { res.offerte =  Offerte.factory( jso.getJSONObject("offerte")); }
		}
		catch(Exception ex)
		{
			Log.e("JsonParser", "Error Creating JSON Object", ex);
			res = null;
		}
		return res;
	}

	@Override public boolean isDataValid() { return count() > 0; }

	public int count() {  return offerte == null ? 0 : offerte.count(); }
	public Gruppo getGruppo(int position) { return offerte == null || position < 0 || position >= offerte.count() ? null : offerte.get(position); }
	
	public Offerte getOfferte() { return offerte; }
}
