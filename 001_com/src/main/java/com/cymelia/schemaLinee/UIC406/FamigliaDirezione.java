package com.cymelia.schemaLinee.UIC406;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A train family running over part of its route in one direction; equality uses only the id and
 * direction, not the route.
 */
public class FamigliaDirezione 
{
	private final int idFamiglia;
	private final List<DatiFamigliaPercorsoLocalita> partePercorso;
	private final boolean direzioneNormale;

	public FamigliaDirezione
	(
		int id, 
		List<DatiFamigliaPercorsoLocalita> partePercorso, 
		boolean direzioneNormale
	) 
	{
		// At least two points are needed, so the first and last passages are defined.
		Preconditions.checkArgument(partePercorso.size() > 1);
		this.idFamiglia = id;
		this.partePercorso = partePercorso;
		this.direzioneNormale = direzioneNormale;
	}

	public int getIDFamiglia() 
	{
		return this.idFamiglia;
	}

	public int getDaPassaggio() 
	{
		return this.partePercorso.get(0).passaggio;
	}

	public int getAPassaggio() 
	{
		return this.partePercorso.get(this.partePercorso.size() - 1).passaggio;
	}

	public boolean isDirezioneNormale() 
	{
		return this.direzioneNormale;
	}

	/**
	 * Edge ids crossed between the first and last point. Normal direction uses each point's edge
	 * except the last point's; inverse direction walks backwards, uses idArcoInverso and skips the
	 * last point's edge.
	 */
	public List<Integer> getArchiAttraversati() 
	{
		// Points without edge data are skipped, so the list can be shorter than the number of
		// segments.
		List<Integer> getArchiAttraversati = new ArrayList<>();
		if (direzioneNormale) 
		{
			for (Iterator<DatiFamigliaPercorsoLocalita> iterator = this.partePercorso.iterator(); iterator.hasNext();) 
			{
				DatiFamigliaPercorsoLocalita famigliaPercorso = iterator.next();
				// iterator.hasNext() is false on the last point, so that point's edge is left out.
				if (famigliaPercorso.datiFamigliaPercorsoArco != null && iterator.hasNext())   getArchiAttraversati.add(famigliaPercorso.datiFamigliaPercorsoArco.idArco);
			}
		}
		
		else 
		{
			boolean isPrimoArco = true;
			for (DatiFamigliaPercorsoLocalita famigliaPercorso : Lists.reverse(this.partePercorso)) 
			{
				// In the reversed list the first element is the original last point, so
				// isPrimoArco skips the same point as the normal-direction branch.
				if (famigliaPercorso.datiFamigliaPercorsoArco != null && !isPrimoArco)  getArchiAttraversati.add(famigliaPercorso.datiFamigliaPercorsoArco.idArcoInverso);
				isPrimoArco = false;
			}			
		}
		return getArchiAttraversati;
	}

	/**
	 * Uses the same fields as equals, so equal entries land in the same hash bucket.
	 */
	@Override
	public int hashCode() 
	{
		int hash = 3;
		hash = 37 * hash + this.idFamiglia;
		hash = 37 * hash + (this.isDirezioneNormale() ? 1 : 0);
		return hash;
	}

	@Override
	public boolean equals(Object obj) 
	{
		if (obj == null) 
		{
			return false;
		}
		
		if (getClass() != obj.getClass()) 
		{
			return false;
		}
		
		final FamigliaDirezione other = (FamigliaDirezione) obj;
		
		if (this.idFamiglia != other.idFamiglia) 
		{
			return false;
		}
		
		if (this.isDirezioneNormale() != other.isDirezioneNormale()) 
		{
			return false;
		}
		
		return true;
	}

	@Override
	public String toString() 
	{
		return this.idFamiglia + " " + this.isDirezioneNormale();
	}
}
