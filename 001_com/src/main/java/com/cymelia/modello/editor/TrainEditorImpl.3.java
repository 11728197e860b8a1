package com.cymelia.modello.editor;

import com.cymelia.TimetableEditor;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.ErroreTrenoNonValido;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiCambioNumero;
import com.cymelia.strutture.DatiPercorsoArco;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiTrenoCorrispondente;
import com.cymelia.strutture.DatiTrenoSingolo;
import com.cymelia.strutture.TipoPassaggio;

import java.awt.Color;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public class TrainEditorImpl implements EditorTreni {

	private final TimetableEditor scenario;
	
    private static final Color defaultColor = Color.BLACK;
    
	@Override
	public void sospendiTreno(TrenoRiferimento idTreno) throws ErroreFamigliaNonValida {
		if (!idTreno.isTrenoSingolo() || !scenario.hasUnsavedData())
			return;
		LinkedList<DatiPercorsoLocalita> percorso = copiaPercorso(idTreno);
		if (percorso.size() < 2)
			return;
		if (scenario.localities.isEmpty())
			return;
		scenario.periodicityEditor.markTrain(idTreno);
		DatiPercorsoLocalita prev = null;
		if (percorso.size()>1) prev = percorso.get(percorso.size()-2);
		DatiPercorsoLocalita last = percorso.getLast();
		if (prev == null || prev.datiPercorsoArco == null)
			return;
		Integer idRete = scenario.arcs.get(prev.datiPercorsoArco.idArco).idLinea;
		if (idRete == null)
			return;
		scenario.periodicityEditor.markLocality(last.idLocalita);
		// The lock session is opened only if none is active, and closed only by whoever opened it,
		// so nested edits share one session.
		boolean lock = scenario.lockManager.isActive();
		if (!lock)
			scenario.lockManager.begin();
		scenario.lockManager.lock(idTreno);
		int inizio = 1;
		//cerchiamo un arco uscente
		while (inizio == 1) {
			inizio = 0;
			DatiPercorsoLocalita next = new DatiPercorsoLocalita();
			for (Iterator<DatiArco> iter = scenario.arcs.values().iterator(); iter.hasNext() && last.datiPercorsoArco == null;) {
				DatiArco a = iter.next();
				if (a.idLocalitaProvenienza == last.idLocalita && Objects.equals(a.idLinea, idRete)) {
					inizio++;
					if (a.idLocalitaDestinazione != prev.idLocalita) {
						next.idLocalita = a.idLocalitaDestinazione;
						last.datiPercorsoArco = new DatiPercorsoArco();
						last.datiPercorsoArco.idArco = a.idArco;
					} else {
						inizio--;
					}
				}
			}
			// Each added locality is placed 60 seconds after the previous departure, or after the
			// previous arrival when it has no departure, as a transit.
			next.oraArrivo = (last.oraPartenza == null ? last.oraArrivo : last.oraPartenza) + 60;
			next.oraPartenza = next.oraArrivo;
			next.tipoPassaggio = TipoPassaggio.TRANSITO;
			scenario.periodicityEditor.markLocality(next.idLocalita);
			percorso.addLast(next);
			prev = last;
			last = next;
		}
		controllaPercorso(idTreno, percorso);
		DatiTrenoCorrispondente c = scenario.collectionEditor.findConnection(idTreno, last.passaggio);
		if (c != null)
			scenario.collectionEditor.removeConnection(c.getIDCorrispondenza(), idTreno);
		((DatiTrenoSingolo)scenario.trains.get(idTreno)).setPercorso(percorso);
		scenario.editedTrains.add(idTreno);
		scenario.selectedTrains.add(idTreno);
		scenario.trainCache.update(idTreno, null);
		if (!lock)
			scenario.lockManager.end();
	}

	/**
	 * Rimuove il primo passaggio del treno.
	 * @param idTreno il numero del treno
	 * @throws ErroreFamigliaNonValida 
	 */
	@Override
	public void chiudiTreno(TrenoRiferimento idTreno) throws ErroreFamigliaNonValida {
		if (!idTreno.isTrenoSingolo() || !scenario.hasUnsavedData())
			return;
		LinkedList<DatiPercorsoLocalita> percorso = scenario.trains.get(idTreno).getPercorsoTreno();
		if (percorso.isEmpty())
			return;
		scenario.periodicityEditor.markTrain(idTreno);
		scenario.periodicityEditor.markLocality(percorso.getFirst().idLocalita);
		if (percorso.size() > 1) {
			scenario.periodicityEditor.markLocality(percorso.get(1).idLocalita);
			percorso.get(1).arrivoPubblicato = null;
		}
		boolean lock = scenario.lockManager.isActive();
		if (!lock)
			scenario.lockManager.begin();
		scenario.lockManager.lock(idTreno);
		int oldSize = percorso.size();
		percorso.removeFirst();
		scenario.editedTrains.add(idTreno);
		scenario.selectedTrains.add(idTreno);
		controllaPercorso(idTreno, percorso);
		DatiTrenoSingolo treno = (DatiTrenoSingolo)scenario.trains.get(idTreno);
		// deltaPass counts every passage lost, including those removed by controllaPercorso, so
		// number changes and composition changes move back by the same amount.
		int deltaPass = oldSize - percorso.size();
		if (treno.cambiNumero.size()>1) {
			for (DatiCambioNumero cambio : treno.cambiNumero) {
				if (cambio.daPassaggio > deltaPass)
					cambio.daPassaggio -= deltaPass;
			}
			// A number change that now starts at the first passage replaces the original number,
			// and the list keeps its first entry at passaggio 1.
			if (treno.cambiNumero.get(1).daPassaggio <= 1) {
				treno.cambiNumero.removeFirst();
				treno.cambiNumero.getFirst().daPassaggio = 1;
			}
		}
		treno.shiftCambiComposizioneTreno(-deltaPass);
		DatiTrenoCorrispondente c = scenario.collectionEditor.findConnection(idTreno, 1);
		if (c != null)
			scenario.collectionEditor.removeConnection(c.getIDCorrispondenza(), idTreno);
		scenario.trainCache.update(idTreno, null);
		if (!lock)
			scenario.lockManager.end();
	}

	/**
	 * Rimuove l'ultimo passaggio del treno.
	 * @param idTreno il numero del treno
	 * @throws ErroreFamigliaNonValida 
	 */
	@Override
	public void ripristinaTreno(TrenoRiferimento idTreno) throws ErroreFamigliaNonValida {
		int pass;
		if (!idTreno.isTrenoSingolo() || !scenario.hasUnsavedData())
			return;
		LinkedList<DatiPercorsoLocalita> percorso = scenario.trains.get(idTreno).getPercorsoTreno();
		if (percorso.isEmpty())
			return;
		scenario.periodicityEditor.markTrain(idTreno);
		scenario.periodicityEditor.markLocality(percorso.getLast().idLocalita);
		if (percorso.size() > 1) {
			scenario.periodicityEditor.markLocality(percorso.get(percorso.size()-2).idLocalita);
			percorso.get(percorso.size()-2).partenzaPubblicata = null;
		}
		boolean lock = scenario.lockManager.isActive();
		if (!lock)
			scenario.lockManager.begin();
		scenario.lockManager.lock(idTreno);
		// The removed passage's number is kept so its connection can be found after renumbering.
		pass = percorso.removeLast().passaggio;
		scenario.editedTrains.add(idTreno);
		scenario.selectedTrains.add(idTreno);
		controllaPercorso(idTreno, percorso);
		DatiTrenoSingolo treno = (DatiTrenoSingolo)scenario.trains.get(idTreno);
		if (treno.cambiNumero.size()>1) {
			for (Iterator<DatiCambioNumero> iterator = treno.cambiNumero.iterator(); iterator.hasNext();) {
				DatiCambioNumero cambio = iterator.next();
				// Number changes that start beyond the shortened path are dropped.
				if (cambio.daPassaggio > percorso.size())
					iterator.remove();
			}
		}
		DatiTrenoCorrispondente c = scenario.collectionEditor.findConnection(idTreno, pass);
		if (c != null)
			scenario.collectionEditor.removeConnection(c.getIDCorrispondenza(), idTreno);
		scenario.trainCache.update(idTreno, null);
		if (!lock)
			scenario.lockManager.end();
	}

	/**
	 * Sostituisce un percorso ad un treno. Il percorso viene prima controllato
	 * (vedi controllaPercorso).
	 * 
	 * @param idTreno   il numero identificativo del treno
	 * @param percorso il nuovo percorso del treno
	 * @throws ErroreFamigliaNonValida 
	 */
	@Override
	public void sostituisciPercorso(TrenoRiferimento idTreno, LinkedList<DatiPercorsoLocalita> percorso) throws ErroreFamigliaNonValida {
		if (!idTreno.isTrenoSingolo() || !scenario.hasUnsavedData())
			return;
		if (percorso == null)
			return;
		// The new path is checked before being copied in, since the check may empty it, in which
		// case nothing changes.
		controllaPercorso(idTreno, percorso);
		if (percorso.isEmpty())
			return;
		scenario.periodicityEditor.markTrain(idTreno);
		LinkedList<DatiPercorsoLocalita> oldPath = scenario.trains.get(idTreno).getPercorsoTreno();
		for (DatiPercorsoLocalita l : oldPath)
			scenario.periodicityEditor.markLocality(l.idLocalita);
		for (DatiPercorsoLocalita l : percorso)
			scenario.periodicityEditor.markLocality(l.idLocalita);
		boolean lock = scenario.lockManager.isActive();
		if (!lock)
			scenario.lockManager.begin();
		scenario.lockManager.lock(idTreno);
		// The stored list is cleared and refilled rather than replaced, so holders of the same
		// list see the new path.
		oldPath.clear();
		oldPath.addAll(percorso);
		for (DatiTrenoCorrispondente c : scenario.collectionEditor.findConnections(idTreno))
			scenario.collectionEditor.removeConnection(c.getIDCorrispondenza(), idTreno);
		resetCalcoloRTC(idTreno);
		scenario.editedTrains.add(idTreno);
		scenario.selectedTrains.add(idTreno);
		scenario.trainCache.update(idTreno, null);
		if (!lock)
			scenario.lockManager.end();
	}

	/**
	 * Controlla un percorso. Elimina i passaggi interpolati in testa e in coda.
	 * Elimina i passaggi a cui mancano sia l'ora di arrivo sia l'ora di partenza.
	 * Numera in modo crescente i passaggi. Elimina collegamenti inesistenti.
	 * Elimina le localita' sconosciute nella struttura dell'infrastruttura.
	 * 
	 * @param percorso il percorso del treno
	 */
	@Override
	public void controllaPercorso(TrenoRiferimento idTreno, LinkedList<DatiPercorsoLocalita> percorso) {
		controllaPercorso(idTreno, percorso, System.out::println);
	}

	@Override
	public void controllaPercorso(TrenoRiferimento idTreno, LinkedList<DatiPercorsoLocalita> percorso, Consumer<? super String> logger) {
		controllaPercorso(idTreno, percorso, (s, localita) -> logger.accept(s + " @ " + localita));
	}

	@Override
	public void controllaPercorso(TrenoRiferimento idTreno, LinkedList<DatiPercorsoLocalita> percorso, BiConsumer<? super String, Integer> logger) {
		if (percorso.isEmpty())
			return;
		DatiPercorsoLocalita localita;
		// Interpolated passages at the head and tail are removed repeatedly; the path must keep at
		// least one non-interpolated passage, since getFirst or getLast on an emptied list throws.
		do {
			localita = percorso.getFirst();
			if (localita.orarioInterpolato) {
				logger.accept("Passaggio interpolato in testa", localita.idLocalita);
				percorso.removeFirst();
			}
		} while (localita.orarioInterpolato);
		do {
			localita = percorso.getLast();
			if (localita.orarioInterpolato) {
				logger.accept("Passaggio interpolato in coda", localita.idLocalita);
				percorso.removeLast();
			}
		} while (localita.orarioInterpolato);
		int i = 1;
		for (Iterator<DatiPercorsoLocalita> iter = percorso.iterator(); iter.hasNext();) {
			localita = iter.next();
			localita.idTreno = idTreno;
			if (localita.datiPercorsoArco != null)
				localita.datiPercorsoArco.idTreno = idTreno;
			// The condition is true for every passage whenever the path has more than one element,
			// so missing arrival and departure are filled in from each other everywhere.
			if (i > 1 || i < percorso.size()) {
				if (localita.oraArrivo == null && localita.oraPartenza == null) {
					logger.accept("Ora di arrivo o ora di partenza mancante al passaggio " + i, localita.idLocalita);
					iter.remove();
				} else {
					if (localita.oraArrivo == null)
						localita.oraArrivo = localita.oraPartenza;
					if (localita.oraPartenza == null)
						localita.oraPartenza = localita.oraArrivo;
				}
			}
			// Unknown localities are dropped only when they carry a time; such a passage is
			// removed after the time check, so the iterator may see remove called only once per
			// element because the first branch already removed it is not excluded here.
			if (!scenario.localities.containsKey(localita.idLocalita) &&
					(localita.oraArrivo != null || localita.oraPartenza != null)) {
				logger.accept("Località sconosciuta al passaggio " + i, localita.idLocalita);
				iter.remove();
			}
			i++;
		}
		DatiPercorsoLocalita prec = null;
		i = 1;
		for (Iterator<DatiPercorsoLocalita> iter = percorso.iterator(); iter.hasNext();) {
			localita = iter.next();
			if (prec != null) {
				// A missing arc, or idArco 0, is looked up from the infrastructure by origin and
				// destination; if none exists the following passage is removed and prec stays on
				// the same passage so the next one is tried against it.
				if (prec.datiPercorsoArco == null || prec.datiPercorsoArco.idArco == 0) {
					prec.datiPercorsoArco = new DatiPercorsoArco();
					for (DatiArco arco : scenario.arcs.values()) {
						if (arco.idLocalitaProvenienza == prec.idLocalita && arco.idLocalitaDestinazione == localita.idLocalita) {
							prec.datiPercorsoArco.idArco = arco.idArco;
						}
					}
					if (prec.datiPercorsoArco.idArco <= 0) {
						prec.datiPercorsoArco = null;
						logger.accept("Arco mancante al passaggio " + i, localita.idLocalita);
						localita = null;
						iter.remove();
					}
				} else {
					DatiArco arco = scenario.arcs.get(prec.datiPercorsoArco.idArco);
					// A stored arc that no longer joins these two localities is replaced by a
					// matching one; if none is found the following passage is dropped and the old
					// arc id is put back.
					if (arco.idLocalitaProvenienza != prec.idLocalita || arco.idLocalitaDestinazione != localita.idLocalita) {
						int idArco = prec.datiPercorsoArco.idArco;
						prec.datiPercorsoArco.idArco = 0;
						for (DatiArco arco1 : scenario.arcs.values()) {
							if (arco1.idLocalitaProvenienza == prec.idLocalita && arco1.idLocalitaDestinazione == localita.idLocalita)
								prec.datiPercorsoArco.idArco = arco1.idArco;
						}
						if (prec.datiPercorsoArco.idArco <= 0) {
							logger.accept("Arco sconosciuto al passaggio " + i, localita.idLocalita);
							localita = null;
							iter.remove();
							prec.datiPercorsoArco.idArco = idArco;
						}
					}
				}
			}
			if (localita != null)
				prec = localita;
			i++;
		}
		// The last passage never has an outgoing arc.
		if (!percorso.isEmpty())
			percorso.getLast().datiPercorsoArco = null;
		i = 1;
		// Passages are renumbered from 1 after all removals, so passaggio always equals list
		// position plus one; later lookups such as percorso.get(l.passaggio - 2) rely on this.
		for (DatiPercorsoLocalita l : percorso) {
			l.passaggio = i;
			if (l.datiPercorsoArco != null)
				l.datiPercorsoArco.passaggio = i;
			i++;
		}
		final int LAST = i - 1;
		if (percorso.size() > 1) {
			DatiPercorsoLocalita last = percorso.getLast();
			// A terminal that is not a border station becomes a pure arrival or departure; border
			// stations keep both times because the train continues beyond the network.
			if (!scenario.localities.get(last.idLocalita).stazioneDiConfine) {
				last.oraPartenza = null;
				last.tipoPassaggio = TipoPassaggio.ARRIVO;
			}
			DatiPercorsoLocalita first = percorso.getFirst();
			if (!scenario.localities.get(first.idLocalita).stazioneDiConfine) {
				first.oraArrivo = null;
				first.tipoPassaggio = TipoPassaggio.PARTENZA;
			}
			for (DatiPercorsoLocalita l : percorso) {
				// Intermediate passages cannot be departures or arrivals; they become transits
				// with equal arrival and departure.
				if (l.passaggio > 1 && l.passaggio < LAST &&
						(l.tipoPassaggio.isPartenza() || l.tipoPassaggio.isArrivo())) {
					l.tipoPassaggio = TipoPassaggio.TRANSITO;
					if (l.oraPartenza == null)
						l.oraPartenza = l.oraArrivo;
					else
						l.oraArrivo = l.oraPartenza;
				}
			}
			// Shifts the whole path by whole days until the first departure falls in [0, 86400);
			// e.g. a first departure of -300 becomes 86100 and every other time moves by the same
			// 86400.
			while (percorso.getFirst().oraPartenza < 0) {
				for (DatiPercorsoLocalita l : percorso) {
					if (l.oraArrivo != null)
						l.oraArrivo += 86400;
					if (l.oraPartenza != null)
						l.oraPartenza += 86400;
				}
			}
			while (percorso.getFirst().oraPartenza >= 86400) {
				for (DatiPercorsoLocalita l : percorso) {
					if (l.oraArrivo != null)
						l.oraArrivo -= 86400;
					if (l.oraPartenza != null)
						l.oraPartenza -= 86400;
				}
			}
			{ // controllo se ci sono orari decrescenti e li aggiusto
				// Forces times to strictly increase along the path: an arrival equal to the
				// previous departure gains one second, an earlier one is pushed forward a day;
				// departures that precede their own arrival are also pushed forward a day.
				int lastPassageTime = -1;
				for (DatiPercorsoLocalita l : percorso) {
					// Arrival times are read unboxed here, so every non-departure passage must
					// have an arrival by now; the earlier fill-in from the departure time is what
					// guarantees it.
					if (!l.tipoPassaggio.isPartenza()) {
						while (l.oraArrivo <= lastPassageTime) {
							if (l.oraArrivo == lastPassageTime) {
								l.oraArrivo++;
								if (l.oraPartenza != null)
									l.oraPartenza++;
							} else {
								l.oraArrivo += 86400;
							}
						}
					}
					if (!l.tipoPassaggio.isArrivo()) {
						if (!l.tipoPassaggio.isPartenza()) {
							while (l.oraPartenza < l.oraArrivo)
								l.oraPartenza += 86400;
						}
						lastPassageTime = l.oraPartenza;
					}
				}
			}
			{ // controllo passaggi troppo distanti e li aggiusto
				int DAY = 86400;
				for (DatiPercorsoLocalita l : percorso) {
					if (l.oraArrivo != null
							&& l.oraPartenza != null) {
						if (l.oraPartenza - l.oraArrivo > DAY) {
							// When departure follows arrival by more than a day, departure keeps
							// only its time of day; the shift value used is the arrival taken
							// modulo DAY.
							int shift = l.oraArrivo % DAY;
							l.oraPartenza = l.oraPartenza % DAY + shift * DAY;
						}
					}
					// delta is set when the next passage arrives more than a day after this
					// departure, and from that passage on all later passages are pulled back by
					// delta whole days; e.g. a gap of 180000 s gives delta 2.
					int delta = 0;
					for (DatiPercorsoLocalita l2 : percorso) {
						if (l2.passaggio == l.passaggio + 1) {
							if (l2.oraArrivo - l.oraPartenza > DAY)
								delta = (l2.oraArrivo - l.oraPartenza) / DAY;
						}
						if (delta > 0) {
							if (l2.oraArrivo != null)
								l2.oraArrivo -= delta * DAY;
							if (l2.oraPartenza != null)
								l2.oraPartenza -= delta * DAY;
						}
					}
				}
			}
			for (DatiPercorsoLocalita l : percorso) {
				if (scenario.getStationEditor().getTracks(l.idLocalita).isEmpty() && 
						!scenario.getStationEditor().isExcluded(l.idLocalita))
					l.idBinarioPiazzamento = null;
				if (!scenario.getStationEditor().isExcluded(l.idLocalita) && !scenario.getStationEditor().isManual(l.idLocalita)) {
					// The previous passage's outgoing arc is the incoming arc here, read through
					// the renumbered position.
					LinkedList<Integer> binari = scenario.getStationEditor().getStation(l.idLocalita).findTracks(
							l.passaggio == 1 ? null : percorso.get(l.passaggio - 2).datiPercorsoArco.idArco,
							l.datiPercorsoArco == null ? null : l.datiPercorsoArco.idArco,
							l.tipoPassaggio, false);
					l.idBinarioPiazzamento = binari.isEmpty() ? null : binari.getFirst();
				}
			}
			{
				// Interpolated passages inherit the set speed and maximum speed of the last
				// non-interpolated arc before them; the value is null if none precedes them.
				Integer lastVelocitaArrivo = null;
				for (DatiPercorsoLocalita l : percorso) {
					if (l.datiPercorsoArco != null) {
						if (l.orarioInterpolato) {
							l.datiPercorsoArco.setVelocitaImpostazione(lastVelocitaArrivo);
						} else {
							lastVelocitaArrivo = l.datiPercorsoArco.getVelocitaImpostazione();
						}
					}
				}
				Integer lastVelocitaMassima = null;
				for (DatiPercorsoLocalita l : percorso) {
					if (l.datiPercorsoArco != null) {
						if (l.orarioInterpolato) {
							l.datiPercorsoArco.setVelocitaMassima(lastVelocitaMassima);
						} else {
							lastVelocitaMassima = l.datiPercorsoArco.getVelocitaMassima();
						}
					}
				}
			}
		}
	}

	/**
	 * Ritorna vero se il numero del treno e' stato modificato.
	 * 
	 * @param idTreno              il vecchio numero del treno
	 * @param daPassaggio il passaggio da cui cambiare il numero
	 * @param numeroModificato il nuovo numero del treno
	 * @throws ErroreFamigliaNonValida 
	 */
	@Override
	public boolean verificaNumero(TrenoRiferimento idTreno, int daPassaggio, String numeroModificato)
			throws ErroreFamigliaNonValida {
		if (idTreno == null)
			throw new IllegalArgumentException(scenario.messages.getString("InterfacciaOrario.numeroTrenoInesistente"));
		if (!idTreno.isTrenoSingolo())
			throw new IllegalArgumentException(MessageFormat.format(scenario.messages.getString("InterfacciaOrario.trenoNonSingolo"), numeroModificato));
		if (!scenario.hasUnsavedData())
			throw new IllegalArgumentException(scenario.messages.getString("InterfacciaOrario.scenarioBloccato"));
		LinkedList<DatiPercorsoLocalita> percorso = scenario.trains.get(idTreno).getPercorsoTreno();
		// An empty path accepts only daPassaggio 1; otherwise daPassaggio must lie between 1 and
		// the last passage number.
		if ((percorso.isEmpty() && daPassaggio != 1) || (!percorso.isEmpty() && (daPassaggio < 1 || daPassaggio > percorso.getLast().passaggio)))
			throw new IllegalArgumentException(MessageFormat.format(scenario.messages.getString("InterfacciaOrario.erroreModificaNumeroTrenoPassaggio"), numeroModificato, daPassaggio));
		if (numeroModificato.lastIndexOf(',')>=0)
			throw new IllegalArgumentException(MessageFormat.format(scenario.messages.getString("InterfacciaOrario.erroreModificaNumeroTrenoPassaggio"), numeroModificato, daPassaggio));

		String s = scenario.holidayEditor.normalize(numeroModificato);
		TrenoRiferimento index = scenario.trainsByName.get(s);
		// false means the normalized number already belongs to another train; the same train may
		// take its own number again.
		if (index != null && !index.equals(idTreno))
			return false;

		scenario.periodicityEditor.markTrain(idTreno);
		for (DatiPercorsoLocalita l : percorso) {
			if (l.passaggio >= daPassaggio)
				scenario.periodicityEditor.markLocality(l.idLocalita);
		}
		boolean lock = scenario.lockManager.isActive();
		if (!lock)
			scenario.lockManager.begin();
		scenario.lockManager.lock(idTreno);
		setNumberChange(idTreno, daPassaggio, s);
		scenario.editedTrains.add(idTreno);
		try {
			// A duplicate number at this point ends the process.
			scenario.trainCache.updateNumber(idTreno, null);
		} catch (ErroreTrenoNonValido e) {
			System.out.println("Fatal error: train with duplicate number during a rename operation! Closing program.");
			System.exit(0);
		}
		if (!lock)
			scenario.lockManager.end();
		return true;
	}

	
}
