/*
 * Lays out timetable columns, one or more per train, over a list of rows. setRighe must come
 * first, because column building reads the rows. definisciColonne then builds each train's
 * reference column by matching route entries to rows, and setGiornate sets the days checked.
 * addTreni, called for a row, appends cells to trains' last columns, inserts first columns in time
 * order and opens new columns for overtaken trains. Order between two trains comes from
 * trenoSuccessivo, which compares published times at a row and, on ties, at nearby shared rows;
 * getColonne, definisciConnessioni and getIdentificativiManovre read the result.
 */
package com.cymelia.workingTimeTable.gbtt;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiTrenoCorrispondente;
import com.cymelia.strutture.TipoPassaggio;
import com.cymelia.workingTimeTable.LocalitaTipo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

public class ColonneManager {

	/**
	 * Reference column per train, built by definisciColonne from the rows its route matches. Its
	 * passage numbers are 1-based indexes into the train's route and drive every time lookup
	 * below. Null until definisciColonne runs.
	 */
	private Map<TrenoRiferimento, ColonnaGBTT> treniColonne;
	
	/**
	 * Display columns in left-to-right order. A train can own several, and its rightmost one is
	 * the one that receives new cells.
	 */
	private List<ColonnaGBTT> colonne;
	
	/**
	 * Trains that already have at least one display column; addTreni creates a first column only
	 * for trains missing here.
	 */
	private Set<TrenoRiferimento> treniAggiunti;
	
	private InterfacciaOrario io;
	
	/**
	 * Table rows, top to bottom. A locality can appear on several rows, e.g. once as an arrival
	 * row and once as a departure row.
	 */
	private List<LocalitaTipo> righe = null;
	
	private Set<TrenoRiferimento> treniPostMezzanotte = new HashSet<TrenoRiferimento>();
	
	/**
	 * Inclusive day range checked by consideraTreno. If giornataDa exceeds giornataA, no day is
	 * checked and every train is excluded.
	 */
	private int giornataDa = -1;
	
	private int giornataA = -1;
	
	/**
	 * When true, a missing published time falls back to the working time of the same route entry.
	 */
	private boolean usaWorkingSePubblicatoMancante = false;
	
	/**
	 * When true, addTreni inserts an extra column for an overtaken train, so later cells keep time
	 * order across columns.
	 */
	private boolean ordinaColonne;
	
	/**
	 * When false, times not divisible by 30 are left out of columns and of the ordering checks.
	 */
	private boolean consideraOrariNonTondi = true;
	
	private boolean debug = false;
	
	/**
	 * treniColonne is left null here; definisciColonne creates it, and it must run before
	 * addTreni.
	 */
	public ColonneManager(InterfacciaOrario io, boolean usaWorkingSePubblicatoMancante, boolean ordinaColonne) {
		this.colonne = new LinkedList<ColonnaGBTT>();
		this.treniAggiunti = new HashSet<TrenoRiferimento>();
		this.io = io;
		this.usaWorkingSePubblicatoMancante = usaWorkingSePubblicatoMancante;
		this.ordinaColonne = ordinaColonne;
	}
	
	/**
	 * Questo metodo verifica, per il treno dato:
	 * - se soddisfa i filtri di selezione
	 * - se circola in almeno una delle giornate scelte
	 */
	private boolean consideraTreno(GBTT gbtt, TrenoRiferimento treno) {
		// Selection filters are checked first, so circulation is only queried for trains that pass
		// them.
		if (!gbtt.filtriSoddisfatti(treno)) {
			return false;
		}		
		// Stops at the first day the train runs; e.g. range 1..3 with the train running only on
		// day 3 queries days 1, 2 and 3 and returns true.
		for (int giornata = giornataDa; giornata <= giornataA; giornata++) {
			if (io.getCircolazione().isPassageOnDay(treno, giornata, 1)) {
				return true;
			}
		}
		return false;		
	}
	
	public void addTreni(GBTT gbtt, LocalitaTipo localita, boolean filtraSempreTreniTerminanoInStazioneDatoArrivo) {
		if (debug) {
			System.out.println("Adding treni for idLocalita = " + localita.getIdLocalita() + ", tipo = " + localita.getTipo());
		}
		// Candidates are trains whose reference column contains this locality and whose route has
		// the time this row needs. Trains without a reference column are never considered.
		List<TrenoRiferimento> dipMovList = getTreniMovimento(localita, treniColonne.keySet());
		Set<TrenoRiferimento> toRemoveIDs = new HashSet<TrenoRiferimento>();
		
		for (TrenoRiferimento treno: dipMovList) {
			
			//Verifico che il treno non sia da escludere
			if (!consideraTreno(gbtt, treno)) {
				toRemoveIDs.add(treno);
			} else {		
				// A train is kept only if its route has both an arrival-side and a departure-side
				// entry across all rows. Arrival counts when the row is an arrival row or the
				// entry's pass type is ARRIVO; departure counts when the row is a departure row or
				// the entry is the first of the route.
				boolean richiediPartenza = false;
				boolean richiediArrivo = false;
				for (LocalitaTipo localitaWorking: righe) {
					for (DatiPercorsoLocalita dpl: io.getArchivioTreni().getPercorso(treno)) {
						if (dpl.idLocalita == localitaWorking.getIdLocalita()) {
							if (localitaWorking.isDatoArrivo() || (dpl.tipoPassaggio == TipoPassaggio.ARRIVO)) {
								richiediArrivo = true;
							} else if (localitaWorking.isDatoPartenza() || (dpl.passaggio == 1/*Primo passaggio == inizio treno*/)) {
								richiediPartenza = true;
							}
						}	
					}
					// Both sides are found, so the remaining rows cannot change the outcome.
					if (richiediArrivo && richiediPartenza) {
						break;
					}
				}		
				//Tengo solo i treni che hanno sia un dato di arrivo sia uno di partenza nelle righe
				if (!richiediArrivo || !richiediPartenza) {
					toRemoveIDs.add(treno);
				}
			}
		}
		dipMovList.removeAll(toRemoveIDs);
		Set<TrenoRiferimento> trenoLocalitaDeveEssereUltimaRiga = null;
		// Finds trains t2 that must restart in a new column. t2 has its last column to the left of
		// t1's last column, yet at this locality t2 passes after t1, and both have a time here.
		// Trains whose reference column ends at this locality are skipped on either side.
		if (ordinaColonne) {
			trenoLocalitaDeveEssereUltimaRiga =  new HashSet<TrenoRiferimento>();
			for (TrenoRiferimento t1: dipMovList) {
				if (treniAggiunti.contains(t1) && !isUltimaRigaTreno(t1, localita.getIdLocalita())) {			
					ColonnaGBTT colonnaLastT1 = getUltimaColonnaTreno(t1);
					// Walks left from t1's last column; only columns that are the last of their
					// train are compared.
					for (int i = colonne.indexOf(colonnaLastT1)-1; i >= 0; i--) {
						TrenoRiferimento t2 = colonne.get(i).getIdTreno();
						if (isUltimaRigaTreno(t2, localita.getIdLocalita())) {
							continue;
						}
						ColonnaGBTT colonnaLastT2 = getUltimaColonnaTreno(t2);
						int indiceColonnaLastT2 = colonne.indexOf(colonnaLastT2);
						if (indiceColonnaLastT2 != i) {
							continue;
						}
						if (!treniAggiunti.contains(t2)) {
							continue;
						}
						Boolean precedenza = trenoSuccessivo(t2, t1, localita, false, false);
						if (Boolean.TRUE.equals(precedenza)) {
							Integer orarioT1 = getOrarioStazione(t1, localita.getIdLocalita());
							Integer orarioT2 = getOrarioStazione(t2, localita.getIdLocalita());
							// When consideraOrariNonTondi is false, both times must be multiples
							// of 30; e.g. 600 and 630 pass, but 615 does not.
							if (orarioT1 != null && orarioT2 != null && (consideraOrariNonTondi || (orarioT1%30 == 0 && orarioT2%30 == 0))) {
								trenoLocalitaDeveEssereUltimaRiga.add(t2);
							}
						} 					
					}	
				}
			} 
		}
		
		// Appends this row to each candidate's last column, provided the matching route entry
		// comes after the last passage already in that column, so passages in a column only grow.
		for (TrenoRiferimento t1: dipMovList) {
			ColonnaGBTT colonnaLastT1 = getUltimaColonnaTreno(t1);
			Integer passaggioLocalita = treniColonne.get(t1).getPassaggioLocalita(localita.getIdLocalita());
			boolean esisteOrario = false;			
			// With no column yet the bound is 0, so any passage from 1 up qualifies.
			Integer lastPassaggio = (colonnaLastT1 == null) ? 0 : colonnaLastT1.getUltimaLocalita().getPassaggio();
			LocalitaTipo tipoLocalita = new LocalitaTipo(localita.getIdLocalita(), passaggioLocalita);								
			List<DatiPercorsoLocalita> listPercorso = io.getArchivioTreni().getPercorso(t1);
			for (DatiPercorsoLocalita dpl: listPercorso) {
				// The entry must be the one the reference column recorded for this locality, which
				// matters when the route visits the locality more than once.
				if (dpl.idLocalita == localita.getIdLocalita() && dpl.passaggio == passaggioLocalita && passaggioLocalita > lastPassaggio) {
					// A departure row with no departure time still fills the cell, but as an
					// arrival.
					if (localita.isDatoPartenza() && getOrarioPubblicato(dpl, true/*Partenza*/, usaWorkingSePubblicatoMancante) != null) {
						esisteOrario = true;
						tipoLocalita.setDatoPartenza();
					} else {
						esisteOrario = true;
						tipoLocalita.setDatoArrivo();	
					}
				}
			}
			if (esisteOrario && getOrarioStazione(t1, tipoLocalita.getIdLocalita()) != null) {				
				// An overtaken train with a valid insertion point gets this cell from the new
				// column created below, not from its current column.
				boolean riceveNuovaColonna = ordinaColonne && trenoLocalitaDeveEssereUltimaRiga.contains(t1) && getNColonnaInserimentoTrenoSorpassato(t1, localita) != null;
				if (colonnaLastT1 != null && !riceveNuovaColonna && (consideraOrariNonTondi || getOrarioStazione(t1, tipoLocalita.getIdLocalita())%30 == 0)) {					
					colonnaLastT1.addLocalitaDato(tipoLocalita);
				}
			}
		}
		
	
		// New columns for overtaken trains go right after the rightmost last-of-train column whose
		// train passes here before them.
		if (ordinaColonne) {
			for (TrenoRiferimento t: trenoLocalitaDeveEssereUltimaRiga) {
				if (getNColonnaInserimentoTrenoSorpassato(t, localita) != null) {
					Integer passaggioLocalita = treniColonne.get(t).getPassaggioLocalita(localita.getIdLocalita());
					LocalitaTipo tipoLocalita = new LocalitaTipo(localita.getIdLocalita(), passaggioLocalita);
					List<DatiPercorsoLocalita> listPercorso = io.getArchivioTreni().getPercorso(t);
					for (DatiPercorsoLocalita dpl: listPercorso) {
						// Unlike the loop above, every route entry at this locality updates the
						// cell type, so the last such entry decides it.
						if (dpl.idLocalita == localita.getIdLocalita()) {
							if (localita.isDatoPartenza() && getOrarioPubblicato(dpl, true/*Partenza*/, usaWorkingSePubblicatoMancante) != null) {
								tipoLocalita.setDatoPartenza();
							} else {
								tipoLocalita.setDatoArrivo();	
							}
						}
					}
					// The position is recomputed at insertion time, because each earlier insertion
					// shifts the list.
					colonne.add(getNColonnaInserimentoTrenoSorpassato(t, localita), new ColonnaGBTT(t, tipoLocalita));
				}
			}
		}
		
		// Trains never placed get their first column here. treniAggiunti is updated at once, so
		// later rows only extend or split that train.
		for (TrenoRiferimento t: dipMovList) {
			if (!treniAggiunti.contains(t)) {
				Integer passaggioLocalita = treniColonne.get(t).getPassaggioLocalita(localita.getIdLocalita());
				LocalitaTipo tipoLocalita = new LocalitaTipo(localita.getIdLocalita(), passaggioLocalita);
				tipoLocalita.setTipo(localita.getTipo());
				colonne.add(getNColonnaInserimentoNuovoTreno(t, localita), new ColonnaGBTT(t, tipoLocalita));
				treniAggiunti.add(t);
			}		
		}
	}
	
