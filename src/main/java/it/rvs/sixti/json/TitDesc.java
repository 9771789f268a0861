package it.rvs.sixti.json;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a title and description pair read from JSON. factory requires both keys and throws
 * JSONException if either is missing, while the getters return an empty string in place of null.
 */
public class TitDesc implements Serializable, IJSON {

	private static final long serialVersionUID = -4370687999818695823L;
	
	private String tit, descr;
	
	public String getDescr() {
		return descr == null ? "" : descr;
	}

	public String getTit() {
		return tit == null ? "" : tit;
	}

	private TitDesc()
	{
		super();
	}
	
	public static TitDesc factory(JSONObject jso) throws JSONException 
	{
		TitDesc res = new TitDesc();
		res.tit = jso.getString("tit");
		res.descr = jso.getString("descr");
		return res;
	}

	@Override
	public boolean isValid() {
		return true;
	}
}
