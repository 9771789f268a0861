/*
 * Builds GET URLs for the server's JSON service, runs them through AsynchTaskExecutor, and reports
 * the outcome to a JSONClientCallback. readJSON fills the base URL with the action and app
 * credentials, and makeUrl appends URL-encoded parameters. callHTTP then fetches the body as a
 * string in doInBackground, and onPostExecute has Factory parse it according to the action. The
 * callback receives one of the RESULT_* codes together with the HTTP status. The charset used for
 * both encoding and decoding is resolved lazily once and shared.
 */
package it.rvs.sixti.utils;

import android.text.TextUtils;
import android.util.Log;

import it.rvs.sixti.json.IJSON;
import it.rvs.sixti.json.TitDesc;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;

public class JSONClient {

	/** Scheme and host of the server, from the system property sixti.server. */
	public static final String SERVER = System.getProperty("sixti.server", "https://www.carhire.example");

	public static final String POST_URL = SERVER + "/it/prenotazione/step_3-app.php";

	public static final int RESULT_OK = 0;
	public static final int RESULT_KO = 1;
	public static final int RESULT_KO_HTTP = 2;
	public static final int RESULT_KO_NETWORK = 3;
	public static final int RESULT_KO_PARSER = 4;

	/**
	 * Example: action "login" gives SERVER + "/iws/login/?user=...&pass=...&format=json"; action
	 * and credentials are inserted as given, only JSONParam values are URL-encoded.
	 */
	private static final String JSON_BASE_URL = SERVER + "/iws/%s/?user=%s&pass=%s&format=json";

	private static final String TAG = JSONClient.class.getName();

	public static String encodeHTTP(String val) {
		String ret;
		try {
			// If encoding throws, the raw value is returned, so a null value comes back as null.
			ret = URLEncoder.encode(val, getCharset());
		} catch (Exception e) {
			ret = val;
		}
		return ret;
	}

	private static String mCharset;

	/**
	 * Probes UTF-8 with a throwaway encode and falls back to the platform default charset name
	 * only if that throws; the result is cached for all later calls.
	 */
	private static String getCharset() {
		if (mCharset == null) {
			synchronized (JSONClient.class) {
				if (mCharset == null) {
					try {
						URLEncoder.encode("test", "UTF-8");
						mCharset = "UTF-8";
					} catch (Exception e) {
						mCharset = Charset.defaultCharset().displayName();
					}
				}
			}
		}
		return mCharset;
	}

	public interface JSONClientCallback {

		/**
		 * result is a RESULT_* constant; code is the HTTP status, -1 when no response arrived, or
		 * -2 when the background step produced no HTTPResult.
		 */
		void operationDone(int result, int code, IJSON json, Throwable exception);

	}

	public static void loginJSON(String app_username, String app_password, String username, String password, JSONClientCallback callback) {
		readJSON("login", app_username, app_password, callback, new JSONParam("username", username), new JSONParam("password", password));
	}

	public static void readJSON(final String action, String app_username, String app_password, final JSONClientCallback callback, JSONParam... params) {
		final String url = makeUrl(String.format(Locale.ITALIAN, JSON_BASE_URL, action, app_username, app_password), params);
		AsynchTaskExecutor.doInBackground(new AsynchTaskExecutor.AsynchTaskExecutorJob<String, HTTPResult>() {

			@Override
			public HTTPResult doInBackground(String... params) {
				// Runs the blocking request in the background step; parsing and the callback
				// happen in onPostExecute.
				return callHTTP(url);
			}

			@Override
			protected void onPostExecute(HTTPResult result) {
				if (result != null) {
					IJSON json = null;
					if (!TextUtils.isEmpty(result.data)) {
						try {
							json = jsonFactory(action, result.data);
						} catch (Exception e) {
							// A parse failure overrides the result with RESULT_KO_PARSER but keeps
							// the HTTP status code.
							result.exception = e;
							result.result = RESULT_KO_PARSER;
						}
						callback.operationDone(result.result, result.code, json, result.exception);
					} else {
						// Every failed callHTTP result lands here, because only RESULT_OK carries
						// data.
						callback.operationDone(result.result, result.code, null, result.exception);
					}
					
				} else {
					callback.operationDone(RESULT_KO, -2, null, null);
				}
			}
		}, new String[] {});
	}