	/**
	 * Returns the index at which a new train's first column is inserted. It first bounds the
	 * search: from the first row of the given locality downward, it stops at the first row where
	 * some column's order against t1 is known. firstN becomes the rightmost column t1 comes after,
	 * and lastN the leftmost column t1 comes before. Three passes then narrow the range and pick a
	 * slot. With no columns the bounds are 0 and -1, the passes do nothing, and 0 is returned.
	 */
	private int getNColonnaInserimentoNuovoTreno(TrenoRiferimento t1, LocalitaTipo l1) {

		Integer lastNColonnaVerificabile = null;
		Integer firstNColonnaVerificabile = null;
		Integer idLocalita = null;
		for (int i = 0; i < righe.size(); i++) {
			// Rows above the locality's first row are skipped; once that row is found, every
			// following row is tried.
			if (idLocalita == null && righe.get(i).getIdLocalita() != l1.getIdLocalita()) {
				continue;
			}
			idLocalita = l1.getIdLocalita();
			for (int j = colonne.size()-1; j >= 0; j--) {
				TrenoRiferimento t2 = colonne.get(j).getIdTreno();
				// Columns are scanned right to left, so firstN keeps the first hit from the right
				// while lastN is overwritten down to the leftmost hit.
				Boolean precedenza = trenoSuccessivo(t1, t2, righe.get(i), false, false);								
				if (Objects.equals(precedenza, true) && firstNColonnaVerificabile == null) {
					firstNColonnaVerificabile = j;
				}
				if (Objects.equals(precedenza, false)) {
					lastNColonnaVerificabile = j;					
				}		
			}
			if (firstNColonnaVerificabile != null || lastNColonnaVerificabile != null) {
				break;
			}
		}
		// When no row decides any order, the whole list is searched.
		if (lastNColonnaVerificabile == null) {
			lastNColonnaVerificabile = colonne.size()-1;
		}
		if (firstNColonnaVerificabile == null) {
			firstNColonnaVerificabile = 0;
		}
		
		//1. Confronto alla sola riga data: a parita' di orario non si cercano altre righe
		for (int j = firstNColonnaVerificabile; j <= lastNColonnaVerificabile; j++) {
			TrenoRiferimento t2 = colonne.get(j).getIdTreno();
			// Only a train's last column is compared. E.g. if t2 passes at 600 and t1 at 540,
			// postOrari is true and the range ends at j.
			if (getIndiceUltimaColonnaTreno(t2) == j) {
				Boolean postOrari = trenoSuccessivo(t2, t1, l1, false, false);						
				Boolean postEventi = trenoSuccessivo(t1, t2, l1, false, false);
										
				if (Boolean.TRUE.equals(postOrari)) {
					lastNColonnaVerificabile = j;
					break;
				} else if (Boolean.FALSE.equals(postOrari) && Boolean.TRUE.equals(postEventi)) {
					firstNColonnaVerificabile = j;						
				}				
			}		
		}
		
		//2. A parita' di orario si confrontano le righe comuni precedenti e successive
		for (int j = firstNColonnaVerificabile; j <= lastNColonnaVerificabile; j++) {
			TrenoRiferimento t2 = colonne.get(j).getIdTreno();
			if (getIndiceUltimaColonnaTreno(t2) == j) {
				// The true flag makes equal times move on to the previous row and then the next
				// row that both trains share.
				Boolean postOrari = trenoSuccessivo(t2, t1, l1, true, false);						
				Boolean postEventi = trenoSuccessivo(t1, t2, l1, true, false);
										
				if (Boolean.TRUE.equals(postOrari)) {
					lastNColonnaVerificabile = j;
					break;
				} else if (Boolean.FALSE.equals(postOrari) && Boolean.TRUE.equals(postEventi)) {
					firstNColonnaVerificabile = j;						
				}				
			}		
		}
		
		//3. Su tutte le colonne, confrontando anche gli orari piu' vicini alla riga
		for (int j = firstNColonnaVerificabile; j <= lastNColonnaVerificabile; j++) {
			TrenoRiferimento t2 = colonne.get(j).getIdTreno();			
			// This pass looks at every column. With the adjacency check, it can also compare t1's
			// nearest passage with t2's passage here when no shared row decides.
			Boolean postOrari = trenoSuccessivo(t2, t1, l1, true, true);						
			Boolean postEventi = trenoSuccessivo(t1, t2, l1, true, true);									
			if (Objects.equals(postOrari, Boolean.TRUE) && Objects.equals(postEventi, Boolean.FALSE)) {
				return j;	
			}
		}
		
		// No column qualifies, so the column goes right after the range; e.g. at 4 when lastN is
		// 3.
		return lastNColonnaVerificabile+1;
		
	}
	
