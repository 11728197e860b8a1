/*
 * Collects, for one Tratta, headway values between ordered pairs of family directions and the
 * number of runs of each family direction, then sums those runs per arc. Both maps are filled
 * through the add methods and exposed read-only; a later put for an equal key replaces the earlier
 * value.
 */
package com.cymelia.schemaLinee.UIC405;

import com.google.common.base.Preconditions;
import com.cymelia.strutture.IDatiArco;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IntertempiTratta {
	private final Tratta tratta;

	private final Map<CoppiaFamigliaDirezione, Integer> headways;

	private final Map<FamigliaDirezione, Integer> numeroCorse;

	public IntertempiTratta(Tratta tratta) {
		Preconditions.checkNotNull(tratta);

		this.tratta = tratta;
		headways = new HashMap<>();
		numeroCorse = new HashMap<>();
	}

	@Override
	public String toString() {
		return tratta.toString();
	}

	public Tratta getTratta() {
		return tratta;
	}

	public Map<CoppiaFamigliaDirezione, Integer> getHeadways() {
		return Collections.unmodifiableMap(headways);
	}

	/**
	 * Membership is checked by counting each family's arc ids found among the tratta's forward and
	 * inverse arcs and comparing that count with the size of the family's arc list; any shortfall
	 * throws IllegalArgumentException before anything is stored.
	 */
	public void addHeadway(FamigliaDirezione famiglia1, FamigliaDirezione famiglia2, int headway) {
		Preconditions.checkNotNull(famiglia1);
		Preconditions.checkNotNull(famiglia2);

		List<Integer> archi1 = famiglia1.getArchiAttraversati();
		int numeroArchiComuni1 = 0;
		List<Integer> archi2 = famiglia2.getArchiAttraversati();
		int numeroArchiComuni2 = 0;

		for (IDatiArco arco : tratta.getArchiDritti()) {
			if (archi1.contains(arco.getID()))
				numeroArchiComuni1++;
			if (archi2.contains(arco.getID()))
				numeroArchiComuni2++;
		}
		for (IDatiArco arco : tratta.getArchiInversi()) {
			if (archi1.contains(arco.getID()))
				numeroArchiComuni1++;
			if (archi2.contains(arco.getID()))
				numeroArchiComuni2++;
		}

		if (numeroArchiComuni1 != archi1.size()) {
			System.out.println("asd");
		}
		if (numeroArchiComuni2 != archi2.size()) {
			System.out.println("asd");
		}

		Preconditions.checkArgument(numeroArchiComuni1 == archi1.size());
		Preconditions.checkArgument(numeroArchiComuni2 == archi2.size());

		CoppiaFamigliaDirezione coppiaFamiglie = new CoppiaFamigliaDirezione(famiglia1, famiglia2);

		headways.put(coppiaFamiglie, headway);
	}

	/**
	 * Negative counts are rejected; since FamigliaDirezione equality ignores the stretch, a second
	 * entry for the same family and direction overwrites the first.
	 */
	public void addNumeroCorse(FamigliaDirezione famiglia, int numero) {
		Preconditions.checkNotNull(famiglia);
		Preconditions.checkArgument(numero >= 0);

		numeroCorse.put(famiglia, numero);
	}

	public Map<FamigliaDirezione, Integer> getNumeroCorse() {
		return Collections.unmodifiableMap(numeroCorse);
	}

	public boolean isDoppioBinario() {
		return tratta.isDoppioBinario();
	}

	/**
	 * @return per ogni arco attraversato dalle famiglie, la somma delle loro corse
	 */
	public Map<IDatiArco, Integer> calcolaTreniPerArco(Map<Integer, ? extends IDatiArco> archiPerId) {
		Map<IDatiArco, Integer> treniPerArco = new HashMap<>();

		for (Map.Entry<FamigliaDirezione, Integer> entry : numeroCorse.entrySet()) {
			for (Integer idArco : entry.getKey().getArchiAttraversati()) {
				IDatiArco arco = archiPerId.get(idArco);

				if (treniPerArco.containsKey(arco))
					treniPerArco.put(arco, treniPerArco.get(arco) + entry.getValue());
				else
					treniPerArco.put(arco, entry.getValue());
			}
		}

		return treniPerArco;
	}
}
