package com.cymelia.core.operators;

import com.cymelia.database.IdGenerator;
import com.cymelia.database.OrarioListener;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.DatiComposizione;
import com.cymelia.strutture.IDatiComposizione;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The compositions (trainsets) of the scenario.
 */
public class PlatformHandler extends DescrizioniStore<DatiComposizione> implements CompositionRepository {

	public PlatformHandler(Collection<DatiComposizione> elementi, CodeTypeRegistry codici, OrarioListener changeNotifier,
			InterfacciaOrario orario, IdGenerator idSource) {
		super(elementi, codici, changeNotifier, orario, idSource);
	}

	@Override
	protected void setNonModificato(DatiComposizione e) {
		e.modificato = false;
	}

	/**
	 * The composition with the lowest id, given to new trains and families; null when there is
	 * none.
	 */
	public IDatiComposizione getDefaultTrainset() {
		return getPrimo();
	}

	@Override
	public List<IDatiComposizione> getAll() {
		return new ArrayList<IDatiComposizione>(elementi.values());
	}
}