	/**
	 * Returns the index just after the rightmost last-of-train column, right of t1's own last
	 * column, whose train passes here before t1. E.g. with columns A,B,C,D, t1 last at 1, D after
	 * t1 and C before t1, the result is 3. Null when no such column exists.
	 */
	private Integer getNColonnaInserimentoTrenoSorpassato(TrenoRiferimento t1, LocalitaTipo l1) {
		Integer firstNColonnaVerificabile = null;		
		
		for (int j = colonne.size()-1; j > getIndiceUltimaColonnaTreno(t1); j--) {
			TrenoRiferimento t2 = colonne.get(j).getIdTreno();
			if (getIndiceUltimaColonnaTreno(t2) == j) {
				Boolean precedenza = trenoSuccessivo(t2, t1, l1, false, false);
				if (Objects.equals(precedenza, false)) {
					firstNColonnaVerificabile = j;
					break;
				}			
			}		
		}
		
		if (firstNColonnaVerificabile == null) {
			return null;
		}
		return firstNColonnaVerificabile+1;
		
	}
	
	/**
	 * passaggio is 1-based, e.g. 3 reads the third route entry; a route shorter than that yields
	 * null.
	 */
	public Integer getOrarioPassaggio(TrenoRiferimento t, int passaggio, boolean isDatoPartenza) {
		List<DatiPercorsoLocalita> listPercorso = io.getArchivioTreni().getPercorso(t);
		if (listPercorso.size() < passaggio) {
			return null;
		}
		return getOrarioPubblicato(listPercorso.get(passaggio-1), isDatoPartenza, usaWorkingSePubblicatoMancante);		
	}
	
	/**
	 * Returns one route entry's published departure or arrival time, or null when the entry's pass
	 * type has no such time.
	 */
	public static Integer getOrarioPubblicato(DatiPercorsoLocalita dpl, boolean partenza, boolean trovaOrarioAnalogoSeNonPubblicato) {
		if (dpl == null) return null;
	
		// Transits and FERMATA_SERVIZIO entries have no published time; FERMATA_DISCESA entries
		// give no departure, and FERMATA_SALITA entries give no arrival.
		if (dpl.tipoPassaggio.isTransito() || dpl.tipoPassaggio.equals(TipoPassaggio.FERMATA_SERVIZIO)) {
			return null;
		}
						
		if (dpl.tipoPassaggio == TipoPassaggio.FERMATA_DISCESA && partenza) {
			return null;
		}
		
		if (dpl.tipoPassaggio == TipoPassaggio.FERMATA_SALITA && !partenza) {
			return null;
		}
		
		if (partenza) {					
			Integer partenzaPubblicata = dpl.partenzaPubblicata;
			// A published time more than 43200 below the working time is moved up by 86400. E.g.
			// working 86500 and published 200: 200 < 43300, so 86600 is returned.
			if (partenzaPubblicata != null && dpl.oraPartenza != null && dpl.partenzaPubblicata < (dpl.oraPartenza - 43200)) {
				partenzaPubblicata = partenzaPubblicata+86400;
			}
			// Falls back to the working time only when the published one is absent and the flag
			// asks for it.
			if (partenzaPubblicata == null && trovaOrarioAnalogoSeNonPubblicato) {					
				partenzaPubblicata = dpl.oraPartenza;
			}
			return partenzaPubblicata;
		} else {			
			Integer arrivoPubblicato = dpl.arrivoPubblicato;
			if (arrivoPubblicato != null && dpl.oraArrivo != null && dpl.arrivoPubblicato < (dpl.oraArrivo - 43200)) {
				arrivoPubblicato = arrivoPubblicato+86400;
			}
			if (arrivoPubblicato == null && trovaOrarioAnalogoSeNonPubblicato) {
				arrivoPubblicato = dpl.oraArrivo;
			}
			return arrivoPubblicato;
		}				
	}
	
	/**
	 * Like the other overload, but it decides the side itself and reports it. The departure side
	 * is taken when asked for or when the entry is the first of the route, except that the route's
	 * last entry always takes the arrival side. The result pairs the time with true for departure.
	 */
	public static OrarioGBTT getOrarioPubblicato(InterfacciaOrario io, DatiPercorsoLocalita dpl, boolean maIlProblemaPartenza, boolean trovaOrarioAnalogoSeNonPubblicato) {
		
		if (dpl == null) {
			return null;
		}
		
		if (dpl.tipoPassaggio.isTransito() || dpl.tipoPassaggio.equals(TipoPassaggio.FERMATA_SERVIZIO)) {
			return null;
		}		
		if (dpl.tipoPassaggio == TipoPassaggio.FERMATA_DISCESA && maIlProblemaPartenza) {
			return null;
		}		
		if (dpl.tipoPassaggio == TipoPassaggio.FERMATA_SALITA && !maIlProblemaPartenza) {
			return null;
		}
		
		boolean arrivoAlTerminale = (dpl.passaggio == 1);
		boolean partenzaDalLocale = (dpl.passaggio == io.getArchivioTreni().getPercorso(dpl.idTreno).size());
		
		// E.g. on a 5-entry route, entry 1 asked for arrival returns its departure, and entry 5
		// asked for departure returns its arrival, when the pass type allows that side.
		if ((maIlProblemaPartenza || arrivoAlTerminale) && (!partenzaDalLocale)) {
			Integer partenzaPubblicata = dpl.partenzaPubblicata;
			if (partenzaPubblicata != null && dpl.oraPartenza != null && dpl.partenzaPubblicata < (dpl.oraPartenza - 43200)) {
				partenzaPubblicata = partenzaPubblicata+86400;
			}
			if (partenzaPubblicata == null && trovaOrarioAnalogoSeNonPubblicato) {
				partenzaPubblicata = dpl.oraPartenza;
			}
			// With no published time and no fallback, the result is null rather than an
			// OrarioGBTT.
			if (partenzaPubblicata == null) {
				return null;
			}			
			return new OrarioGBTT(partenzaPubblicata, true);
		} else {			
			Integer arrivoPubblicato = dpl.arrivoPubblicato;
			if (arrivoPubblicato != null && dpl.oraArrivo != null && dpl.arrivoPubblicato < (dpl.oraArrivo - 43200)) {
				arrivoPubblicato = arrivoPubblicato+86400;
			}
			if (arrivoPubblicato == null && trovaOrarioAnalogoSeNonPubblicato) {
				arrivoPubblicato = dpl.oraArrivo;
			}
			if (arrivoPubblicato == null) {
				return null;
			}
			return new OrarioGBTT(arrivoPubblicato, false);
		}				
	}
	
	/**
	 * Time of the train at a station, using the passage its reference column recorded there.
	 * Departure comes first, arrival when no departure exists. Null for trains without a reference
	 * column or not matched to the station.
	 */
	public Integer getOrarioStazione(TrenoRiferimento t, Integer idStazione) {		
		if (!treniColonne.containsKey(t)) {
			return null;
		}		
		Integer passaggio = treniColonne.get(t).getPassaggioLocalita(idStazione);
		if (passaggio == null) {
			return null;
		}	
		Integer orario;		
		orario = getOrarioPassaggio(t, passaggio, true);			
		if (orario == null) {			
			orario = getOrarioPassaggio(t, passaggio, false);
		}
		return orario;
	}
	
	
	/**
	 * True when the station is the last entry of the train's route; a null station or an empty
	 * route gives false.
	 */
	private boolean isStazioneArrivoTreno(TrenoRiferimento t1, Integer idStazione) {
		if (idStazione == null) {
			return false;
		}		
		List<DatiPercorsoLocalita> listPercorso1 = io.getArchivioTreni().getPercorso(t1);
		if (listPercorso1 == null || listPercorso1.isEmpty()) {
			return false;
		}
		return idStazione.equals(listPercorso1.get(listPercorso1.size()-1).idLocalita);
	}
	
	/**
	 * True when the station is the first entry of the train's route; a null station or an empty
	 * route gives false.
	 */
	private boolean isStazionePartenzaTreno(TrenoRiferimento t1, Integer idStazione) {
		if (idStazione == null) {
			return false;
		}		
		List<DatiPercorsoLocalita> listPercorso1 = io.getArchivioTreni().getPercorso(t1);		
		if (listPercorso1 == null || listPercorso1.isEmpty()) {
			return false;
		}
		return idStazione.equals(listPercorso1.get(0).idLocalita);
	}
	
