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
import com.cymelia.database.operators.RouteModel;
import com.cymelia.undo.ActionGroup;
import com.cymelia.fondamentali.interfacciaFile.InterfacciaFile;
import com.cymelia.strutture.DatiScenario;

import java.io.File;
import java.util.Set;

/**
 * The open timetable scenario as the windows see it: its stores and editors, editing state,
 * saving and the version lifecycle. {@link TimetableInterface} is the same service.
 */
public interface InterfacciaOrario {
    
    RouteModel getRouteModel();
    DatiScenario getScenario();
    RailwayDataStore getRailwayDataStore();
    EditorTreni getEditorTreni();
    TrainFamilyData getTrainFamilyData();
    CalendarEditor getCalendarEditor();
    TrainQuery getTrainQuery();
    TrainCompositionStore getTrainCompositionStore();
    TrenoMatchingService getTrenoMatchingService();
    TrainWriter getTrainWriter();
    TrainTimingRules getTrainTimingRules();
    LockControl getLockControl();
    NameValidator getNameValidator();
    ActionGroup getActionGroup();
    String getTitle();
    boolean hasUnsavedData();
    void saveData();
    int getSelectedCount();
    Set<TrenoRiferimento> getTrains();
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
    
    void restoreVersion(int oldVersion);

    void setCurrentVersion(int version);

    void selectEntry(int i);

    void onVersionSaved(int version);

    void onVersionLoaded(int version);

    void onVersionCreated(int version);

    void onVersionDeleted(int version);

    void onVersionLocked(int version);

    void onVersionUnlocked(int version);
    /**
     * readOnly controls whether the returned file interface may be edited.
     */
    InterfacciaFile openFile(File file, boolean readOnly);

    /** The railway network (localities, arcs, tracks, lines): the same store under the names the windows use. */
    default RailwayDataStore getNetwork() { return getRailwayDataStore(); }
    default RailwayDataStore getRete() { return getRailwayDataStore(); }
    default RailwayDataStore getInfrastruttura() { return getRailwayDataStore(); }
    default RailwayDataStore getInfrastructure() { return getRailwayDataStore(); }

    /** The trains editor under the names the windows use. */
    default EditorTreni getTreni() { return getEditorTreni(); }
    default EditorTreni getDatiTreni() { return getEditorTreni(); }
    default EditorTreni getGestoreTreni() { return getEditorTreni(); }

    /** The train families under the name the windows use. */
    default TrainFamilyData getFamiglie() { return getTrainFamilyData(); }
}
