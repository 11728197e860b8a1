package com.cymelia.ot.distribuzioni;

import java.util.Map;
import java.util.TreeMap;

/**
 * Distribuzione dei ritardi di un gruppo di treni in un tipo di località, lineare a tratti:
 * inizio del tratto (secondi) -&gt; percentuale in decimi.
 */
public class DatiDistribuzione {

	public int idGruppo;

	public int idTipoLocalita;

	/**
	 * TreeMap keeps the segment starts in ascending order of seconds.
	 */
	public Map<Integer, Integer> percentualiDistribuzione = new TreeMap<>();
}