	/**
	 * True when the station is the locality with the highest passage number in the train's
	 * reference column; entries without a passage are ignored.
	 */
	private boolean isUltimaRigaTreno(TrenoRiferimento t1, Integer idStazione) {
		
		if (idStazione == null) {
			return false;
		}
		
		ColonnaGBTT colonnaT1 = treniColonne.get(t1);
		if (colonnaT1 == null) {
			return false;
		}
		
		if (colonnaT1.getListLocalitaDati().isEmpty()) {
			return false;
		}

		int idLocalitaT1 = 0;
		int passaggioLocalitaT1 = 0;		
		for (LocalitaTipo localita: colonnaT1.getListLocalitaDati()) {
			if (localita.getPassaggio() != null && localita.getPassaggio() > passaggioLocalitaT1) {
				idLocalitaT1 = localita.getIdLocalita();
				passaggioLocalitaT1 = localita.getPassaggio();
			}
		}
		
		if (idLocalitaT1 == idStazione) {			
			return true;			
		} else {
			return false;
		}
		
	}
	
	
	
	/**
	 * Column building and ordering read these rows, so this must be called before
	 * definisciColonne.
	 */
	public void setRighe(List<LocalitaTipo> localitaMovimenti) {
		this.righe = localitaMovimenti;
	}
	
	
	/**
	 * E.g. train X with columns at indexes 2 and 5, where column 5 holds one locality, loses
	 * column 5. A one-locality column that is its train's only column stays.
	 */
	private void pulisciColonne() {
		
		/*
		 * Rimuove le colonne con una sola localita' che sono l'ultima colonna
		 * di un treno gia' presente in colonne precedenti
		 */
		Set<ColonnaGBTT> colonneDaCancellare = new HashSet<ColonnaGBTT>(); 
		for (int i = 0; i < colonne.size(); i++) {
			ColonnaGBTT colonna = colonne.get(i);
			if (colonna.getListLocalitaDati().size() == 1) {
				boolean treSolaColonna = true;
				for (int j = i+1; j < colonne.size(); j++) {
					if (colonna.getIdTreno().equals(colonne.get(j).getIdTreno())) {
						treSolaColonna = false;
						break;
					}
				}
				if (treSolaColonna) {
					boolean isPrimaApparizioneTreno = true;
					for (int j = 0; j < i; j++) {					
						if (colonna.getIdTreno().equals(colonne.get(j).getIdTreno())) {
							isPrimaApparizioneTreno = false;
							break;
						}						
					}
					if (!isPrimaApparizioneTreno) {
						colonneDaCancellare.add(colonna);
					}
				}
			}				
		}		
		// Removal happens after the scan, so the indexes used above stay valid.
		colonne.removeAll(colonneDaCancellare);		
	}
	
	
	
	/**
	 * Index of the train's rightmost column, or -1 when it has none.
	 */
	private int getIndiceUltimaColonnaTreno(TrenoRiferimento t1) {
		for (int i = colonne.size()-1; i >= 0; i--) {
			ColonnaGBTT colonnaT2 = colonne.get(i);
			if (colonnaT2.getIdTreno().equals(t1)) {
				return i;
			}		
		}		
		return -1;
	}
	
	/**
	 * Questo metodo verifica se la prima riga comune ai percorsi dei due treni e' quella della localita data
	 */
	private boolean primaRigaComune(TrenoRiferimento t1, TrenoRiferimento t2, Integer idLocalita) {
		
		// Without rows, no common row can exist.
		if (this.righe == null) {
			return false;
		}
		
		List<DatiPercorsoLocalita> listPercorso1 = io.getArchivioTreni().getPercorso(t1);
		List<DatiPercorsoLocalita> listPercorso2 = io.getArchivioTreni().getPercorso(t2);		
		
		for (LocalitaTipo localitaMovimenti: righe) {
		
			boolean t1Transita = false;
			boolean t2Transita = false;
		
			//Verifico se t1 e t2 passano per la localita della riga
			for (DatiPercorsoLocalita dpl1: listPercorso1) {
				if (localitaMovimenti.getIdLocalita() == dpl1.idLocalita) {
					t1Transita = true;
					break;
				}
			}
			for (DatiPercorsoLocalita dpl2: listPercorso2) {
				if (localitaMovimenti.getIdLocalita() == dpl2.idLocalita) {
					t2Transita = true;
					break;
				}
			}		
			
			// Only the first row that both routes pass decides: true when it is the given
			// locality, false for any other.
			if (t1Transita && t2Transita) {
				if (idLocalita.equals(localitaMovimenti.getIdLocalita())) {
					return true;
				} else {
					return false;
				}
			}
			
		}
		
		return false;
		
	}
	
	/**
	 * Rightmost column of the train, or null; this is the column that receives new cells.
	 */
	private ColonnaGBTT getUltimaColonnaTreno(TrenoRiferimento t1) {
		for (int i = colonne.size()-1; i >= 0; i--) {
			if (colonne.get(i).getIdTreno().equals(t1)) {
				return colonne.get(i);
			}		
		}		
		return null;
	}	
	
	/**
	 * Questo metodo confronta gli orari dei due treni alla riga data o, se serve,
	 * alle righe comuni precedenti e successive; restituisce
	 * - null: se l'ordine non si puo' stabilire
	 * - true: se t1 passa dopo t2
	 * - false: se t1 passa prima di t2
	 */	
	private Boolean trenoSuccessivo(TrenoRiferimento t1, TrenoRiferimento t2, 
			LocalitaTipo localitaDaQualchePartePasano, 
			boolean chiamataPrecedentementeConArrivoScritto,
			boolean enableAdiacenzaCheck) {
		
		// Both trains need reference columns here.
		ColonnaGBTT colonnaT1 = treniColonne.get(t1);
		ColonnaGBTT colonnaT2 = treniColonne.get(t2);			
		
		LocalitaTipo localitaMASEStessaGiornata = localitaDaQualchePartePasano;
		
		// With the flag false, only the given row is compared, and equal times yield false. With
		// it true, equal or missing times move on to the nearest shared row above, then the
		// nearest shared row below; each is tried once.
		boolean chiamataRicorsivaGiaFatta = chiamataPrecedentementeConArrivoScritto;
		boolean controlloAdiacenze = false;
		boolean controllatoStessaGiornata = !chiamataRicorsivaGiaFatta;
		boolean controlliTerminati = !chiamataRicorsivaGiaFatta;
		
		do {
			Integer passaggioT1 = colonnaT1.getPassaggioLocalita(localitaDaQualchePartePasano.getIdLocalita());
			Integer passaggioT2 = colonnaT2.getPassaggioLocalita(localitaDaQualchePartePasano.getIdLocalita());
			
			// Without the flag or the adjacency check, a train not matched at this locality makes
			// the order unknown.
			if ((passaggioT1 == null || passaggioT2 == null) && !chiamataRicorsivaGiaFatta && !enableAdiacenzaCheck) {
				return null;
			}
					
			if (passaggioT1 != null && passaggioT2 != null) {
				
				List<DatiPercorsoLocalita> listPercorso1 = io.getArchivioTreni().getPercorso(t1);
				Integer orarioT1 = null;					
				
				List<DatiPercorsoLocalita> listPercorso2 = io.getArchivioTreni().getPercorso(t2);
				Integer orarioT2 = null;
												
				// A passage beyond the route length gives false rather than null.
				if (listPercorso1.size() < passaggioT1) {
					return false;
				}
				DatiPercorsoLocalita dpl1 = listPercorso1.get(passaggioT1-1);
				
				if (listPercorso2.size() < passaggioT2) {
					return false;
				}
				DatiPercorsoLocalita dpl2 = listPercorso2.get(passaggioT2-1);
				
				// The row's arrival or departure flag picks which times are compared; a row with
				// neither flag leaves both null.
				if (localitaDaQualchePartePasano.isDatoPartenza()) {				
					orarioT1 = getOrarioPubblicato(dpl1, true, usaWorkingSePubblicatoMancante);
					orarioT2 = getOrarioPubblicato(dpl2, true, usaWorkingSePubblicatoMancante);
				} else if (localitaDaQualchePartePasano.isDatoArrivo()) {
					orarioT1 = getOrarioPubblicato(dpl1, false, usaWorkingSePubblicatoMancante);
					orarioT2 = getOrarioPubblicato(dpl2, false, usaWorkingSePubblicatoMancante);
				}
				
				//A parita' di orario, se richiesto, si passa ad un'altra riga comune
				if (orarioT1 != null && orarioT2 != null && (!orarioT1.equals(orarioT2) || !chiamataRicorsivaGiaFatta)) {
					// E.g. t1 at 600 and t2 at 540 give true. 600 against 600 gives false, unless
					// the flag sends the comparison to another row.
					return orarioT1 > orarioT2;
				}
			}		
			
			//Prima la riga comune precedente, poi quella successiva
			localitaDaQualchePartePasano = null;
			
			if (!controlloAdiacenze) {
				// Shared rows are looked up around the original locality, not around the row just
				// tried.
				localitaDaQualchePartePasano = getRigaPrecedenteComune(t1, t2, localitaMASEStessaGiornata.getIdLocalita(), colonnaT1, colonnaT2);
				controlloAdiacenze = true;
			}
			
			if (!controllatoStessaGiornata && localitaDaQualchePartePasano == null) {
				localitaDaQualchePartePasano = getRigaSuccessivaComune(t1, t2, localitaMASEStessaGiornata.getIdLocalita(), colonnaT1, colonnaT2);
				controllatoStessaGiornata = true;
			} 
			
			if (!controlliTerminati && localitaDaQualchePartePasano == null) {
				controlliTerminati = true;
			}
		} while (!controlloAdiacenze || !controllatoStessaGiornata || !controlliTerminati);
		
		// Without the adjacency check, an undecided order stays null.
		if (!enableAdiacenzaCheck) {
			return null;
		}
		
		Integer lastPassaggioConOrarioT1 = null;
		// t2 is taken at the given locality only. t1 is taken at the same locality if matched
		// there; otherwise at the nearest row above where it is matched, or else at the first such
		// row below.
		Integer passaggioPrimoOrarioT2 = colonnaT2.getPassaggioLocalita(localitaMASEStessaGiornata.getIdLocalita());
		
		boolean checkLastPassaggio = false;
		
		//Ultimo passaggio di t1 nelle righe fino alla localita data compresa
		for (LocalitaTipo l1: righe) {
			Integer passaggio = colonnaT1.getPassaggioLocalita(l1.getIdLocalita());
			if (passaggio != null) {
				lastPassaggioConOrarioT1 = passaggio;
			}
			if (l1.getIdLocalita() == localitaMASEStessaGiornata.getIdLocalita()) {
				checkLastPassaggio = true;
			}
			if (checkLastPassaggio && lastPassaggioConOrarioT1 != null) {
				break;
			}
		}
		
		// If either train has no such passage, the answer is false, not null.
		if (lastPassaggioConOrarioT1 == null || passaggioPrimoOrarioT2 == null) {
			return false;
		}
		
		List<DatiPercorsoLocalita> listPercorso1 = io.getArchivioTreni().getPercorso(t1);
		DatiPercorsoLocalita dpl1 = listPercorso1.get(lastPassaggioConOrarioT1-1);			
		// The side is departure when the entry has a working departure time, otherwise arrival.
		boolean richiediPartenza = (dpl1.oraPartenza != null);				
		Integer orarioLastT1 = getOrarioPubblicato(dpl1, richiediPartenza, usaWorkingSePubblicatoMancante);		
		
		List<DatiPercorsoLocalita> listPercorso2 = io.getArchivioTreni().getPercorso(t2);
		DatiPercorsoLocalita dpl2 = listPercorso2.get(passaggioPrimoOrarioT2-1);
		boolean richiediPartenza2 = (dpl2.oraPartenza != null);		
		Integer orarioPrimoT2 = getOrarioPubblicato(dpl2, richiediPartenza2, usaWorkingSePubblicatoMancante);
		
		if (orarioLastT1 != null && orarioPrimoT2 != null) {
			return orarioLastT1 > orarioPrimoT2;
		} else {
			return null;
		}		
	}
	
