/*
 * Builds one station from a JSON object. codice and nome are required, and a missing one throws
 * JSONException to the caller. lat, lon and airport fall back to 0, 0 and an empty string.
 */
package it.rvs.sixti.json;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Stazione implements Serializable, IJSON
{
	private static final long serialVersionUID = -3308824249529646938L;
	
	private String codice, nome, airport; 
	private double lat, lon;

	private Stazione()
	{
		super();
	}

	public static Stazione factory(JSONObject jso) throws JSONException
	{
		Stazione res = new Stazione();
		res.codice = jso.getString("codice");
		res.nome = jso.getString("nome");
		// Each coordinate defaults to 0 when it is absent or not numeric, so a 0 here can also
		// stand for an unknown position.
		try {
			res.lat = jso.getDouble("lat");
		} catch (Exception e) {
			res.lat = 0;
		}
		try {
			res.lon = jso.getDouble("lon");
		} catch (Exception e) {
			res.lon = 0;
		}
		try {
			res.airport = jso.getString("airport");
		} catch (Exception e) {
			res.airport = "";
		}
		return res;
	}

	
	public String getCodice() {
		return codice;
	}

	public String getNome() {
		return nome;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	public String getAirport() {
		return airport;
	}

	@Override
	public boolean isValid() {
		return true;
	}
}
