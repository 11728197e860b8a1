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

/**
 * The composition parts of the scenario.
 */
public class CompositionPartManager extends DescrizioniStore<DatiParteComposizione> implements CompositionPartRepository {

	public CompositionPartManager(Collection<DatiParteComposizione> elementi, CodeTypeRegistry codici, OrarioListener changeNotifier,
			InterfacciaOrario orario, IdGenerator idSource) {
		super(elementi, codici, changeNotifier, orario, idSource);
	}

	@Override
	protected void setNonModificato(DatiParteComposizione e) {
		e.modificato = false;
	}

	@Override
	public List<IDatiParteComposizione> getAll() {
		return new ArrayList<IDatiParteComposizione>(elementi.values());
	}

	public List<IDatiParteComposizione> getElenco() { return getAll(); }

	public boolean remove(IDatiParteComposizione parte) {
		return rimuovi(parte.getID());
	}

	public IDatiParteComposizione trovaParteComposizione(IDatiTipoCodice tipoCodice, String descrizione) {
		return cercaPerDescrizione(tipoCodice, descrizione);
	}
}
