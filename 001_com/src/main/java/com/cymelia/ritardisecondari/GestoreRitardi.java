/*
 * Holds, for each primary train, the secondary delays it caused and its cancellations, and derives
 * per-day figures on how one secondary train was affected. Callers fill the two maps through the
 * add methods, which create each train's container on first use, and then read from them. Each
 * statistics method first calls getRitardiGiornate and returns 0 when the secondary train never
 * appears on that day. Otherwise it walks the keys of the day's delay map, asking getRitardiTreno
 * for the largest matching delay with tipoEvento true and false. rimuoviRitardiPerGiornate trims
 * chosen days and azzeraCalcoli empties everything.
 */
package com.cymelia.ritardisecondari;

import com.cymelia.data.model.TrenoRiferimento;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GestoreRitardi {

	/**
	 * Secondary-delay data keyed by primary train; entries are created lazily by the add methods
	 * and their keys are removed only by azzeraCalcoli.
	 */
	private Map<TrenoRiferimento, DatiRitardiSecondariTreno> mapRitardi;
	/**
	 * Cancellation records keyed by primary train, filled by the three addCancellazione methods
	 * with the same lazy creation.
	 */
	private Map<TrenoRiferimento, RitardiSecondariTreniCancellati> mapCancellazioni;

	/**
	 * Protected, so only this package or subclasses create a manager; both maps start empty.
	 */
	protected GestoreRitardi() {
		this.mapRitardi = new HashMap<TrenoRiferimento, DatiRitardiSecondariTreno>();
		this.mapCancellazioni = new HashMap<TrenoRiferimento, RitardiSecondariTreniCancellati>();
	}

	protected void addRitardoPrimario(TrenoRiferimento trenoPrimario, boolean tipoEvento, Integer idGiornata, Integer idStazione,
			Integer momentoEvento, Integer ritardoPrimario) {
		// Creating the container only when missing makes later calls for the same train add to one
		// object; this variant records a primary delay with no secondary train attached.
		if (!mapRitardi.containsKey(trenoPrimario))
			mapRitardi.put(trenoPrimario, new DatiRitardiSecondariTreno());
		DatiRitardiSecondariTreno dati = mapRitardi.get(trenoPrimario);
		dati.addRitardo(tipoEvento, idGiornata, idStazione, momentoEvento, ritardoPrimario);
	}

	protected void addRitardoPrimarioESecondario(TrenoRiferimento trenoPrimario, boolean tipoEvento, Integer idGiornata, Integer idStazione,
			Integer momentoEvento, Integer ritardoPrimario, Integer posizioneRitardo, TrenoRiferimento trenoSecondario, int ritardoSecondario,
			TipoCausaRitardo tipoCausaRitardo) {
		// Same lazy creation as addRitardoPrimario, but the record also carries the secondary
		// train, its delay, position and cause, with the primary train passed along as well.
		if (!mapRitardi.containsKey(trenoPrimario))
			mapRitardi.put(trenoPrimario, new DatiRitardiSecondariTreno());
		DatiRitardiSecondariTreno dati = mapRitardi.get(trenoPrimario);
		dati.addRitardo(trenoPrimario, tipoEvento, idGiornata, idStazione, momentoEvento, ritardoPrimario, posizioneRitardo, trenoSecondario,
				ritardoSecondario, tipoCausaRitardo);
	}

	/**
	 * Returns null rather than an empty container when the primary train has no entry.
	 */
	public DatiRitardiSecondariTreno getRitardiTreno(TrenoRiferimento trenoPrimario) {
		if (mapRitardi.containsKey(trenoPrimario))
			return mapRitardi.get(trenoPrimario);
		return null;
	}

	public RitardiSecondariPassaggio getRitardiTreno(TrenoRiferimento trenoPrimario, Integer idGiornata, Integer momentoEvento, boolean tipoEvento) {
		// Null when the train is unknown or when nothing is stored at momentoEvento for that day
		// and event kind.
		if (!mapRitardi.containsKey(trenoPrimario))
			return null;
		Map<Integer, RitardiSecondariPassaggio> ritardi = mapRitardi.get(trenoPrimario).getRitardiSecondari(tipoEvento, idGiornata);
		if (!ritardi.containsKey(momentoEvento))
			return null;
		return ritardi.get(momentoEvento);
	}

	/**
	 * Returns the internal map itself, so callers see and can change this manager's state.
	 */
	protected Map<TrenoRiferimento, DatiRitardiSecondariTreno> getRitardi() {
		return mapRitardi;
	}

	protected void addCancellazioneTreno(TrenoRiferimento trenoPrimario, Integer idGiornata, Integer codiceRitardoPrimario) {
		// Records a cancellation with its primary delay code for the given day, creating the
		// train's entry on first use.
		if (!mapCancellazioni.containsKey(trenoPrimario))
			mapCancellazioni.put(trenoPrimario, new RitardiSecondariTreniCancellati());
		RitardiSecondariTreniCancellati dati = mapCancellazioni.get(trenoPrimario);
		dati.addRitardo(idGiornata, codiceRitardoPrimario);
	}

	protected void addCancellazioneTrenoPrecedente(TrenoRiferimento trenoPrimario, Integer idGiornata) {
		// Marks, for the given day, that the train before this one was cancelled, with the same
		// lazy creation.
		if (!mapCancellazioni.containsKey(trenoPrimario))
			mapCancellazioni.put(trenoPrimario, new RitardiSecondariTreniCancellati());
		RitardiSecondariTreniCancellati dati = mapCancellazioni.get(trenoPrimario);
		dati.addTrenoPrecedenteCancellato(idGiornata);
	}

	protected void addCancellazioneParzialeTrenoPrecedente(TrenoRiferimento trenoPrimario, Integer idGiornata) {
		// Like addCancellazioneTrenoPrecedente, but for a partial cancellation of the preceding
		// train.
		if (!mapCancellazioni.containsKey(trenoPrimario))
			mapCancellazioni.put(trenoPrimario, new RitardiSecondariTreniCancellati());
		RitardiSecondariTreniCancellati dati = mapCancellazioni.get(trenoPrimario);
		dati.addTrenoPrecedenteParzialmenteCancellato(idGiornata);
	}

	protected Map<TrenoRiferimento, RitardiSecondariTreniCancellati> getCancellazioniTreni() {
		return mapCancellazioni;
	}

	protected void rimuoviRitardiPerGiornate(Set<Integer> giornate) {
		// Only days are removed, through each container's rimuoviGiornate; train keys stay in both
		// maps even if their data ends up empty.
		for (TrenoRiferimento trenoPrimario : mapRitardi.keySet()) {
			DatiRitardiSecondariTreno dati = mapRitardi.get(trenoPrimario);
			dati.rimuoviGiornate(giornate);
		}
		for (TrenoRiferimento trenoPrimario : mapCancellazioni.keySet()) {
			RitardiSecondariTreniCancellati dati = mapCancellazioni.get(trenoPrimario);
			dati.rimuoviGiornate(giornate);
		}
	}

	protected void azzeraCalcoli() {
		// The same map objects stay in use, so maps already obtained from getRitardi or
		// getCancellazioniTreni also appear empty afterwards.
		mapRitardi.clear();
		mapCancellazioni.clear();
	}

	private Map<Integer, Integer> getRitardiGiornate(TrenoRiferimento trenoPrimario, TrenoRiferimento trenoSecondario, int idGiornata) {
		// Sums, per event moment of one day, the delays of every record whose secondary train
		// equals trenoSecondario; for example, two matching records at moment 600 with delays 3
		// and 5 give 600 -> 8. The map is empty when the primary train is unknown or nothing
		// matches.
		Map<Integer, Integer> ritTotGiorn = new HashMap<Integer, Integer>();
		if (!mapRitardi.containsKey(trenoPrimario))
			return ritTotGiorn;

		Map<Integer, Set<RitardoSecondario>> ritardi = mapRitardi.get(trenoPrimario).getRitardiSecondari(idGiornata);
		for (Integer momentoEv : ritardi.keySet()) {
			Set<RitardoSecondario> ritardiSecondari = ritardi.get(momentoEv);
			for (RitardoSecondario ritardoRiga : ritardiSecondari) {

				if (ritardoRiga.idTrenoSecondario.equals(trenoSecondario)) {

					int ritardoSecondarioPrecedente = 0;
					if (ritTotGiorn.containsKey(momentoEv)) {
						ritardoSecondarioPrecedente = ritTotGiorn.get(momentoEv);
					}
					ritTotGiorn.put(momentoEv, ritardoRiga.ritardoSecondario + ritardoSecondarioPrecedente);
				}
			}
		}
		return ritTotGiorn;
	}

	int getOccorrenze(TrenoRiferimento trenoPrimario, TrenoRiferimento trenoSecondario, Integer idGiornata) {
		// Counts the distinct event moments of the day at which the secondary train has at least
		// one record; several records at one moment count once, and an unknown primary train gives
		// 0.
		Set<Integer> momentoEventi = new HashSet<Integer>();

		if (!mapRitardi.containsKey(trenoPrimario))
			return 0;

		Map<Integer, Set<RitardoSecondario>> ritardi = mapRitardi.get(trenoPrimario).getRitardiSecondari(idGiornata);
		for (Integer momentoEv : ritardi.keySet()) {
			Set<RitardoSecondario> ritardiSecondari = ritardi.get(momentoEv);
			for (RitardoSecondario ritardoRiga : ritardiSecondari) {
				if (ritardoRiga.idTrenoSecondario.equals(trenoSecondario)) {
					if (!momentoEventi.contains(momentoEv))
						momentoEventi.add(momentoEv);
				}
			}
		}
		return momentoEventi.size();
	}

	int getTotaleRitardiSecondari(TrenoRiferimento trenoPrimario, TrenoRiferimento trenoSecondario, Integer idGiornata) {
		// This map serves only as a guard: empty means the primary train is unknown or the
		// secondary train never appears that day, and returning 0 here keeps the next
		// mapRitardi.get from yielding null.
		Map<Integer, Integer> ritTotGiornate = getRitardiGiornate(trenoPrimario, trenoSecondario, idGiornata);
		if (ritTotGiornate.isEmpty())
			return 0;

		Map<Integer, Set<RitardoSecondario>> ritardiTreno = mapRitardi.get(trenoPrimario).getRitardiSecondari(idGiornata);
		int totaleRitardo = 0;
		// For each key of the day's delay map, adds the largest matching delay returned for
		// tipoEvento true and for false; keys where both lookups are null add nothing.
		for (Integer momentoEvento : ritardiTreno.keySet()) {
			RitardoSecondario ritardoTPS = getRitardiTreno(trenoPrimario, trenoSecondario, momentoEvento, idGiornata, true);
			RitardoSecondario ritardoTPA = getRitardiTreno(trenoPrimario, trenoSecondario, momentoEvento, idGiornata, false);

			if ((ritardoTPS == null) && (ritardoTPA == null))
				continue;

			if (ritardoTPS != null)
				totaleRitardo += ritardoTPS.getRitardoSecondario();
			if (ritardoTPA != null)
				totaleRitardo += ritardoTPA.getRitardoSecondario();
		}

		return totaleRitardo;
	}

	/**
	 * Calcola la media dei ritardi
	 */
	double getMediaRitardiSecondari(TrenoRiferimento trenoPrimario, TrenoRiferimento trenoSecondario, Integer idGiornata) {
		Map<Integer, Integer> ritTotGiornate = getRitardiGiornate(trenoPrimario, trenoSecondario, idGiornata);
		if (ritTotGiornate.isEmpty())
			return 0;

		Map<Integer, Set<RitardoSecondario>> ritardiTreno = mapRitardi.get(trenoPrimario).getRitardiSecondari(idGiornata);
		double mediaRitardi = 0;
		int numOccorrenze = 0;
		// Averages over the keys where at least one of the two lookups found a delay, each key
		// contributing the sum of both; contributions 4 and 8, for example, give 6.0.
		for (Integer momentoEvento : ritardiTreno.keySet()) {
			RitardoSecondario ritardoTPS = getRitardiTreno(trenoPrimario, trenoSecondario, momentoEvento, idGiornata, true);
			RitardoSecondario ritardoTPA = getRitardiTreno(trenoPrimario, trenoSecondario, momentoEvento, idGiornata, false);

			if ((ritardoTPS == null) && (ritardoTPA == null))
				continue;

			if (ritardoTPS != null)
				mediaRitardi += ritardoTPS.getRitardoSecondario();
			if (ritardoTPA != null)
				mediaRitardi += ritardoTPA.getRitardoSecondario();

			numOccorrenze++;
		}

		return (mediaRitardi / (double) numOccorrenze);
	}

	/**
	 * Calcola la deviazione standard dei ritardi
	 */
	double getDevStdRitardiSecondari(TrenoRiferimento trenoPrimario, TrenoRiferimento trenoSecondario, Integer idGiornata) {
		Map<Integer, Integer> ritTotGiornate = getRitardiGiornate(trenoPrimario, trenoSecondario, idGiornata);
		if (ritTotGiornate.isEmpty())
			return 0;
		Map<Integer, Set<RitardoSecondario>> ritardiTreno = mapRitardi.get(trenoPrimario).getRitardiSecondari(idGiornata);

		double devStd = 0;
		int numOccorrenze = 0;
		// The mean comes from the same loop in getMediaRitardiSecondari, so both methods count the
		// same keys.
		double mediaRitardi = getMediaRitardiSecondari(trenoPrimario, trenoSecondario, idGiornata);
		for (Integer momentoEvento : ritardiTreno.keySet()) {
			RitardoSecondario ritardoTPS = getRitardiTreno(trenoPrimario, trenoSecondario, momentoEvento, idGiornata, true);
			RitardoSecondario ritardoTPA = getRitardiTreno(trenoPrimario, trenoSecondario, momentoEvento, idGiornata, false);

			if ((ritardoTPS == null) && (ritardoTPA == null))
				continue;

			double ritardo = 0f;
			ritardo += (ritardoTPS == null) ? 0 : ritardoTPS.getRitardoSecondario();
			ritardo += (ritardoTPA == null) ? 0 : ritardoTPA.getRitardoSecondario();

			devStd += Math.pow(ritardo - mediaRitardi, 2);

			numOccorrenze++;
		}

		// Guard for the case where no key yielded a delay, which would otherwise divide by zero.
		if (numOccorrenze == 0)
			return 0;

		// Divides by the count, not by the count minus one, giving the population standard
		// deviation: contributions 2 and 4 have mean 3, squared deviations 1 and 1, variance 1 and
		// result 1.0.
		devStd = devStd / (double) (numOccorrenze);
		return Math.sqrt(devStd);
	}

	/**
	 * Calcola il ritardo secondario massimo
	 */
	int getMaxRitardoSecondario(TrenoRiferimento trenoPrimario, TrenoRiferimento trenoSecondario, Integer idGiornata) {
		Map<Integer, Integer> ritTotGiornate = getRitardiGiornate(trenoPrimario, trenoSecondario, idGiornata);
		if (ritTotGiornate.isEmpty())
			return 0;
		Map<Integer, Set<RitardoSecondario>> ritardiTreno = mapRitardi.get(trenoPrimario).getRitardiSecondari(idGiornata);

		// Starts at 0, so the result is never negative and is 0 when no key has a positive
		// combined delay.
		int maxRitardo = 0;
		for (Integer momentoEvento : ritardiTreno.keySet()) {
			RitardoSecondario ritardoTPS = getRitardiTreno(trenoPrimario, trenoSecondario, momentoEvento, idGiornata, true);
			RitardoSecondario ritardoTPA = getRitardiTreno(trenoPrimario, trenoSecondario, momentoEvento, idGiornata, false);

			if ((ritardoTPS == null) && (ritardoTPA == null))
				continue;

			int ritardo = 0;
			ritardo += (ritardoTPS == null) ? 0 : ritardoTPS.getRitardoSecondario();
			ritardo += (ritardoTPA == null) ? 0 : ritardoTPA.getRitardoSecondario();

			if (ritardo > maxRitardo)
				maxRitardo = ritardo;
		}

		return maxRitardo;
	}

	/**
	 * Restituisce la posizione minima in cui compare un ritardo del treno secondario
	 */
	public Integer getPosizioneRitardo(TrenoRiferimento trenoPrimario, TrenoRiferimento trenoSecondario, Integer idGiornata, Integer momentoEvento,
			boolean tipoEvento) {
		if (!mapRitardi.containsKey(trenoPrimario))
			return null;

		Map<Integer, RitardiSecondariPassaggio> ritardi = mapRitardi.get(trenoPrimario).getRitardiSecondari(tipoEvento, idGiornata);
		if (!ritardi.containsKey(momentoEvento))
			return null;

		RitardiSecondariPassaggio ritardiEvento = ritardi.get(momentoEvento);

		// Integer.MAX_VALUE remains the result when the passage exists but none of its records
		// belong to the secondary train, so callers get that value rather than null in that case.
		int minRitPosizione = Integer.MAX_VALUE;
		Map<Integer, List<RitardoSecondario>> ritardiSecondari = ritardiEvento.getRitardiSecondari();
		// Positions are the keys of the passage's map; for each record of the secondary train, the
		// smallest key seen so far is kept.
		for (int posizioneRitardo : ritardiSecondari.keySet()) {
			List<RitardoSecondario> ritardiPVM = ritardiSecondari.get(posizioneRitardo);

			for (RitardoSecondario ritardoPP : ritardiPVM) {
				if (!ritardoPP.idTrenoSecondario.equals(trenoSecondario))
					continue;
				if (posizioneRitardo < minRitPosizione) {
					minRitPosizione = posizioneRitardo;
				}
			}
		}

		return minRitPosizione;
	}

	/**
	 * Restituisce il ritardo secondario maggiore del treno secondario nel passaggio indicato
	 */
	public RitardoSecondario getRitardiTreno(TrenoRiferimento trenoPrimario, TrenoRiferimento trenoSecondario, Integer idGiornata,
			Integer momentoEvento, boolean tipoEvento) {
		if (!mapRitardi.containsKey(trenoPrimario))
			return null;

		Map<Integer, RitardiSecondariPassaggio> ritardi = mapRitardi.get(trenoPrimario).getRitardiSecondari(tipoEvento, idGiornata);
		if (!ritardi.containsKey(momentoEvento))
			return null;

		RitardoSecondario ritardoMax = null;
		// Because maxRit starts at 0, only a strictly positive delay is selected: a matching
		// record with delay 0 or less leaves the result null, and among equal maxima the first one
		// met is kept.
		int maxRit = 0;
		for (int posizioneRitardo : ritardi.get(momentoEvento).getRitardiSecondari().keySet()) {
			for (RitardoSecondario ritardoPP : ritardi.get(momentoEvento).getRitardiSecondari().get(posizioneRitardo)) {
				if (!ritardoPP.idTrenoSecondario.equals(trenoSecondario))
					continue;
				if (ritardoPP.ritardoSecondario > maxRit) {
					maxRit = ritardoPP.ritardoSecondario;
					ritardoMax = ritardoPP;
				}
			}
		}

		return ritardoMax;
	}

}
