/*
 * Exposes the shared data stores of one TimetableEditor through RouteModel by returning the
 * editor's own fields directly, so anything changed through a getter changes the editor's store
 * itself. Several getters hand out one store under different interface types: the compositions
 * store backs three getters and the ranks store backs three more. The two queries scan the stores
 * in a fixed order and stop early: hasPendingChanges at the first store with unsaved work,
 * hasNoEmptyValues at the first failed check.
 */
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
import com.cymelia.database.TimetableEditor;

/**
 * {@link RouteModel} over the common data held by the timetable editor.
 */
public class TrainDataAccessImpl implements RouteModel {

	/**
	 * Set once by the constructor; every getter and both queries read their stores from it.
	 */
	private final TimetableEditor tt;

	public TrainDataAccessImpl(TimetableEditor tt) {
		this.tt = tt;
	}

	@Override
	public CodeTypeRegistry getRegistroTipiCodice() {
		return tt.codeTypes;
	}

	@Override
	public CategoriaTrenoCollection getTrainCategories() {
		return tt.trainCategories;
	}

	@Override
	public CompositionRepository getCompositionRepository() {
		return tt.compositions;
	}

	@Override
	public RangoRepository getRangoRepository() {
		return tt.ranks;
	}

	@Override
	public ElencoDescrizioni getGestori() {
		return tt.operators;
	}

	@Override
	public TractionSystemStore getSistemiTrazione() {
		return tt.tractionSystems;
	}

	/**
	 * The same compositions store returned by getCompositionRepository and getComposizioni.
	 */
	@Override
	public CompositionRepository getLoadContext() {
		return tt.compositions;
	}

	/**
	 * The same ranks store returned by getRangoRepository and getRanghi.
	 */
	@Override
	public RangoRepository getLoadSettings() {
		return tt.ranks;
	}

	/**
	 * Code types have no single change flag, so each of their added, updated and deleted views is
	 * probed for a first element; every other store answers hasChanges. Because of the
	 * short-circuit, the stores after the first one reporting changes are never asked.
	 */
	@Override
	public boolean hasPendingChanges() {
		return tt.codeTypes.getAdded().iterator().hasNext()
			|| tt.codeTypes.getUpdated().iterator().hasNext()
			|| tt.codeTypes.getDeleted().iterator().hasNext()
			|| tt.localityTypes.hasChanges()
			|| tt.stationLoadFactors.hasChanges()
			|| tt.arcTypes.hasChanges()
			|| tt.trainCategories.hasChanges()
			|| tt.ranks.hasChanges()
			|| tt.tractionSystems.hasChanges()
			|| tt.compositionParts.hasChanges()
			|| tt.compositions.hasChanges()
			|| tt.operators.hasChanges();
	}

	/**
	 * True only when every listed store passes its own check; the first false result ends the
	 * evaluation. Code types, station load factors and operators are not part of this test.
	 */
	@Override
	public boolean hasNoEmptyValues() {
		return tt.localityTypes.checkAllUnique()
			&& tt.arcTypes.checkAllUnique()
			&& tt.trainCategories.checkAllUnique()
			&& tt.ranks.checkAllUnique()
			&& tt.tractionSystems.hasPendingEnforcement()
			&& tt.compositionParts.checkAllUnique()
			&& tt.compositions.checkAllUnique();
	}

	@Override
	public PlatformHandler getComposizioni() {
		return tt.compositions;
	}

	@Override
	public CompositionPartManager getPartiComposizione() {
		return tt.compositionParts;
	}

	@Override
	public RangoManager getRanghi() {
		return tt.ranks;
	}

	@Override
	public ConflictChecker getTipiDiLocalita() {
		return tt.localityTypes;
	}

	@Override
	public SwitchHandler getTipiDiArco() {
		return tt.arcTypes;
	}

	@Override
	public StationLoadFactorStore getStationLoadFactors() {
		return tt.stationLoadFactors;
	}
}
