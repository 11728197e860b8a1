package com.cymelia.database.model.catalog;

import com.cymelia.core.operators.CodeTypeRegistry;
import com.cymelia.core.operators.Esito;
import com.cymelia.database.IdGenerator;
import com.cymelia.database.OrarioListener;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiTipoCodice;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The code types of the open scenario as loaded from tblTipoCodice, with those added, changed and
 * removed since the last save. Removing a code type also drops its descriptions from the cached
 * localities and arcs.
 */
public class CodeTypeCatalog implements CodeTypeRegistry {

	/**
	 * Keyed and iterated by ascending id. getTipoCodiceDefault depends on that order to return the
	 * lowest id.
	 */
	private final TreeMap<Integer, DatiTipoCodice> tipi = new TreeMap<Integer, DatiTipoCodice>();
	/**
	 * Holds ids of removed code types that exist in tblTipoCodice. A type created and removed
	 * before a save never appears here.
	 */
	private final HashSet<Integer> removedIds = new HashSet<Integer>();
	private final OrarioListener changeNotifier;
	private final IdGenerator idSource;
	/**
	 * These caches are shared with the owner; remove edits the description maps of their entries
	 * in place.
	 */
	private final Map<Integer, DatiLocalita> localitaCache;
	private final Map<Integer, DatiArco> arcoCache;

	public CodeTypeCatalog(Collection<DatiTipoCodice> tipiCodice, OrarioListener changeNotifier, IdGenerator idSource,
			Map<Integer, DatiLocalita> localitaCache, Map<Integer, DatiArco> arcoCache) {
		// If two entries share an id, the later one replaces the earlier.
		for (DatiTipoCodice t : tipiCodice) tipi.put(t.getID(), t);
		this.changeNotifier = changeNotifier;
		this.idSource = idSource;
		this.localitaCache = localitaCache;
		this.arcoCache = arcoCache;
	}

	@Override
	public IDatiTipoCodice getTipoCodice(int idTipoCodice) {
		return tipi.get(idTipoCodice);
	}

	/**
	 * The mandatory code type with the lowest id, else the code type with the lowest id, else null.
	 */
	@Override
	public IDatiTipoCodice getTipoCodiceDefault() {
		// Ascending id order, so the first mandatory type found has the lowest id.
		for (DatiTipoCodice t : tipi.values()) {
			if (t.isObbligatorio()) return t;
		}
		return tipi.isEmpty() ? null : tipi.firstEntry().getValue();
	}

	/**
	 * A sorted copy, ordered by description.
	 */
	@Override
	public List<IDatiTipoCodice> getTipiCodice() {
		// Sorting a copy leaves the map untouched, and callers may change the list freely.
		List<IDatiTipoCodice> l = new ArrayList<IDatiTipoCodice>(tipi.values());
		Collections.sort(l);
		return l;
	}

	public DatiTipoCodice create(String descrizione, boolean obbligatorio, String register) {
		DatiTipoCodice t = new DatiTipoCodice(idSource.nextCodeTypeId(), descrizione, obbligatorio, true, register);
		tipi.put(t.getID(), t);
		changeNotifier.notifySharedDataChanged(false);
		return t;
	}

	@Override
	public DatiTipoCodice creaTipoCodice(String descrizione, boolean obbligatorio) {
		return create(descrizione, obbligatorio, null);
	}

	/**
	 * NOME_DUPLICATO, changing nothing, when another code type has this description.
	 */
	@Override
	public Esito updateDescrizione(IDatiTipoCodice tipo, String descrizione) {
		IDatiTipoCodice altro = cercaPerDescrizione(descrizione);
		// Keeping the same description on the same type is allowed.
		if (altro != null && altro.getID() != tipo.getID()) return Esito.NOME_DUPLICATO;
		DatiTipoCodice t = tipi.get(tipo.getID());
		t.descrizioneCodice = descrizione;
		modificato(t);
		return Esito.OK;
	}

