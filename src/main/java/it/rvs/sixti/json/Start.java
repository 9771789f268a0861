/*
 * Parses the server reply for the "start" action into several lists of titled text blocks, plus a
 * service status code and message. factory first lets the base class read the common fields and
 * rejects any reply whose action differs. It then reads the status, the message and each text list
 * through fillArray. Any exception along the way is logged and turns the whole result into null.
 * The ...ToString methods pass each list to JSONClient for rendering, and isDataValid reports
 * whether the status equals 1.
 */
package it.rvs.sixti.json;

import android.util.Log;

import it.rvs.sixti.utils.JSONClient;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Start extends AActionJSON implements Serializable, IJSON
{
	private static final long serialVersionUID = -4131524713327139357L;

	public static final String ACTION = "start";
	
	private List<TitDesc> condizioni_generali;
	private List<TitDesc> condizioni_prepaid;
	private List<TitDesc> testo_home;
	private List<TitDesc> testo_tariffe;
	private List<TitDesc> info_tariffe;
	private List<TitDesc> contratto_noleggio;
	private List<TitDesc> contatti;
	private List<TitDesc> livello_servizio;
	private List<TitDesc> privacy;
	
	private int stato_servizio;
	private String msg_stato_servizio;
	
	private Start()
	{
		super();
	}
	
	public static Start factory(JSONObject jso)
	{
		Start res = new Start();
		try {
			res.baseFactory(jso);
			if (!ACTION.equals(res.getAction())) {
				throw new JSONException("action is wrong [" + res.getAction() + "]");
			}
			// A missing or non-integer stato_servizio is not fatal: it becomes -1, which
			// isDataValid treats as not valid.
			try {
				res.stato_servizio = jso.getInt("stato_servizio");
			} catch (Exception e) {
				res.stato_servizio = -1;
			}
			// Unlike the status, the message is required; if it is absent, getString throws and
			// factory returns null.
			res.msg_stato_servizio = jso.getString("msg_stato_servizio");
			res.contratto_noleggio = fillArray("contratto_noleggio", jso);
			
			res.condizioni_generali = fillArray("condizioni_generali", jso);
			res.condizioni_prepaid = fillArray("condizioni_prepaid", jso);
			res.testo_home = fillArray("testo_home", jso);
			res.testo_tariffe = fillArray("testo_tariffe", jso);
			res.info_tariffe = fillArray("info_tariffe", jso);
			res.contatti = fillArray("contatti", jso);
			res.livello_servizio = fillArray("livello_servizio", jso);
			res.privacy = fillArray("privacy", jso);
			res.contratto_noleggio = fillArray("contratto_noleggio", jso);
			
		} catch (Exception ex) {
			Log.e("JsonParser", "Error Creating JSON Object", ex);
			// Every parse failure ends here, including a wrong action, so callers must check the
			// result for null.
			res = null;
		}
		return res;
	}
	
	// Accetta sia un array di oggetti sia un singolo oggetto
	private static List<TitDesc> fillArray(String name, JSONObject jso) throws JSONException
	{
		JSONList<TitDesc> lst = new JSONList<TitDesc>();
		try {
			// If an array element fails to parse, the catch re-reads an array value as a single
			// object, which throws. A bad element therefore fails the whole factory rather than
			// giving a shorter list.
			JSONArray jsa = jso.getJSONArray(name);
			for (int ii = 0; ii < jsa.length(); ii++) {
				lst.add( TitDesc.factory( jsa.getJSONObject(ii) ) );
			}
		} catch (Exception e) {
			lst.add(TitDesc.factory(jso.getJSONObject(name)));
		}
		return lst;
	}
	
	public int getStato_servizio() {
		return stato_servizio;
	}

	public String getMsg_stato_servizio() {
		return msg_stato_servizio;
	}
	
	public List<TitDesc> getContratto_noleggio() {
		return contratto_noleggio;
	}

	public List<TitDesc> getCondizioni_generali() {
		return condizioni_generali;
	}

	public List<TitDesc> getCondizioni_prepaid() {
		return condizioni_prepaid;
	}

	public List<TitDesc> getTesto_home() {
		return testo_home;
	}

	public List<TitDesc> getTesto_tariffe() {
		return testo_tariffe;
	}

	public List<TitDesc> getInfo_tariffe() {
		return info_tariffe;
	}

	public List<TitDesc> getContatti() {
		return contatti;
	}
	
	public List<TitDesc> getLivello_servizio() {
		return livello_servizio;
	}

	public List<TitDesc> getPrivacy() {
		return privacy;
	}

	public String condizioniGeneraliToString()
	{
		return JSONClient.testoToString(condizioni_generali);
	}

	public String condizioniPrepaidToString()
	{
		return JSONClient.testoToString(condizioni_prepaid);
	}
	
	public String contrattoNoleggioToString()
	{
		return JSONClient.testoToString(contratto_noleggio);
	}
	
	/**
	 * Home and tariff texts go through testoToStringNoFormat, while conditions, contract,
	 * contacts, privacy and service level use testoToString.
	 */
	public String testoHomeToString()
	{
		return JSONClient.testoToStringNoFormat(testo_home);
	}
	
	public String testoTariffeToString()
	{
		return JSONClient.testoToStringNoFormat(testo_tariffe);
	}

	public String infoTariffeToString()
	{
		// Tabs are stripped only from the tariff info text, after rendering.
		return JSONClient.testoToStringNoFormat(info_tariffe).replaceAll("\t", "");
	}
	
	public String contattiToString()
	{
		return JSONClient.testoToString(contatti);
	}
	
	public String privacyToString()
	{
		return JSONClient.testoToString(privacy);
	}
	
	public String livelloServizioToString()
	{
		return JSONClient.testoToString(livello_servizio);
	}
	
	@Override
	public boolean isDataValid() {
		// Only status 1 counts; the -1 fallback for a missing status and any other code make this
		// false.
		return stato_servizio == 1;
	}
}
