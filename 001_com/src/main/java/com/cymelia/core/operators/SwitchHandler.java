/*
 * Keeps the arc types of a scenario in the id-keyed map elementi inherited from DescrizioniStore
 * and serves them through ArcTypeRepository. New types take a fresh id from the IdGenerator, are
 * built by DatiTipoDiArco.creaNuovo and then added to the map. Lookups by description and removal
 * by id go through the inherited helpers.
 */
package com.cymelia.core.operators;

import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.database.IdGenerator;
import com.cymelia.database.OrarioListener;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.DatiTipoDiArco;
import com.cymelia.strutture.IDatiTipoDiArco;

import java.util.ArrayList;
import java.util.List;
import java.util.Collection;

/**
 * The arc types of the scenario.
 */
public class SwitchHandler extends DescrizioniStore<DatiTipoDiArco> implements ArcTypeRepository {

	public SwitchHandler(Collection<DatiTipoDiArco> elementi, CodeTypeRegistry codici, OrarioListener changeNotifier,
			InterfacciaOrario orario, IdGenerator idSource) {
		super(elementi, codici, changeNotifier, orario, idSource);
	}

	@Override
	protected void setNonModificato(DatiTipoDiArco e) {
		e.modificato = false;
	}

	public List<IDatiTipoDiArco> getSwitches() {
		// A new list on each call, so a caller may sort or change it without touching the map; the
		// order is whatever the map's values give.
		return new ArrayList<IDatiTipoDiArco>(elementi.values());
	}

	/**
	 * Whether the type belongs to this scenario.
	 */
	public boolean isTipoValido(IDatiTipoDiArco tipo) {
		// Compares by identity, not equals: a different object carrying the same id fails. A null
		// type is rejected before getID is called.
		return tipo != null && elementi.get(tipo.getID()) == tipo;
	}

	@Override
	public List<IDatiTipoDiArco> getAll() { return getSwitches(); }

	/**
	 * Same list as getAll, under the names other callers use.
	 */
	public List<IDatiTipoDiArco> getLista() { return getSwitches(); }

	public List<IDatiTipoDiArco> getElenco() { return getSwitches(); }

	@Override
	public IDatiTipoDiArco findByCodiceDescrizione(IDatiTipoCodice tipoCodice, String descrizione) {
		return cercaPerDescrizione(tipoCodice, descrizione);
	}

	/**
	 * A new arc type described as descrizione under tipoCodice; null, adding nothing, when the
	 * description is already in use.
	 */
	public IDatiTipoDiArco crea(IDatiTipoCodice tipoCodice, String descrizione) {
		// The id is drawn from the generator before creaNuovo decides, so a refused description
		// still uses up one id.
		DatiTipoDiArco t = DatiTipoDiArco.creaNuovo(tipoCodice, descrizione, idSource.nextIdTipoArco(), enforcer, changeNotifier);
		if (t != null) aggiungi(t);
		return t;
	}

	public boolean elimina(IDatiTipoDiArco tipo) {
		// tipo must not be null, since its id is read first; the result is whatever the inherited
		// rimuovi reports for that id.
		return rimuovi(tipo.getID());
	}
}
