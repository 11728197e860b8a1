package com.cymelia.database;

import com.cymelia.core.bitmask.NameValidator;
import com.cymelia.cache.RailwayDataStore;
import com.cymelia.editing.TrainCompositionStore;
import com.cymelia.modello.editor.EditorTreni;
import com.cymelia.schedule.family.TrainFamilyData;
import com.cymelia.localita.TrainQuery;
import com.cymelia.b.lock.LockControl;
import com.cymelia.routing.matching.TrenoMatchingService;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.access.RouteModel;
import com.cymelia.undo.ActionGroup;
import com.cymelia.fondamentali.interfacciaFile.InterfacciaFile;
import com.cymelia.strutture.DatiScenario;

import java.io.File;
import java.util.Set;

/**
 * The open timetable scenario as the windows see it: its stores and editors, editing state,
 * saving and the version lifecycle. {@link InterfacciaOrario} is the same service.
 */
public interface InterfacciaOrario {
    
    RouteModel getTrainDataAccess();
    DatiScenario getScenario();
    RailwayDataStore getStationEditor();
    EditorTreni getViewController();
    TrainFamilyData getPlatformEditor();
    CalendarEditor getCorridorEditor();
    TrainQuery getShuntingEditor();
    TrainCompositionStore getRouteEditor();
    TrenoMatchingService getCollectionEditor();
    TrainWriter getRollingStockEditor();
    TrainTimingRules getFormatter();
    LockControl getPeriodicityEditor();
    NameValidator getHolidayEditor();
    ActionGroup getLockManager();
    String getTitle();
    boolean hasUnsavedData();
    void saveData();
    int getSelectedCount();
    Set<TrenoRiferimento> getLockedTrains();
    Set<Integer> getFamilyIds();
    /**
     * Checked by TimetableFactory.closeAll to decide whether to list common data among unsaved
     * changes.
     */
    boolean hasPendingScheduleChanges();
    /**
     * Checked by TimetableFactory.closeAll to decide whether to list infrastructure among unsaved
     * changes.
     */
    boolean hasPendingStructureChanges();
    boolean isOrarioOpen();

    void startOrarioEditing();
    void stopOrarioEditing();
    boolean isDirty();
    /**
     * TimetableFactory.closeAll treats any result other than OK or NESSUNA_MODIFICA as a reason to
     * abort closing.
     */
    SaveResult save();
    boolean isTrainVisible(TrenoRiferimento treno);
    TrenoRiferimento getTrain(int idreale);
    boolean isFamilyVisible(Integer idfamiglia);

    String getFileName();
    
    int getVersion();
    

    /**
     * readOnly controls whether the returned file interface may be edited.
     */
    InterfacciaFile openFile(File file, boolean readOnly);

    /** The railway network (localities, arcs, tracks, lines): the same store under the names the windows use. */
    default RailwayDataStore getNetwork() { return getStationEditor(); }
    default RailwayDataStore getRete() { return getStationEditor(); }
    default RailwayDataStore getInfrastruttura() { return getStationEditor(); }
    default RailwayDataStore getInfrastructure() { return getStationEditor(); }
    default RailwayDataStore getData() { return getStationEditor(); }
    default RailwayDataStore getStrutture() { return getStationEditor(); }
    default RailwayDataStore getDatiRete() { return getStationEditor(); }

    /** The trains editor under the names the windows use. */
    default EditorTreni getEditorTreni() { return getViewController(); }
    default EditorTreni getTreni() { return getViewController(); }
    default EditorTreni getDatiTreni() { return getEditorTreni(); }
    default EditorTreni getGestoreTreni() { return getEditorTreni(); }
    default EditorTreni getTrains() { return getViewController(); }
    default EditorTreni getTrainData() { return getViewController(); }
    default EditorTreni getOrarioTreni() { return getViewController(); }

    /** The train families under the names the windows use. */
    default TrainFamilyData getFamiglie() { return getPlatformEditor(); }
    default TrainFamilyData getDatiFamiglie() { return getPlatformEditor(); }
    default TrainFamilyData getFamilies() { return getPlatformEditor(); }

    /** The paths of the trains through the localities. */
    default TrainQuery getPercorsi() { return getShuntingEditor(); }

    /** The undo groups of the changes. */
    default ActionGroup getGestoreModifiche() { return getLockManager(); }

    /** The common data (code types, categories, compositions, ranks, operators...). */
    default RouteModel getAnagrafica() { return getTrainDataAccess(); }
    default RouteModel getAnagrafiche() { return getTrainDataAccess(); }
    default RouteModel getDatiBase() { return getTrainDataAccess(); }
}
