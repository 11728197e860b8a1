/*
 * Models one occupation of a platform as a time interval, built from one or more train stops or
 * from explicit start and end times, and offers ordering and overlap tests for finding clashes.
 * When no explicit bounds are stored, getEarliest and getLatest derive the interval from the stops
 * on each call. The connection constructor groups the arriving and departing trains of a
 * connection into one occupation and collects the matching TrainPathWrapper for each stop.
 * compareTo orders by start and then longest first, and isOverlappingWith compares two intervals
 * with a gap tolerance.
 */
package com.cymelia.timetableChecker;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.format.HourMinuteSecondFormat;
import com.cymelia.format.TimeFormat;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiTrenoCorrispondente;
import com.cymelia.strutture.TrenoPassaggioCorrispondenza;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public class OccupazioneBinario implements Comparable<OccupazioneBinario> {

	private final List<DatiPercorsoLocalita> dplColl;
	protected final List<TrainPathWrapper> wrappedTrainPaths;
	private final Integer startTime;
	private final Integer endTime;

	public OccupazioneBinario(DatiPercorsoLocalita dpl, TrainPathWrapper tp) {
		dplColl = Arrays.asList(dpl);
		startTime = null;
		endTime = null;
		wrappedTrainPaths = Arrays.asList(tp);
	}

	public OccupazioneBinario(List<DatiPercorsoLocalita> dplColl, TrainPathWrapper tp) {
		this.dplColl = dplColl;
		startTime = null;
		endTime = null;
		wrappedTrainPaths = Arrays.asList(tp);
	}

	/**
	 * No stops are kept here, so equals and hashCode see only the null stop list, and any two
	 * occupations built this way compare equal whatever their times.
	 */
	public OccupazioneBinario(int fromTime, int toTime, TrainPathWrapper tp) {
		dplColl = null;
		startTime = fromTime;
		endTime = toTime;
		wrappedTrainPaths = Arrays.asList(tp);
	}

	/**
	 * Each stop is looked up by train and 1-based passage index, and the span runs from the
	 * earliest arrival of the incoming trains to the latest departure of the outgoing ones.
	 */
	public OccupazioneBinario(DatiTrenoCorrispondente dtp, InterfacciaOrario tt, TrainPathWrapper triggeringTP, Map<TrenoRiferimento, List<TrainPathWrapper>> trainPathsMap) {
		dplColl = new ArrayList<>();
		wrappedTrainPaths = new ArrayList<>();
		Integer temp_earliest = null;
		Integer temp_latest = null;
		for (TrenoPassaggioCorrispondenza tpc : dtp.idTreniInArrivo) {
			List<DatiPercorsoLocalita> inboundT = tt.getTrainData().getPercorso(tpc.getIDTreno());
			DatiPercorsoLocalita dpl = inboundT.get(tpc.getPassaggio() - 1);
			dplColl.add(dpl);
			// Only the first wrapper whose passage matches this stop is kept; if none matches,
			// nothing is added, so wrappedTrainPaths can be shorter than dplColl.
			for (TrainPathWrapper tpw: trainPathsMap.get(dpl.idTreno)) {
				if (tpw.pathAbsTimes.passaggio == dpl.passaggio) {
					wrappedTrainPaths.add(tpw);
					break;
				}
			}
			if (temp_earliest == null || dpl.oraArrivo < temp_earliest) {
				temp_earliest = dpl.oraArrivo;
			}
		}
		for (TrenoPassaggioCorrispondenza tpc : dtp.idTreniInPartenza) {
			List<DatiPercorsoLocalita> inboundT = tt.getTrainData().getPercorso(tpc.getIDTreno());
			DatiPercorsoLocalita dpl = inboundT.get(tpc.getPassaggio() - 1);
			dplColl.add(dpl);
			for (TrainPathWrapper tpw: trainPathsMap.get(dpl.idTreno)) {
				if (tpw.pathAbsTimes.passaggio == dpl.passaggio) {
					wrappedTrainPaths.add(tpw);
					break;
				}
			}
			if (temp_latest == null || dpl.oraPartenza > temp_latest) {
				temp_latest = dpl.oraPartenza;
			}
		}

		// shift the end past midnight until it follows the start
		while (temp_latest < temp_earliest) {
			// For example, an arrival at 86000 s and a departure at 600 s give an end of 87000 s;
			// the loop adds further days if one is not enough.
			temp_latest = temp_latest + 24 * 3600;
		}

		startTime = temp_earliest;
		endTime = temp_latest;

	}

	public Collection<DatiPercorsoLocalita> getDatiPercorsoLocalitaList() {
		return dplColl;
	}

	/**
	 * Returns the stored start when set; otherwise it takes the minimum over all stops, using the
	 * arrival time and falling back to departure for stops without one.
	 */
	int getEarliest() {
		if (startTime != null) {
			return startTime;
		}
		Integer temp = null;
		for (DatiPercorsoLocalita dpl : dplColl) {
			temp = temp == null ? getEarliestTime(dpl) : Math.min(temp, getEarliestTime(dpl));
		}
		return temp;
	}

	/**
	 * Mirrors getEarliest: the stored end, or the maximum over all stops of the departure time,
	 * falling back to arrival.
	 */
	int getLatest() {
		if (endTime != null) {
			return endTime;
		}
		Integer temp = null;
		for (DatiPercorsoLocalita dpl : dplColl) {
			temp = temp == null ? getLatestTime(dpl) : Math.max(temp, getLatestTime(dpl));
		}
		return temp;
	}

	private int getLatestTime(DatiPercorsoLocalita dpl) {
		return dpl.oraPartenza != null ? dpl.oraPartenza : dpl.oraArrivo;
	}

	private int getEarliestTime(DatiPercorsoLocalita dpl) {
		return dpl.oraArrivo != null ? dpl.oraArrivo : dpl.oraPartenza;
	}

	/**
	 * Only a single-stop occupation can match; it matches when any given stop has the same train
	 * and passage number.
	 */
	public boolean isOneOf(Collection<DatiPercorsoLocalita> dpls) {
		if (dplColl.size() != 1) {
			return false;
		}
		DatiPercorsoLocalita str_dpl = dplColl.iterator().next();
		for (DatiPercorsoLocalita dpl : dpls) {
			if (dpl.idTreno.equals(str_dpl.idTreno) && dpl.passaggio == str_dpl.passaggio) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int compareTo(OccupazioneBinario t) {
		if (getEarliest() != t.getEarliest()) {
			return getEarliest() - t.getEarliest();
		}
		return t.getLatest() - getLatest();
	}

	boolean isOverlappingWith(OccupazioneBinario ob, int maxGap) {
		// Tests whichever occupation starts first: the two overlap if its end, extended by maxGap,
		// reaches the other's start. With this [100,200] and ob [250,300], maxGap 60 gives 200 >=
		// 190, true; maxGap 40 gives 200 >= 210, and the second test fails since 250 > 100, so
		// false.
		if ((getEarliest() <= ob.getEarliest()) && (getLatest() >= (ob.getEarliest() - maxGap))) {
			return true;
		}
		if ((ob.getEarliest() <= getEarliest()) && (ob.getLatest() >= (getEarliest() - maxGap))) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Only the stop list feeds the hash, matching equals; times and wrapped paths are ignored.
		int hash = 7;
		hash = 29 * hash + Objects.hashCode(this.dplColl);
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final OccupazioneBinario other = (OccupazioneBinario) obj;
		if (!Objects.equals(this.dplColl, other.dplColl)) {
			return false;
		}
		return true;
	}

	public String toString(InterfacciaOrario dataBase) {
		if (dplColl.isEmpty()) {
			return "empty";
		}
		TimeFormat formatter = new HourMinuteSecondFormat();
		List<String> desc = new ArrayList<>();
		for (DatiPercorsoLocalita dpl : dplColl) {
			// A transit shows its arrival time only; any type other than these three is shown as a
			// stop with arrival and departure.
			switch (dpl.tipoPassaggio) {
				case PARTENZA:
					desc.add(MessageFormat.format("{0} (Dep@{1})", getFullTrainNumber(dpl.idTreno, dataBase), formatter.format(dpl.oraPartenza)));
					break;
				case ARRIVO:
					desc.add(MessageFormat.format("{0} (Arr@{1})", getFullTrainNumber(dpl.idTreno, dataBase), formatter.format(dpl.oraArrivo)));
					break;
				case TRANSITO:
					desc.add(MessageFormat.format("{0} (Pass@{1})", getFullTrainNumber(dpl.idTreno, dataBase), formatter.format(dpl.oraArrivo)));
					break;
				default:
					desc.add(MessageFormat.format("{0} (Stop@{1}-{2})", getFullTrainNumber(dpl.idTreno, dataBase), formatter.format(dpl.oraArrivo), formatter.format(dpl.oraPartenza)));
					break;
			}
		}

		// A single stop is returned bare; several are joined with " + " inside Connection{...}.
		return desc.size() > 1 ? "Connection{" + String.join(" + ", desc) + "}" : desc.get(0);
	}

	public List<TrenoRiferimento> getTrains() {
		return dplColl.stream().map(dpl -> dpl.idTreno).collect(Collectors.toList());
	}

	private String getFullTrainNumber(TrenoRiferimento idTreno, InterfacciaOrario dataBase) {
		// A train's number can change along its route; the distinct numbers are joined with
		// commas.
		return dataBase.getTrainData().getCambiNumero(idTreno).stream().map(c -> c.numero).distinct().collect(Collectors.joining(", "));
	}
}
