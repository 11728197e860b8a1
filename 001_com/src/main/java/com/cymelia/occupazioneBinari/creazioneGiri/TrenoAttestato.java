/*
 * Holds one end of a train's run at a station: the train, its composition, whether it arrives or
 * departs, and the time. Risolutore.calcola sorts these by orario and pairs arrivals with
 * departures of the same composition.
 */
package com.cymelia.occupazioneBinari.creazioneGiri;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.IDatiComposizione;

import java.util.Objects;

public class TrenoAttestato implements Comparable<TrenoAttestato> 
{
	public TrenoRiferimento idTreno; 
	public IDatiComposizione composizione;
	public boolean inArrivo;
	public int orario;
	
	/**
	 * Hash and equality use only idTreno, so a set keeps at most one event per train, whatever its
	 * direction or time.
	 */
	@Override
	public int hashCode() 
	{
		int hash = 7;
		hash = 67 * hash + Objects.hashCode(this.idTreno);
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
		
		final TrenoAttestato other = (TrenoAttestato) obj;
		if (!Objects.equals(this.idTreno, other.idTreno)) 
		{
			return false;
		}
		
		return true;
	}
	
	@Override
	public String toString() 
	{
		return "idTrenoAtt: " + this.idTreno + ", idComposizione: " + this.composizione.getID() + ", in entrata: " + this.inArrivo + ", ora: " + this.orario;
	}

	/**
	 * Sorts ascending by time; events with equal orario compare as equal.
	 */
	@Override
	public int compareTo(TrenoAttestato altro) 
	{
		return (this.orario - altro.orario);
	}
}
