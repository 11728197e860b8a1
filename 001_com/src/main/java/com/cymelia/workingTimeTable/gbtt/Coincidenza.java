/*
 * Holds a connection's time together with the train it refers to, both as public fields.
 */
package com.cymelia.workingTimeTable.gbtt;

import com.cymelia.data.model.TrenoRiferimento;

public class Coincidenza 
{
	public Integer orario;
	public TrenoRiferimento idTreno;
	public Coincidenza(Integer orario, TrenoRiferimento idTreno)
	{
		this.orario = orario;
		this.idTreno = idTreno;
	}
}
