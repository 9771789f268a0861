/*
 * Parses a departure-date reply. It takes the shared header and day list from AData, checks that
 * action equals ACTION, then reads one MinMax per weekday. Any failure is logged and the result
 * becomes null, so callers must check for null instead of catching an exception.
 */
package it.rvs.sixti.json;

import android.util.Log;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DataPartenza extends AData implements Serializable, IJSON, IData
{
	public static final String ACTION = "datapartenza";
	private static final long serialVersionUID = 2304672309813337172L;

	private static final MinMax DEF_VALID = MinMax.factory(MinMax.DAYS.SUNDAY.getOrd());
	
	private List<MinMax> validita;
	
	private DataPartenza() { }
	
	public static DataPartenza factory(JSONObject jso)
	{
		DataPartenza res = new  DataPartenza();
		try
		{
			res.superFactory(jso);
			if (!ACTION.equals(res.getAction()))
				throw new JSONException("action is wrong [" + res.getAction() + "]");
			res.validita = fillValidita(jso);
		}
		catch(Exception ex)
		{
			Log.e("JsonParser", "Error Creating JSON Object", ex);
			res = null;
		}
		return res;
	}
	
	/**
	 * Always yields seven entries, at indexes 0 to 6. A day whose "key-N" array is missing or
	 * unreadable gets MinMax.factory(N) instead, so one bad day does not fail the whole reply.
	 */
	private static List<MinMax> fillValidita(JSONObject jso)
	{
		List<MinMax> res = new JSONList<MinMax>();
		for(int ii = 0; ii < 7; ++ii)
		{
			MinMax mm = null;
			try { mm = MinMax.factory(ii, jso.getJSONArray(String.format(Locale.ITALIAN, "key-%d", ii)).getJSONObject(0)); } 
			catch (Exception e) {mm = MinMax.factory(ii);}
			res.add(mm);
		}
		return res;
	}
	

	public MinMax getValidita(MinMax.DAYS day)
	{
		// A null day, or a list too short for the day's ordinal, falls back to the Sunday default.
		return day == null ? DEF_VALID : validita != null && validita.size() > day.getOrd() ? validita.get(day.getOrd()) : DEF_VALID;
	}


}
