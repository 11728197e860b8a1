package com.cymelia.graforete;

import java.util.Iterator;

/**
 * Result of cutting the tails of a delay distribution: the delay values to read, in order, and
 * how many trains to keep.
 */
class Pair {

	/**
	 * An iterator can be read only once. A second reader of getStat gets whatever the first one
	 * left.
	 */
	private final Iterator<Double> stat;
	private final int numeroTreniDaTenere;

	Pair(Iterator<Double> stat, int numeroTreniDaTenere) {
		this.stat = stat;
		this.numeroTreniDaTenere = numeroTreniDaTenere;
	}

	Iterator<Double> getStat() {
		return stat;
	}

	int getNumeroTreniDaTenere() {
		return numeroTreniDaTenere;
	}
}
