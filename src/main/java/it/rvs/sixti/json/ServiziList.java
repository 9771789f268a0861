/*
 * A JSONList of Servizio entries that also carries the section's id, title, icon resource and
 * whether its rows show a checkbox.
 */
package it.rvs.sixti.json;

public class ServiziList extends JSONList<Servizio> {

	private static final long serialVersionUID = -8567054478307875610L;

	/**
	 * Sections built this way show no checkbox.
	 */
	public ServiziList(int servizioId, String servizioDescr, int servizioIcon) {
		this(servizioId, servizioDescr, servizioIcon, false);
	}

	public ServiziList(int servizioId, String servizioDescr, int servizioIcon, boolean checkbox) {
		super();
		this.mServizioId = servizioId;
		this.mServizioDescr = servizioDescr;
		this.mServizioIcon = servizioIcon;
		this.mCheckBox = checkbox;
	}

	private boolean mCheckBox;
	private int mServizioId;
	private int mServizioIcon;
	private CharSequence mServizioDescr;
		

	public int getServizioId() {
		return mServizioId;
	}

	/**
	 * @return the mServizioDescr
	 */
	public CharSequence getServizioDescr() {
		return mServizioDescr;
	}

	/**
	 * @return the mServizioIcon
	 */
	public int getServizioIcon() {
		return mServizioIcon;
	}


	/**
	 * Returns null instead of throwing for an out-of-range position; with 3 entries, position 3 or
	 * -1 gives null.
	 */
	public Servizio getServizio(int position) {
		return (position >= 0 && position < size()) ? get(position) : null; 
	}

	public boolean haveCheckBox() {
		return mCheckBox;
	}
}
