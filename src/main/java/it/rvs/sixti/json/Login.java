/*
 * Parses a login response: the shared action fields are read first, the action must be "login",
 * then an optional id and a user are read. A wrong action or any other error that reaches the
 * outer catch is logged, and factory returns null instead of throwing.
 */
package it.rvs.sixti.json;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AActionJSON implements Serializable, IJSON {

	public static final String ACTION = "login";

	private static final long serialVersionUID = 6397323431365759146L;

	private Login() {
		super();
	}
	
	/**
	 * The user may arrive as an array, whose first element is used, or as a single object. If
	 * neither parses, the user stays null and isDataValid reports false.
	 */
	public static Login factory(JSONObject jso) {
		Login res = new Login();
		try {
			res.baseFactory(jso);
			if (!ACTION.equals(res.getAction())) {
				throw new JSONException("action is wrong [" + res.getAction() + "]");
			}
			
			try {
				res.id = jso.getString("id");
			} catch (Exception e) {
				res.id = "";
			}
			
			try {
				res.user = User.factory(jso.getJSONArray("user").getJSONObject(0));
				return res;
			} catch (Exception e) {}
			
			try {
				res.user = User.factory(jso.getJSONObject("user"));
				return res;
			} catch (Exception e) {}
			
			try {
				res.user = null;
				return res;
			} catch (Exception e) {}
			
		} catch (Exception ex) {
			Log.e("JsonParser", "Error Creating JSON Object", ex);
			res = null;
		}
		return res;
	}

	private String id;
	private User user;
	
	@Override
	public boolean isDataValid() {
		return user != null;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the user
	 */
	public User getUser() {
		return user;
	}

}
