/*
 * Loads custom typefaces from the app's "fonts/" asset folder into a fixed set of enum constants
 * and applies them to whole view trees. Each FontType starts out holding a system default typeface
 * that matches its bold and italic flags, so a font that was never loaded, or failed to load,
 * still renders with a matching style. initTypeFaces, or FontType.initTypeFace, must run with a
 * Context before setCustomFont for the asset font to replace that default.
 */
package it.rvs.sixti.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class FontUtil {
	
	/**
	 * Each constant's initializer increments this counter, so ids follow declaration order from
	 * the value it holds when FontType is first loaded, normally 0: RALEWAY gets 1 and
	 * PT_SANS_WEB_BOLD_ITALIC gets 15.
	 */
	public static int FONT_ID = 0;
	
	public static enum FontType {

		RALEWAY(++FONT_ID, "Raleway-Regular.ttf", false, false),
		RALEWAY_BOLD(++FONT_ID, "Raleway-Bold.ttf", false, true),
		RALEWAY_EXTRA_BOLD(++FONT_ID, "Raleway-ExtraBold.ttf", false, true),
		RALEWAY_EXTRA_LIGHT(++FONT_ID, "Raleway-ExtraLight.ttf", false, false),
		RALEWAY_HEAVY(++FONT_ID, "Raleway-Heavy.ttf", false, true),
		RALEWAY_LIGHT(++FONT_ID, "Raleway-Light.ttf", false, false),
		RALEWAY_MEDIUM(++FONT_ID, "Raleway-Medium.ttf", false, false),
		RALEWAY_SEMI_BOLD(++FONT_ID, "Raleway-SemiBold.ttf", false, true),
		RALEWAY_THIN(++FONT_ID, "Raleway-Thin.ttf", false, false),
		PT_SANS_NARROW(++FONT_ID, "PT_Sans-Narrow-Web-Regular.ttf", false, false),
		PT_SANS_NARROW_BOLD(++FONT_ID, "PT_Sans-Narrow-Web-Bold.ttf", false, true),
		PT_SANS_WEB(++FONT_ID, "PT_Sans-Web-Regular.ttf", false, false),
		PT_SANS_WEB_BOLD(++FONT_ID, "PT_Sans-Web-Bold.ttf", false, true),
		PT_SANS_WEB_ITALIC(++FONT_ID, "PT_Sans-Web-Italic.ttf", true, false),
		PT_SANS_WEB_BOLD_ITALIC(++FONT_ID, "PT_Sans-Web-BoldItalic.ttf", true, true);
		
		private int id;

		private String name;

		private boolean italic;
		
		private boolean bold;

		private Typeface tf;

		/**
		 * Becomes true only after an asset load succeeds, so a failed load is retried on the next
		 * call.
		 */
		private boolean initialized;
		
		private FontType(int id, String name, boolean italic, boolean bold) {
			this.id = id;
			this.name = name;
			this.italic = italic;
			this.bold = bold;
			// Fallback until the asset is loaded: PT_SANS_WEB_BOLD_ITALIC starts as the default
			// BOLD_ITALIC face and RALEWAY as Typeface.DEFAULT.
			this.tf = bold && italic ? Typeface.defaultFromStyle(Typeface.BOLD_ITALIC) : bold ? Typeface.defaultFromStyle(Typeface.BOLD) : italic ? Typeface.defaultFromStyle(Typeface.ITALIC) : Typeface.DEFAULT;
		}
		
		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}
		
		public Typeface getTypeface() {
			return tf;
		}
		
		public boolean isBold() {
			return bold;
		}

		public boolean isItalic() {
			return italic;
		}
		
		public boolean isInitialized() {
			return initialized;
		}
		
		public void initTypeFace(Context context) {
			FontUtil.initTypeFace(context, this);
		}

	}
	
	
	public static void initTypeFaces(Context context) {
		for (FontType ft : FontType.values()) {
			initTypeFace(context, ft);
		}
	}
	
	private static void initTypeFace(Context context, FontType ft) {
		// The check is repeated inside the lock on the constant, so concurrent callers for the
		// same font load it once while different fonts load independently.
		if ( ft != null && !ft.isInitialized() ) {
			try {
				synchronized (ft) {
					if ( !ft.isInitialized() ) {
						ft.tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + ft.getName());
						ft.initialized = true;
						Log.d(FontUtil.class.getName(), "Typeface set SUCCESS for " + ft.getName());
					}
				}
			} catch (Exception ex) {
				// On failure tf keeps its fallback face and initialized stays false.
				Log.e(FontUtil.class.getName(), "Typeface set FAILED for " + ft.getName(), ex);
			}
		}
	}
	
	/**
	 * Uses RALEWAY_MEDIUM as the default face.
	 */
	public static void setCustomFont(View v) {
		setCustomFont(v, FontType.RALEWAY_MEDIUM);
	}

	public static void setCustomFont(View v, FontType ft) {
		if (v != null) {
			// Recurses into every child at any depth; ft must be non-null whenever the tree
			// contains a TextView.
			if (v instanceof ViewGroup) {
				int cc = ((ViewGroup) v).getChildCount();
				for (int ii = 0; ii < cc; ii++) {
					View c = ((ViewGroup) v).getChildAt(ii);
					setCustomFont(c, ft);
				}
			} else if (v instanceof TextView) {
				((TextView) v).setTypeface(ft.getTypeface());
			} else if (v instanceof EditText) {
				((EditText) v).setTypeface(ft.getTypeface());
			} else if (v instanceof Button) {
				((Button) v).setTypeface(ft.getTypeface());
			}
		}
	}

}
