package com.cymelia.core.operators;

import com.cymelia.strutture.DatiTipoCodice;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The code types of a scenario, looked up by id, with the changes not yet saved.
 */
public interface CodeTypeRegistry extends TipoCodiceRepository {
	@Override
	default IDatiTipoCodice findById(int id) {
		return getTipoCodice(id);
	}

	@Override
	default List<IDatiTipoCodice> getAll() {
		return getTipiCodice();
	}

	default List<IDatiTipoCodice> getElenco() {
		return getTipiCodice();
	}

	default List<IDatiTipoCodice> getSortedCodeTypes() {
		return getTipiCodice();
	}

	default List<IDatiTipoCodice> getTypeList() { return getTipiCodice(); }

	default List<IDatiTipoCodice> getList() { return getTipiCodice(); }

	default IDatiTipoCodice getCurrent() { return getTipoCodiceDefault(); }

	/**
	 * The code type with the given description, or null.
	 */
	default IDatiTipoCodice cercaPerDescrizione(String descrizione) {
		for (IDatiTipoCodice t : getTipiCodice()) {
			// Code types without a description are skipped, so a null argument matches nothing;
			// the first match in getTipiCodice() order wins.
			if (t.getDescrizione() != null && t.getDescrizione().equals(descrizione)) return t;
		}
		return null;
	}

	default IDatiTipoCodice getTypeByName(String descrizione) { return cercaPerDescrizione(descrizione); }

	default IDatiTipoCodice getTypeByDescription(String descrizione) { return cercaPerDescrizione(descrizione); }

	default IDatiTipoCodice findByDescription(String descrizione) { return cercaPerDescrizione(descrizione); }

	default IDatiTipoCodice findTipoCodice(String descrizione) { return cercaPerDescrizione(descrizione); }

	default IDatiTipoCodice getByDescrizione(String descrizione) { return cercaPerDescrizione(descrizione); }

	default IDatiTipoCodice getDefault() { return getTipoCodiceDefault(); }

	default IDatiTipoCodice getDefaultTipoCodice() { return getTipoCodiceDefault(); }

	/**
	 * The code type ids keyed by description.
	 */
	default TreeMap<String, Integer> getMappaNomi() {
		// Sorted by description, so iteration runs in natural string order.
		TreeMap<String, Integer> m = new TreeMap<String, Integer>();
		// Every description must be non-null, since a TreeMap with natural ordering rejects null
		// keys; duplicate descriptions keep the id of the later one.
		for (IDatiTipoCodice t : getTipiCodice()) m.put(t.getDescrizione(), t.getID());
		return m;
	}

	default TreeMap<String, Integer> getMappa() { return getMappaNomi(); }

	default TreeMap<String, Integer> getMappaTipi() { return getMappaNomi(); }

	default TreeMap<String, Integer> getMapNomi() { return getMappaNomi(); }

	default TreeMap<String, Integer> getMapNomiTipoCodice() { return getMappaNomi(); }

	default TreeMap<String, Integer> asNameMap() { return getMappaNomi(); }

	default TreeMap<String, Integer> getNames() { return getMappaNomi(); }

	/** Code types by id (DatiTipoCodice is the one class of IDatiTipoCodice). */
	default Map<Integer, DatiTipoCodice> getMapTipiCodice() {
		Map<Integer, DatiTipoCodice> m = new TreeMap<Integer, DatiTipoCodice>();
		// Throws ClassCastException for any other IDatiTipoCodice; the TreeMap keeps ids
		// ascending.
		for (IDatiTipoCodice t : getTipiCodice()) m.put(t.getID(), (DatiTipoCodice) t);
		return m;
	}

	default Map<Integer, DatiTipoCodice> getMappaTipiCodice() { return getMapTipiCodice(); }

	IDatiTipoCodice getTipoCodice(int idTipoCodice);
	IDatiTipoCodice getTipoCodiceDefault();
	List<IDatiTipoCodice> getTipiCodice();
	Iterable<DatiTipoCodice> getAdded();
	Iterable<DatiTipoCodice> getUpdated();
	Iterable<Integer> getDeleted();
	void clearPending();

	/**
	 * A new code type; a description already in use is rejected with IllegalArgumentException.
	 */
	default IDatiTipoCodice add(String descrizione, boolean obbligatorio) {
		// Exact, case-sensitive match; a null description finds nothing and so reaches
		// creaTipoCodice.
		if (cercaPerDescrizione(descrizione) != null) throw new IllegalArgumentException(descrizione);
		return creaTipoCodice(descrizione, obbligatorio);
	}

	IDatiTipoCodice creaTipoCodice(String descrizione, boolean obbligatorio);
	Esito updateDescrizione(IDatiTipoCodice tipo, String descrizione);
	Esito updateObbligatorio(IDatiTipoCodice tipo, boolean obbligatorio);
	Esito updateRegister(IDatiTipoCodice tipo, String register);
	Esito remove(IDatiTipoCodice tipo);

	/**
	 * The descriptions of one item keyed by code type id, as stored; an item without rows gets an
	 * empty map.
	 */
	default HashMap<Integer, String> buildMappaDescrizioni(int idElemento, Map<Integer, String> descrizioni) {
		// A copy, so changes to the result don't reach the caller's map.
		return descrizioni == null ? new HashMap<Integer, String>() : new HashMap<Integer, String>(descrizioni);
	}

	/**
	 * The descriptions of an item that belong to a code type of this registry.
	 */
	default Set<Map.Entry<Integer, String>> entries(Map<Integer, String> descrizioni) {
		HashMap<Integer, String> m = new HashMap<Integer, String>();
		for (Map.Entry<Integer, String> e : descrizioni.entrySet()) {
			// Ids unknown to the registry are dropped. The set belongs to a new map, so removing
			// from it leaves descrizioni untouched; descrizioni must not be null.
			if (getTipoCodice(e.getKey()) != null) m.put(e.getKey(), e.getValue());
		}
		return m.entrySet();
	}
}
