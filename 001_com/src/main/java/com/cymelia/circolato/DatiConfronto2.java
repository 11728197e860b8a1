/*
 * Holds one scenario's inputs for a per-train comparison: train names and a train-to-passaggio map
 * that both keep insertion order, the file source, the day range with per-day flags, and four
 * slots for ElaborazioneStatisticheTreno results.
 */
package com.cymelia.circolato;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.interfacciaFile.InterfacciaFile;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

class DatiConfronto2 {
	
	public String nomeScenario;
	public Set<String> setTreni = new LinkedHashSet<>();
	public String nomeFile;
	public InterfacciaFile interfacciaFile = null;
	public int giornoInizio;
	public int giornoFine;
	public int taglioCode;
	public boolean[] giornateOK;

	public Map<TrenoRiferimento,Integer> mapTrenoPassaggio = new LinkedHashMap<>();
	ElaborazioneStatisticheTreno[] elaborazioneStatistiche = new ElaborazioneStatisticheTreno[4];
}
