/*
 * Parses an AOra response: superFactory fills the shared fields, then the action must equal
 * "orapartenza". A wrong action or any other failure is logged, and factory returns null rather
 * than throwing.
 */
package it.rvs.sixti.json;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class OraPartenza extends AOra {
	
	public static final String ACTION = "orapartenza";

	private static final long serialVersionUID = 7863950236195913543L;
	private OraPartenza() {
		super();
	}
	
	public static OraPartenza factory(JSONObject jso) {
		OraPartenza res = new OraPartenza();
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
