/*
 * Collects a group of arcs along with the locality ids and east/north points they touch, plus a
 * colour and scenario-comparison flags, and tests whether an arc lies wholly within the localities
 * already recorded.
 */
package com.cymelia.scenari;

import com.cymelia.strutture.DatiArco;

import java.awt.Color;
import java.awt.Point;
import java.util.HashSet;
import java.util.Set;

public class GruppoArchi
{
	public Set<DatiArco> datiArco;
	public Set<Integer> idLocalitaToccate;
	public Set<Point> coordinateLocalita;
	public Color color = null;
	public boolean isInScenarioCorrente, isInScenarioConfrontato, isIdentico, isDiverso; 

	public GruppoArchi()
	{
		isInScenarioCorrente = isInScenarioConfrontato = isIdentico = isDiverso = false;
		datiArco = new HashSet<>();
		idLocalitaToccate = new HashSet<>();
		coordinateLocalita = new HashSet<>();
	}
	
	/**
	 * True only if both endpoint ids and both points are already in the sets, so a new empty group
	 * accepts no arc; Point matches by equal x and y values.
	 */
	public boolean arcoCompatibile(DatiArco dArco, Point eastNorthProvenienza, Point eastNorthDestinazione)
	{
		return idLocalitaToccate.contains(dArco.idLocalitaProvenienza) && 
		idLocalitaToccate.contains(dArco.idLocalitaDestinazione) &&
		coordinateLocalita.contains(eastNorthProvenienza) && 
		coordinateLocalita.contains(eastNorthDestinazione);
	}

}
