package com.cymelia.core.operators;

import com.cymelia.database.IdGenerator;
import com.cymelia.database.OrarioListener;
import com.cymelia.strutture.DatiStationLoadFactor;
import com.cymelia.strutture.IDatiStationLoadFactor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Gestisce l'insieme delle classi di carico stazione
 */
public class StationLoadFactorStore implements StationLoadFactorRepository {
	
	/**
	 * The caller's set is stored as given rather than copied, so outside changes to it show up
	 * here and the reverse.
	 */
	private final Set<DatiStationLoadFactor> stations;
	private final OrarioListener changeNotifier;
	private final IdGenerator idSource;
	private final Set<Integer> removedIds;

	/**
	 * No argument is null-checked; a null stations set fails on first use.
	 */
	public StationLoadFactorStore(final Set<DatiStationLoadFactor> stations,
			final OrarioListener oManager, final IdGenerator idGen) {
		this.stations = stations;
		this.changeNotifier = oManager;
		this.idSource = idGen;
		this.removedIds = new HashSet<Integer>();
	}

	/**
	 * Crea una nuova classe di carico stazione
	 * 
	 * @param nome
	 *            Nome della classe di carico stazione
	 * @return Nuova classe di carico stazione creata
	 */
	@Override
	public IDatiStationLoadFactor create(String nome) {

		DatiStationLoadFactor newStation = DatiStationLoadFactor.creaNuovo(
				this.idSource.nextIdStationLoadFactor(), nome, this);
		// A null from creaNuovo leaves the set and the editable state unchanged.
		if (newStation == null) {
			return null;
		}
		
		this.stations.add(newStation);

		this.changeNotifier.notifySharedDataChanged(false);

		return newStation;
	}

	/**
	 * Rimuove la classe di carico stazione specificata
	 * 
	 * @param station
	 *            Classe di carico stazione da rimuovere
	 */
	@Override
	public void remove(IDatiStationLoadFactor station) {
		if (!this.stations.contains(station)) {
			throw new IllegalArgumentException("Station load factor not found");
		}
		
		// The last remaining factor can never be removed; the exception fires before removedIds or
		// the listener are touched.
		if (this.stations.size() > 1) {
			this.stations.remove(station);
		} else {
			throw new IllegalArgumentException("At least one station load factor must be defined");
		}
		// Records the removal even when the set did not actually shrink, for example if remove
		// found nothing because of equals behaviour.
		this.removedIds.add(station.getID());
		this.changeNotifier.notifySharedDataChanged(false);
	}

	/**
	 * Restituisce la lista delle classi di carico stazione
	 * 
	 * @return Lista delle classi di carico stazione
	 */
	@Override
	public List<IDatiStationLoadFactor> getAll() {
		List<IDatiStationLoadFactor> temp = new ArrayList<IDatiStationLoadFactor>(
				this.stations);
		Collections.sort(temp);
		return temp;
	}

	/**
	 * Imposta un nuovo nome 
	 * @param station Classe di carico stazione da modificare
	 * @param name Nuovo nome
	 */
	@Override
	public void setNome(IDatiStationLoadFactor station, String name) {
		// Goes through the record with the store as caller; there is no uniqueness check here, so
		// pair it with isNomeDisponibile before calling.
		station.setDescrizione(this, name);
		this.changeNotifier.notifySharedDataChanged(false);
	}
	
	public List<IDatiStationLoadFactor> getElenco() {
		return getAll();
	}

	public List<IDatiStationLoadFactor> getList() {
		return getAll();
	}

	public IDatiStationLoadFactor addStationLoadFactor(String nome) {
		return create(nome);
	}

	public void removeStationLoadFactor(IDatiStationLoadFactor station) {
		remove(station);
	}

	public IDatiStationLoadFactor trovaStationLoadFactor(String nome) {
		return findByNomeOrNull(nome);
	}

	public IDatiStationLoadFactor creaStationLoadFactor(String nome) {
		return create(nome);
	}

	@Override
	public IDatiStationLoadFactor findByNomeOrNull(String nome) {
		for(IDatiStationLoadFactor curr : this.stations) {
			// A null description makes this throw NullPointerException; the comparison is exact
			// and case-sensitive, and with duplicate names the match returned depends on set
			// order.
			if (curr.getDescrizione().equals(nome)) return curr;
		}
		return null;
	}
	@Override
	public IDatiStationLoadFactor findById(int id) {
		for(IDatiStationLoadFactor curr : this.stations) {
			if (curr.getID() == id) return curr;
		}
		return null;
	}
	/**
	 * Restituisce true se nessuna classe di carico stazione ha il nome specificato
	 */
	@Override
	public boolean isNomeDisponibile(String nome) {
		// Exact, case-sensitive match, and the same NullPointerException risk as findByNomeOrNull.
		for(IDatiStationLoadFactor curr : this.stations) {
			if (curr.getDescrizione().equals(nome)) return false;
		}
		return true;
	}
	public Iterable<DatiStationLoadFactor> getNew() {
		Set<DatiStationLoadFactor> records = new HashSet<DatiStationLoadFactor>();
		for(DatiStationLoadFactor curr : this.stations) {
			if (curr.isNuovo()) records.add(curr);
		}
		return records;
	}

	public Iterable<DatiStationLoadFactor> getModified() {
		Set<DatiStationLoadFactor> records = new HashSet<DatiStationLoadFactor>();
		for(DatiStationLoadFactor curr : this.stations) {
			if (!curr.isNuovo() && curr.isModificato()) records.add(curr);
		}
		return records;
	}

	public Iterable<Integer> getRemovedIds() {
		// Returns the live mutable set, so callers can change it and markSaved empties it.
		return this.removedIds;
	}

	public void markSaved() {
		for(DatiStationLoadFactor curr : this.stations) {
			// setSalvato is expected to clear both new and modified, since hasChanges checks both.
			curr.setSalvato();
		}
		this.removedIds.clear();
	}

	public boolean hasChanges() {
		for(DatiStationLoadFactor curr : this.stations) {
			// Unlike the traction store, new records count as changes even when their modified
			// flag is not set.
			if (curr.isModificato() || curr.isNuovo()) return true;
		}
		return !this.removedIds.isEmpty();
	}
	
	
}// [END: StationLoadFactorStore]
