/*
 * Authorization block of a reply. factory reads the code and text strings, and the absence of
 * either throws. isValid accepts only the exact code "200".
 */
package it.rvs.sixti.json;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Auth implements Serializable, IJSON
{
	public static final String AUTH_CODE_VALID = "200";
	
	private static final long serialVersionUID = -3549369080703952199L;

	private String code;
	private String text;
	
	public String getDescr() { return text; }
	/**
	 * getTit returns the code and getDescr returns the text.
	 */
	public String getTit() { return code; }

	private Auth() {}
	
	public static Auth factory(JSONObject jso) throws JSONException
	{
		Auth res = new Auth();
		res.code =  jso.getString("code");
		res.text =  jso.getString("text");
		return res;
	}

	@Override public boolean isValid() { return AUTH_CODE_VALID.equals(code); }
	
}
