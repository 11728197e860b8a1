/*
 * Assigns concrete rolling-stock units to the segments of reference trains and to the shunting
 * movements of their connections, working through them in time order. calcola resets the rostering
 * and builds a spare pool of units per trainset part. It cuts each train into segments between
 * composition changes and collects the shunting movements met at segment starts. It sorts
 * everything and hands each item to calcolaRosteringComposizioneTreno or
 * calcolaRosteringComposizioneManovra. Those helpers share three maps owned by calcola: the spare
 * pool, units left idle per station with a reuse time, and the ordered units staged at each
 * connection. Units already released or staged are reused first; the spare pool only fills slots
 * still empty, and results are stored through the rostering and saved at the end.
 */
package com.cymelia.rostering;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.fondamentali.circulation.SeparationTimes;
import com.cymelia.fondamentali.circulation.TrainEventType;
import com.cymelia.strutture.DatiArcoLocalita;
import com.cymelia.strutture.DatiManovra;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiRotabiliTreno;
import com.cymelia.strutture.DatiTrenoCorrispondente;
import com.cymelia.strutture.IDatiCambioComposizioneTreno;
import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.IDatiParteComposizione;
import com.cymelia.strutture.IDatiRotabile;
import com.cymelia.strutture.IDatiRotabiliTreno;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TrenoPassaggioCorrispondenza;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each instance opens its own log window; calcola can be called again, since it resets the
 * rostering and builds every working map afresh.
 */
public class CalcoliRostering32 {

	private final MainWindowController tabellaDati;
	/**
	 * Source of all timetable, infrastructure, connection and rostering data; results are written
	 * through its rostering and persisted with its saveData.
	 */
	private final InterfacciaOrario interfacciaOrario;
	/**
	 * Code type resolved once at construction, used to describe trainset parts and compositions in
	 * console and log text.
	 */
	private final IDatiTipoCodice tipoCodiceDefault;
	/**
	 * Supplies passage times, station ids and stop counts of trains; its times are compared with
	 * offset and shifted by 86400, one day in seconds.
	 */
	private final SeparationTimes orariPassaggio;
	/**
	 * Log window where unresolvable trains and connections are reported, so such cases do not stop
	 * the run.
	 */
	private final ParserLogFrame2 log;
	
	/**
	 * Compile-time switch for the console trace of every segment, movement and assignment.
	 */
	private final static boolean DEBUG_MODE = true;
	
	/**
	 * Reads the default code type from datiTreno straight away, so datiTreno and its base data
	 * must already be usable here.
	 */
	protected CalcoliRostering32 (MainWindowController tabella, InterfacciaOrario datiTreno, SeparationTimes orari) {

		tabellaDati = tabella;
		interfacciaOrario = datiTreno;
		tipoCodiceDefault = datiTreno.getDatiBase().getRegistroTipiCodice().getTipoCodiceDefault();
		orariPassaggio = orari;
		log = new ParserLogFrame2();
		
	}

	/**
	 * Wraps every shunting movement of the connection found at the segment's starting passage;
	 * returns an empty set when the train has no connection there.
	 */
	private Set<ComposizioneManovraOraria> getComposizioniManovreOrarieDaComposizioneTrenoOraria (ComposizioneTrenoOraria oraria) {
		
		Set<ComposizioneManovraOraria> dati = new HashSet<>();
		
		DatiTrenoCorrispondente corrispondenza = this.interfacciaOrario.getCorrispondenze().getCorrispondenzaDi(oraria.getIdTreno(), oraria.getDatiCambioComposizione().getDaPassaggio());
		if (corrispondenza != null) {
			for (DatiManovra temp: this.interfacciaOrario.getCorrispondenze().getManovre(corrispondenza.getIDCorrispondenza())) {
				dati.add(new ComposizioneManovraOraria(temp));
			}
		}
		return dati;
	}
	
