/*
 * Base for parsed server replies. Subclasses call baseFactory with the reply object to fill error,
 * action and auth, then supply their own isDataValid. isValid combines three checks, so a reply
 * that carries error text, or an auth code other than "200", is invalid whatever its data. The two
 * shared constants are prebuilt replies: one carries a non-empty error message and one has no
 * error.
 */
package it.rvs.sixti.json;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AActionJSON implements IJSON, Serializable
{
	private static final long serialVersionUID = -7468194107121535589L;

	public static final AActionJSON networkErrorJSON = new AActionJSON("Errore di connessione. Verifica di essere connesso ad una rete dati o wireless")
	{
		private static final long serialVersionUID = 6251899874008178416L;
		
		@Override protected boolean isDataValid() { return false; }
	};

	public static final AActionJSON okJSON = new AActionJSON()
	{
		private static final long serialVersionUID = 6251899874008178417L;
		@Override protected boolean isDataValid() { return true; }
	};

	/**
	 * Used only by the error constant above; it leaves action and auth null.
	 */
	private AActionJSON(String error) 
	{
		this.error = error;
	}

	private String action;
	private String error;
	private Auth auth;
	
	protected AActionJSON() {}

	protected abstract boolean isDataValid();
	@Override public final boolean isValid() { return !isError() && isAuthValid() && isDataValid(); }
	
	/**
	 * A missing error field is caught and becomes an empty string, so isError reads false. action
	 * is required, and its absence throws out of the method. auth is first read as the first
	 * element of an array; if that fails it is read as a plain object, and if that also fails the
	 * second exception propagates.
	 */
	protected void baseFactory(JSONObject jso) throws JSONException
	{
		try { this.error = jso.getString("error"); } 
		catch(Exception e) { this.error = ""; }
		this.action = jso.getString("action");
		try { this.auth = Auth.factory(jso.getJSONArray("auth").getJSONObject(0)); }
		catch(Exception e) { this.auth = Auth.factory(jso.getJSONObject("auth")); }
	}

	/**
	 * StringUtils.isEmpty treats null and "" alike, so both an unset error and the defaulted one
	 * count as no error.
	 */
	public boolean isError() { return !StringUtils.isEmpty(this.error); }

	public boolean isAuthValid() { return auth != null && auth.isValid(); }
	
	public final String getAction() { return this.action; }
	public final Auth getAuth() { return this.auth; }
	
	public String getError() { return error; } 	
}
