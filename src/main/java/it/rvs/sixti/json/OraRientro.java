/*
 * Parses an AOra response: superFactory fills the shared fields, then the action must equal
 * "orarientro". A wrong action or any other failure is logged, and factory returns null rather
 * than throwing.
 */
package it.rvs.sixti.json;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class OraRientro extends AOra {

	public static final String ACTION = "orarientro";

	private static final long serialVersionUID = 6006047181639819422L;

	private OraRientro() {
		super();
	}
	
	public static OraRientro factory(JSONObject jso) {
		OraRientro res = new OraRientro();
		try {
			res.superFactory(jso);
			if (!ACTION.equals(res.getAction())) {
				throw new JSONException("action is wrong [" + res.getAction() + "]");
			}
		} catch (Exception ex) {
			Log.e("JsonParser", "Error Creating JSON Object", ex);
			res = null;
		}
		return res;
	}

}
