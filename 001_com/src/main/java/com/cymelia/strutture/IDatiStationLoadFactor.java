/*
 * Contract for a station load factor: an id and one description, which is set through a
 * StationLoadFactorRepository.
 */
package com.cymelia.strutture;

import com.cymelia.core.operators.StationLoadFactorRepository;

public interface IDatiStationLoadFactor extends Comparable<IDatiStationLoadFactor> {
	int getID();

	String getDescrizione();

	boolean setDescrizione(StationLoadFactorRepository repository, String newDescription);
}