	/**
	 * OBBLIGATORIO_NECESSARIO, changing nothing, when the last mandatory code type would lose the flag.
	 */
	@Override
	public Esito updateObbligatorio(IDatiTipoCodice tipo, boolean obbligatorio) {
		DatiTipoCodice t = tipi.get(tipo.getID());
		// Only clearing the flag on a currently mandatory type needs the check. Setting it, or
		// clearing an already clear flag, always passes.
		if (!obbligatorio && t.isObbligatorio()) {
			boolean altro = false;
			for (DatiTipoCodice o : tipi.values()) if (o != t && o.isObbligatorio()) altro = true;
			if (!altro) return Esito.OBBLIGATORIO_NECESSARIO;
		}
		t.setObbligatorio(obbligatorio);
		modificato(t);
		return Esito.OK;
	}

	/**
	 * REGISTER_DUPLICATO, changing nothing, when another code type has this register.
	 */
	@Override
	public Esito updateRegister(IDatiTipoCodice tipo, String register) {
		DatiTipoCodice t = tipi.get(tipo.getID());
		// Null or blank registers skip the uniqueness check, so any number of types may have none.
		// The comparison uses the trimmed value.
		String r = register == null ? null : register.trim();
		if (r != null && !r.isEmpty()) {
			for (DatiTipoCodice o : tipi.values()) if (o != t && r.equals(o.getRegister())) return Esito.REGISTER_DUPLICATO;
		}
		t.setRegister(register);
		modificato(t);
		return Esito.OK;
	}

	private void modificato(DatiTipoCodice t) {
		// The flag makes getUpdated report the type until clearPending.
		t.modificato = true;
		changeNotifier.notifySharedDataChanged(false);
	}

	/**
	 * Returns OBBLIGATORIO_NECESSARIO, removing nothing, for a mandatory or unknown code type.
	 */
	@Override
	public Esito remove(IDatiTipoCodice tipo) {
		DatiTipoCodice t = tipi.get(tipo.getID());
		if (t == null || t.isObbligatorio()) return Esito.OBBLIGATORIO_NECESSARIO;
		tipi.remove(t.getID());
		// A type never saved leaves no trace to delete.
		if (!t.isNuovo()) removedIds.add(t.getID());
		// Descriptions are keyed by code type id. Drop this type's entry from every cached
		// locality and arc, skipping those without a map.
		for (DatiLocalita l : localitaCache.values()) {
			if (l.mappaDescrizioni != null) l.mappaDescrizioni.remove(t.getID());
		}
		for (DatiArco a : arcoCache.values()) {
			if (a.mappaDescrizioni != null) a.mappaDescrizioni.remove(t.getID());
		}
		changeNotifier.notifySharedDataChanged(false);
		return Esito.OK;
	}

	@Override
	public Iterable<DatiTipoCodice> getAdded() {
		List<DatiTipoCodice> l = new ArrayList<DatiTipoCodice>();
		for (DatiTipoCodice t : tipi.values()) if (t.isNuovo()) l.add(t);
		return l;
	}

	@Override
	public Iterable<DatiTipoCodice> getUpdated() {
		List<DatiTipoCodice> l = new ArrayList<DatiTipoCodice>();
		// New types are reported only by getAdded, even when also modified.
		for (DatiTipoCodice t : tipi.values()) if (!t.isNuovo() && t.isModificato()) l.add(t);
		return l;
	}

	@Override
	public Iterable<Integer> getDeleted() {
		// A read-only view of the live set: it reflects later removals and empties on
		// clearPending.
		return Collections.unmodifiableSet(removedIds);
	}

	@Override
	public void clearPending() {
		// After a save nothing counts as new or modified, and the deletions are done.
		for (DatiTipoCodice t : tipi.values()) {
			t.setNonNuovo();
			t.modificato = false;
		}
		removedIds.clear();
	}
}