	/**
	 * Runs the whole rostering over listaRiferimento; only parts of compositions in
	 * composizioniConsiderate get a spare pool. offset marks the start of the operating day in the
	 * units of passage times, and tempoAttesaRosteringMinuti is the extra wait before a released
	 * unit can be reused. Returns false as soon as a helper catches an exception, without saving;
	 * every other problem is only logged and the run goes on.
	 */
	public boolean calcola(Set<TrenoRiferimento> listaRiferimento, Set<IDatiComposizione> composizioniConsiderate, int tempoAttesaRosteringMinuti, int tempoOriginale, int offset) {
		
		// The log window is shown before any work so messages from the whole run are visible; the
		// rostering reset that follows discards assignments from any earlier run.
		this.log.setVisible(true);
		this.log.logMessage("Started calculations...");
		
		// reset all rosterings
		this.interfacciaOrario.getRostering().reset();
		
		// form depot lists, grouped by trainset part
		Map<IDatiParteComposizione, List<IDatiRotabile>> mappaRotabiliDisponibili = new HashMap<>();
		// Parts are de-duplicated by ID, so a part shared by several compositions gets a single
		// pool list, although the map itself is keyed by the part object.
		Set<Integer> idPartiComposizioneConsiderate = new HashSet<>();
		for (IDatiComposizione composizione: this.interfacciaOrario.getDatiBase().getComposizioni().getElencoComposizioni()) {
			if (composizioniConsiderate.contains(composizione)) {
		
				// init the trainset part map
				for (IDatiParteComposizione temp: composizione.getPartiComposizione()) {
					if (!idPartiComposizioneConsiderate.contains(temp.getID())) {
						mappaRotabiliDisponibili.put(temp, new ArrayList<IDatiRotabile>());
						idPartiComposizioneConsiderate.add(temp.getID());
					}
				}
			}
		}
		
		// look for all depots, assign them to the correct lists
		for (IDatiRotabile temp : this.interfacciaOrario.getRostering().getRotabili()) {
		
			// check that the depot trainset part exists in the map
			if (mappaRotabiliDisponibili.keySet().contains(temp.getParteComposizione())) {

				// add the depot to its list
				mappaRotabiliDisponibili.get(temp.getParteComposizione()).add(temp);		
			}
		}
		
		// print how many depots are available, sort them as well
		for (IDatiParteComposizione tempParteComposizione : mappaRotabiliDisponibili.keySet()) {
			
			// Pools are sorted by the units' natural order because assignment always takes index
			// 0, so this order decides which spare unit is used first.
			Collections.sort(mappaRotabiliDisponibili.get(tempParteComposizione));
			
			System.out.println("There are " + mappaRotabiliDisponibili.get(tempParteComposizione).size() + " depots available for trainset part " + tempParteComposizione.getDescrizione(this.tipoCodiceDefault));
		}
	
		/*
		 * Build a sorted list of all composition changes, both of trains and shunting
		 * operations, and then process them
		 */
		
		Set<ComposizioneTrenoOraria> composizioniTreniOrarie = new HashSet<>();
		// Both collections are sets, so a movement reached from the segments of several connected
		// trains is kept once only if its wrappers compare equal.
		Set<ComposizioneManovraOraria> composizioniManovreOrarie = new HashSet<>();
		for (TrenoRiferimento treno : listaRiferimento) {
		
			// precedente trails one composition change behind, so each step closes the segment
			// that began at the previous change.
			IDatiCambioComposizioneTreno precedente = null;
			
			// go through all epoch changes of a train
			for (IDatiCambioComposizioneTreno corrente: this.interfacciaOrario.getTreni().getCambiComposizione(treno, true)) {

				// all but first passage
				if (precedente != null) {
					
					// get the times
					int oraPartenza = this.orariPassaggio.getTimeAtPassage(treno, TrainEventType.PARTENZA, precedente.getDaPassaggio());
					// The segment runs from departure at the previous change passage to arrival at
					// the passage where the next composition begins.
					int oraArrivo = this.orariPassaggio.getTimeAtPassage(treno, TrainEventType.ARRIVO, corrente.getDaPassaggio());
					
					// times before the offset belong to the following day
					if (oraPartenza < offset) {
						
						// shift all times by days
						oraPartenza += 86400;
						// Only the departure is tested; the arrival moves with it, so the segment
						// keeps its length.
						oraArrivo += 86400;
					}
					
					// Times are stored relative to offset, so the operating day starts at 0; with
					// offset 10800, a departure at 7000 and arrival at 9000 become 82600 and
					// 84600.
					ComposizioneTrenoOraria dati = new ComposizioneTrenoOraria(treno, 
							precedente, corrente.getDaPassaggio(), oraPartenza - offset, oraArrivo - offset);

					// add to lists
					composizioniTreniOrarie.add(dati);
					// Shunting movements are gathered from the connection at this segment's
					// starting passage.
					composizioniManovreOrarie.addAll(this.getComposizioniManovreOrarieDaComposizioneTrenoOraria(dati));
				}
				
				precedente = corrente;
			}
			
			// add last
			if (precedente != null) {
				
				// get times from path
				List<DatiPercorsoLocalita> percorso = this.interfacciaOrario.getTreni().getPercorso(treno);
				// Passages are numbered from 1, hence the -1 when indexing the path; the final
				// segment departs at the last change and arrives at the path's last entry.
				int oraPartenza = percorso.get(precedente.getDaPassaggio() - 1).oraPartenza;
				int oraArrivo = percorso.get(percorso.size() - 1).oraArrivo;
			
				// times before the offset belong to the following day
				if (oraPartenza < offset) {
					
					// shift all times by days
					oraPartenza += 86400;
					oraArrivo += 86400;
				}
				
				// The final segment ends at the passage numbered by countStops for this train.
				ComposizioneTrenoOraria dati = new ComposizioneTrenoOraria(treno, 
						precedente, this.orariPassaggio.countStops(treno), oraPartenza - offset, oraArrivo - offset);
				
				composizioniTreniOrarie.add(dati);
				composizioniManovreOrarie.addAll(this.getComposizioniManovreOrarieDaComposizioneTrenoOraria(dati));
			}
		}
		
		// merge two sets and sort, then loop
		List<ComposizioneOraria> tre = new ArrayList<>();
		// Train segments and shunting movements are merged and sorted by ComposizioneOraria's
		// natural ordering, which fixes the order in which units are consumed and released.
		tre.addAll(composizioniTreniOrarie);
		tre.addAll(composizioniManovreOrarie);
		Collections.sort(tre);
		
		// now do effective calculations
		Map<Integer, List<RotabileDisponibile>> rotabiliDisponibiliStazioni = new HashMap<>();
		// rotabiliDisponibiliStazioni maps a station id to units released there with their reuse
		// time; rotabiliCorrispondenze maps a connection id to the units staged there in train
		// order; only the two helpers fill and drain them.
		Map<Integer, List<IDatiRotabiliTreno>> rotabiliCorrispondenze = new HashMap<>();
		
		// Order matters: an item can only reuse units that an earlier item released or staged.
		for (ComposizioneOraria compo: tre) {
			
			// is train?
			if (compo instanceof ComposizioneTrenoOraria) {

				// A helper returns false only after catching an exception; the run then stops
				// without saving.
				if (!this.calcolaRosteringComposizioneTreno((ComposizioneTrenoOraria)compo, listaRiferimento, tempoAttesaRosteringMinuti, rotabiliDisponibiliStazioni, rotabiliCorrispondenze, mappaRotabiliDisponibili)) {
					return false;
				}
				
			} else {
				
				if (!this.calcolaRosteringComposizioneManovra((ComposizioneManovraOraria)compo, rotabiliDisponibiliStazioni, rotabiliCorrispondenze, mappaRotabiliDisponibili)) {
					return false;
				}
			}
		}

		// save data
		this.interfacciaOrario.saveData();

		// Reached only after every item was processed and the data were saved.
		this.log.logMessage("DONE!", true);
		return true;
	}
	
