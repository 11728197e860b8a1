/*
 * Keeps the ranks of the scenario in the id-ordered store of DescrizioniStore and exposes them
 * through RangoRepository and a few aliases. Creation uses DatiRango.creaNuovo with the shared
 * enforcer and a new id from idSource. Deletion records the id only for ranks that are not new.
 */
package com.cymelia.core.operators;

import java.util.Collections;
import com.cymelia.database.IdGenerator;
import com.cymelia.database.OrarioListener;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.DatiRango;
import com.cymelia.strutture.IDatiRango;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The ranks of the scenario.
 */
public class RangoManager extends DescrizioniStore<DatiRango> implements RangoRepository {

	public RangoManager(Collection<DatiRango> elementi, CodeTypeRegistry codici, OrarioListener changeNotifier,
			InterfacciaOrario orario, IdGenerator idSource) {
		super(elementi, codici, changeNotifier, orario, idSource);
	}

	@Override
	protected void setNonModificato(DatiRango e) {
		e.modificato = false;
	}

	@Override
	public List<IDatiRango> getAll() {
		return new ArrayList<IDatiRango>(elementi.values());
	}

	public List<IDatiRango> getElenco() { return getAll(); }

	public List<IDatiRango> getListaRanghi() { return getAll(); }

	/**
	 * The ranks in their natural order.
	 */
	public List<IDatiRango> getSortedRanks() {
		// getAll returns a fresh copy, so sorting it leaves the store's id order alone. The order
		// comes from the ranks' own compareTo, not from their ids.
		List<IDatiRango> l = getAll();
		Collections.sort(l);
		return l;
	}

	/**
	 * A new rank described as descrizione under tipoCodice; null, adding nothing, when the
	 * description is already in use.
	 */
	public IDatiRango crea(IDatiTipoCodice tipoCodice, String descrizione) {
		// nextRangeId is called before creaNuovo checks the description, even when null follows.
		DatiRango r = DatiRango.creaNuovo(tipoCodice, descrizione, idSource.nextRangeId(), enforcer, changeNotifier);
		if (r != null) aggiungi(r);
		return r;
	}

	public IDatiRango addRank(IDatiTipoCodice tipoCodice, String descrizione) { return crea(tipoCodice, descrizione); }

	/**
	 * The ranks by id.
	 */
	public Map<Integer, DatiRango> getMappa() {
		// This is a copy keyed by id that holds the concrete DatiRango items, which stay shared.
		return new TreeMap<Integer, DatiRango>(elementi);
	}

	public Map<Integer, DatiRango> getMapRanghi() { return getMappa(); }

	public boolean deleteRank(IDatiRango rango) {
		return rimuovi(rango.getID());
	}
}
