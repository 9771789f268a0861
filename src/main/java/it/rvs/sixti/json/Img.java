/*
 * Image reference read from JSON. The file string is required, while a missing or non-integer w or
 * h becomes 0. isValid asks Android's URLUtil whether file is a well-formed URL.
 */
package it.rvs.sixti.json;

import android.webkit.URLUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Img implements Serializable, IJSON
{
	private static final long serialVersionUID = -8519508961750357013L;
	
	private String file;
	private int w;
	private int h;
	
	private Img() {}

	public static Img factory(JSONObject jso) throws JSONException
	{
		Img res = new Img();
		res.file = jso.getString("file");
		// Zero marks an unknown size; Gruppo.getAppropriateImage skips any image whose width is 0.
		try { res.w =  jso.getInt("w") ; } catch(Exception e) { res.w = 0; }
		try { res.h =  jso.getInt("h") ; } catch(Exception e) { res.h = 0; }
		return res;
	}
	
	public String getFile() { return file; }
	public int getW() { return w; }
	public int getH() { return h; }
	
	@Override public boolean isValid() { return URLUtil.isValidUrl(file); }
}
