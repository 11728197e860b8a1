/*
 * Cuts from a family's path the piece that runs over one Tratta, looking only at passages inside
 * the given cut of the path. The constructor fills the kept records, the first and last places and
 * the computed and planned times that the getters return; tempiCalcoloDelay is indexed from the
 * cut's start.
 */
package com.cymelia.schemaLinee.UIC405;

import com.impossibl.postgres.utils.guava.Preconditions;
import com.cymelia.micro.DatiTaglioPercorso;
import com.cymelia.micro.TempiOccupazioneEdge;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiLocalita;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SpezzoneConsideratoDiretto implements SpezzoneConsiderato {

	private final LinkedList<DatiFamigliaPercorsoLocalita> spezzonePercorso = new LinkedList<>();
	/**
	 * -1 marks a time not yet set, and it stays -1 when no arc of the path belongs to the tratta.
	 */
	private int tempoCalcolatoStazioneInizio = -1;
	private int tempoPianificatoStazioneInizio = -1;
	private int tempoCalcolatoStazioneFine = -1;
	private DatiLocalita localitaInizio = null;
	private DatiLocalita localitaFine = null;

	public LinkedList<TempiOccupazioneEdge> occupazioni = new LinkedList<>();

	public SpezzoneConsideratoDiretto(LinkedList<DatiFamigliaPercorsoLocalita> percorsoLocalita,
			LinkedList<Integer> tempiCalcoloDelay,
			Tratta trattaRaggruppamento,
			DatiTaglioPercorso taglioPercorso,
			Map<Integer, DatiLocalita> localitaPerID,
			Map<Integer, DatiArco> archiPerID) {
		Preconditions.checkNotNull(percorsoLocalita);
		Preconditions.checkNotNull(tempiCalcoloDelay);
		Preconditions.checkNotNull(taglioPercorso);

		boolean conservaLocalita = false;
		for (DatiFamigliaPercorsoLocalita localita : percorsoLocalita) {
			// Passage p maps to position p-1 and is read at index p-1-from in tempiCalcoloDelay;
			// e.g. passage 8 with from 5 reads index 2.
			if (localita.getPassaggio() - 1 >= taglioPercorso.getFrom() && localita.getPassaggio() - 1 <= taglioPercorso.getTo()) {
				/*
				 * Considero solo i passaggi compresi nel taglio del percorso
				 */
				int tempoCalcolato = tempiCalcoloDelay.get(localita.getPassaggio() - 1 - taglioPercorso.getFrom());

				if (localita.getDatiFamigliaPercorsoArco() != null) {
					DatiArco arco = archiPerID.get(localita.getDatiFamigliaPercorsoArco().getIDArco());

					// A record is kept when its outgoing arc belongs to the tratta in either
					// direction. The first such record sets the start place and times; each one
					// moves the end to its arc's destination, reading the end time one slot
					// further on.
					if (trattaRaggruppamento.getArchiDritti().contains(arco) || trattaRaggruppamento.getArchiInversi().contains(arco)) {
						spezzonePercorso.add(localita);
						conservaLocalita = true;

						if (localitaInizio == null) {
							localitaInizio = localitaPerID.get(localita.getIDLocalita());
							tempoCalcolatoStazioneInizio = tempoCalcolato;
							tempoPianificatoStazioneInizio = localita.getOraPartenza();
						}

						localitaFine = localitaPerID.get(archiPerID.get(localita.getDatiFamigliaPercorsoArco().getIDArco()).getIDLocalitaDestinazione());
						tempoCalcolatoStazioneFine = tempiCalcoloDelay.get(localita.getPassaggio() - taglioPercorso.getFrom());
					}
				}
			}

			// After a kept record, the next record not already kept is appended, closing the piece
			// at the place where the last arc ends; it is appended even when it lies outside the
			// cut.
			if (conservaLocalita && !spezzonePercorso.contains(localita)) {
				/*
				 * Aggiungo la localita' in cui termina l'ultimo arco della tratta percorso
				 */
				spezzonePercorso.add(localita);
				conservaLocalita = false;
			}
		}
	}

	@Override
	public String toString() {
		return getLocalitaInizio() + " " + getLocalitaFine();
	}

	@Override
	public DatiLocalita getLocalitaInizio() {
		return localitaInizio;
	}

	@Override
	public DatiLocalita getLocalitaFine() {
		return localitaFine;
	}

	/**
	 * Throws NoSuchElementException when no record was kept.
	 */
	@Override
	public Integer getPassaggioInizio() {
		return spezzonePercorso.getFirst().getPassaggio();
	}

	@Override
	public Integer getPassaggioFine() {
		return spezzonePercorso.getLast().getPassaggio();
	}

	@Override
	public List<DatiFamigliaPercorsoLocalita> getSpezzonePercorso() {
		return Collections.unmodifiableList(spezzonePercorso);
	}

	@Override
	public int getTempoCalcolatoStazioneInizio() {
		return tempoCalcolatoStazioneInizio;
	}

	@Override
	public int getTempoPianificatoStazioneInizio() {
		return tempoPianificatoStazioneInizio;
	}

	@Override
	public int getTempoCalcolatoStazioneFine() {
		return tempoCalcolatoStazioneFine;
	}
}
