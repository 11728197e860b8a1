/*
 * Keeps the locality types of the scenario in the id-ordered map of DescrizioniStore and exposes
 * them through LocationTypeRepository. New types are built by DatiTipoDiLocalita.creaNuovo with
 * the shared enforcer and are then added, which notifies changeNotifier. Lookups go through the
 * base class search, which trims and lowercases both sides.
 */
package com.cymelia.core.operators;

import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.database.IdGenerator;
import com.cymelia.database.OrarioListener;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.DatiTipoDiLocalita;
import com.cymelia.strutture.IDatiTipoDiLocalita;

import java.util.ArrayList;
import java.util.List;
import java.util.Collection;

/**
 * The locality types of the scenario.
 */
public class ConflictChecker extends DescrizioniStore<DatiTipoDiLocalita> implements LocationTypeRepository {

	public ConflictChecker(Collection<DatiTipoDiLocalita> elementi, CodeTypeRegistry codici, OrarioListener changeNotifier,
			InterfacciaOrario orario, IdGenerator idSource) {
		super(elementi, codici, changeNotifier, orario, idSource);
	}

	@Override
	protected void setNonModificato(DatiTipoDiLocalita e) {
		// Clears the public changed flag. clearPending calls this for each item after a save, so
		// getUpdated stops reporting it.
		e.modificato = false;
	}

	public List<IDatiTipoDiLocalita> getLocalities() {
		return new ArrayList<IDatiTipoDiLocalita>(elementi.values());
	}

	@Override
	public List<IDatiTipoDiLocalita> getAll() { return getLocalities(); }

	public List<IDatiTipoDiLocalita> getElenco() { return getLocalities(); }

	public List<IDatiTipoDiLocalita> getElencoTipiDiLocalita() { return getLocalities(); }

	/**
	 * A new locality type described as descrizione under tipoCodice; null, adding nothing, when
	 * the description is already in use.
	 */
	public IDatiTipoDiLocalita crea(IDatiTipoCodice tipoCodice, String descrizione) {
		// nextIdTipoLocalita is called before creaNuovo decides anything, so a new id is requested
		// even when the description is rejected and null is returned.
		DatiTipoDiLocalita t = DatiTipoDiLocalita.creaNuovo(tipoCodice, descrizione, idSource.nextIdTipoLocalita(), enforcer, orario, changeNotifier);
		if (t != null) aggiungi(t);
		return t;
	}

	@Override
	public IDatiTipoDiLocalita findByCodiceDescrizione(IDatiTipoCodice tipoCodice, String descrizione) {
		return cercaPerDescrizione(tipoCodice, descrizione);
	}
}
