/*
 * Read-only view of a timetable reply: header checks, the schedule list with indexed access, the
 * legend, and a colour per entry.
 */
package it.rvs.sixti.json;

import java.util.List;

public interface IOra
{
	public boolean isValid();
	public String getAction();
	public Auth getAuth();
	
	public List<Orario> getOrari();
	public Legenda getLegenda();
	
	public int  count();
	public Orario get(int index);
	
	public int getColor(Orario o);
}
