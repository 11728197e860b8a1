package com.cymelia.automaticTimetabling;

/**
 * An admitted track, other than the chosen one, that automatic timetabling may use at a location.
 */
public class XSAutoTTBinarioAlternativo
{
	/**
	 * With no field alias, the field name is the XML element name.
	 */
	private String codiceBinario;

	public XSAutoTTBinarioAlternativo(String codiceBinario)
	{
		this.codiceBinario = codiceBinario;
	}

	public String getCodiceBinario()
	{
		return codiceBinario;
	}
}
