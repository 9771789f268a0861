/*
 * Read-only view of a date reply: header checks, day-list lookups by position or by date, and the
 * earliest and latest dates. AData implements it.
 */
package it.rvs.sixti.json;

import java.util.Date;
import java.util.List;

public interface IData
{
	public boolean isValid();
	public String getAction();
	public Auth getAuth();
	
	public List<Giorno> getGiorni();
	public Giorno getGiorno(int position);
	public Giorno getGiorno(Date d);
	
	public int containsDate(int year, int month, int day);
	public Date getMinDate();
	public Date getMaxDate();
	
	public int  count();
}