	/**
	 * Rosters one train segment. With a usable connection at the start passage, the units come
	 * from that connection's staged list, read from the end matching the side of the station the
	 * train uses. Without one, they come from units idle at the start station and then from the
	 * spare pool. After an assignment, the units are handed to the connection at the end passage
	 * or left idle at the end station. Returns false only when storing the assignment throws.
	 */
	private boolean calcolaRosteringComposizioneTreno(ComposizioneTrenoOraria compoTreno, Set<TrenoRiferimento> listaRiferimento, int tempoAttesaRosteringMinuti, Map<Integer, List<RotabileDisponibile>> rotabiliDisponibiliStazioni, Map<Integer, List<IDatiRotabiliTreno>> rotabiliCorrispondenze, Map<IDatiParteComposizione, List<IDatiRotabile>> mappaRotabiliDisponibili) {

		// get trainset type code
		IDatiTipoCodice tipoCodice = this.interfacciaOrario.getDatiBase().getRegistroTipiCodice().getTipoCodiceDefault();

		if (CalcoliRostering32.DEBUG_MODE) {

			System.out.println("Train " + this.interfacciaOrario.getTreni().getNumeroTreno(compoTreno.getIdTreno()) +
					" has trainset " + compoTreno.getDatiCambioComposizione().getComposizione().getDescrizione(tipoCodice) +
					" between " + compoTreno.getOrarioInizio() + " and " + compoTreno.getOrarioFine());
		}
		
		tipoCodice = this.interfacciaOrario.getDatiBase().getRegistroTipiCodice().getTipoCodiceDefault();
		boolean operazioneEffettuata = false;
		// Station of the segment's starting passage, where idle units are sought when no
		// connection applies.
		int idLocalita = this.orariPassaggio.getStationId(compoTreno.getIdTreno(), compoTreno.getDatiCambioComposizione().getDaPassaggio());
		
		// look for corresponding trains
		DatiTrenoCorrispondente dati = this.interfacciaOrario.getCorrispondenze().getCorrispondenzaDi(compoTreno.getIdTreno(), compoTreno.getDatiCambioComposizione().getDaPassaggio());
		// A connection counts as usable only if it exists and every incoming train passes the
		// reference-set check below.
		boolean corrispondenzaTrovataBuona = dati == null ? false : true;
		if (dati != null) {
			for(TrenoPassaggioCorrispondenza temp : dati.idTreniInArrivo) {
				// Any incoming train failing this membership test logs a message and makes the
				// connection unusable, so this segment falls through to forming a fresh set of
				// units.
				if (!listaRiferimento.contains(temp.getIDTreno())) {
					if (listaRiferimento.contains(temp.getIDTreno())) {
						this.log.logMessage("Unable to connect train " + this.interfacciaOrario.getTreni().getNumeroTreno(compoTreno.getIdTreno()) + " at correspondence: " + this.getConnectionDescription(dati));
					} else {
						this.log.logMessage("Info: train not in list " + this.interfacciaOrario.getTreni().getNumeroTreno(compoTreno.getIdTreno()) + " at correspondence: " + this.getConnectionDescription(dati));
					}
					corrispondenzaTrovataBuona = false;
				}
			}
		}
		
		if (corrispondenzaTrovataBuona) {
			
			// load unit depots from this correspondence
			List<IDatiRotabiliTreno> parti = rotabiliCorrispondenze.get(dati.getIDCorrispondenza());
			
			// A connection with nothing staged yet cannot supply this train; it is logged and left
			// without units, but the run continues.
			if (parti == null) {
				
				this.log.logMessage("Unable to connect train " + this.interfacciaOrario.getTreni().getNumeroTreno(compoTreno.getIdTreno()) + " at correspondence: " + this.getConnectionDescription(dati));
				
				// go on to next train
				return true;
				
			}

			// is this correspondence on side A or side D?
			int idLocalitaCorrispondenza = this.interfacciaOrario.getTreni().getPercorso(compoTreno.getIdTreno()).get(compoTreno.getDaPassaggio() - 1).idLocalita;
			// The edge of the path entry at the start passage sets the station side, which decides
			// from which end of the staged list the units are read.
			int idArcoCorrispondenza = this.interfacciaOrario.getTreni().getPercorso(compoTreno.getIdTreno()).get(compoTreno.getDaPassaggio() - 1).datiPercorsoArco.idArco;
			// If that edge is not attached to the station, the side cannot be found and the train
			// is skipped.
			if (this.interfacciaOrario.getInfrastruttura().getArchiLocalita(idLocalitaCorrispondenza).get(idArcoCorrispondenza) == null) {
				this.log.logMessage("Edge " + this.interfacciaOrario.getInfrastruttura().getArchi().get(idArcoCorrispondenza).getDescrizione(tipoCodice) + " not linked to station " + this.interfacciaOrario.getInfrastruttura().getLocalita().get(idLocalitaCorrispondenza).getDescrizione(tipoCodice) + ": unable to connect train " + this.interfacciaOrario.getTreni().getNumeroTreno(compoTreno.getIdTreno()) + " at correspondence");
				
				// go on to next train
				return true;
			}
			DatiArcoLocalita.LatoStazione latoCorrispondenza = this.interfacciaOrario.getInfrastruttura().getArchiLocalita(idLocalitaCorrispondenza).get(idArcoCorrispondenza).lato;
		
			// get the units
			List<IDatiRotabiliTreno> rotabiliFiltrati = new ArrayList<>();
			// Side D reads the staged list from its end backwards, any other side from its start;
			// with staged [A, B, C] and a two-part train, side D yields [C, B], otherwise [A, B].
			int numeroElementi = parti.size();
			if (latoCorrispondenza == DatiArcoLocalita.LatoStazione.D) {
			
				for (int i = 0; i < compoTreno.getDatiCambioComposizione().getComposizione().getPartiComposizione().size(); i++) {
					// Stops early when the connection holds fewer units than the composition has
					// parts; the size check below then rejects the match.
					if (numeroElementi - i - 1 < 0) {
						this.log.logMessage("Imbalanced connection " + dati.getIDCorrispondenza());
						break;
					}
					rotabiliFiltrati.add(rotabiliCorrispondenze.get(dati.getIDCorrispondenza()).get(numeroElementi - i - 1));
				}
			
			} else {
				
				for (int i = 0; i < compoTreno.getDatiCambioComposizione().getComposizione().getPartiComposizione().size(); i++) {
					if (i >= numeroElementi) {
						this.log.logMessage("Imbalanced connection " + dati.getIDCorrispondenza());
						break;
					}
					rotabiliFiltrati.add(rotabiliCorrispondenze.get(dati.getIDCorrispondenza()).get(i));
				}
			}
			
			// pairwise compare parts of the trainset, abort if mismatch is found
			boolean ok = true;
			// Each position must hold a unit of exactly the part the composition expects there; a
			// short list from an early break also fails.
			if (compoTreno.getDatiCambioComposizione().getComposizione().getPartiComposizione().size() == rotabiliFiltrati.size()) {
				for (int i = 0; i < compoTreno.getDatiCambioComposizione().getComposizione().getPartiComposizione().size(); i++) {
					if (!compoTreno.getDatiCambioComposizione().getComposizione().getPartiComposizione().get(i).equals(rotabiliFiltrati.get(i).getRotabile().getParteComposizione())) {
						ok = false;
						break;
					}
				}
			} else {
				ok = false;
			}
			
			if (ok) {

				// found all elements: assign!
				List<IDatiRotabiliTreno> elencoPrescelti = new ArrayList<>();
				for (int k = 0; k < rotabiliFiltrati.size(); k++) {
					// Positions within the train are numbered from 1 in the order read from the
					// connection.
					elencoPrescelti.add(new DatiRotabiliTreno(k + 1, rotabiliFiltrati.get(k).getRotabile()));
				}
				this.interfacciaOrario.getRostering().setRotabiliTreno(compoTreno.getIdTreno(), compoTreno.getDaPassaggio(), elencoPrescelti);
				operazioneEffettuata = true;

				if (CalcoliRostering32.DEBUG_MODE) {

					System.out.print("Connection " + dati.getIDCorrispondenza() + " defined for train " + compoTreno.getIdTreno().getIDTreno() + " using depots ");
					for (IDatiRotabiliTreno temp : rotabiliFiltrati) {
						System.out.print(temp.getRotabile().getDescrizione() + ", ");
					}
					System.out.println("");
				}
				
				// remove elements from correspondence
				if (latoCorrispondenza == DatiArcoLocalita.LatoStazione.D) {

					// Removal mirrors the read: side D drops units from the end, otherwise from
					// the start, so [A, B, C] with a two-part side D train leaves [A].
					for (int k = 0; k < rotabiliFiltrati.size();k++) {
						rotabiliCorrispondenze.get(dati.getIDCorrispondenza()).remove(rotabiliCorrispondenze.get(dati.getIDCorrispondenza()).size() - 1);
					}

				} else {

					for (int k = 0; k < rotabiliFiltrati.size();k++) {
						rotabiliCorrispondenze.get(dati.getIDCorrispondenza()).remove(0);
					}
				}
				
			} else {
				
				// On a mismatch nothing is assigned and the staged units stay for later items.
				this.log.logMessage("Unable to connect train " + this.interfacciaOrario.getTreni().getNumeroTreno(compoTreno.getIdTreno()) + " at correspondence: " + this.getConnectionDescription(dati));
			}
			
		} else {
			
			// no corresponding trains: form a new set of units
			List<IDatiRotabile> elencoPrescritti = new ArrayList<>();
			// One null slot per composition part; null marks a part not yet filled.
			for (int i = 0; i < compoTreno.getDatiCambioComposizione().getComposizione().getPartiComposizione().size(); i++) {
				
				elencoPrescritti.add(null);
			}
			
			// Units taken from the station are remembered so they can be dropped from its idle
			// list once the whole set proves feasible.
			Set<IDatiRotabile> rotabiliCandidati = new HashSet<>();
			if (rotabiliDisponibiliStazioni.containsKey(idLocalita)) {

				// get a list of available heads, sorted by availability date
				List<RotabileDisponibile> ordinati = new ArrayList<>(rotabiliDisponibiliStazioni.get(idLocalita));
				Collections.sort(ordinati, new ComparatoreRotabiliDisponibili());
				
				// assign the units
				for (RotabileDisponibile temp : ordinati) {
					
					// Only units whose reuse time is at or before the segment start qualify; each
					// fills the first still-empty slot of its part, so two units of one part fill
					// two different slots.
					if (temp.getOraInizioDisponibilita() <= compoTreno.getOrarioInizio()) {
						
						for (int i = 0; i < compoTreno.getDatiCambioComposizione().getComposizione().getPartiComposizione().size(); i++) {
							
							if (elencoPrescritti.get(i) == null) {
								if (compoTreno.getDatiCambioComposizione().getComposizione().getPartiComposizione().get(i).equals(temp.getRotabile().getParteComposizione())) {
									elencoPrescritti.set(i, temp.getRotabile());
									rotabiliCandidati.add(temp.getRotabile());
									break;
								}
							}
						}
					}
				}
			}
			
			// continue only if it's feasible
			boolean flagImpossibile = false;
			
			// first check list doesn't have any null element
			if (this.hasListAnyNull(elencoPrescritti)) {

				// counts how many depots miss
				Map<IDatiParteComposizione, Integer> conteggio = new HashMap<>();
				// Counts empty slots per part; for parts [X, X, Y] with one X found at the
				// station, this gives X=1 and Y=1.
				for (int i = 0 ; i < compoTreno.getDatiCambioComposizione().getComposizione().getPartiComposizione().size(); i++) {

					if (elencoPrescritti.get(i) == null) {
						IDatiParteComposizione test = compoTreno.getDatiCambioComposizione().getComposizione().getPartiComposizione().get(i);
						if (!conteggio.containsKey(test)) {
							conteggio.put(test, 1);
						} else {
							conteggio.put(test, conteggio.get(test) + 1);
						}
					}
				}

				// for each trainset part, check whether the necessary depots exist
				// among the available ones
				for (IDatiParteComposizione test : conteggio.keySet()) {

					// Infeasible if a missing part has no pool or its pool holds fewer spare units
					// than needed; nothing is then drawn from any pool and the null check below
					// logs the shortage.
					if (!mappaRotabiliDisponibili.containsKey(test) || conteggio.get(test) > mappaRotabiliDisponibili.get(test).size()) {

						flagImpossibile = true;
						break;
					}
				}
			}

			if (!flagImpossibile) {

				// fill every element of the list with the depot class needed
				for (int i = 0; i < elencoPrescritti.size(); i++) {
					// Each empty slot takes the head of its part's pool, and that unit leaves the
					// pool for the rest of the run.
					if (elencoPrescritti.get(i) == null) {
						IDatiParteComposizione desiderato = compoTreno.getDatiCambioComposizione().getComposizione().getPartiComposizione().get(i);
						elencoPrescritti.set(i, mappaRotabiliDisponibili.get(desiderato).get(0));
						mappaRotabiliDisponibili.get(desiderato).remove(0);
					}
				}

				// now remove duplicated depots from station (if exists)
				Set<RotabileDisponibile> eliminare = new HashSet<>();
				// Runs only when feasible, so on a shortage the station's idle units stay
				// available; the station is read here from the path at the start passage.
				idLocalita = this.interfacciaOrario.getTreni().getPercorso(compoTreno.getIdTreno()).get(compoTreno.getDaPassaggio() - 1).idLocalita;
				if (rotabiliDisponibiliStazioni.containsKey(idLocalita)) {
				
					for (RotabileDisponibile temp1 : rotabiliDisponibiliStazioni.get(idLocalita)) {
						
						if (rotabiliCandidati.contains(temp1.getRotabile())) {
							eliminare.add(temp1);
						}
					}
					
					rotabiliDisponibiliStazioni.get(idLocalita).removeAll(eliminare);
				}
			}
			
			// all possible depots have been assigned
			if (elencoPrescritti.isEmpty()) {

				// An empty list arises only from a composition with no parts.
				this.log.logMessage("Unable to assign depots for train " + this.interfacciaOrario.getTreni().getNumeroTreno(compoTreno.getIdTreno()));

			} else if (this.hasListAnyNull(elencoPrescritti)) {

				// Remaining nulls mean the pool check failed; no units are stored for this
				// segment.
				this.log.logMessage("Unable to assign depots for train " + this.interfacciaOrario.getTreni().getNumeroTreno(compoTreno.getIdTreno()) + " (insufficients depots of type " + compoTreno.getDatiCambioComposizione().getComposizione().getDescrizione(tipoCodice) + ") ");
				
			} else {

				// all elements have been assigned, assign the new head list
				try {

					List<IDatiRotabiliTreno> nuoviRotabiliTreno = new ArrayList<>();
					for (int q = 0; q < elencoPrescritti.size(); q++) {
						nuoviRotabiliTreno.add(new DatiRotabiliTreno(q + 1, elencoPrescritti.get(q)));
					}
					// Stored under the segment's start passage, the same key read back below when
					// the units are handed on.
					this.interfacciaOrario.getRostering().setRotabiliTreno(compoTreno.getIdTreno(), compoTreno.getDaPassaggio(), nuoviRotabiliTreno);
					operazioneEffettuata = true;

					if (CalcoliRostering32.DEBUG_MODE) {

						System.out.print("Depots assigned to train " + compoTreno.getIdTreno().getIDTreno() + ": ");
						for (IDatiRotabiliTreno rotabileTreno : nuoviRotabiliTreno) {
							System.out.print(rotabileTreno.getRotabile().getDescrizione() + ", ");
						}
						System.out.println("");
					}
				
				} catch (Exception ex) {

					// On failure the change manager's undo is called and the whole calculation is
					// aborted.
					this.interfacciaOrario.getGestoreModifiche().annulla();
					ex.printStackTrace();
					this.log.logMessage("An exception has occurred, unable to complete");
					return false;
				}
			}
		}
		
		// Only segments that received units hand them on; otherwise the end station and connection
		// are left untouched.
		if (operazioneEffettuata) {
			
			// we now "create" a new offered set of rotabili betwenn two stations, if we have already calculated connection start
			// find if there is a connection at end, if this is true remember the provided rotabili
			DatiTrenoCorrispondente rimanente = this.interfacciaOrario.getCorrispondenze().getCorrispondenzaDi(compoTreno.getIdTreno(), compoTreno.getAPassaggio());
			// Looks for a connection at the segment's end passage and finds the station of that
			// passage.
			idLocalita = this.interfacciaOrario.getTreni().getPercorso(compoTreno.getIdTreno()).get(compoTreno.getAPassaggio() - 1).idLocalita;
			
			// Without a connection, the units become idle at the end station, reusable from the
			// end time plus tempoAttesaRosteringMinuti, added as given.
			if (rimanente == null) {
			
				// if no connection in destination, add them to the depot rotabiliDisponibiliStazioni
				if (!rotabiliDisponibiliStazioni.containsKey(idLocalita)) {
					
					rotabiliDisponibiliStazioni.put(idLocalita, new ArrayList<RotabileDisponibile>());
				}
				
				// Reads back the units stored for this segment's start passage rather than using
				// the local lists.
				for (IDatiRotabiliTreno rotabileTreno : this.interfacciaOrario.getTreni().getComposizioneTreno(compoTreno.getIdTreno(), compoTreno.getDaPassaggio()).getRotabili()) {
					
					rotabiliDisponibiliStazioni.get(idLocalita).add(new RotabileDisponibile(rotabileTreno.getRotabile(), compoTreno.getOrarioFine() + tempoAttesaRosteringMinuti));
				}

			} else {
				
				// handle also the train's last station
				// get the correct side of the last station
				if (!rotabiliCorrispondenze.containsKey(rimanente.getIDCorrispondenza())) {
					rotabiliCorrispondenze.put(rimanente.getIDCorrispondenza(), new ArrayList<IDatiRotabiliTreno>());
				}
				
				// The edge taken from the path entry just before the arrival passage decides the
				// station side where the units join the staged list.
				int idArcoUscita = this.interfacciaOrario.getTreni().getPercorso(compoTreno.getIdTreno()).get(compoTreno.getAPassaggio() - 2).datiPercorsoArco.idArco;
				if (!this.interfacciaOrario.getInfrastruttura().getArchiLocalita(idLocalita).containsKey(idArcoUscita)) {
					this.log.logMessage("Edge " + this.interfacciaOrario.getInfrastruttura().getArchi().get(idArcoUscita).getDescrizione(tipoCodice) + " not linked to station " + this.interfacciaOrario.getInfrastruttura().getLocalita().get(idLocalita).getDescrizione(tipoCodice) + ": unable to connect train " + this.interfacciaOrario.getTreni().getNumeroTreno(compoTreno.getIdTreno()) + " at correspondence");
					
					// go on to next train
					return true;
				}
				
				// Side D appends in train order; any other side reverses the units and inserts
				// them at the head; with staged [A] and arriving [B, C], side D gives [A, B, C],
				// otherwise [C, B, A].
				if (this.interfacciaOrario.getInfrastruttura().getArchiLocalita(idLocalita).get(idArcoUscita).lato == DatiArcoLocalita.LatoStazione.D) {

					// add to the end
					rotabiliCorrispondenze.get(rimanente.getIDCorrispondenza())
							.addAll(this.interfacciaOrario.getTreni().getComposizioneTreno(compoTreno.getIdTreno(), compoTreno.getDaPassaggio()).getRotabili());
				} else {

					// add to the head
					// reverse the list first
					ArrayList<IDatiRotabiliTreno> rotabileTempTreno = new ArrayList<>(this.interfacciaOrario.getTreni().getComposizioneTreno(compoTreno.getIdTreno(), compoTreno.getDaPassaggio()).getRotabili());
					Collections.reverse(rotabileTempTreno);
					
					// add the reversed list to the correspondence
					rotabiliCorrispondenze.get(rimanente.getIDCorrispondenza()).addAll(0, rotabileTempTreno);
				}
			}
		}

		// Also reached after every logged failure, so unresolved segments do not stop the run.
		return true;
	}

