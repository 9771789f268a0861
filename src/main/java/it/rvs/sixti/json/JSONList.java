/*
 * ArrayList used for parsed lists. It adds count() as another name for size(), and toString just
 * defers to ArrayList.
 */
package it.rvs.sixti.json;

import java.util.ArrayList;

public class JSONList<X> extends ArrayList<X>
{
	private static final long serialVersionUID = -6822452851912379188L;

	@Override
	public String toString() { return super.toString(); }
	
	public int count() { return size(); }
	
}
