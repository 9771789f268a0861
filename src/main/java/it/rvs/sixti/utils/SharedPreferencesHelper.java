/*
 * Stores settings as strings in the private "sixti" SharedPreferences file, with an in-memory map
 * in front of it as a read cache. setValue writes through to disk before updating the map.
 * getValue answers from the map and, on a miss, reads the file and caches what it finds. The typed
 * getters parse that string and return the caller's default when the key is absent or the text
 * does not parse.
 */
package it.rvs.sixti.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class SharedPreferencesHelper {

	public static final String SHARED_PREFERENCES_PROP_TOKENUPDATE_DONE = "token_update_done";
	public static final String SHARED_PREFERENCES_PROP_ENC_SERIAL = "device_id";

	private static final String SHARED_PREFERENCES_NAME = "sixti";
	/**
	 * Holds the objects passed to setValue, not their strings; readers convert with toString,
	 * matching what was written to disk.
	 */
	private static Map<String, Object> preferencesMap = new HashMap<String, Object>();

	public static void setValue(Context ctx, String key, Object value) {
		if (ctx != null && key != null) {
			SharedPreferences prefs = ctx.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			if (value == null) {
				// A null value deletes the key both on disk and in the cache.
				editor.remove(key);
			} else {
				editor.putString(key, value.toString());
			}
			// commit writes synchronously, so the value is on disk before the cache is updated.
			editor.commit();
			synchronized (preferencesMap) {
				if (value == null) {
					preferencesMap.remove(key);
				} else {
					preferencesMap.remove(key);
					preferencesMap.put(key, value);
				}
			}
		}
	}

	public static Long getLongValue(Context ctx, String key) {
		return getLongValue(ctx, key, null);
	}

	public static Long getLongValue(Context ctx, String key, Long def) {
		Long res;
		try {
			// The default travels down as text and is parsed back when the key is missing; stored
			// "abc", or a missing key with a null default, makes valueOf throw, and def is
			// returned.
			String val = getValue(ctx, key, def == null ? null : def.toString());
			res = Long.valueOf(val);
		} catch (Exception e) {
			res = def;
		}
		return res;
	}

	public static Integer getIntValue(Context ctx, String key) {
		return getIntValue(ctx, key, null);
	}
	
	public static Integer getIntValue(Context ctx, String key, Integer def) {
		Integer res;
		try {
			String val = getValue(ctx, key, def == null ? null : def.toString());
			res = Integer.valueOf(val);
		} catch (Exception e) {
			res = def;
		}
		return res;
	}

	public static Boolean getBooleanValue(Context ctx, String key) {
		return getBooleanValue(ctx, key, null);
	}
	
	public static Boolean getBooleanValue(Context ctx, String key, Boolean def) {
		Boolean res;
		try {
			String val = getValue(ctx, key, def == null ? null : def.toString());
			// Boolean.valueOf never throws: anything other than "true" in any case, including a
			// missing key with a null default, yields false, so this never returns null.
			res = Boolean.valueOf(val);
		} catch (Exception e) {
			res = def;
		}
		return res;
	}
	
	public static Float getFloatValue(Context ctx, String key) {
		return getFloatValue(ctx, key, null);
	}
	
	public static Float getFloatValue(Context ctx, String key, Float def) {
		Float res;
		try {
			String val = getValue(ctx, key, def == null ? null : def.toString());
			res = Float.valueOf(val);
		} catch (Exception e) {
			res = def;
		}
		return res;
	}
	
	public static String getValue(Context ctx, String key) {
		return getValue(ctx, key, null);
	}

	public static String getValue(Context ctx, String key, String def) {
		if (key != null) {
			// A cache hit never touches ctx, so a cached key can be read even with a null ctx.
			Object o = preferencesMap.get(key);
			if (o == null) {
				if (ctx != null) {
					SharedPreferences settings = ctx.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
					o = settings.getString(key, null);
					synchronized (preferencesMap) {
						if (o != null) {
							preferencesMap.put(key, o);
						} else {
							preferencesMap.remove(key);
						}
					}
				} else {
					// With a null ctx a miss returns the default and caches nothing.
					return def;
				}
			}
			def = o == null ? def : o.toString();
		}
		return def;
	}
	
	public static boolean getTokenUpdateDone(Context ctx) {
		// A missing or unparsable value reads as false.
		return getBooleanValue(ctx, SHARED_PREFERENCES_PROP_TOKENUPDATE_DONE, Boolean.FALSE);
	}
	
	public static void setTokenUpdateDone(Context ctx, boolean tokenupdatedone) {
		setValue(ctx, SHARED_PREFERENCES_PROP_TOKENUPDATE_DONE, Boolean.valueOf(tokenupdatedone));
	}

}
