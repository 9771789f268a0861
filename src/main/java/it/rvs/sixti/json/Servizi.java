/*
 * Parses a response whose action must be "servizi" and wraps the Prenotazione found under
 * "prenotazione". Any failure is logged, and factory returns null.
 */
package it.rvs.sixti.json;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Servizi extends AActionJSON implements Serializable, IJSON {

	public static final String ACTION = "servizi";

	private static final long serialVersionUID = 147146859912929029L;

	private Servizi() {
		super();
	}

	public static Servizi factory(JSONObject jso) {
		Servizi res = new Servizi();
		try {
			res.baseFactory(jso);
			if (!ACTION.equals(res.getAction())) {
				throw new JSONException("action is wrong [" + res.getAction() + "]");
			}
			// Uses the first element of an array, else a single object. If that second attempt
			// throws, the whole response becomes null.
			try {
				res.prenotazione = Prenotazione.factory(jso.getJSONArray("prenotazione").getJSONObject(0));
			} catch (Exception e) {
				res.prenotazione = Prenotazione.factory(jso.getJSONObject("prenotazione"));
			}
			
		} catch (Exception ex) {
			Log.e("JsonParser", "Error Creating JSON Object", ex);
			res = null;
		}
		return res;
	}

	private Prenotazione prenotazione;

	@Override
	public boolean isDataValid() {
		// Reports valid for any parsed instance.
		return true;
	}
	
	/**
	 * @return the prenotazione
	 */
	public Prenotazione getPrenotazione() {
		return prenotazione;
	}

}
