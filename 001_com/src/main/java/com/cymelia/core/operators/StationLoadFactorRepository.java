package com.cymelia.core.operators;

import com.cymelia.strutture.IDatiStationLoadFactor;

import java.util.List;

/**
 * The station load factor classes of the scenario.
 */
public interface StationLoadFactorRepository {
	IDatiStationLoadFactor create(String nome);
	void remove(IDatiStationLoadFactor station);
	List<IDatiStationLoadFactor> getAll();
	/**
	 * Renaming goes through the repository, which receives both the class and the new name.
	 */
	void setNome(IDatiStationLoadFactor station, String name);
	/**
	 * Looks the class up by its name, while findById looks it up by id.
	 */
	IDatiStationLoadFactor findByNomeOrNull(String nome);
	IDatiStationLoadFactor findById(int id);
	/**
	 * Whether no station load factor has this name.
	 */
	boolean isNomeDisponibile(String nome);
}
