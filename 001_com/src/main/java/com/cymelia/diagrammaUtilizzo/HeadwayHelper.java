package com.cymelia.diagrammaUtilizzo;

import com.cymelia.localita.StationStop;
import com.cymelia.strutture.TipoPassaggio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects the passage times per location, interval and direction and gives the headway: the
 * shortest time, in minutes, between two consecutive trains in the interval (0 with fewer than
 * two trains).
 */
public class HeadwayHelper {

	/**
	 * The first passage recorded for a location.
	 */
	public static class HeadwayData {
		final StationStop datiPercorso;
		final int idLocalita;

		HeadwayData(StationStop datiPercorso, int idLocalita) {
			this.datiPercorso = datiPercorso;
			this.idLocalita = idLocalita;
		}
	}

	/**
	 * Only the first passage recorded for each location is kept.
	 */
	private final Map<Integer, HeadwayData> mapLocalita = new HashMap<>();
	/**
	 * Nested maps run from location to direction to interval index to the list of passage times.
	 */
	private final Map<Integer, Map<TipoPassaggio, Map<Integer, List<Integer>>>> mapOrari = new HashMap<>();

	/**
	 * @param trainInterval the window whose analysis this helper serves
	 */
	public HeadwayHelper(TrainInterval trainInterval) {
	}

	/**
	 * Records the passage, at its time of the given direction, in the interval of index indice.
	 */
	public void addData(StationStop p, TipoPassaggio tipoPassaggio, int idLocalita, int indice, TipoPassaggio orario) {
		Integer ora = orario.isArrivo() ? p.absoluteArrival : p.absoluteDeparture;
		// A passage without the chosen time is skipped entirely, and its location is not recorded
		// either.
		if (ora == null) {
			return;
		}
		mapLocalita.putIfAbsent(idLocalita, new HeadwayData(p, idLocalita));
		mapOrari.computeIfAbsent(idLocalita, k -> new HashMap<>()).computeIfAbsent(tipoPassaggio, k -> new HashMap<>())
				.computeIfAbsent(indice, k -> new ArrayList<>()).add(ora);
	}

	/**
	 * Records the passage at its departure (the time it leaves along the arc).
	 */
	public void addData(StationStop p, TipoPassaggio tipoPassaggio, int idLocalita, int indice) {
		addData(p, tipoPassaggio, idLocalita, indice, TipoPassaggio.PARTENZA);
	}

	public HeadwayData getStationHeadwayData(int idLocalita) {
		return mapLocalita.get(idLocalita);
	}

	public Integer getStationHeadway(int idLocalita, int indice, TipoPassaggio tipoPassaggio) {
		List<Integer> orari = mapOrari.getOrDefault(idLocalita, Collections.emptyMap())
				.getOrDefault(tipoPassaggio, Collections.emptyMap()).getOrDefault(indice, Collections.emptyList());
		// An unknown location, direction or interval yields an empty list and so 0.
		if (orari.size() < 2) {
			return 0;
		}
		// Sort a copy so the stored lists keep their recording order.
		List<Integer> ordinati = new ArrayList<>(orari);
		Collections.sort(ordinati);
		int minimo = Integer.MAX_VALUE;
		for (int i = 1; i < ordinati.size(); i++) {
			minimo = Math.min(minimo, ordinati.get(i) - ordinati.get(i - 1));
		}
		// Seconds to whole minutes, truncated: a 150 s gap gives 2, a 59 s gap gives 0.
		return minimo / 60;
	}
}
