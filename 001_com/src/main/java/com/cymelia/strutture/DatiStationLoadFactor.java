/*
 * Represents a named station load factor with an id and nuovo/modificato flags that track what
 * still has to be saved. creaNuovo checks through a StationLoadFactorStore that the name is free,
 * while creaDaLetturaDb builds from stored values with no check. Renaming through setDescrizione
 * needs a repository check, and setSalvato clears both flags once the object has been saved.
 */
package com.cymelia.strutture;

import com.cymelia.core.operators.StationLoadFactorRepository;
import com.cymelia.core.operators.StationLoadFactorStore;

public class DatiStationLoadFactor implements IDatiStationLoadFactor {

	private final int id;
	private String descrizione;
	private boolean isNuovo;
	private boolean isModificato;

	private DatiStationLoadFactor(int id, String descrizione, boolean isNuovo, StationLoadFactorStore store) {
		// With a store, no other station load factor may have the name, or construction fails.
		if(store != null && !store.isNomeDisponibile(descrizione)) throw new IllegalArgumentException("Description not available");
		this.id = id;
		this.descrizione = descrizione;
		this.isNuovo = isNuovo;
		this.isModificato = false;
	}

	private DatiStationLoadFactor(int id, String descrizione, StationLoadFactorStore store) {
		if(store != null && !store.isNomeDisponibile(descrizione)) throw new IllegalArgumentException("Description not available"); // questo serve per la creaDaLetturaDb
		this.id = id;
		this.descrizione = descrizione;
		this.isNuovo = false;
		this.isModificato = false;
	}

	/**
	 * Only null is rejected here; an empty description reaches the constructor and is checked only
	 * for availability.
	 */
	public static final DatiStationLoadFactor creaNuovo(int id, String descrizione, StationLoadFactorStore store) {
		if(descrizione == null) throw new IllegalArgumentException("Description cannot be null");
		return new DatiStationLoadFactor(id, descrizione, true, store);
	}

	// Istanza letta dal db: non nuova e senza controllo sulla descrizione
	public static final DatiStationLoadFactor creaDaLetturaDb(int id, String descrizione) {
		return new DatiStationLoadFactor(id, descrizione, null);
	}

	@Override
	public int getID() {
		return this.id;
	}

	@Override
	public String getDescrizione() {
		return this.descrizione;
	}

	public boolean isNuovo() {
		return this.isNuovo;
	}

	public boolean isModificato() {
		return this.isModificato;
	}

	@Override
	public boolean setDescrizione (StationLoadFactorRepository store, String newDescrizione) {
		if(newDescrizione == null || newDescrizione.isEmpty()) return false;
		if(!store.isNomeDisponibile(newDescrizione)) throw new IllegalArgumentException("Description already used by another station load factor");
		this.descrizione = newDescrizione;
		if(!this.isNuovo) {
			this.isModificato = true;
		}
		return true;
	}

	@Override
	public int compareTo(IDatiStationLoadFactor o) {
		if (o == null) return 1;
		return this.id - o.getID();
	}

	public void setSalvato() {
		this.isNuovo = false;
		this.isModificato = false;
	}

	@Override
	public String toString() {
		return this.descrizione;
	}
}
