/*
 * Formats an amount string as Italian-style money text, with dot grouping, a comma decimal
 * separator and exactly two decimals.
 */
package it.rvs.sixti.utils;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ImportiUtils {
	
	private static DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.ITALIAN);

	/**
	 * formatImporto
	 * <p>
	 * 
	 * Formattazione degli importi
	 */
	public static String formatImporto(String importo) {
		String s = null;
		if (TextUtils.isEmpty(importo)) {
			// Null or empty input yields "0,00".
			s = "0,00";
		} else {
			try {
				DecimalFormat decimalFormatter = new DecimalFormat("#,###,###,##0.00");
				decimalFormatter.setDecimalFormatSymbols(decimalFormatSymbols);
				decimalFormatter.setParseBigDecimal(true);
				BigDecimal bd = new BigDecimal(importo);
				// HALF_UP rounding, so "1234.565" becomes 1234.57 and is formatted as "1.234,57".
				bd = bd.setScale(2, RoundingMode.HALF_UP);
				s = decimalFormatter.format(bd);
			} catch (Exception e) {
				// Input BigDecimal cannot parse, such as "12.5abc", only has its dots swapped for
				// commas, giving "12,5abc" with no rounding.
				s = importo.replaceAll("\\.", ",");
			}
		}
		return s;
	}

}
