/*
 * Keeps the compositions of the scenario in the id-ordered store of DescrizioniStore and exposes
 * them through CompositionRepository, along with several aliases for listing and lookup. Each new
 * composition gets the rank from getPrimo on the scenario's ranks, plus the shared enforcer.
 * Removal goes through rimuovi, which records the id for deletion only for items that are not new.
 */
package com.cymelia.core.operators;

import com.cymelia.strutture.IDatiTipoCodice;
import java.util.TreeMap;
import java.util.Map;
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
		// This is the lowest id in the TreeMap, so removing that composition changes the default.
		return getPrimo();
	}

	@Override
	public List<IDatiComposizione> getAll() {
		return new ArrayList<IDatiComposizione>(elementi.values());
	}

	public List<IDatiComposizione> getElenco() { return getAll(); }

	public List<IDatiComposizione> elencaComposizioni() { return getAll(); }

	/**
	 * The arguments come in the reverse order of cercaPerDescrizione. The lookup is trimmed and
	 * case-insensitive, so " Alfa " finds "alfa".
	 */
	public IDatiComposizione findByDescrizione(String descrizione, IDatiTipoCodice tipoCodice) {
		return cercaPerDescrizione(tipoCodice, descrizione);
	}

	public IDatiComposizione trovaComposizione(String descrizione, IDatiTipoCodice tipoCodice) {
		return cercaPerDescrizione(tipoCodice, descrizione);
	}

	public IDatiComposizione cerca(String descrizione, IDatiTipoCodice tipoCodice) {
		return cercaPerDescrizione(tipoCodice, descrizione);
	}

	/**
	 * A new composition described as descrizione under tipoCodice, with the first rank; null,
	 * adding nothing, when the description is already in use.
	 */
	public IDatiComposizione crea(IDatiTipoCodice tipoCodice, String descrizione) {
		// The rank and nextComposizioneId are both fetched before creaNuovo checks the
		// description, even when null is returned.
		DatiComposizione c = DatiComposizione.creaNuovo(tipoCodice, descrizione, orario.getAnagrafica().getRanghi().getPrimo(),
				idSource.nextComposizioneId(), enforcer, changeNotifier);
		if (c != null) aggiungi(c);
		return c;
	}

	/**
	 * Uses the default code type from the CodeTypeRegistry given to the constructor.
	 */
	public IDatiComposizione crea(String descrizione) { return crea(enforcer.getCodiceDefault(), descrizione); }

	public boolean elimina(IDatiComposizione composizione) {
		// Returns false when no composition has this id.
		return rimuovi(composizione.getID());
	}

	public List<IDatiComposizione> getElencoComposizioni() { return getAll(); }

	public List<IDatiComposizione> getListaComposizioni() { return getAll(); }

	public List<IDatiComposizione> getListComposizioni() { return getAll(); }

	public List<IDatiComposizione> getTrainsetList() { return getAll(); }

	/**
	 * The compositions by id.
	 */
	public Map<Integer, IDatiComposizione> getMappaComposizioni() {
		// This is a new TreeMap copy, so adding or removing keys leaves the store unchanged. The
		// compositions themselves are shared.
		return new TreeMap<Integer, IDatiComposizione>(elementi);
	}
}
