/*
 * Records the connections of a train, each keyed by place and by whether it is a departure or an
 * arrival, and answers lookups of their time or train. addCoincidenza builds the LocalitaTipo key
 * and stores a Coincidenza. Both getters go through getCoincidenza and return null when it finds
 * nothing.
 */
package com.cymelia.workingTimeTable.gbtt;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.workingTimeTable.LocalitaTipo;

import java.util.HashMap;
import java.util.Map;

public class CoincidenzeTreno 
{
	private Map<LocalitaTipo, Coincidenza> mapCoincidenze = new HashMap<LocalitaTipo, Coincidenza>();
	
	
	/**
	 * The direction flag chooses between setDatoPartenza and setDatoArrivo on the new key. The
	 * containsKey test therefore depends on how LocalitaTipo compares both id and direction.
	 */
	public void addCoincidenza(Integer idLocalita, boolean isPartenza, Integer orario, TrenoRiferimento idTreno)
	{
		LocalitaTipo localitaTipo = new LocalitaTipo(idLocalita);
		if(isPartenza)
			localitaTipo.setDatoPartenza();
		else
			localitaTipo.setDatoArrivo();
		
		// the first connection registered for a place and direction is kept
		if(!mapCoincidenze.containsKey(localitaTipo))
			mapCoincidenze.put(localitaTipo, new Coincidenza(orario, idTreno));		
	}
	
	public Integer getOrarioCoincidenza(Integer idLocalita, boolean isPartenza)
	{
		
		Coincidenza coincidenza = getCoincidenza(idLocalita, isPartenza);
		if(coincidenza == null)
			return null;
		
		return coincidenza.orario;
	}
	
	public TrenoRiferimento getTrenoCoincidenza(Integer idLocalita, boolean isPartenza)
	{
		Coincidenza coincidenza = getCoincidenza(idLocalita, isPartenza);
		if(coincidenza == null)
			return null;
		
		return coincidenza.idTreno;
	}
	
	/**
	 * Scans every key instead of using a direct get, matching the place id with equals and the
	 * direction flag. It returns the first match in HashMap iteration order, or null. A null
	 * idLocalita throws NullPointerException.
	 */
	public Coincidenza getCoincidenza(Integer idLocalita, boolean isPartenza)
	{
		Coincidenza ret = null;
		for(LocalitaTipo localitaTipo: mapCoincidenze.keySet())
		{
			if(idLocalita.equals(localitaTipo.getIdLocalita()))
			{
				if(localitaTipo.isDatoPartenza() == isPartenza)
				{
					ret = mapCoincidenze.get(localitaTipo);
					break;
				}
			}
		}
		return ret;
	}
	
}
