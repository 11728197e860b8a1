package com.cymelia.ot;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Area di simulazione: località comprese e poligono che ne traccia il perimetro.
 */
public class AreaSimulazione implements Comparable<AreaSimulazione> {
	public int idArea;
	public String descrizione;
	public String uuid;
	public Set<Integer> localitaComprese = new HashSet<>();
	public List<Posizione> polilinea = new ArrayList<>();

	/** Areas are listed by description, ignoring case; an area without description goes last. */
	@Override
	public int compareTo(AreaSimulazione altra) {
		if (altra.descrizione == null) {
			// Two areas without a description are ordered by id. Descriptions that differ only in
			// case compare as 0, whatever the ids.
			return this.descrizione == null ? Integer.compare(idArea, altra.idArea) : -1;
		} else if (this.descrizione == null) {
			return 1;
		}
		return this.descrizione.compareToIgnoreCase(altra.descrizione);
	}
}
