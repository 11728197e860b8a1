package com.cymelia.schemaLinee.UIC406;

import com.google.common.base.Preconditions;
import com.cymelia.strutture.IDatiArco;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Headways and run counts of train families on one line section.
 */
public class IntertempiTratta 
{
	private final Tratta tratta;
	private final Map<CoppiaFamigliaDirezione, Integer> headways;
	private final Map<FamigliaDirezione, Integer> numeroCorse;

	public IntertempiTratta(Tratta tratta) 
	{
		Preconditions.checkNotNull(tratta);
		this.tratta = tratta;
		this.headways = new HashMap<>();
		this.numeroCorse = new HashMap<>();
	}

	@Override
	public String toString() 
	{
		return this.tratta.toString();
	}

	public Tratta getTratta() 
	{
		return this.tratta;
	}

	public Map<CoppiaFamigliaDirezione, Integer> getHeadways() 
	{
		return Collections.unmodifiableMap(this.headways);
	}

	/**
	 * Stores the headway for the ordered pair (fd1, fd2); a pair added again overwrites the old
	 * value.
	 */
	public void addHeadway(FamigliaDirezione fd1, FamigliaDirezione fd2, int headway) 
	{
		Preconditions.checkNotNull(fd1);
		Preconditions.checkNotNull(fd2);
		Preconditions.checkArgument(headway > 0);
		
		List<Integer> a1 = fd1.getArchiAttraversati();
		int ac1 = 0;
		List<Integer> a2 = fd2.getArchiAttraversati();
		int ac2 = 0;
		
		// Counts how many of each family's edges belong to this section, across both directions.
		for (IDatiArco arco : tratta.getArchiDritti())
		{
			if (a1.contains(arco.getID())) 		ac1++;
			if (a2.contains(arco.getID())) 		ac2++;
		}
		
		for (IDatiArco arco : tratta.getArchiInversi()) 
		{
			if (a1.contains(arco.getID()))		ac1++;
			if (a2.contains(arco.getID()))		ac2++;
		}
		
		if (ac1 != a1.size())		System.out.println("asd");
		if (ac2 != a2.size())		System.out.println("asd");
		
		// Every edge a family crosses must belong to this section, or the call throws
		// IllegalArgumentException. Repeated edge ids in a family's list make the count differ and
		// also throw.
		Preconditions.checkArgument(ac1 == a1.size());
		Preconditions.checkArgument(ac2 == a2.size());
		
		CoppiaFamigliaDirezione key = new CoppiaFamigliaDirezione(fd1, fd2);
		this.headways.put(key, headway);
	}

	/**
	 * Zero runs are accepted; a later call for the same family replaces the count.
	 */
	public void addNumeroCorse(FamigliaDirezione fd, int numeroCorse) 
	{
		Preconditions.checkNotNull(fd);
		Preconditions.checkArgument(numeroCorse >= 0);
		this.numeroCorse.put(fd, numeroCorse);
	}

	public Map<FamigliaDirezione, Integer> getNumeroCorse() 
	{
		return Collections.unmodifiableMap(this.numeroCorse);
	}

	public boolean isDoppioBinario() 	{
		return this.tratta.isDoppioBinario();
	}

	/**
	 * Sums run counts per edge. Example: families with 3 and 2 runs both crossing edge 10 give
	 * edge 10 a total of 5.
	 */
	public Map<IDatiArco, Integer> calcolaTreniPerArco(Map<Integer, ? extends IDatiArco> archiPerId) 
	{
		Map<IDatiArco, Integer> risultati = new HashMap<>();
		
		for (Map.Entry<FamigliaDirezione, Integer> entry : this.numeroCorse.entrySet()) 
		{
			for (Integer idArco : entry.getKey().getArchiAttraversati()) 
			{
				// Ids missing from archiPerId give null, and their counts are collected under a
				// null key.
				IDatiArco arco = archiPerId.get(idArco);
				if (risultati.containsKey(arco)) 
				{
					risultati.put(arco, risultati.get(arco) + entry.getValue());
				} 
				else 
				{
					risultati.put(arco, entry.getValue());
				}
			}
		}
		
		return risultati;
	}
}
