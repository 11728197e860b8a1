package com.cymelia.ot;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * File (zona) di simulazione: località comprese e poligono che ne traccia il perimetro.
 */
public class FileSimulazione {
	public int idFile;
	public String descrizione;
	/**
	 * Filled by LayerSimulazione from polilinea; the two can disagree until it is recomputed.
	 */
	public Set<Integer> localitaComprese = new HashSet<>();
	public List<Posizione> polilinea = new ArrayList<>();
}
