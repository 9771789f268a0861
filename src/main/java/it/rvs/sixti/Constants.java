/*
 * Holds values read by other classes; nothing here is computed or changed at run time, so each
 * constant is the one place to alter a font, parameter name, month label or colour everywhere it
 * is used.
 */
package it.rvs.sixti;

import it.rvs.sixti.utils.FontUtil;

/**
 * Fonts, request parameter names, month names and colours shared by the screens.
 */
public class Constants {

	/**
	 * Each screen role maps to one FontUtil.FontType, and FontUtil loads the typefaces when the
	 * application starts, so a role can be moved to another of its types here without touching the
	 * screens.
	 */
	public static final FontUtil.FontType SUB_TITLE_FONT = FontUtil.FontType.RALEWAY_BOLD;
	public static final FontUtil.FontType PRE_HOME_TEXT_FONT = FontUtil.FontType.RALEWAY_LIGHT;
	public static final FontUtil.FontType TITLE_FONT = FontUtil.FontType.RALEWAY_EXTRA_BOLD;
	public static final FontUtil.FontType TARIFFA_FONT = FontUtil.FontType.RALEWAY_HEAVY;
	public static final FontUtil.FontType BOX_AUTO_FONT = FontUtil.FontType.PT_SANS_NARROW;
	public static final FontUtil.FontType SERVIZI_FONT = FontUtil.FontType.RALEWAY_SEMI_BOLD;
	public static final FontUtil.FontType PREZZI_MESI_FONT = FontUtil.FontType.PT_SANS_NARROW_BOLD;

	/**
	 * Names of the request parameters, in the order the booking steps send them.
	 */
	public static final String JSON_PAR_FIRST = "par1";
	public static final String JSON_PAR_SECOND = "par2";
	public static final String JSON_PAR_THIRD = "par3";
	public static final String JSON_PAR_FORTH = "par4";
	public static final String JSON_PAR_FIFTH = "par5";
	public static final String JSON_PAR_SIXTH = "par6";
	public static final String JSON_PAR_SEVENTH = "par7";
	public static final String JSON_PAR_EIGHTH = "par8";
	public static final String JSON_PAR_NINETH = "par9";
	public static final String JSON_PAR_TENTH = "par10";

	/**
	 * Month names, index 0 = January, as Calendar.MONTH.
	 */
	public static final String[] MESI = { "Gennaio", "Febbraio", "Marzo", "Aprile", "Maggio", "Giugno", "Luglio",
			"Agosto", "Settembre", "Ottobre", "Novembre", "Dicembre" };

	/**
	 * Same order as MESI, so one Calendar.MONTH index picks the same month in either array.
	 */
	public static final String[] MESI_UPPERCASE = { "GENNAIO", "FEBBRAIO", "MARZO", "APRILE", "MAGGIO", "GIUGNO",
			"LUGLIO", "AGOSTO", "SETTEMBRE", "OTTOBRE", "NOVEMBRE", "DICEMBRE" };

	/**
	 * The euro sign as a Unicode escape, which keeps the source free of non-ASCII characters.
	 */
	public static final String EURO = "\u20AC";

	/**
	 * Colours of the two kinds of time slot (is_sixti 0 and 1).
	 */
	public static final int DEF_COLOR_SIXT = 0xFFE65C00;
	public static final int DEF_COLOR_SIXTI = 0xFF0057A8;
}
