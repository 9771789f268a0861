/*
 * Derives two identifiers, each cached once per process in a static field using double-checked
 * locking on the class. getDeviceId builds a string from build properties, a CPU serial and the
 * telephony device id, then passes it through Encryption.sha1Hex. getClientId passes that result
 * through sha1Hex again. The CPU serial is read from SharedPreferences, where it is kept
 * encrypted, or else from /proc/cpuinfo, after which it is encrypted and stored for later runs.
 */
package it.rvs.sixti.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

public class DeviceUtils {

	private static String sClientId = null;
	private static String sMobileId = null;
	
	public static String getClientId(Context ctx) {
		if (sClientId == null) {
			// Fills sMobileId first; if it is still null afterwards, the literal "null" is hashed
			// instead.
			getDeviceId(ctx);
			synchronized(DeviceUtils.class) {
				if (sClientId == null) {
					sClientId = Encryption.sha1Hex(sMobileId == null ? "null" : sMobileId);
				}
			}
		}
		return sClientId;
	}
	
	public static String getDeviceId(Context ctx) {
		if (sMobileId == null) {
			synchronized(DeviceUtils.class) {
				if (sMobileId == null) {
					String raw = String.format("sixti-%s-%s-%s-%s-%s-rvs", 
							Build.ID, 
							Build.BOARD,
							Build.TIME,
							readCPUSerial(ctx),
							readIMEI(ctx));
					sMobileId = Encryption.sha1Hex(raw);
				}
			}
		}
		return sMobileId;
	}
	
	private static String readCPUSerial(Context ctx) {
		// The stored value is decrypted with the "cpuserial" key. A missing value or a failed
		// decrypt leaves tmp null, so the serial is read afresh below.
		String sn = SharedPreferencesHelper.getValue(ctx, SharedPreferencesHelper.SHARED_PREFERENCES_PROP_ENC_SERIAL, null);
		String tmp = null;
		if (sn != null) {
			// encrypted
			try {
				tmp = Encryption.decrypt("cpuserial", sn);
			} catch (Exception e) {
				tmp = null;
			}
		}
		sn = tmp;
		if (sn != null) return sn;
		
		// Returned unchanged if the process fails or no non-empty serial line is found.
		sn = "unknown";
		
		BufferedReader br = null;
		try {
			String[] cmd = new String[] { "/system/bin/cat", "/proc/cpuinfo" };
	        ProcessBuilder builder = new ProcessBuilder(cmd);
	        Process process = builder.start();
	        InputStream is = process.getInputStream();
	        br = new BufferedReader(new InputStreamReader(is));
	        
	        while (true) {
	        	String line = br.readLine();
	        	if (line == null) {
	        		break;
	        	}
	        	line = line.trim();
	        	if (line.indexOf(":") > -1) {
		        	// A limit of 2 keeps any further colons inside the value.
		        	String[] sp = line.split(":", 2);
		        	// The key matches case-insensitively anywhere it contains "serial". Only the
		        	// whole line was trimmed, so "Serial : X" yields the value " X" with its
		        	// leading space kept.
		        	if (sp[0].toLowerCase(Locale.ITALIAN).indexOf("serial") > -1 && sp.length == 2 && !TextUtils.isEmpty(sp[1])) {
		        		// encrypt cpuserial
						tmp = null;
		        		try {
							tmp = Encryption.encrypt("cpuserial", sp[1]);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (tmp != null) {
							// The encrypted copy is stored only if encryption succeeded; the plain
							// serial is returned either way.
							SharedPreferencesHelper.setValue(ctx, SharedPreferencesHelper.SHARED_PREFERENCES_PROP_ENC_SERIAL, tmp);
						}
		        		sn = sp[1];
		        		break;
		        	}
	        	}
	            
	        }
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (Exception e) {
				}
			}
		}
		
		return sn;
	}
	
	private static String readIMEI(Context ctx) {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String device_id = tm.getDeviceId();
		// A null telephony device id becomes an empty string, so the format above never shows
		// "null" for it.
		return device_id != null ? device_id : "";
	}
	
}