	/**
	 * Index of the first row for the locality, or null.
	 */
	private Integer getPrimaRigaLocalita(Integer idLocalita) {
		Integer primaOccorrenzaLocalitaInRighe = null;
		for (int i = 0; i < righe.size() && primaOccorrenzaLocalitaInRighe == null; i++) {
			if (Objects.equals(righe.get(i).getIdLocalita(), idLocalita)) {
				primaOccorrenzaLocalitaInRighe = i;
			}			
		}
		return primaOccorrenzaLocalitaInRighe;
	}
	
	/**
	 * Index of the last row for the locality, or null.
	 */
	private Integer getUltimaRigaLocalita(Integer idLocalita) {
		Integer ultimaOccorrenzaLocalitaInRighe = null;
		for (int i = righe.size()-1; i >= 0 && ultimaOccorrenzaLocalitaInRighe == null; i--) {
			if (Objects.equals(righe.get(i).getIdLocalita(), idLocalita)) {
				ultimaOccorrenzaLocalitaInRighe = i;
			}			
		}
		return ultimaOccorrenzaLocalitaInRighe;
	}
	
	/**
	 * All rows of the locality, in row order.
	 */
	private List<LocalitaTipo> getRigheMovimentiLocalita(Integer idLocalita) {
		List<LocalitaTipo> list = new LinkedList<LocalitaTipo>();
		for (int i = 0; i < righe.size(); i++) {
			if (Objects.equals(righe.get(i).getIdLocalita(), idLocalita)) {
				list.add(righe.get(i));
			}			
		}
		return list;
	}	
	
	/**
	 * Index of the first row for the locality with the requested side, or null; e.g. rows [X
	 * arrival, X departure] give 0 for arrival and 1 for departure.
	 */
	private Integer getRigaMovimentoLocalita(Integer idLocalita, boolean partenza) {
		if (idLocalita == null) {
			return null;
		}
		for (int i = 0; i < righe.size(); i++) {
			if (Objects.equals(righe.get(i).getIdLocalita(), idLocalita)) {
				if ((righe.get(i).isDatoPartenza() && partenza) 
						|| (righe.get(i).isDatoArrivo() && !partenza)) {
					return i;
				}
			}			
		}
		return null;
	}
	
	/**
	 * Restituisce la prima riga successiva alla localita, comune ai due treni,
	 * in cui gli orari dei due treni sono diversi
	 */
	private LocalitaTipo getRigaSuccessivaComune(TrenoRiferimento t1, TrenoRiferimento t2, Integer idLocalita, ColonnaGBTT colonnaT1, ColonnaGBTT colonnaT2) {
		
		// Only rows below the locality's last row count, so none of the locality's own rows can be
		// returned.
		Integer ultimaOccorrenzaLocalitaInRighe = getUltimaRigaLocalita(idLocalita);		
		if (ultimaOccorrenzaLocalitaInRighe == null) {
			return null;
		}
		
		List<DatiPercorsoLocalita> listPercorso1 = io.getArchivioTreni().getPercorso(t1);		
		Map<Integer, LocalitaTipo> righeLocalita1 = new TreeMap<Integer, LocalitaTipo>();	//Ordinata per indice di riga		
		// Each matched locality adds up to two keys: its first arrival row and its first departure
		// row.
		for (DatiPercorsoLocalita dpl1: listPercorso1) {		
			//Considero solo le localita presenti nella colonna di t1
			if (colonnaT1.getPassaggioLocalita(dpl1.idLocalita) == null) {
				continue;
			}			
			//Cerco la posizione della localita
			Integer posizioneInRighe = getRigaMovimentoLocalita(dpl1.idLocalita, false);			
			if (posizioneInRighe != null && posizioneInRighe > ultimaOccorrenzaLocalitaInRighe) {
				LocalitaTipo localita = new LocalitaTipo(dpl1.idLocalita);
				localita.setDatoArrivo();
				righeLocalita1.put(posizioneInRighe, localita);
			}				
			posizioneInRighe = getRigaMovimentoLocalita(dpl1.idLocalita, true);			
			if (posizioneInRighe != null && posizioneInRighe > ultimaOccorrenzaLocalitaInRighe) {
				LocalitaTipo localita = new LocalitaTipo(dpl1.idLocalita);
				localita.setDatoPartenza();
				righeLocalita1.put(posizioneInRighe, localita);
			}				
		}
		
		if (righeLocalita1.isEmpty()) {
			return null;
		}
		
		List<DatiPercorsoLocalita> listPercorso2 = io.getArchivioTreni().getPercorso(t2);			
		Map<Integer, LocalitaTipo> righeLocalita2 = new TreeMap<Integer, LocalitaTipo>();
		
		for (DatiPercorsoLocalita dpl2: listPercorso2) {		
			//Considero solo le localita presenti nella colonna di t2
			if (colonnaT2.getPassaggioLocalita(dpl2.idLocalita) == null) {
				continue;
			}			
			//Cerco la posizione della localita
			Integer posizioneInRighe = getRigaMovimentoLocalita(dpl2.idLocalita, false);			
			if (posizioneInRighe != null && posizioneInRighe > ultimaOccorrenzaLocalitaInRighe) {
				LocalitaTipo localita = new LocalitaTipo(dpl2.idLocalita);
				localita.setDatoArrivo();
				righeLocalita2.put(posizioneInRighe, localita);
			}				
			posizioneInRighe = getRigaMovimentoLocalita(dpl2.idLocalita, true);			
			if (posizioneInRighe != null && posizioneInRighe > ultimaOccorrenzaLocalitaInRighe) {
				LocalitaTipo localita = new LocalitaTipo(dpl2.idLocalita);
				localita.setDatoPartenza();
				righeLocalita2.put(posizioneInRighe, localita);
			}				
		}
		
		if (righeLocalita2.isEmpty()) {
			return null;
		}
		
		/*
		 * Quindi in entrambi ho le righe successive alla localita in questione in ordine e coi rispettivi riferimenti alle localita'
		 */							
		Set<Integer> livelliComuni = righeLocalita1.keySet();				
		// Keys come in ascending row order, so the nearest shared row below with differing times
		// wins; shared rows with matching times are skipped.
		for (Integer livelloComune: livelliComuni) {			
			if (righeLocalita2.containsKey(livelloComune)) {
				LocalitaTipo localitaTreno1 = righeLocalita1.get(livelloComune);
								
				// Both times are read with t1's row entry, so both use the same side. E.g. arrival
				// 600 for both trains is skipped, while 600 against 615 returns the row.
				if (!Objects.equals(getOrario(t1, localitaTreno1), getOrario(t2, localitaTreno1))) {
					return righeLocalita1.get(livelloComune);
				}
			}					
		}		
		return null;		
	}
	