	/**
	 * Builds a readable line for log messages naming the connection's station and each incoming
	 * and outgoing train with its trainset parts; returns "null" for a missing connection.
	 */
	private String getConnectionDescription (DatiTrenoCorrispondente corrispondenza) {

		if (corrispondenza == null) {
			return "null";
		}

		// get trainset type code
		IDatiTipoCodice tipoCodice = this.interfacciaOrario.getDatiBase().getRegistroTipiCodice().getTipoCodiceDefault();

		String descrizione = "station: " + this.interfacciaOrario.getInfrastruttura().getDescrizioneLocalita(corrispondenza.idLocalita, tipoCodice.getID()) + ", incoming trains: [";
		// conteggio only decides whether a comma separator is needed and is reset between the two
		// lists.
		int conteggio = 0;

		for (TrenoPassaggioCorrispondenza trenoConnesso : corrispondenza.idTreniInArrivo) {
			descrizione += (conteggio > 0 ? ", " : "") + this.interfacciaOrario.getTreni().getNumeroTreno(trenoConnesso.getIDTreno()) + " (trainset: " + this.interfacciaOrario.getTreni().getComposizioneTreno(trenoConnesso.getIDTreno(), trenoConnesso.getPassaggio()).getComposizione().getDescrizionePartiComposizione(this.tipoCodiceDefault) + ")";
			conteggio++;
		}

		conteggio = 0;
		descrizione += "], outgoing trains: [";
		for (TrenoPassaggioCorrispondenza trenoConnesso : corrispondenza.idTreniInPartenza) {
			descrizione += (conteggio > 0 ? ", " : "") + this.interfacciaOrario.getTreni().getNumeroTreno(trenoConnesso.getIDTreno()) + " (trainset: " + this.interfacciaOrario.getTreni().getComposizioneTreno(trenoConnesso.getIDTreno(), trenoConnesso.getPassaggio()).getComposizione().getDescrizionePartiComposizione(this.tipoCodiceDefault) + ")";
			conteggio++;
		}

		return descrizione + "]";
	}

