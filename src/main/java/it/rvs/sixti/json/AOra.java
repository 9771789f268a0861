/*
 * Base for timetable replies. After the shared header it reads the "orari" list and an optional
 * legend, and it exposes index access plus a colour choice per entry. A missing legend never fails
 * parsing: it is tried as the first element of an array, then as an object, and finally replaced
 * by an empty Legenda.
 */
package it.rvs.sixti.json;

import it.rvs.sixti.Constants;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AOra extends AActionJSON implements Serializable, IJSON, IOra
{

	private static final long serialVersionUID = 8393793713488934198L;

	private List<Orario> orari;
	private Legenda legenda;
	
	protected void superFactory(JSONObject jso) throws JSONException
	{
		super.baseFactory(jso);
		this.orari = fillArray("orari", jso);
		try { this.legenda =  Legenda.factory(jso.getJSONArray("legenda").getJSONObject(0)); } 
		catch(Exception e) {
			try { this.legenda =  Legenda.factory(jso.getJSONObject("legenda")); }
			catch(Exception ee) { this.legenda =  Legenda.factory(); }
		}
	}
	
	/**
	 * Accepts either an array of objects or, if reading it as an array throws, a single object.
	 * Unlike the legend, a missing field makes superFactory throw.
	 */
	private static List<Orario> fillArray(String name, JSONObject jso) throws JSONException 
	{
		JSONList<Orario> lst = new JSONList<Orario>();
		try
		{
			JSONArray jsa = jso.getJSONArray(name);
			for(int ii =0; ii < jsa.length(); ii++)
				lst.add(Orario.factory(jsa.getJSONObject(ii)));
		}
		catch(Exception e) {lst.add(Orario.factory(jso.getJSONObject(name))); }
		return lst;
	}
	
	

	@Override public List<Orario> getOrari() { return this.orari; }
	@Override public Legenda getLegenda() { return this.legenda; }

	@Override protected boolean isDataValid() { return count() > 0; }
	@Override public int count() {  return this.orari == null ? 0 : this.orari.size(); }
	/**
	 * Negative or out-of-range indexes return null; count() also covers a null list.
	 */
	@Override public Orario get(int index) { return index > -1 && index < count() ? this.orari.get(index) : null; }

	@Override
	public int getColor(Orario o)
	{
		 // A null entry or an is_sixti of 0 gets the first colour; any other value gets the
		 // second.
		 return o == null ? Constants.DEF_COLOR_SIXT : (o.getIs_sixti() == 0 ? Constants.DEF_COLOR_SIXT : Constants.DEF_COLOR_SIXTI);
	}
	
}
