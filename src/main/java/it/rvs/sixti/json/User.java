/*
 * Holds a user profile as a set of string fields. factory copies each field through safeGet, which
 * turns a missing or unreadable key into an empty string, so parsing never fails and no field
 * starts as null. Setters let later code overwrite any field, and getDataDiNascita joins the three
 * parts dd, mm and yy.
 */
package it.rvs.sixti.json;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONObject;

public class User implements Serializable, IJSON
{
	private static final long serialVersionUID = 391200681086623024L;
	
	private String id, nome, cognome, id_nazionalita, dd, mm, yy, id_nazione, email, 
		cell_pref_int, cell_pref, cellulare, rag_sociale, partita_iva, 
		fatt_id_nazione, fatt_nome_citta, fatt_ind, fatt_civico, fatt_cap, fatt_id_prov;
	
	private User()
	{
		super();
	}
	
	/**
	 * Never returns null and never fails on a missing key. Because an empty string stands for any
	 * absent value, callers cannot tell a missing key from an empty one.
	 */
	public static User factory(JSONObject jso)
	{
		User res = new User();
		res.id = safeGet("id", jso);
		res.nome = safeGet("nome", jso);
		res.cognome = safeGet("cognome", jso);
		res.id_nazionalita = safeGet("id_nazionalita", jso);
		res.dd = safeGet("dd", jso);
		res.mm = safeGet("mm", jso);
		res.yy = safeGet("yy", jso);
		res.id_nazione = safeGet("id_nazione", jso);
		res.email = safeGet("email", jso);
		res.cell_pref_int = safeGet("cell_pref_int", jso);
		res.cell_pref = safeGet("cell_pref", jso);
		res.cellulare = safeGet("cellulare", jso);
		res.rag_sociale = safeGet("rag_sociale", jso);
		res.partita_iva = safeGet("partita_iva", jso);
		res.fatt_id_nazione = safeGet("fatt_id_nazione", jso);
		res.fatt_nome_citta = safeGet("fatt_nome_citta", jso);
		res.fatt_ind = safeGet("fatt_ind", jso);
		res.fatt_civico = safeGet("fatt_civico", jso);
		res.fatt_cap = safeGet("fatt_cap", jso);
		res.fatt_id_prov = safeGet("fatt_id_prov", jso);
		return res;
	}
	
	// Restituisce "" se il campo manca o non è leggibile
	private static String safeGet(String name, JSONObject jso)
	{
		String ret;
		try {
			ret = jso.getString(name);
			// Keeps the no-null rule even if getString yields null.
			ret = ret == null ? "" : ret;
		} catch (Exception e) {
			// Catches every exception, not only JSONException, so a value that cannot be read also
			// becomes "".
			ret = "";
		}
		return ret;
	}		
	
	@Override
	public boolean isValid() {
		return true;
	}

	public String getId() {
		return id;
	}

	/**
	 * Setters store the value without checks; passing null breaks the empty-string default that
	 * factory sets up.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getCognome() {
		return cognome;
	}

	public void setCognome(String cognome) {
		this.cognome = cognome;
	}

	public String getId_nazionalita() {
		return id_nazionalita;
	}

	public void setId_nazionalita(String id_nazionalita) {
		this.id_nazionalita = id_nazionalita;
	}

	public String getDd() {
		return dd;
	}

	public void setDd(String dd) {
		this.dd = dd;
	}

	public String getMm() {
		return mm;
	}

	public void setMm(String mm) {
		this.mm = mm;
	}

	public String getYy() {
		return yy;
	}

	public void setYy(String yy) {
		this.yy = yy;
	}

	public String getDataDiNascita()
	{
		// All three parts must be non-empty, and TextUtils.isEmpty also treats null as empty;
		// otherwise the result is "" rather than a partial value. The parts are joined as dd/mm/yy
		// exactly as stored, with no padding or range check.
		return !TextUtils.isEmpty(dd) && !TextUtils.isEmpty(mm) && !TextUtils.isEmpty(yy) ?
				String.format(Locale.ITALIAN, "%s/%s/%s", dd, mm, yy) : "";
	}
	
	public String getId_nazione() {
		return id_nazione;
	}

	public void setId_nazione(String id_nazione) {
		this.id_nazione = id_nazione;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCell_pref_int() {
		return cell_pref_int;
	}

	public void setCell_pref_int(String cell_pref_int) {
		this.cell_pref_int = cell_pref_int;
	}

	public String getCell_pref() {
		return cell_pref;
	}

	public void setCell_pref(String cell_pref) {
		this.cell_pref = cell_pref;
	}

	public String getCellulare() {
		return cellulare;
	}

	public void setCellulare(String cellulare) {
		this.cellulare = cellulare;
	}

	public String getRag_sociale() {
		return rag_sociale;
	}

	public void setRag_sociale(String rag_sociale) {
		this.rag_sociale = rag_sociale;
	}

	public String getPartita_iva() {
		return partita_iva;
	}

	public void setPartita_iva(String partita_iva) {
		this.partita_iva = partita_iva;
	}

	public String getFatt_id_nazione() {
		return fatt_id_nazione;
	}

	public void setFatt_id_nazione(String fatt_id_nazione) {
		this.fatt_id_nazione = fatt_id_nazione;
	}

	public String getFatt_nome_citta() {
		return fatt_nome_citta;
	}

	public void setFatt_nome_citta(String fatt_nome_citta) {
		this.fatt_nome_citta = fatt_nome_citta;
	}

	public String getFatt_ind() {
		return fatt_ind;
	}

	public void setFatt_ind(String fatt_ind) {
		this.fatt_ind = fatt_ind;
	}

	public String getFatt_civico() {
		return fatt_civico;
	}

	public void setFatt_civico(String fatt_civico) {
		this.fatt_civico = fatt_civico;
	}

	public String getFatt_cap() {
		return fatt_cap;
	}

	public void setFatt_cap(String fatt_cap) {
		this.fatt_cap = fatt_cap;
	}

	public String getFatt_id_prov() {
		return fatt_id_prov;
	}

	public void setFatt_id_prov(String fatt_id_prov) {
		this.fatt_id_prov = fatt_id_prov;
	}
	
}
