/*
 * Parses a return-date reply with the shared header and day list from AData, and requires the
 * action "datarientro". A parse failure or a wrong action is logged, and the factory returns null
 * instead of throwing.
 */
package it.rvs.sixti.json;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DataRientro extends AData implements Serializable, IJSON, IData
{
	public static final String ACTION = "datarientro";
	private static final long serialVersionUID = 2304672309813337172L;
	
	private DataRientro() { }
	
	public static DataRientro factory(JSONObject jso)
	{
		DataRientro res = new  DataRientro();
		try
		{
			res.superFactory(jso);
			if (!ACTION.equals(res.getAction()))
				throw new JSONException("action is wrong [" + res.getAction() + "]");
		}
		catch(Exception ex)
		{
			Log.e("JsonParser", "Error Creating JSON Object", ex);
			res = null;
		}
		return res;
	}

}
