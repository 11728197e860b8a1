package com.cymelia.core.operators;

import com.cymelia.database.IdGenerator;
import com.cymelia.database.OrarioListener;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.DatiCategoriaTreno;

import java.util.Collection;

/**
 * The train categories of the scenario.
 */
public class CategoriaTrenoCollection extends DescrizioniStore<DatiCategoriaTreno> {

	public CategoriaTrenoCollection(Collection<DatiCategoriaTreno> elementi, CodeTypeRegistry codici, OrarioListener changeNotifier,
			InterfacciaOrario orario, IdGenerator idSource) {
		super(elementi, codici, changeNotifier, orario, idSource);
	}

	@Override
	protected void setNonModificato(DatiCategoriaTreno e) {
		e.modificato = false;
	}

	/**
	 * The category with the lowest id, given to new trains and families.
	 */
	public DatiCategoriaTreno getDefaultCategory() {
		return getPrimo();
	}
}