	/**
	 * True as soon as one slot is unfilled; false for an empty list.
	 */
	private boolean hasListAnyNull (List<IDatiRotabile> lista) {

		// return as soon as we find a null element
		for (IDatiRotabile temp2 : lista) {
			
			if (temp2 == null) {
				
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Rosters one shunting movement of a connection. A movement not coming from the depot takes
	 * the composition's units off the connection's staged list and leaves them idle at the depot
	 * station from the movement end time. A movement from the depot gathers units idle at the
	 * depot station, fills gaps from the spare pool and appends them to the connection's staged
	 * list for departing trains. Returns false only when storing the depot-to-station result
	 * throws.
	 */
	private boolean calcolaRosteringComposizioneManovra(ComposizioneManovraOraria compoManovra, Map<Integer, List<RotabileDisponibile>> rotabiliDisponibiliStazioni, Map<Integer, List<IDatiRotabiliTreno>> rotabiliCorrispondenze, Map<IDatiParteComposizione, List<IDatiRotabile>> mappaRotabiliDisponibili) {
		
		DatiManovra tempManovra = compoManovra.getDatiManovra();
 
		// get trainset type code
		IDatiTipoCodice tipoCodice = this.interfacciaOrario.getDatiBase().getRegistroTipiCodice().getTipoCodiceDefault();
	
		if (CalcoliRostering32.DEBUG_MODE) {

			System.out.println("Shunting movement for connection " + tempManovra.idCorrispondenza + " has trainset " + 
					this.interfacciaOrario.getDatiBase().getComposizioni().getMappaComposizioni().get(tempManovra.idComposizione).getDescrizione(tipoCodice) + " between " +
					compoManovra.getOrarioInizio() + " and " + compoManovra.getOrarioFine());
		}
		
		// check destination: if from station or depot
		if (!tempManovra.arrivoDaDeposito) {
		
			// from station to depot
			
			List<IDatiRotabiliTreno> lista = rotabiliCorrispondenze.get(tempManovra.idCorrispondenza);
			// Nothing staged means no train has yet left units at the connection; only a log entry
			// results.
			if (lista != null && !lista.isEmpty()) {
				
				// get the trainset
				List<IDatiParteComposizione> compo = this.interfacciaOrario.getDatiBase().getComposizioni().getElencoComposizioni().stream().filter(p -> p.getID() == tempManovra.idComposizione).findFirst().get().getPartiComposizione();
				
				// The composition is looked up by id, and findFirst().get() throws if none
				// matches; it must fit within the staged units, or the movement is logged and
				// skipped.
				if (compo.size() <= rotabiliCorrispondenze.get(tempManovra.idCorrispondenza).size()) {
					
					boolean ok;
					List<IDatiRotabile> temp;
					
					// first try getting depots from the first correspondence depots
					temp = new ArrayList<>();
					ok = true;
					
					// The first attempt reads the staged list from its start, in composition
					// order.
					for (int i = 0; i < compo.size(); i++) {
					
						IDatiRotabile tempRotabile = rotabiliCorrispondenze.get(tempManovra.idCorrispondenza).get(i).getRotabile();
						if (!compo.get(i).equals(tempRotabile.getParteComposizione())) {
							
							ok = false;
							break;
						}
						temp.add(tempRotabile);
					}
					
					// A match moves the units to the depot station, reusable from the movement end
					// time, and removes them from the front of the staged list; the empty check
					// keeps a zero-part composition from counting as a match.
					if (ok && !temp.isEmpty()) {
						
						// matched, assign it and go next
						if (!rotabiliDisponibiliStazioni.containsKey(tempManovra.idLocalitaDeposito)) {
							rotabiliDisponibiliStazioni.put(tempManovra.idLocalitaDeposito, new ArrayList<RotabileDisponibile>());
						}
						for (int i = 0; i < temp.size(); i++) {
							rotabiliDisponibiliStazioni.get(tempManovra.idLocalitaDeposito).add(new RotabileDisponibile(temp.get(i), tempManovra.getOraFineManovra()));
							rotabiliCorrispondenze.get(tempManovra.idCorrispondenza).remove(0);
						}
						
						// go to next train
						return true;
					}
					
					// if it doesn't work try from last to first here
					temp = new ArrayList<>();
					ok = true;
					
					// The second attempt reads from the end backwards, so part i is compared with
					// the i-th unit from the end.
					for (int i = 0; i < compo.size(); i++) {
					
						IDatiRotabile tempRotabile = rotabiliCorrispondenze.get(tempManovra.idCorrispondenza).get(rotabiliCorrispondenze.get(tempManovra.idCorrispondenza).size() - i - 1).getRotabile();
						if (!compo.get(i).equals(tempRotabile.getParteComposizione())) {
							
							ok = false;
							break;
						}
						temp.add(tempRotabile);
					}
					
					if (ok && !temp.isEmpty()) {
						
						// matched, assign it and go next
						if (!rotabiliDisponibiliStazioni.containsKey(tempManovra.idLocalitaDeposito)) {
							rotabiliDisponibiliStazioni.put(tempManovra.idLocalitaDeposito, new ArrayList<RotabileDisponibile>());
						}
						for (int i = 0; i < temp.size(); i++) {
							rotabiliDisponibiliStazioni.get(tempManovra.idLocalitaDeposito).add(new RotabileDisponibile(temp.get(i), tempManovra.getOraFineManovra()));
							// Removal mirrors the read: with staged [A, B, C] and two matching
							// parts, C and B are taken and [A] remains.
							rotabiliCorrispondenze.get(tempManovra.idCorrispondenza).remove(rotabiliCorrispondenze.get(tempManovra.idCorrispondenza).size() - 1);
						}
						
						// go to next train
						return true;
					}
				} else {
					
					this.log.logMessage("Not enough depots at station to be sent to depot station for connection " + tempManovra.idCorrispondenza);
					return true;
				}
				
				// Neither end matched the composition's parts; the staged units stay for later
				// items.
				this.log.logMessage("Unable to send depot material to depot station for connection " + tempManovra.idCorrispondenza);
			} else {
				
				this.log.logMessage("No available depots at station to be sent to depot station for connection " + tempManovra.idCorrispondenza);
			}
		} else {
		
			// from depot to station

			// form a new composition
			List<IDatiRotabile> elencoPrescelti = new ArrayList<>();
			// Each slot starts null; the lookup by id throws if no composition matches.
			IDatiComposizione compo = this.interfacciaOrario.getDatiBase().getComposizioni().getElencoComposizioni().stream().filter(r -> r.getID() == tempManovra.idComposizione).findFirst().get();
			for (int i = 0; i < compo.getPartiComposizione().size(); i++) {
				elencoPrescelti.add(null);
			}

			// get list of available depots at station
			List<RotabileDisponibile> rotabiliDisponibiliStazione = new ArrayList<>();
			// A copy is searched so a unit picked for one slot cannot be picked again, while the
			// real idle list is only trimmed once the whole set is feasible.
			if (rotabiliDisponibiliStazioni.containsKey(tempManovra.idLocalitaDeposito)) {
				rotabiliDisponibiliStazione.addAll(rotabiliDisponibiliStazioni.get(tempManovra.idLocalitaDeposito));
			}

			// for each trainset part, take one matching depot from the local copy
			for (int i = 0; i < compo.getPartiComposizione().size(); i++) {
				IDatiParteComposizione temp = compo.getPartiComposizione().get(i);

				RotabileDisponibile tempRotabile = null;
				// Takes the first idle unit of the slot's part in list order.
				for (RotabileDisponibile rotabileDisponibileStazione : rotabiliDisponibiliStazione) {
					if (rotabileDisponibileStazione.getRotabile().getParteComposizione().equals(temp)) {
						tempRotabile = rotabileDisponibileStazione;
						break;
					}
				}

				if (tempRotabile != null) {

					elencoPrescelti.set(i, tempRotabile.getRotabile());
					rotabiliDisponibiliStazione.remove(tempRotabile);
				}
			}

			// continue only if it's feasible
			boolean flagImpossibile = false;
			List<IDatiRotabile> temp;

			// first check list doesn't have any null element
			if (this.hasListAnyNull(elencoPrescelti)) {

				// counts how many depots miss
				Map<IDatiParteComposizione, Integer> conteggio = new HashMap<>();
				// Same shortage check as for trains: empty slots are counted per part against the
				// size of each part's spare pool.
				for (int i = 0; i < compo.getPartiComposizione().size(); i++) {

					if (elencoPrescelti.get(i) == null) {
						IDatiParteComposizione test = compo.getPartiComposizione().get(i);
						if (!conteggio.containsKey(test)) {
							conteggio.put(test, 1);
						} else {
							conteggio.put(test, conteggio.get(test) + 1);
						}
					}
				}

				// for each trainset part, check whether the necessary depots exist
				// among the available ones
				for (IDatiParteComposizione test : conteggio.keySet()) {

					if (!mappaRotabiliDisponibili.containsKey(test) || conteggio.get(test) > mappaRotabiliDisponibili.get(test).size()) {
						// not enough depots
						flagImpossibile = true;
						break;
					}
				}
			}

			if (!flagImpossibile ) {

				// fill every element of the list with the depot class needed
				for (int i = 0; i < elencoPrescelti.size(); i++) {
					if (elencoPrescelti.get(i) == null) {
						IDatiParteComposizione desiderato = compo.getPartiComposizione().get(i);
						// Each gap takes the head of its part's pool and removes it from the pool.
						elencoPrescelti.set(i, mappaRotabiliDisponibili.get(desiderato).get(0));
						mappaRotabiliDisponibili.get(desiderato).remove(0);
					}
				}

				// now remove duplicated depots from station (if exists)
				Set<RotabileDisponibile> eliminare = new HashSet<>();
				if (rotabiliDisponibiliStazioni.containsKey(tempManovra.idLocalitaDeposito)) {
					
					for (RotabileDisponibile testRotabile : rotabiliDisponibiliStazioni.get(tempManovra.idLocalitaDeposito)) {

						// Every unit of the final list is dropped from the depot station's idle
						// list; units drawn from a pool match only if they are also listed there.
						if (elencoPrescelti.contains(testRotabile.getRotabile())) {
							eliminare.add(testRotabile);
						}
					}
					
					rotabiliDisponibiliStazioni.get(tempManovra.idLocalitaDeposito).removeAll(eliminare);
				}
			}

			// all possible depots have been assigned
			temp = elencoPrescelti;

			// Empty only for a zero-part composition; remaining nulls mean a pool was short, and
			// nothing is staged.
			if (temp.isEmpty()) {

				this.log.logMessage("Unable to assign depots for shunting of connection " + tempManovra.idCorrispondenza);

			} else if (this.hasListAnyNull(temp)) {

				this.log.logMessage("Unable to assign depots for shunting of connection " + tempManovra.idCorrispondenza);
				
			} else {

				// all elements have been assigned, assign the new head list
				try {
					
					List<IDatiRotabiliTreno> nuoviRotabiliTreno = new ArrayList<>();

					// getting correspondence going
					if (!rotabiliCorrispondenze.containsKey(tempManovra.idCorrispondenza)) {
						rotabiliCorrispondenze.put(tempManovra.idCorrispondenza, new ArrayList<IDatiRotabiliTreno>());
					}
					
					// Positions continue after the units already staged; with two staged and three
					// new ones, the new positions are 3, 4 and 5.
					for (int q = 0; q < temp.size(); q++) {
						
						// add a new rotabile to the list
						nuoviRotabiliTreno.add(new DatiRotabiliTreno(rotabiliCorrispondenze.get(tempManovra.idCorrispondenza).size() + q + 1, temp.get(q)));
					}
					
					// now store depots to the movement
					if (tempManovra.idRotabili == null) {
						// The movement object itself records the chosen unit ids, replacing any
						// left from an earlier run.
						tempManovra.idRotabili = new LinkedList<>();
					} else {
						tempManovra.idRotabili.clear();
					}
					for (IDatiRotabile r: temp) {
						tempManovra.idRotabili.add(r.getID());
					}
					
					// add to the correspondence
					rotabiliCorrispondenze.get(tempManovra.idCorrispondenza).addAll(nuoviRotabiliTreno);
					
					if (CalcoliRostering32.DEBUG_MODE) {
						
						System.out.print("Depots assigned to shunting of connection " + tempManovra.idCorrispondenza);
						for (IDatiRotabiliTreno rotabileTreno : nuoviRotabiliTreno) {
							System.out.print(rotabileTreno.getRotabile().getDescrizione() + ", ");
						}
						System.out.println("");
					}
				
				} catch (Exception ex) {

					// As for trains, the change manager's undo is called and the calculation
					// aborts.
					this.interfacciaOrario.getGestoreModifiche().annulla();
					ex.printStackTrace();
					this.log.logMessage("An exception has occurred, unable to complete");
					return false;
				}
			}
		}
		
		// Also reached after logged failures in either branch, so the run continues with the next
		// item.
		return true;
	}
}
