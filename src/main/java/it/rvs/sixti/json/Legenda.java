/*
 * Legend with up to two messages. factory(JSONObject) tries each message as the first element of
 * an array, then as a plain object, and leaves it null if both fail, so a missing message never
 * makes it throw. The no-argument factory gives an empty legend, which AOra uses when none is
 * sent. isValid needs at least one message.
 */
package it.rvs.sixti.json;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Legenda implements Serializable, IJSON
{
	private static final long serialVersionUID = -8519508961750357013L;

	private Message msg1;
	private Message msg2;

	private Legenda() {}

	public static Legenda factory()
	{
		return new Legenda();
	}
	
	public static Legenda factory(JSONObject jso) throws JSONException
	{
		Legenda res = new Legenda();

		try { res.msg1 =  Message.factory(jso.getJSONArray("msg1").getJSONObject(0)); } 
		catch(Exception e1) {try { res.msg1 =  Message.factory( jso.getJSONObject("msg1")); } catch(Exception e2) { res.msg1 = null; } }
		try { res.msg2 =  Message.factory(jso.getJSONArray("msg2").getJSONObject(0)); } 
		catch(Exception e1) {try { res.msg2 =  Message.factory( jso.getJSONObject("msg2")); } catch(Exception e2) { res.msg2 = null; } }

		return res;
	}
	
	@Override
	public boolean isValid() {  return msg1 != null || msg2 != null; }
	
	public Message getMsg1() { return msg1; }
	public Message getMsg2() { return msg2; }
	
}
