package com.cymelia.database.access;

import com.cymelia.core.operators.CategoriaTrenoCollection;
import com.cymelia.core.operators.CodeTypeRegistry;
import com.cymelia.core.operators.CompositionPartManager;
import com.cymelia.core.operators.CompositionRepository;
import com.cymelia.core.operators.ConflictChecker;
import com.cymelia.core.operators.ElencoDescrizioni;
import com.cymelia.core.operators.PlatformHandler;
import com.cymelia.core.operators.RangoManager;
import com.cymelia.core.operators.RangoRepository;
import com.cymelia.core.operators.StationLoadFactorStore;
import com.cymelia.core.operators.SwitchHandler;
import com.cymelia.core.operators.TractionSystemStore;
import com.cymelia.strutture.DatiTipoDiArco;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The common data of the open scenario (code types, categories, compositions, ranks,
 * operators) as the loaders and editors reach them.
 */
public interface RouteModel {
	CodeTypeRegistry getRegistroTipiCodice();
	CategoriaTrenoCollection getTrainCategories();
	CompositionRepository getCompositionRepository();
	RangoRepository getRangoRepository();
	ElencoDescrizioni getGestori();
	/**
	 * The compositions handed to the train loaders.
	 */
	CompositionRepository getLoadContext();
	/**
	 * The ranks handed to the train loaders.
	 */
	RangoRepository getLoadSettings();
	/**
	 * Whether any common data was added, changed or removed since the last save.
	 */
	boolean hasPendingChanges();
	/**
	 * Whether every description of the common data is unique within its kind, so it can be saved.
	 */
	boolean hasNoEmptyValues();
	PlatformHandler getComposizioni();
	CompositionPartManager getPartiComposizione();
	RangoManager getRanghi();
	ConflictChecker getTipiDiLocalita();
	SwitchHandler getTipiDiArco();
	StationLoadFactorStore getStationLoadFactors();

	/**
	 * The code types, sorted by description.
	 */
	default List<IDatiTipoCodice> getTipiCodice() {
		// Returns a list, while InterfacciaOrario.getTipiCodice with the same name returns the
		// registry itself.
		return getRegistroTipiCodice().getTipiCodice();
	}

	/**
	 * Same collection as getTrainCategories; getCategorie, getCategories and getCategorieDao
	 * return it too.
	 */
	default CategoriaTrenoCollection getCategorieTreno() {
		return getTrainCategories();
	}

	/** The traction systems. */
	TractionSystemStore getSistemiTrazione();

	/** The same stores under the names the windows use. */
	default CategoriaTrenoCollection getCategorie() { return getTrainCategories(); }
	default CategoriaTrenoCollection getCategories() { return getTrainCategories(); }
	default CategoriaTrenoCollection getCategorieDao() { return getTrainCategories(); }
	default ElencoDescrizioni getGestoriDao() { return getGestori(); }
	default ElencoDescrizioni getGestoreToc() { return getGestori(); }
	default ElencoDescrizioni getGestoreOperatori() { return getGestori(); }
	default ElencoDescrizioni getTocs() { return getGestori(); }
	/**
	 * A PlatformHandler, which is a different type from the CompositionRepository that
	 * getCompositionRepository returns.
	 */
	default PlatformHandler getTrainsetManager() { return getComposizioni(); }
	default PlatformHandler getGestoreComposizioni() { return getComposizioni(); }
	default StationLoadFactorStore getGestoreStationLoadFactor() { return getStationLoadFactors(); }
	default StationLoadFactorStore getStationLoadFactorRepository() { return getStationLoadFactors(); }
	default ConflictChecker getTipiLocalita() { return getTipiDiLocalita(); }
	default SwitchHandler getTipiArco() { return getTipiDiArco(); }

	/**
	 * The arc types by id.
	 */
	default Map<Integer, DatiTipoDiArco> getMapTipiDiArco() {
		// A new TreeMap is built on each call, so its keys iterate in ascending id order and
		// changes to it do not reach the store.
		Map<Integer, DatiTipoDiArco> mappa = new TreeMap<Integer, DatiTipoDiArco>();
		// If two elements share an id, the later one overwrites the earlier, so the map can hold
		// fewer entries than getElementi.
		for (DatiTipoDiArco tipo : getTipiDiArco().getElementi()) {
			mappa.put(tipo.getID(), tipo);
		}
		return mappa;
	}
}
