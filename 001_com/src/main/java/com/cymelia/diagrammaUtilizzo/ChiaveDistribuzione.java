/*
 * Orders by direction, then classification, then interval index. equals is defined as compareTo
 * returning zero, and hashCode hashes the same three fields, so sorted and hashed collections
 * agree on which keys are equal. The passage a key was built from plays no part in any comparison.
 * tipoPassaggio must not be null, because compareTo and hashCode call or hash it directly.
 */
package com.cymelia.diagrammaUtilizzo;

import com.cymelia.localita.StationStop;
import com.cymelia.strutture.TipoPassaggio;

import java.util.Objects;

/**
 * Key of a distribution of passages: direction, classification (train category, or location in
 * TrainInterval) and interval index. The passage it came from is kept but is not part of the key.
 */
public class ChiaveDistribuzione implements Comparable<ChiaveDistribuzione> {

	/**
	 * Outside equality, so two keys built from different passages but with equal fields are equal.
	 */
	private final StationStop datiPercorso;
	private final TipoPassaggio tipoPassaggio;
	private final int classifica;
	private final int indiceIntervallo;

	/**
	 * Builds a lookup key with no passage; it equals any key with the same three fields.
	 */
	public ChiaveDistribuzione(TipoPassaggio tipoPassaggio, int classifica, int indiceIntervallo) {
		this(null, tipoPassaggio, classifica, indiceIntervallo);
	}

	public ChiaveDistribuzione(StationStop datiPercorso, TipoPassaggio tipoPassaggio, int classifica, int indiceIntervallo) {
		this.datiPercorso = datiPercorso;
		this.tipoPassaggio = tipoPassaggio;
		this.classifica = classifica;
		this.indiceIntervallo = indiceIntervallo;
	}

	public StationStop getDatiPercorso() {
		return datiPercorso;
	}

	public TipoPassaggio getTipoPassaggio() {
		return tipoPassaggio;
	}

	public int getClassifica() {
		return classifica;
	}

	public int getIndiceIntervallo() {
		return indiceIntervallo;
	}

	/**
	 * Example: with equal directions, (class 2, interval 5) against (class 3, interval 0) is
	 * decided by the class alone, so the result is negative and the interval index is never
	 * reached.
	 */
	@Override
	public int compareTo(ChiaveDistribuzione altra) {
		int c = tipoPassaggio.compareTo(altra.tipoPassaggio);
		if (c == 0) {
			c = Integer.compare(classifica, altra.classifica);
		}
		return c != 0 ? c : Integer.compare(indiceIntervallo, altra.indiceIntervallo);
	}

	/**
	 * Defined through compareTo, so it matches the ordering and ignores datiPercorso.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof ChiaveDistribuzione && compareTo((ChiaveDistribuzione) o) == 0;
	}

	@Override
	public int hashCode() {
		return Objects.hash(tipoPassaggio, classifica, indiceIntervallo);
	}
}