	/**
	 * Published time of the train at a row, using the passage its reference column recorded for
	 * that locality. Null when the row has no side or the train was not matched there.
	 */
	private Integer getOrario(TrenoRiferimento t, LocalitaTipo l) {
		
		if (!l.isDatoArrivo() && !l.isDatoPartenza()) {
			return null;
		}
		
		Integer passaggioL = getPassaggioLocalitaTreno(t, l.getIdLocalita());
		if (passaggioL == null) {
			return null;
		}
		
		List<DatiPercorsoLocalita> listTreno = io.getArchivioTreni().getPercorso(t);
		for (DatiPercorsoLocalita dpl1: listTreno) {
			if (l.getIdLocalita() == dpl1.idLocalita && passaggioL.equals(dpl1.passaggio)) {
				return getOrarioPubblicato(dpl1, l.isDatoPartenza(), usaWorkingSePubblicatoMancante);
			}
		}			
		
		return null;
		
		
	}
	
	/**
	 * Null for trains without a reference column.
	 */
	private Integer getPassaggioLocalitaTreno(TrenoRiferimento t, int idLocalita) {
		if (!treniColonne.containsKey(t)) {
			return null;
		}		
		return treniColonne.get(t).getPassaggioLocalita(idLocalita);
	}
	
	
	
	/**
	 * Returns the nearest shared row above the locality's first row. Times are not compared here,
	 * so a shared row with equal times can be returned.
	 */
	private LocalitaTipo getRigaPrecedenteComune(TrenoRiferimento t1, TrenoRiferimento t2, Integer idLocalita, ColonnaGBTT colonnaT1, ColonnaGBTT colonnaT2) {
	
		Integer primaOccorrenzaLocalitaInRighe = getPrimaRigaLocalita(idLocalita);							
		if (primaOccorrenzaLocalitaInRighe == null) {
			return null;
		}
	
		/*
		 * Cerco prima tutte le righe di t1 precedenti alla localita;
		 * in chiave ho la riga relativa dentro righe
		 */
		List<DatiPercorsoLocalita> listPercorso1 = io.getArchivioTreni().getPercorso(t1);		
		TreeMap<Integer, LocalitaTipo> righeLocalita1 = new TreeMap<Integer, LocalitaTipo>();		
		for (DatiPercorsoLocalita dpl1: listPercorso1) {

			//Considero solo le localita presenti nella colonna di t1
			if (colonnaT1.getPassaggioLocalita(dpl1.idLocalita) == null) {
				continue;
			}
			
			//Cerco la posizione della localita
			Integer posizioneInRighe = getRigaMovimentoLocalita(dpl1.idLocalita, false);			
			if (posizioneInRighe != null && posizioneInRighe < primaOccorrenzaLocalitaInRighe) {
				LocalitaTipo localita = new LocalitaTipo(dpl1.idLocalita);
				localita.setDatoArrivo();
				righeLocalita1.put(posizioneInRighe, localita);
			}
				
			posizioneInRighe = getRigaMovimentoLocalita(dpl1.idLocalita, true);			
			if (posizioneInRighe != null && posizioneInRighe < primaOccorrenzaLocalitaInRighe) {	
				LocalitaTipo localita = new LocalitaTipo(dpl1.idLocalita);
				localita.setDatoPartenza();
				righeLocalita1.put(posizioneInRighe, localita);
			}				
		}
		
		if (righeLocalita1.isEmpty()) {
			return null;
		}
		
		/*
		 * Cerco tutte le righe che sono di t2
		 */
		List<DatiPercorsoLocalita> listPercorso2 = io.getArchivioTreni().getPercorso(t2);		
		Map<Integer, LocalitaTipo> righeLocalita2 = new TreeMap<Integer, LocalitaTipo>();	
				
		for (DatiPercorsoLocalita dpl2: listPercorso2) {
			//Considero solo le localita presenti nella colonna di t2
			if (colonnaT2.getPassaggioLocalita(dpl2.idLocalita) == null) {
				continue;
			}														
			Integer posizioneInRighe = getRigaMovimentoLocalita(dpl2.idLocalita, false);			
			if (posizioneInRighe != null && posizioneInRighe < primaOccorrenzaLocalitaInRighe) {
				LocalitaTipo localita = new LocalitaTipo(dpl2.idLocalita);
				localita.setDatoArrivo();
				righeLocalita2.put(posizioneInRighe, localita);
			}					
			posizioneInRighe = getRigaMovimentoLocalita(dpl2.idLocalita, true);			
			if (posizioneInRighe != null && posizioneInRighe < primaOccorrenzaLocalitaInRighe) {
				LocalitaTipo localita = new LocalitaTipo(dpl2.idLocalita);
				localita.setDatoPartenza();
				righeLocalita2.put(posizioneInRighe, localita);
			}				
		}
		
		if (righeLocalita2.isEmpty()) {
			return null;
		}
		
		//Dalla riga piu' vicina alla localita a quella piu' lontana
		Set<Integer> livelliComuni = righeLocalita1.descendingMap().keySet();	
		
		for (Integer livelloComune: livelliComuni) {
			if (righeLocalita2.containsKey(livelloComune)) {
				return righeLocalita2.get(livelloComune);
			}			
		}	
		
		return null;
		
	}	
	
	/**
	 * Cleans the list on every call and returns the live list, so changes made by the caller
	 * affect this manager's columns.
	 */
	public List<ColonnaGBTT> getColonne() {
		pulisciColonne();
		return colonne;
	}

	/**
	 * Letters passenger correspondences in the order they are met, column by column and cell by
	 * cell. The first distinct correspondence gets A and the second B; one met again keeps its
	 * letter. Secondary cells and cells without a passage are skipped.
	 */
	public Map<DatiTrenoCorrispondente, String> getIdentificativiManovre(boolean propagaLettere) { 
		Map<DatiTrenoCorrispondente, String> identificativiManovreCorrispondenze = new HashMap<DatiTrenoCorrispondente, String>();
		int indice = 0;
		for (ColonnaGBTT colonna: colonne) {			
			for (LocalitaTipo localita: colonna.getListLocalitaDati()) {				
				if (localita.isSecondaria() || localita.getPassaggio() == null) {
					continue;
				}				
				DatiTrenoCorrispondente corrispondenza = io.getCorrispondenze().getCorrispondenzaDi(colonna.getIdTreno(), localita.getPassaggio());				
				if (corrispondenza == null) {
					continue;				
				}	
				if (!corrispondenza.isCorrispondenzaPasseggeri(colonna.getIdTreno())) {
					continue;
				}				
				if (identificativiManovreCorrispondenze.containsKey(corrispondenza)) {
					continue;
				}		
				// Index 0 gives A and 25 gives Z; getIthLetter handles larger indexes.
				String lettera = getIthLetter(indice);		
				identificativiManovreCorrispondenze.put(corrispondenza, lettera);
				indice++;
			}
		}		
		return identificativiManovreCorrispondenze;
		
	}
	
	
	

	/**
	 * All three filters must pass. A -1 in a set also admits a category of 0, or a null collection
	 * or family; e.g. categorie {-1} accepts a category-0 train but not a category-3 one.
	 */
	private boolean filtriSoddisfatti(TrenoRiferimento t, Set<Integer> categorie, Set<Integer> studioCalcolo, 
			Set<Integer> famiglie) { 
		int categoria = io.getArchivioTreni().getCategoriaTreno(t);
		Integer studio = io.getArchivioTreni().getCollezioneTreno(t);
		Integer famiglia = t.getIDFamiglia();
				
		if (((!categorie.contains(categoria)) && !(categoria == 0 && categorie.contains(-1)))
			|| ((!studioCalcolo.contains(studio)) && !(studio == null && studioCalcolo.contains(-1)))
			|| ((!famiglie.contains(famiglia)) && !(famiglia == null && famiglie.contains(-1)))) {
			return false;	
		}	
		return true;
	}
	
