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

	private final TimetableEditor tt;

	public TrainDataAccessImpl(TimetableEditor tt) {
		this.tt = tt;
	}

	@Override
	public CodeTypeRegistry getRegistroTipiCodice() {
		return tt.trainsHandler;
	}

	@Override
	public CategoriaTrenoCollection getTrainCategories() {
		return tt.timetableChecker;
	}

	@Override
	public CompositionRepository getCompositionRepository() {
		return tt.platformHandler;
	}

	@Override
	public RangoRepository getRangoRepository() {
		return tt.routeHandler;
	}

	@Override
	public ElencoDescrizioni getGestori() {
		return tt.scheduleHandler;
	}

	@Override
	public TractionSystemStore getSistemiTrazione() {
		return tt.signalHandler;
	}

	@Override
	public CompositionRepository getLoadContext() {
		return tt.platformHandler;
	}

	@Override
	public RangoRepository getLoadSettings() {
		return tt.routeHandler;
	}

	@Override
	public boolean hasPendingChanges() {
		return tt.trainsHandler.getAdded().iterator().hasNext()
			|| tt.trainsHandler.getUpdated().iterator().hasNext()
			|| tt.trainsHandler.getDeleted().iterator().hasNext()
			|| tt.conflictChecker.hasChanges()
			|| tt.stationHandler.hasChanges()
			|| tt.switchHandler.hasChanges()
			|| tt.timetableChecker.hasChanges()
			|| tt.routeHandler.hasChanges()
			|| tt.signalHandler.hasChanges()
			|| tt.pathHandler.hasChanges()
			|| tt.platformHandler.hasChanges()
			|| tt.scheduleHandler.hasChanges();
	}

	@Override
	public boolean hasNoEmptyValues() {
		return tt.conflictChecker.checkAllUnique()
			&& tt.switchHandler.checkAllUnique()
			&& tt.timetableChecker.checkAllUnique()
			&& tt.routeHandler.checkAllUnique()
			&& tt.signalHandler.hasPendingEnforcement()
			&& tt.pathHandler.checkAllUnique()
			&& tt.platformHandler.checkAllUnique();
	}

	@Override
	public PlatformHandler getComposizioni() {
		return tt.platformHandler;
	}

	@Override
	public CompositionPartManager getPartiComposizione() {
		return tt.pathHandler;
	}

	@Override
	public RangoManager getRanghi() {
		return tt.routeHandler;
	}

	@Override
	public ConflictChecker getTipiDiLocalita() {
		return tt.conflictChecker;
	}

	@Override
	public SwitchHandler getTipiDiArco() {
		return tt.switchHandler;
	}

	@Override
	public StationLoadFactorStore getStationLoadFactors() {
		return tt.stationHandler;
	}
}
