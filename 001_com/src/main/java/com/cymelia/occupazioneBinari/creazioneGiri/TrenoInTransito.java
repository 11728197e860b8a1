/*
 * Holds a train's stay at a station: the train, its composition, the times it enters and leaves,
 * and the track it occupies.
 */
package com.cymelia.occupazioneBinari.creazioneGiri;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.IDatiComposizione;

import java.util.Objects;

public class TrenoInTransito implements Comparable<TrenoInTransito> 
{
	public TrenoRiferimento idTreno;
	public IDatiComposizione composizione;
	public int oraArrivo;
	public int oraPartenza;
	public int idBinario;
	
	/**
	 * Hash and equality use only idTreno, so two stays of the same train with different times or
	 * tracks count as equal.
	 */
	@Override
	public int hashCode() 
	{
		int hash = 7;
		hash = 97 * hash + Objects.hashCode(this.idTreno);
		return hash;
	}
	
	@Override
	public boolean equals(Object obj) 
	{
		if (this == obj) 
			return true;
		if (obj == null) 
			return false;
		if (getClass() != obj.getClass()) 
			return false;
		
		final TrenoInTransito other = (TrenoInTransito) obj;
		if (!Objects.equals(this.idTreno, other.idTreno)) 
		{
			return false;
		}
		
		return true;
	}
	
	@Override
	public String toString() 
	{
		return "idTrenoTrans: " + this.idTreno + ", idComposizione: " + this.composizione.getID() + ", entra ore: " + this.oraArrivo + ", esce ore: " + this.oraPartenza;
	}

	/**
	 * Orders ascending by oraArrivo; oraPartenza and idBinario play no part in the order.
	 */
	@Override
	public int compareTo(TrenoInTransito altro) 
	{
		return (this.oraArrivo - altro.oraArrivo);
	}
}
