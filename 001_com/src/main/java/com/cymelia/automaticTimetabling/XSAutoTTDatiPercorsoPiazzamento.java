package com.cymelia.automaticTimetabling;

/**
 * The platform placement of a train at a station or stop; the track is null when none is set.
 */
public class XSAutoTTDatiPercorsoPiazzamento
{
	private String localita;
	/**
	 * When this is null, XStream writes no element for the track.
	 */
	private String binario;

	public XSAutoTTDatiPercorsoPiazzamento(String localita, String binario)
	{
		this.localita = localita;
		this.binario = binario;
	}

	public String getLocalita()
	{
		return localita;
	}

	public String getBinario()
	{
		return binario;
	}
}