	/**
	 * True when some route entry at the row's locality has the working time for the row's side:
	 * arrival for arrival rows, departure for departure rows.
	 */
	private boolean trenoEffettuaMovimento(TrenoRiferimento t1, LocalitaTipo localita1) {
		
		List<DatiPercorsoLocalita> listPercorso1 = io.getArchivioTreni().getPercorso(t1);
		for (DatiPercorsoLocalita dpl: listPercorso1) {
			if (localita1.getIdLocalita() == dpl.idLocalita) {
				if ((localita1.isDatoArrivo() && dpl.oraArrivo != null) 
						|| localita1.isDatoPartenza() && dpl.oraPartenza != null) {
					return true;
				}
			}
		}
		return false;
		
	}
	
	/**
	 * Builds the reference column of every train that passes the filters. Rows are read bottom-up
	 * while the route is read backwards, so each match moves the start of the next search up the
	 * route and passages stay in route order. A train needs matches at two or more distinct
	 * localities to get a column; otherwise it is left out, and addTreni never sees it.
	 */
	void definisciColonne(Set<Integer> categorie, Set<Integer> studioCalcolo, Set<Integer> famiglie) {
		treniColonne = new HashMap<TrenoRiferimento, ColonnaGBTT>();
		
		for (TrenoRiferimento t: io.getArchivioTreni().getTreni()) {
			if (!filtriSoddisfatti(t, categorie, studioCalcolo, famiglie)) {	
				continue;
			}					
			ColonnaGBTT colonna = new ColonnaGBTT(t);
			Set<Integer> passaggiConsiderati = new HashSet<Integer>();
			Integer idArcoDaPassaggioBassoTreno = null;
			Integer lastArco = null;
			
			List<DatiPercorsoLocalita> listPercorso = io.getArchivioTreni().getPercorso(t);
			if (listPercorso == null) {
				continue;
			}
			
			// Index of the route entry searched first for the next row; lowered to each matched
			// entry.
			int passaggioTrenoPassatoPiùRecente = listPercorso.size()-1;
			boolean trovatoPrimoARCO = false;
			
			//Scorro le righe dal basso verso l'alto e il percorso del treno a ritroso
			for (int i = righe.size()-1; i >= 0; i--) {
				LocalitaTipo localitaMovimenti = righe.get(i);
							
				// Secondary rows never hold a passage.
				if (localitaMovimenti.isSecondaria()) {	
					continue;
				}		
				
				// A row is tried when the train makes the row's movement there, when it is a
				// departure row at the train's last route locality, or when it is an arrival row
				// at the train's first route locality.
				if (!(trenoEffettuaMovimento(t, localitaMovimenti) 
						|| isStazioneArrivoTreno(t, localitaMovimenti.getIdLocalita()) && localitaMovimenti.isDatoPartenza()
						|| isStazionePartenzaTreno(t, localitaMovimenti.getIdLocalita()) && localitaMovimenti.isDatoArrivo())) {
					continue;
				}
				
				int localitaPerRiga = localitaMovimenti.getIdLocalita();
				
				// The route's first entry, index 0, is only searched after another locality has
				// matched.
				for (int j = passaggioTrenoPassatoPiùRecente; j >= (passaggiConsiderati.isEmpty() ? 1 : 0); j--) {

					// lastArco becomes the arc of the entry before j, while
					// idArcoDaPassaggioBassoTreno keeps the arc from the previous step. At j = 0
					// there is no entry before, so lastArco is null.
					idArcoDaPassaggioBassoTreno = lastArco;							
					if (j > 0) {
						DatiPercorsoLocalita dpl1 = listPercorso.get(j-1);
						lastArco = dpl1.datiPercorsoArco.idArco;	
					} else {
						lastArco = null;
					}							

					// j is 0-based and the passage 1-based, hence j+1. The departure time is read
					// for departure rows and for the route's first entry.
					Integer orarioPassaggio = getOrarioPassaggio(t, j+1, j == 0 || localitaMovimenti.isDatoPartenza());	
					if (orarioPassaggio != null && (consideraOrariNonTondi || orarioPassaggio%30 == 0)) {
						int idLocalitaDaVerificareSeStessoArco = listPercorso.get(j).idLocalita;
						if (idLocalitaDaVerificareSeStessoArco == localitaPerRiga) {									
							boolean trovatoArco = false;
							//Controllo se gli archi del treno sono compatibili con quelli della localita di movimento
							for (Integer idArco: getArchiLocalita(idLocalitaDaVerificareSeStessoArco)) {
								// An arrival row needs a row arc parallel to the arc before the
								// entry; a departure row, or the first entry, needs one parallel
								// to the remembered arc.
								if ((GBTT.areArcsParallel(io, idArco, lastArco) && localitaMovimenti.isDatoArrivo()) 
										|| (GBTT.areArcsParallel(io, idArco, idArcoDaPassaggioBassoTreno) && (localitaMovimenti.isDatoPartenza() || (j == 0)))) {
									trovatoArco = true;
									// Matching the route's first entry leaves nothing above to
									// match, so the row scan stops.
									if (j == 0) {
										trovatoPrimoARCO = true;
									}
									break;
								}
							}
							if (trovatoArco) {										
								colonna.addLocalitaDato(new LocalitaTipo(idLocalitaDaVerificareSeStessoArco, j+1));
								// The next row scan starts again at this entry, so the row above
								// can match the same entry, as with one stop shown on both an
								// arrival row and a departure row.
								passaggioTrenoPassatoPiùRecente = j;
								passaggiConsiderati.add(idLocalitaDaVerificareSeStessoArco);
								break;
							}
						}
					}							
				}
				
				if (trovatoPrimoARCO) {
					break;						
				}
			}
						
			// passaggiConsiderati holds locality ids, so two rows of one locality count once.
			if (passaggiConsiderati.size() < 2) {
				continue;
			}			

			//Verifico se il treno finisce ad una localita' sulla riga di partenza
			DatiPercorsoLocalita dpl = listPercorso.get(listPercorso.size()-1);
			boolean richiediPartenza = false;
			
			int idLocalitaArrivoTreno = dpl.idLocalita;
			// When the column lacks the last route locality, rows are scanned up from the bottom
			// until a row of a locality already in the column. A non-arrival row of the last
			// locality within that stretch adds it with its arrival time.
			if (!colonna.contieneLocalita(idLocalitaArrivoTreno)) {				
				LocalitaTipo localitaArrivo = null;
				for (int i = righe.size()-1; i >= 0; i--) {
					LocalitaTipo localita = righe.get(i);
					if (colonna.contieneLocalita(localita.getIdLocalita()) && localita.getIdLocalita() != idLocalitaArrivoTreno) {
						break;
					}
					if (localita.getIdLocalita() == idLocalitaArrivoTreno) {						
						if (localita.isDatoArrivo()) {
							//Ignoro
							continue;
						}
						// richiediPartenza is false, so this reads the arrival time of the route's
						// last entry.
						Integer orario = getOrarioPubblicato(dpl, richiediPartenza, usaWorkingSePubblicatoMancante);
						if (orario != null && (consideraOrariNonTondi || orario%30 == 0)) {
							// Matching rows overwrite each other with the same locality and
							// passage, so at most one cell is added.
							localitaArrivo = new LocalitaTipo(localita.getIdLocalita(), dpl.passaggio);
						}
					}
				}
				if (localitaArrivo != null) {					
					colonna.addLocalitaDato(localitaArrivo);
				}
			}
		
			treniColonne.put(t, colonna);
		}
		
		
	}
	
	/**
	 * Union of the arcs listed on every row of the locality.
	 */
	Set<Integer> getArchiLocalita(int idLocalita) {
		Set<Integer> archi = new HashSet<Integer>();
		for (LocalitaTipo localita: righe) {
			if (localita.getIdLocalita() == idLocalita) {
				archi.addAll(localita.getArchi());
			}
		}
		return archi;
	}
		
	/**
	 * Searches rows from index passaggio-1 back towards index 0 for the locality and returns that
	 * row's arcs. Indexes past the end are skipped, and no match yields an empty list.
	 */
	private List<Integer> getArchiLocalitaDaRighe(int idLocalita, Integer passaggio) {
		for (int i = passaggio-1; i >= 0; i--) {
			if (i < righe.size() && righe.get(i).getIdLocalita() == idLocalita) {
				return righe.get(i).getArchi();
			}
		}
		return new ArrayList<Integer>();
	}
	
