package com.cymelia.ot;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Area di simulazione: località comprese e poligono che ne traccia il perimetro.
 */
public class AreaSimulazione {
	public int idArea;
	public String descrizione;
	public String uuid;
	public Set<Integer> localitaComprese = new HashSet<>();
	public List<Posizione> polilinea = new ArrayList<>();
}
