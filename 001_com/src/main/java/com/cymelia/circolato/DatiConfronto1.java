/*
 * Mutable holder for one scenario in a comparison: its name, source file or file interface, day
 * range with per-day flags, time window, and the locality-to-train-to-passaggio map that
 * ElaborazioneStatistiche.caricaDati consumes, plus statistic results and a display colour.
 */
package com.cymelia.circolato;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.interfacciaFile.InterfacciaFile;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class DatiConfronto1 {
	
	public String nomeScenario;
	public List<String> listTreni = new ArrayList<>();
	public String nomeFile;
	public InterfacciaFile interfacciaFile = null;
	public int giornoInizio;
	public int giornoFine;
	public int taglioCode;
	public Integer oraInizio;
	public Integer durata;
	public boolean[] giornateOK;

	Map<Integer,Map<TrenoRiferimento,Integer>> mapStazioneTrenoPassaggio = new HashMap<>();
	/**
	 * Four slots, all null until filled elsewhere.
	 */
	ElaborazioneStatistiche[] elaborazioneStatistiche = new ElaborazioneStatistiche[4];
	
	// colore
	public Color color;
}
