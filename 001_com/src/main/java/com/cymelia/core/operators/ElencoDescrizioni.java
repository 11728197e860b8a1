/*
 * Describes the operator list as a small core of abstract lookup, creation and removal methods,
 * with many default methods built on it, most of them aliases of one another. Lookups by code type
 * id go through getDescriptions, which rebuilds a map from one operator's descriptions on each
 * call. The name lists and reverse lookups iterate getElementi and call it for each operator, so
 * each one costs a findById and a new map per operator.
 */
package com.cymelia.core.operators;

import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The operators of the scenario.
 */
public interface ElencoDescrizioni {
	Collection<DescrizioneColorata> getElementi();
	int size();
	DescrizioneColorata findById(int id);
	/**
	 * The operator whose description under tipoCodice is descrizione, or null.
	 */
	DescrizioneColorata findByCodiceDescrizione(IDatiTipoCodice tipoCodice, String descrizione);

	boolean remove(DescrizioneColorata gestore);

	/**
	 * A new operator described as descrizione under tipoCodice; null, creating nothing, when the
	 * description is already in use.
	 */
	DescrizioneColorata creaNuovo(IDatiTipoCodice tipoCodice, String descrizione, boolean gestoreInfrastruttura,
			boolean operatoreFerroviario, Color colore);

	/**
	 * A new operator without descriptions.
	 */
	DescrizioneColorata creaSenzaCodice(boolean gestoreInfrastruttura, boolean operatoreFerroviario, Color colore);

	/**
	 * Creates an operator with no descriptions, so no uniqueness check applies.
	 */
	default DescrizioneColorata crea(boolean gestoreInfrastruttura, boolean operatoreFerroviario, Color colore) {
		return creaSenzaCodice(gestoreInfrastruttura, operatoreFerroviario, colore);
	}

	/**
	 * The operators in id order.
	 */
	default List<DescrizioneColorata> getAll() {
		// This is a fresh copy on each call, so callers may sort or edit it without touching the
		// operators held. It follows the iteration order of getElementi.
		return new ArrayList<DescrizioneColorata>(getElementi());
	}

	default List<DescrizioneColorata> getElenco() { return getAll(); }

	default List<DescrizioneColorata> getLista() { return getAll(); }

	default List<DescrizioneColorata> getValori() { return getAll(); }

	default List<DescrizioneColorata> getListGestori() { return getAll(); }

	default List<DescrizioneColorata> getListaGestori() { return getAll(); }

	default List<DescrizioneColorata> getElencoGestori() { return getAll(); }

	default List<DescrizioneColorata> getOperatorList() { return getAll(); }

	default DescrizioneColorata getOperatore(Integer id) { return getGestore(id); }

	default DescrizioneColorata getOperator(Integer id) { return getGestore(id); }

	default DescrizioneColorata findByCode(IDatiTipoCodice tipoCodice, String descrizione) {
		return findByCodiceDescrizione(tipoCodice, descrizione);
	}

	default int getNumero() { return size(); }

	/**
	 * A null id gives null without calling findById, which takes an int and would throw a
	 * NullPointerException when unboxing null.
	 */
	default DescrizioneColorata getGestore(Integer id) {
		return id == null ? null : findById(id);
	}

	/**
	 * This takes an int, so unlike containsId it cannot receive null.
	 */
	default boolean esisteGestore(int id) { return findById(id) != null; }

	default boolean containsId(Integer id) { return getGestore(id) != null; }

	default DescrizioneColorata cerca(IDatiTipoCodice tipoCodice, String descrizione) {
		return findByCodiceDescrizione(tipoCodice, descrizione);
	}

	default DescrizioneColorata cercaGestore(IDatiTipoCodice tipoCodice, String descrizione) {
		return findByCodiceDescrizione(tipoCodice, descrizione);
	}

	default DescrizioneColorata cercaPerDescrizione(IDatiTipoCodice tipoCodice, String descrizione) {
		return findByCodiceDescrizione(tipoCodice, descrizione);
	}

