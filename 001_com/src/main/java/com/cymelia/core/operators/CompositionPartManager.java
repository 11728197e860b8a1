package com.cymelia.core.operators;

import java.util.List;
import java.util.ArrayList;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.IDatiParteComposizione;
import com.cymelia.database.IdGenerator;
import com.cymelia.database.OrarioListener;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.DatiParteComposizione;

import java.util.Collection;
import java.util.Map;

/**
 * The composition parts of the scenario.
 */
public class CompositionPartManager extends DescrizioniStore<DatiParteComposizione> implements CompositionPartRepository {

	/**
	 * The store builds its own DescrizioniEnforcer from codici, so uniqueness is checked only
	 * among the parts held here.
	 */
	public CompositionPartManager(Collection<DatiParteComposizione> elementi, CodeTypeRegistry codici, OrarioListener changeNotifier,
			InterfacciaOrario orario, IdGenerator idSource) {
		super(elementi, codici, changeNotifier, orario, idSource);
	}

	@Override
	protected void setNonModificato(DatiParteComposizione e) {
		// clearPending calls this after a save, once the part is no longer new.
		e.modificato = false;
	}

	@Override
	public List<IDatiParteComposizione> getAll() {
		// A fresh copy in id order, so changing the list leaves the store unchanged.
		return new ArrayList<IDatiParteComposizione>(elementi.values());
	}

	public List<IDatiParteComposizione> getElenco() { return getAll(); }

	/**
	 * A new part described as descrizione under tipoCodice; null, adding nothing, when the
	 * description is already in use.
	 */
	public IDatiParteComposizione crea(IDatiTipoCodice tipoCodice, String descrizione) {
		// The generator is asked for an id before creaNuovo decides, so it is asked even when the
		// description is rejected.
		DatiParteComposizione p = DatiParteComposizione.creaNuovo(tipoCodice, descrizione, idSource.nextPartId(), enforcer, changeNotifier);
		if (p != null) aggiungi(p);
		return p;
	}

	/**
	 * A new part with these descriptions; null, adding nothing, when one is already in use.
	 */
	public IDatiParteComposizione crea(Map<IDatiTipoCodice, String> descrizioni) {
		DatiParteComposizione p = DatiParteComposizione.creaNuovo(descrizioni, idSource.nextPartId(), enforcer, changeNotifier);
		if (p != null) aggiungi(p);
		return p;
	}

	public IDatiParteComposizione creaParteComposizione(Map<IDatiTipoCodice, String> descrizioni) { return crea(descrizioni); }

	public IDatiParteComposizione aggiungiParte(IDatiTipoCodice tipoCodice, String descrizione) { return crea(tipoCodice, descrizione); }

	/**
	 * Sets the vehicle category of a part (null clears it).
	 */
	public void impostaCategoria(IDatiParteComposizione parte, IDatiParteComposizione.VehicleCategory categoria) {
		parte.setVehicleCategory(categoria);
		// The listener is notified even when the category was already set to this value.
		changeNotifier.notifySharedDataChanged(false);
	}

	public boolean remove(IDatiParteComposizione parte) {
		// False when no part has this id.
		return rimuovi(parte.getID());
	}

	public IDatiParteComposizione trovaParteComposizione(IDatiTipoCodice tipoCodice, String descrizione) {
		return cercaPerDescrizione(tipoCodice, descrizione);
	}
}
