package com.cymelia.strutture;

/**
 * A rolling stock unit at its position in a train.
 */
public interface IDatiRotabiliTreno extends Comparable<IDatiRotabiliTreno> {
	IDatiRotabile getRotabile();
	int getIndice();
}
