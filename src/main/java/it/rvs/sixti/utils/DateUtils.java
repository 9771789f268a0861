/*
 * Parses and formats day/month/year text with one shared SimpleDateFormat. Both methods are
 * synchronized on the class because SimpleDateFormat keeps mutable state while it works, and
 * concurrent calls would interfere.
 */
package it.rvs.sixti.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat mSdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN);
	
	public synchronized static Date parse(String date) throws Exception {
		return mSdf.parse(date);
	}
	
	public synchronized static String formatDate(Date date) throws Exception {
		return mSdf.format(date);
	}
	
}
