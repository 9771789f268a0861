/*
 * Single validity check shared by the parsed reply objects and their parts.
 */
package it.rvs.sixti.json;

public interface IJSON
{
	public boolean isValid();
}
