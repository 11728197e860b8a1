/*
 * Holds one scenario for a comparison split into equal time slots over a day. The constructor
 * fixes the start time and slot width and sizes the result array to one
 * ElaborazioneStatisticheRete per slot, while trains and their per-train DatiPercorsoLocalita
 * lists are filled in later.
 */
package com.cymelia.circolato;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.interfacciaFile.InterfacciaFile;
import com.cymelia.strutture.DatiPercorsoLocalita;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

class DatiConfronto3 {
	
	public String nomeScenario;
	public Set<String> setTreni;
	public String nomeFile;
	public InterfacciaFile interfacciaFile = null;
	public int giornoInizio;
	public int giornoFine;
	public int oraInizio;
	public int divisione;
	public int taglioCode;
	public boolean[] giornateOK;
	
	public HashMap<TrenoRiferimento,LinkedList<DatiPercorsoLocalita>> mapTrenoPercorso;
	ElaborazioneStatisticheRete[] elaborazioneStatistiche;
	
	public DatiConfronto3(int ore, int minuti) {
		// Hours and minutes are scaled to seconds, e.g. ore 6 gives 21600 and minuti 15 gives 900.
		oraInizio = ore * 3600;
		divisione = minuti * 60;
		setTreni = new HashSet<>();
		mapTrenoPercorso = new HashMap<>();
		// One slot per divisione across 24 hours: minuti 15 gives 96 slots, minuti 7 truncates to
		// 205, and minuti 0 throws ArithmeticException.
		elaborazioneStatistiche = new ElaborazioneStatisticheRete[24 * 60 / minuti];
	}
}
