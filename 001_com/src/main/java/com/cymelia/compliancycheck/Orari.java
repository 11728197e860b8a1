/*
 * Builds, at construction, the sorted departure and arrival times at one reference station for
 * trains going from stazioneA to stazioneB, then answers lookups on them. costruisciOrari resolves
 * the reference station's id through the timetable interface and reads each filtered train's route
 * data there. It keeps only the trains that CompliancyCheckEngine reports as travelling from A to
 * B, unless A and B are the same station. Times before the start hour are moved to the next day so
 * the lists sort in service-day order.
 */
package com.cymelia.compliancycheck;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiPercorsoLocalita;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Orari {

	String stazioneA;
	String stazioneB;
	boolean riferimentoA;
	List<Movimento> partenze;
	List<Movimento> arrivi;
	InterfacciaOrario io;
	int idTipoCodice;
	CompliancyCheckEngine cce;
	private boolean orarioPubblicato;

	public Orari(CompliancyCheckEngine cce, String stazioneA, String stazioneB, Set<TrenoRiferimento> treniFiltrati, InterfacciaOrario io, int idTipoCodice, int oraInizio, boolean riferimentoA, boolean orarioPubblicato) {
		this.cce = cce;
		this.stazioneA = stazioneA;
		this.stazioneB = stazioneB;
		this.riferimentoA = riferimentoA;
		this.partenze = new LinkedList<>();
		this.arrivi = new LinkedList<>();
		this.io = io;
		this.idTipoCodice = idTipoCodice;
		this.orarioPubblicato = orarioPubblicato;
		costruisciOrari(treniFiltrati, io, idTipoCodice, oraInizio, riferimentoA);
	}

	private void costruisciOrari(Set<TrenoRiferimento> treniFiltrati, InterfacciaOrario io, int idTipoCodice, int oraInizio, boolean riferimentoA) {
		Map<String, Integer> elencoStazioni = io.getLocalita().getIdLocalitaPerCodice(idTipoCodice);
		// An unknown stazioneA leaves both lists empty even when the reference is B.
		if (!elencoStazioni.containsKey(this.stazioneA))
			return;
		Integer idStazione = elencoStazioni.get(riferimentoA ? this.stazioneA : this.stazioneB);
		if (idStazione == null)
			return;
		for (TrenoRiferimento treno : treniFiltrati) {
			// null means the train has no data at this station, so it contributes nothing.
			DatiPercorsoLocalita d = io.getPercorsi().getDatiPercorsoLocalita(treno, idStazione.intValue());
			if (d == null) {
				continue;
			}
			Integer orarioPartenza = getOrario(d, true, orarioPubblicato);
			Integer orarioArrivo = getOrario(d, false, orarioPubblicato);
			if (!cce.trenoDaStazioneAStazione(treno, stazioneA, stazioneB) && !stazioneA.equals(stazioneB))
				continue;
			// orari precedenti all'ora di inizio appartengono al giorno successivo
			if (orarioPartenza != null)
				partenze.add(new Movimento(orarioPartenza + (orarioPartenza < oraInizio * 3600 ? 86400 : 0), treno));
			// Example for both lists: with oraInizio 4 the cutoff is 14400, so a time of 3600 is
			// stored as 90000 and sorts after 80000.
			if (orarioArrivo != null)
				arrivi.add(new Movimento(orarioArrivo + (orarioArrivo < oraInizio * 3600 ? 86400 : 0), treno));
		}
		// Sorting uses Movimento's ascending order by time; getPartenze and getArrivi copy the
		// times in this order.
		Collections.sort(partenze);
		Collections.sort(arrivi);
	}

	public static Integer getOrario(DatiPercorsoLocalita d, boolean partenza, boolean orarioPubblicato) {
        Integer orario = null;
		if (partenza) {
			if (orarioPubblicato) {
				orario = d.partenzaPubblicata;
				// A published time more than 12 hours (43200 s) before the actual one is taken as
				// belonging to the next day: published 1800 with actual 88200 gives 1800 < 45000,
				// so 88200 is used. A missing published time falls back to the actual one.
				if (orario != null && d.oraPartenza != null) {
					if (d.partenzaPubblicata < d.oraPartenza - 60 * 12 * 60)
						orario += 24 * 3600;
				}
				if (orario == null)
					orario = d.oraPartenza;
			} else {
				orario = d.oraPartenza;
			}
		} else {
			if (orarioPubblicato) {
				orario = d.arrivoPubblicato;
				if (orario != null && d.oraArrivo != null) {
					if (d.arrivoPubblicato < d.oraArrivo - 60 * 12 * 60)
						orario += 24 * 3600;
				}
				if (orario == null)
					orario = d.oraArrivo;
			} else {
				orario = d.oraArrivo;
			}
		}
		return orario;
	}

	public List<Integer> getPartenze() {
		return getIntList(partenze);
	}

	public List<Integer> getArrivi() {
		return getIntList(arrivi);
	}

	private List<Integer> getIntList(List<Movimento> l) {
		LinkedList<Integer> orari = new LinkedList<>();
		for (Movimento m : l)
			orari.add(m.orario);
		return orari;
	}

	public TrenoRiferimento getTrenoAdOrario(int orario, boolean partenza) {
		if (partenza) {
			for (Movimento m : partenze)
				if (m.orario == orario)
					return m.idTreno;
		} else {
			for (Movimento m : arrivi)
				if (m.orario == orario)
					return m.idTreno;
		}
		return null;
	}

	public Movimento getMovimentoAdOrario(int orario, boolean partenza) {
		if (partenza) {
			for (Movimento m : partenze)
				if (m.orario == orario)
					return m;
		} else {
			for (Movimento m : arrivi)
				if (m.orario == orario)
					return m;
		}
		return null;
	}

	@Override
	public boolean equals(Object o) {
		try {
			Orari os = (Orari) o;
			return this.stazioneA.equals(os.stazioneA) && this.stazioneB.equals(os.stazioneB) && this.riferimentoA == os.riferimentoA;
		} catch (Exception e) {
			return false;
		}
	}

}