	/**
	 * Index of the nearest row above riga for the locality, or null.
	 */
	private Integer getUltimaRiga(int idLocalita, Integer riga) {
		for (int i = riga-1; i >= 0; i--) {
			if (righe.get(i).getIdLocalita() == idLocalita) {
				return i;
			}
		}
		return null;
	}
	
	/**
	 * Trains from the given set that make the row's movement at the locality and whose reference
	 * column contains it. A PARTENZA entry also counts for an arrival row when the locality has no
	 * departure row, and an ARRIVO entry counts for a departure row when it has no arrival row.
	 */
	private List<TrenoRiferimento> getTreniMovimento(LocalitaTipo localita, Set<TrenoRiferimento> treni) {
		List<TrenoRiferimento> trenoLocalitaTransito = new ArrayList<TrenoRiferimento>();		
		for (TrenoRiferimento treno: treni) {			
			List<DatiPercorsoLocalita> listPercorso1 = io.getArchivioTreni().getPercorso(treno);
			ColonnaGBTT colonna = treniColonne.get(treno);
			for (DatiPercorsoLocalita dpl: listPercorso1) {				
				if (dpl.idLocalita == localita.getIdLocalita()) {	
					if (localita.isDatoArrivo() && (dpl.oraArrivo != null || (dpl.tipoPassaggio == TipoPassaggio.PARTENZA && !righeContengonoPartenzaLocalita(localita.getIdLocalita())))
							|| localita.isDatoPartenza() && (dpl.oraPartenza != null || (dpl.tipoPassaggio == TipoPassaggio.ARRIVO && !righeContengonoArrivoLocalita(localita.getIdLocalita())))) {
						if (colonna.contieneLocalita(dpl.idLocalita)) {
							trenoLocalitaTransito.add(treno);
							// One match is enough, so each train is listed once.
							break;
						}
					}					
				}
			}		
		}
		return trenoLocalitaTransito;
	}
	
	/**
	 * True when any row of the locality is a departure row.
	 */
	private boolean righeContengonoPartenzaLocalita(int idLocalita) {
		for (LocalitaTipo l: righe) {
			if (l.getIdLocalita() == idLocalita) {
				if (l.isDatoPartenza()) {
					return true;
				}
			}
		}	
		return false;
	}
	
	/**
	 * True when any row of the locality is an arrival row.
	 */
	private boolean righeContengonoArrivoLocalita(int idLocalita) {
		for (LocalitaTipo l: righe) {
			if (l.getIdLocalita() == idLocalita) {
				if (l.isDatoArrivo()) {
					return true;
				}
			}
		}	
		return false;
	}
	
	/**
	 * Inclusive range used by consideraTreno; set it before addTreni.
	 */
	void setGiornate(int primaGiornata, int ultimaGiornata) {
		this.giornataDa = primaGiornata;
		this.giornataA = ultimaGiornata;
	}
	
	/**
	 * Attaches connections to columns in two steps. First, each column collects, in row order, the
	 * rows that show connections or are secondary and whose locality the column lacks. Then, for
	 * each train and column in order, a collected row becomes a connection on the first column
	 * that reaches it. A later column also gets it when mapStazioneArco maps the row's locality to
	 * that column's first locality. Anything left goes to the train's last column.
	 */
	void definisciConnessioni(Map<Integer, Integer> mapStazioneArco) {
		
		// Linked maps keep trains and columns in the order of colonne, which the assignment below
		// depends on.
		Map<TrenoRiferimento, Map<ColonnaGBTT, List<LocalitaTipo>>> connessioniTrenoColonneLocalita = new LinkedHashMap<TrenoRiferimento, Map<ColonnaGBTT, List<LocalitaTipo>>>();
				
		// Associo ad ogni treno, colonna per colonna, le righe di connessione o secondarie non contenute nella colonna
		for (ColonnaGBTT colonna: colonne) {
			
			Set<Integer> localitaGiaConsiderate = new HashSet<Integer>();
			
			for (LocalitaTipo localitaAffianco: righe) {
			
				// Rows of a locality already seen are skipped unless they show connections or are
				// secondary.
				if (localitaGiaConsiderate.contains(localitaAffianco.getIdLocalita()) && !localitaAffianco.isMostraConnessioni() && !localitaAffianco.isSecondaria()) {
					continue;
				}
				
				localitaGiaConsiderate.add(localitaAffianco.getIdLocalita());
				
				if (colonna.contieneLocalita(localitaAffianco.getIdLocalita())) {
					continue;
				}
				
				if (!localitaAffianco.isMostraConnessioni() && !localitaAffianco.isSecondaria()) {
					continue;
				}	
			
				if (!connessioniTrenoColonneLocalita.containsKey(colonna.getIdTreno())) {
					connessioniTrenoColonneLocalita.put(colonna.getIdTreno(), new LinkedHashMap<ColonnaGBTT, List<LocalitaTipo>>());
				}
				
				if (!connessioniTrenoColonneLocalita.get(colonna.getIdTreno()).containsKey(colonna)) {
					connessioniTrenoColonneLocalita.get(colonna.getIdTreno()).put(colonna, new LinkedList<LocalitaTipo>());
				}
				
				connessioniTrenoColonneLocalita.get(colonna.getIdTreno()).get(colonna).add(localitaAffianco);
			}
		}		
		
		for (TrenoRiferimento t1: connessioniTrenoColonneLocalita.keySet()) {
			
			// collezioneDisponibile grows with each of the train's columns, so a later column can
			// also take rows collected for earlier columns.
			Set<LocalitaTipo> collezioneDisponibile = new HashSet<LocalitaTipo>();
			Set<LocalitaTipo> handledDatiSplittati = new HashSet<LocalitaTipo>();
			
			ColonnaGBTT lastColonna = null;
			
			for (ColonnaGBTT colonna: connessioniTrenoColonneLocalita.get(t1).keySet()) {
				collezioneDisponibile.addAll(connessioniTrenoColonneLocalita.get(t1).get(colonna));
				lastColonna = colonna;
				
				for (LocalitaTipo localitaSfruttabile: righe) {
					
					Integer idStazioneLastColonna = mapStazioneArco.get(localitaSfruttabile.getIdLocalita()); 
					boolean hasLastColonnaAfterLocalitaColonna = 
							Objects.equals(idStazioneLastColonna, colonna.getPrimaLocalita().getIdLocalita());
					
					// A row is normally used once. It is reused only when the mapped locality
					// equals this column's first locality; e.g. a row already given to the first
					// column is given again to a later column that starts at the mapped locality.
					if (collezioneDisponibile.contains(localitaSfruttabile)
							&& (!handledDatiSplittati.contains(localitaSfruttabile) 
							|| hasLastColonnaAfterLocalitaColonna)) {						
						colonna.addConnessione(new ConnessioneGBTT(localitaSfruttabile.getIdLocalita(), localitaSfruttabile.isDatoPartenza()));
						handledDatiSplittati.add(localitaSfruttabile);
					}
					
					// The walk stops at the last row of the column's last locality; rows below are
					// left for later columns.
					if (colonna.getUltimaLocalita().getIdLocalita() == localitaSfruttabile.getIdLocalita()) { 
						if (isUltimaRigaColonna(colonna, localitaSfruttabile)) {
							break;
						}
					}
				}
			}
			
			//Le connessioni non ancora assegnate vanno all'ultima colonna del treno
			for (LocalitaTipo l1: collezioneDisponibile) {
				if (!handledDatiSplittati.contains(l1)) {
					// lastColonna is the train's last column with collected rows; it is never
					// null, because a train enters the map only together with a column.
					lastColonna.addConnessione(new ConnessioneGBTT(l1.getIdLocalita(), l1.isDatoPartenza()));
				}
			}
			
		}
		
	}
	
	
	/**
	 * True when the given row is the same object as the last row of its locality; an equal but
	 * distinct object gives false.
	 */
	private boolean isUltimaRigaColonna(ColonnaGBTT colonna, LocalitaTipo localita) {
		
		for (int i = righe.size()-1; i >= 0; i--) {
			if (righe.get(i).getIdLocalita() == localita.getIdLocalita()) {
				return (righe.get(i) == localita);
			}
		}
		
		return false;
	}
	
	/**
	 * Builds letters from the lowest base-26 digit first: 0 gives A, 25 gives Z, 26 gives AB
	 * (digits 0 then 1), and 27 gives BB.
	 */
	private String getIthLetter(int i) {
        String x="";
        do {
	         char c=(char)('A'+i%26);
	         x+=c;
	         i=i/26;
        } while(i>0);
        return x;
	}
	
}