	public static class JSONParam implements Serializable {

		private static final long serialVersionUID = -4245369357417863455L;

		private String name;

		private String value;

		public JSONParam(String name, String value) {
			this.name = name;
			// The value is encoded once here and the name not at all, so getValue returns text
			// ready for the query string.
			this.value = encodeHTTP(value);
		}

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}

	}

	private static String makeUrl(String baseUrl, JSONParam... params) {
		String ret;
		StringBuilder sb = new StringBuilder(baseUrl);
		boolean hasQuery = baseUrl.indexOf("?") > -1;
		if (params != null && params.length > 0) {
			for (JSONParam param : params) {
				sb.append("&");
				sb.append(param.getName());
				sb.append("=");
				sb.append(param.getValue());
			}
			if (hasQuery) {
				ret = sb.toString();
			} else {
				ret = sb.toString().replaceFirst("\\&", "?");
			}
		} else {
			ret = sb.toString();
		}
		return ret;
	}

	public static class HTTPResult {

		int result;
		int code;
		String data;
		Throwable exception;

		HTTPResult(int result, int code, String data, Throwable exception) {
			this.result = result;
			this.code = code;
			this.data = data;
			this.exception = exception;
		}

		public int getResult() {
			return result;
		}

		public int getCode() {
			return code;
		}

		public String getData() {
			return data;
		}

		public Throwable getException() {
			return exception;
		}

		@Override
		public String toString() {
			return String.format(Locale.ITALIAN, "%d,%d - %s [%s]", result, code, data, exception);
		}
	}

	public static HTTPResult callHTTP(String url) {
		InputStream is = null;
		StringBuilder builder = new StringBuilder();
		// Stays -1 if execute throws before any response.
		int statusCode = -1;
		// set up the client call
		HttpClient client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		try {
			// get response
			HttpResponse response = client.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();
			statusCode = statusLine.getStatusCode();
			// Only status 200 reads the body; any other status returns RESULT_KO_HTTP with a
			// generated exception naming the code.
			if (statusCode == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				is = entity.getContent();
				// Decoded as a whole stream, so a character split between two reads stays whole.
				Reader reader = new InputStreamReader(is, getCharset());
				char buff[] = new char[1024];
				int len = 0;
				while (-1 != (len = reader.read(buff))) {
					builder.append(buff, 0, len);
				}
				return new HTTPResult(RESULT_OK, statusCode, builder.toString(), null);
			}
			Log.e(TAG, "Failed to download file");
			return new HTTPResult(RESULT_KO_HTTP, statusCode, null, new Exception(String.format(Locale.ITALIAN, "Response from server: %s", statusCode)));
		} catch (ClientProtocolException e) {
			return new HTTPResult(RESULT_KO_HTTP, statusCode, null, e);
		} catch (IOException e) {
			return new HTTPResult(RESULT_KO_NETWORK, statusCode, null, e);
		} catch (Exception e) {
			return new HTTPResult(RESULT_KO, statusCode, null, e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
			// Each call creates its own client, so its connection manager is shut down on every
			// path, after the stream is closed.
			client.getConnectionManager().shutdown();
		}
	}

	public static IJSON jsonFactory(String action, String json) throws JSONException {
		return Factory.jsonFactory(action, json);
	}

	/**
	 * Concatenates titles and descriptions with no separator, skipping empty titles: titles "A"
	 * and null with descriptions "b" and "c" give "Abc".
	 */
	public static String testoToStringNoFormat(List<TitDesc> testo) {
		if (testo != null && testo.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (TitDesc td : testo) {
				if (!TextUtils.isEmpty(td.getTit())) {
					sb.append(td.getTit());
				}
				sb.append(td.getDescr());
			}
			return sb.toString();
		}
		return "";
	}

	public static String testoToString(List<TitDesc> testo) {
		if (testo != null && testo.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (TitDesc td : testo) {
				// Each entry becomes one HTML paragraph with a bold title, a line break and the
				// description.
				sb.append(String.format(Locale.ITALIAN, "<p><b>%s</b><br/>%s</p>", td.getTit(), td.getDescr()));
			}
			return sb.toString();
		}
		return "";
	}

}
