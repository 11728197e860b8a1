package com.cymelia.core.operators;

import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.database.IdGenerator;
import com.cymelia.database.OrarioListener;
import com.cymelia.database.InterfacciaOrario;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;

/**
 * The items of one kind of described data of the scenario (categories, ranks, types...), kept by
 * id with unique descriptions, and the changes not yet saved: new items, changed ones and the ids
 * removed.
 */
public abstract class DescrizioniStore<T extends AbstractDescrizioni> {

	/**
	 * Keyed by id, so iteration and every list built from it follow ascending id order. A second
	 * item with the same id replaces the first.
	 */
	protected final TreeMap<Integer, T> elementi = new TreeMap<Integer, T>();
	protected final DescrizioniEnforcer enforcer;
	protected final OrarioListener changeNotifier;
	protected final InterfacciaOrario orario;
	protected final IdGenerator idSource;
	private final HashSet<Integer> removedIds = new HashSet<Integer>();

	protected DescrizioniStore(Collection<? extends T> iniziali, CodeTypeRegistry codici, OrarioListener changeNotifier,
			InterfacciaOrario orario, IdGenerator idSource) {
		// The enforcer is created first so that each initial item can be given it.
		this.enforcer = new DescrizioniEnforcer(codici);
		for (T e : iniziali) {
			e.setEnforcer(enforcer);
			elementi.put(e.getID(), e);
		}
		this.changeNotifier = changeNotifier;
		this.orario = orario;
		this.idSource = idSource;
	}

	/**
	 * Clears the changed flag of an item once saved.
	 */
	protected abstract void setNonModificato(T e);

	/**
	 * The items in id order.
	 */
	public List<T> getElementi() {
		return new ArrayList<T>(elementi.values());
	}

	public T get(int id) {
		return elementi.get(id);
	}

	/**
	 * The item with the lowest id, or null when there is none.
	 */
	public T getPrimo() {
		return elementi.isEmpty() ? null : elementi.firstEntry().getValue();
	}

	/**
	 * Adds an item already checked for unique descriptions.
	 */
	protected void aggiungi(T e) {
		// Gives the item this store's enforcer, as the constructor does for the initial items.
		e.setEnforcer(enforcer);
		elementi.put(e.getID(), e);
		changeNotifier.notifySharedDataChanged(false);
	}

	public boolean rimuovi(int id) {
		T e = elementi.remove(id);
		if (e == null) return false;
		enforcer.unregister(e);
		// An item that was never saved leaves no pending deletion, so removing it simply forgets
		// it.
		if (!e.isNuovo()) removedIds.add(id);
		changeNotifier.notifySharedDataChanged(false);
		return true;
	}

	public Iterable<T> getAdded() {
		List<T> l = new ArrayList<T>();
		// Built from the items' own flags on every call, so it always reflects their current
		// state.
		for (T e : elementi.values()) if (e.isNuovo()) l.add(e);
		return l;
	}

	public Iterable<T> getUpdated() {
		List<T> l = new ArrayList<T>();
		// A new item is reported only as added, even when it has also been changed.
		for (T e : elementi.values()) if (!e.isNuovo() && e.isModificato()) l.add(e);
		return l;
	}

	public Iterable<Integer> getDeleted() {
		return Collections.unmodifiableSet(removedIds);
	}

	public boolean hasChanges() {
		// Builds both lists only to test whether they are empty. The cost grows linearly with the
		// number of items.
		return getAdded().iterator().hasNext() || getUpdated().iterator().hasNext() || !removedIds.isEmpty();
	}

	/**
	 * After a save: no item is new or changed, no id is pending removal.
	 */
	public void clearPending() {
		for (T e : elementi.values()) {
			e.setNonNuovo();
			setNonModificato(e);
		}
		removedIds.clear();
	}

	public boolean checkAllUnique() {
		return enforcer.checkAllUnique();
	}

	/**
	 * The item described as descrizione under tipoCodice (compared as the uniqueness check does),
	 * or null.
	 */
	public T cercaPerDescrizione(IDatiTipoCodice tipoCodice, String descrizione) {
		// A linear scan that returns the lowest-id match. A null description becomes empty, so it
		// matches the first item with no description under that code type.
		String n = DescrizioniEnforcer.normalizeDescrizione(descrizione);
		for (T e : elementi.values()) {
			if (n.equals(DescrizioniEnforcer.normalizeDescrizione(e.getDescrizione(tipoCodice)))) return e;
		}
		return null;
	}

	public T cercaPerCodice(IDatiTipoCodice tipoCodice, String descrizione) {
		return cercaPerDescrizione(tipoCodice, descrizione);
	}
}