	default DescrizioneColorata getGestore(IDatiTipoCodice tipoCodice, String descrizione) {
		return findByCodiceDescrizione(tipoCodice, descrizione);
	}

	/**
	 * The descriptions of an operator keyed by code type id; empty for an unknown operator.
	 */
	default Map<Integer, String> getDescriptions(Integer id) {
		// A new HashMap is built on every call, and an unknown or null id leaves it empty. Keys
		// are code type ids: an operator described only under code type 2 gives {2=its
		// description}.
		Map<Integer, String> m = new HashMap<Integer, String>();
		DescrizioneColorata g = getGestore(id);
		if (g != null) {
			for (Map.Entry<IDatiTipoCodice, String> e : g.getMappaDescrizioni().entrySet()) m.put(e.getKey().getID(), e.getValue());
		}
		return m;
	}

	/**
	 * Any entry counts, whatever its text, including an empty one.
	 */
	default boolean hasDescriptions(Integer id) { return !getDescriptions(id).isEmpty(); }

	/**
	 * The description of an operator under the code type idTipoCodice, or null.
	 */
	default String getDescrizioneByIds(Integer id, int idTipoCodice) {
		// Rebuilds the whole description map to read a single entry.
		return getDescriptions(id).get(idTipoCodice);
	}

	default String getNomeGestore(int id, int idTipoCodice) { return getDescrizioneByIds(id, idTipoCodice); }

	default String getDescrizione(Integer id, int idTipoCodice) { return getDescrizioneByIds(id, idTipoCodice); }

	default String getOperatorName(int id, int idTipoCodice) { return getDescrizioneByIds(id, idTipoCodice); }

	/**
	 * The id of the operator described as descrizione under the code type idTipoCodice, or null.
	 */
	default Integer getIdByDescrizione(int idTipoCodice, String descrizione) {
		// The comparison is exact and case-sensitive, unlike the normalized search of
		// DescrizioniStore. A null descrizione never matches, so the loop returns null. The first
		// match in getElementi order wins.
		for (DescrizioneColorata g : getElementi()) {
			if (descrizione != null && descrizione.equals(getDescrizioneByIds(g.getID(), idTipoCodice))) return g.getID();
		}
		return null;
	}

	default Integer getId(int idTipoCodice, String descrizione) { return getIdByDescrizione(idTipoCodice, descrizione); }

	/**
	 * The descriptions of the operators under the code type idTipoCodice, in id order; operators
	 * without one are left out.
	 */
	default List<String> getNomi(int idTipoCodice) {
		List<String> l = new ArrayList<String>();
		for (DescrizioneColorata g : getElementi()) {
			// Each description is looked up again by id through getDescriptions.
			String d = getDescrizioneByIds(g.getID(), idTipoCodice);
			// Null and empty descriptions are skipped, so the list may be shorter than size() and
			// its positions need not match operator positions.
			if (d != null && !d.isEmpty()) l.add(d);
		}
		return l;
	}

	default List<String> getDescrizioni(int idTipoCodice) { return getNomi(idTipoCodice); }

	/**
	 * Only the id of tipoCodice is used. A null tipoCodice throws before any lookup.
	 */
	default List<String> getDescrizioni(IDatiTipoCodice tipoCodice) { return getNomi(tipoCodice.getID()); }

	default List<String> descrizioni(IDatiTipoCodice tipoCodice) { return getNomi(tipoCodice.getID()); }

	default List<String> getDescrizioniValide(IDatiTipoCodice tipoCodice) { return getNomi(tipoCodice.getID()); }

	default List<String> getNomiGestori(IDatiTipoCodice tipoCodice) { return getNomi(tipoCodice.getID()); }

	default List<String> getPerTipoCodice(IDatiTipoCodice tipoCodice) { return getNomi(tipoCodice.getID()); }

	default List<String> perTipoCodice(IDatiTipoCodice tipoCodice) { return getNomi(tipoCodice.getID()); }
}
