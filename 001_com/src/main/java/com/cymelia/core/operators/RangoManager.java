package com.cymelia.core.operators;

import java.util.Collections;
import com.cymelia.database.IdGenerator;
import com.cymelia.database.OrarioListener;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.DatiRango;
import com.cymelia.strutture.IDatiRango;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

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
		List<IDatiRango> l = getAll();
		Collections.sort(l);
		return l;
	}

	public boolean deleteRank(IDatiRango rango) {
		return rimuovi(rango.getID());
	}
}
