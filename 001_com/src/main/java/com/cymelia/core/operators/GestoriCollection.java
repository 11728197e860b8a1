/*
 * Holds the operators as CacheEntry objects in a TreeMap by id, each given this collection's own
 * DescrizioniEnforcer. It tracks unsaved changes: new entries through isNuovo, changed ones
 * through isModificato, and removed ids in removedIds. Creation and removal call
 * notifySharedDataChanged(false) on changeNotifier. It keeps the same bookkeeping as
 * DescrizioniStore without extending it.
 */
package com.cymelia.core.operators;

import com.cymelia.database.IdGenerator;
import com.cymelia.database.OrarioListener;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The operators of the scenario, keeping their descriptions unique, with the changes not yet
 * saved.
 */
public class GestoriCollection implements ElencoDescrizioni {

	private final TreeMap<Integer, CacheEntry> gestori = new TreeMap<Integer, CacheEntry>();
	private final DescrizioniEnforcer enforcer;
	private final OrarioListener changeNotifier;
	private final InterfacciaOrario orario;
	private final IdGenerator idSource;
	private final HashSet<Integer> removedIds = new HashSet<Integer>();

	public GestoriCollection(Set<CacheEntry> elementi, CodeTypeRegistry codici, OrarioListener changeNotifier,
			InterfacciaOrario orario, IdGenerator idSource) {
		this.enforcer = new DescrizioniEnforcer(codici);
		for (CacheEntry g : elementi) {
			g.setEnforcer(enforcer);
			gestori.put(g.getID(), g);
		}
		this.changeNotifier = changeNotifier;
		this.orario = orario;
		this.idSource = idSource;
	}

	@Override
	public Collection<DescrizioneColorata> getElementi() {
		// This is a read-only live view over the map values, in id order, so it reflects later
		// additions and removals.
		return Collections.<DescrizioneColorata>unmodifiableCollection(gestori.values());
	}

	@Override
	public int size() {
		return gestori.size();
	}

	@Override
	public DescrizioneColorata findById(int id) {
		return gestori.get(id);
	}

	@Override
	public DescrizioneColorata findByCodiceDescrizione(IDatiTipoCodice tipoCodice, String descrizione) {
		for (CacheEntry g : gestori.values()) {
			// The match is exact and case-sensitive, and a null descrizione finds nothing.
			if (descrizione != null && descrizione.equals(g.getDescrizione(tipoCodice))) return g;
		}
		return null;
	}

	/**
	 * Whether an operator with this id exists.
	 */
	public boolean isGestoreValido(int id) {
		return gestori.containsKey(id);
	}

	/**
	 * Returns null, creating nothing, when the description is already in use.
	 */
	public DescrizioneColorata creaNuovo(IDatiTipoCodice tipoCodice, String descrizione) {
		Map<IDatiTipoCodice, String> m = new HashMap<IDatiTipoCodice, String>();
		m.put(tipoCodice, descrizione);
		// A probe with id 0 is checked for uniqueness before any id is requested, so a rejected
		// description asks idSource for nothing. The probe is never put in the map.
		CacheEntry g = new CacheEntry(0, false, false, Color.WHITE, m, changeNotifier, orario, true);
		if (!enforcer.isUnique(g)) return null;
		// The entry is rebuilt with a real id from the same description map m, which the probe and
		// the kept entry share.
		g = new CacheEntry(idSource.nextIdGestore(), false, false, Color.WHITE, m, changeNotifier, orario, true);
		g.setEnforcer(enforcer);
		gestori.put(g.getID(), g);
		changeNotifier.notifySharedDataChanged(false);
		return g;
	}

	@Override
	public DescrizioneColorata creaNuovo(IDatiTipoCodice tipoCodice, String descrizione, boolean gestoreInfrastruttura,
			boolean operatoreFerroviario, Color colore) {
		DescrizioneColorata g = creaNuovo(tipoCodice, descrizione);
		// The flags and the colour are set only after the plain creation succeeds. A null colour
		// keeps the white default.
		if (g != null) {
			g.setGestoreInfrastruttura(gestoreInfrastruttura);
			g.setOperatoreFerroviario(operatoreFerroviario);
			if (colore != null) g.setColore(colore);
		}
		return g;
	}

	@Override
	public DescrizioneColorata creaSenzaCodice(boolean gestoreInfrastruttura, boolean operatoreFerroviario, Color colore) {
		// There is no uniqueness check here, because an empty description map gives nothing to
		// compare. A null colour becomes white.
		CacheEntry g = new CacheEntry(idSource.nextIdGestore(), gestoreInfrastruttura, operatoreFerroviario,
				colore == null ? Color.WHITE : colore, new HashMap<IDatiTipoCodice, String>(), changeNotifier, orario, true);
		g.setEnforcer(enforcer);
		gestori.put(g.getID(), g);
		changeNotifier.notifySharedDataChanged(false);
		return g;
	}

	@Override
	public boolean remove(DescrizioneColorata gestore) {
		CacheEntry g = gestori.remove(gestore.getID());
		if (g == null) return false;
		enforcer.unregister(g);
		// An operator that is still new is simply dropped, so it shows in neither getAdded nor
		// getDeleted.
		if (!g.isNuovo()) removedIds.add(g.getID());
		changeNotifier.notifySharedDataChanged(false);
		return true;
	}

	public Iterable<CacheEntry> getAdded() {
		List<CacheEntry> l = new ArrayList<CacheEntry>();
		for (CacheEntry g : gestori.values()) if (g.isNuovo()) l.add(g);
		return l;
	}

	public Iterable<CacheEntry> getUpdated() {
		List<CacheEntry> l = new ArrayList<CacheEntry>();
		for (CacheEntry g : gestori.values()) if (!g.isNuovo() && g.isModificato()) l.add(g);
		return l;
	}

	public Iterable<Integer> getDeleted() {
		return Collections.unmodifiableSet(removedIds);
	}

	public boolean hasChanges() {
		// Both lists are built in full just to test whether either has one element.
		return getAdded().iterator().hasNext() || getUpdated().iterator().hasNext() || !removedIds.isEmpty();
	}

	public void clearPending() {
		// Only the removed ids are forgotten; the new and changed flags of the entries are not
		// reset here.
		removedIds.clear();
	}
}
