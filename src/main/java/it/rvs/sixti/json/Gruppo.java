/*
 * A car group offer built from one JSON object. factory reads prices as strings, counts as ints
 * and up to four images. The F getters render the price strings with the currency symbol for
 * display. clone goes through a copy constructor that shares the same strings and Img objects.
 * getAppropriateImage tries img3, img2 and img1 in turn against half the screen width.
 */
package it.rvs.sixti.json;

import android.text.Html;
import android.util.DisplayMetrics;

import it.rvs.sixti.Constants;
import it.rvs.sixti.utils.ImportiUtils;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Gruppo implements Serializable, IJSON, Cloneable 
{
	private static final long serialVersionUID = -8519508961750357013L;
	
	private String costoGiornaliero;
	private String codice;
	private int livello;
	private String importoTotale;
	private String tariffaday;
	private String tariffaday_scontata;
	private int giorni_noleggio;
	private String descr;
	private String trasmissione;
	private int num_posti;
	private int num_porte;
	private int aria_condizionata;
	private Img img;
	private Img img1;
	private Img img2;
	private Img img3;
	private String slogan;
	private int km_inclusi;

	private Gruppo() {}

	/**
	 * Field-by-field copy. Any field added to the class must also be copied here, or clones will
	 * lose it.
	 */
	private Gruppo(Gruppo gruppo)
	{
		super();
		this.costoGiornaliero = gruppo.costoGiornaliero;
		this.codice = gruppo.codice;
		this.livello = gruppo.livello;
		this.importoTotale = gruppo.importoTotale;
		this.tariffaday = gruppo.tariffaday;
		this.tariffaday_scontata = gruppo.tariffaday_scontata;
		this.giorni_noleggio = gruppo.giorni_noleggio;
		this.descr = gruppo.descr;
		this.trasmissione = gruppo.trasmissione;
		this.num_posti = gruppo.num_posti;
		this.num_porte = gruppo.num_porte;
		this.aria_condizionata = gruppo.aria_condizionata;
		this.img = gruppo.img;
		this.img1 = gruppo.img1;
		this.img2 = gruppo.img2;
		this.img3 = gruppo.img3;
		this.slogan = gruppo.slogan;
		this.km_inclusi = gruppo.km_inclusi;
	}

	/**
	 * Every scalar field is required. Each getString or getInt throws JSONException if the key is
	 * absent or cannot be converted, and the exception leaves factory.
	 */
	public static Gruppo factory(JSONObject jso) throws JSONException
	{
		Gruppo res = new Gruppo();
		res.costoGiornaliero = jso.getString("costoGiornaliero");
		res.codice = jso.getString("codice");
		res.livello = jso.getInt("livello");
		res.importoTotale = jso.getString("importoTotale");
		res.tariffaday = jso.getString("tariffaday");
		res.tariffaday_scontata = jso.getString("tariffaday_scontata");
		res.giorni_noleggio = jso.getInt("giorni_noleggio");
		res.descr = jso.getString("descr");
		res.trasmissione = jso.getString("trasmissione");
		res.num_posti = jso.getInt("num_posti");
		res.num_porte = jso.getInt("num_porte");
		res.aria_condizionata = jso.getInt("aria_condizionata");
		
		// The main image comes from "img" or, failing that, from "imgs"."img1"; if both are absent
		// the exception propagates. Each of img1 to img3 falls back to the main image, so after
		// factory returns all four are non-null.
		try { res.img = Img.factory(jso.getJSONObject("img")); } 
		catch(Exception e) { res.img =  Img.factory( jso.getJSONObject("imgs").getJSONObject("img1")); }
		try { res.img1 = Img.factory( jso.getJSONObject("imgs").getJSONObject("img1")); } catch(Exception e) {res.img1 = res.img;}
		try { res.img2 = Img.factory( jso.getJSONObject("imgs").getJSONObject("img2")); } catch(Exception e) {res.img2 = res.img;}
		try { res.img3 = Img.factory( jso.getJSONObject("imgs").getJSONObject("img3")); } catch(Exception e) {res.img3 = res.img;}
		
		res.slogan = jso.getString("slogan");
		res.km_inclusi = jso.getInt("km_inclusi");
		return res;
	}
	
	/**
	 * Formats the amount through ImportiUtils and appends Constants.EURO. In HTML mode the symbol
	 * is wrapped in small tags and Html.fromHtml turns the string into styled text. A null amount
	 * gives just the symbol.
	 */
	private CharSequence formatImporto(String val, boolean html)
	{
		String s = String.format(Locale.ITALIAN, html ? "%s<small>%s</small>" : "%s%s", val == null ? "" : ImportiUtils.formatImporto(val), Constants.EURO).trim();
		return html ? Html.fromHtml(s) : s;
	}
	
	public String getCostoGiornaliero() { return costoGiornaliero; }
	public CharSequence getCostoGiornalieroF() { return formatImporto(costoGiornaliero, true); }
	public String getCodice() { return codice; }
	public int getLivello() { return livello; }
	/**
	 * The only setter, so a clone's total can be changed without touching the original.
	 */
	public void setImportoTotale(String importoTotale) { this.importoTotale = importoTotale; }
	public String getImportoTotale() { return importoTotale; }
	public CharSequence getImportoTotaleF() { return formatImporto(importoTotale, true); }
	public String getTariffaday() { return tariffaday; }
	public CharSequence getTariffadayF() { return formatImporto(tariffaday, true); }
	public String getTariffaday_scontata() { return tariffaday_scontata; }
	public CharSequence getTariffaday_scontataF() { return formatImporto(tariffaday_scontata, true); }
	public int getGiorni_noleggio() { return giorni_noleggio; }
	public String getDescr() { return descr; }
	public String getTrasmissione() { return trasmissione; }
	public int getNum_posti() { return num_posti; }
	public int getNum_porte() { return num_porte; }
	public int getAria_condizionata() { return aria_condizionata; }
	public Img getImg() { return img; }
	public Img getImg1() { return img1; }
	public Img getImg2() { return img2; }
	public Img getImg3() { return img3; }
	public String getSlogan() { return slogan; }
	public int getKm_inclusi() { return km_inclusi; }
	
	@Override public boolean isValid() {  return true; }
	@Override public Gruppo clone() { return new Gruppo(this); }
	
	/**
	 * The limit is half the screen width. With widthPixels 1080 the limit becomes 540, so an img3
	 * of width 480 is chosen before img2 or img1 is checked. Images with width 0, which Img uses
	 * for a missing w, are skipped. With no metrics, a zero width or no image that fits, the main
	 * image's file is returned.
	 */
	public String getAppropriateImage(DisplayMetrics metrics)
	{
		int w = metrics == null ? 0 : metrics.widthPixels;
		if (w >0)
		{
			w /= 2;
			if (getImg3() != null)
				if (getImg3().getW() > 0 && getImg3().getW() <= w)
					return getImg3().getFile();
				else if (getImg2().getW() > 0 && getImg2().getW() <= w)
					return getImg2().getFile();
				else if (getImg1().getW() > 0 && getImg1().getW() <= w)
					return getImg1().getFile();
		}
		return getImg().getFile();
	}
	
}
