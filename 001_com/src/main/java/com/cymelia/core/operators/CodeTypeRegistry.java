package com.cymelia.core.operators;

import com.cymelia.strutture.DatiTipoCodice;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.List;

/**
 * The code types of a scenario, looked up by id, with the changes not yet saved.
 */
public interface CodeTypeRegistry {
	IDatiTipoCodice getTipoCodice(int idTipoCodice);
	IDatiTipoCodice getTipoCodiceDefault();
	List<IDatiTipoCodice> getTipiCodice();
	Iterable<DatiTipoCodice> getAdded();
	Iterable<DatiTipoCodice> getUpdated();
	Iterable<Integer> getDeleted();
	void clearPending();
}
