/*
 * Gathers everything the windows need from one open timetable scenario behind a single interface:
 * the stores and editors for common data, network, trains, families, calendars, compositions and
 * connections, together with editing state, locks, saving and file access. It extends IdGenerator,
 * so the same object also hands out ids, and the setStima methods turn the counts an import
 * announces into id reservations. Most members are default methods that just forward to a few
 * abstract getters, so one implementation backs dozens of names. hasPendingSaveResult and
 * getReport mirror checks that save() makes before it writes.
 */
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
import com.cymelia.core.operators.CodeTypeRegistry;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiFamigliaTreni;
import com.cymelia.strutture.IDatiCambioComposizioneFamiglia;

import java.io.File;
import java.util.List;
import java.util.Set;

/**
 * The open timetable scenario as the windows see it: its stores and editors, editing state,
 * saving and the version lifecycle. {@link InterfacciaOrario} is the same service.
 */
public interface InterfacciaOrario extends IdGenerator {
    
    /**
     * The common-data store. Every RouteModel alias below, plus getReport, getTipiCodice and
     * getCambiComposizioneDefault, reads through this getter.
     */
    RouteModel getTrainDataAccess();
    DatiScenario getScenario();
    /**
     * The network store. Every RailwayDataStore alias in this interface forwards straight here, so
     * an implementation only needs to supply this one.
     */
    RailwayDataStore getStationEditor();
    /**
     * The trains editor. Every EditorTreni alias forwards here, either directly or through
     * getEditorTreni.
     */
    EditorTreni getTrainEditor();
    /**
     * The family editor; every TrainFamilyData alias forwards here.
     */
    TrainFamilyData getFamilyEditor();
    /**
     * Services, periodicities and holidays; every CalendarEditor alias forwards here.
     */
    CalendarEditor getCalendarEditor();
    /**
     * Searches over trains and passages; getPercorsi and the other TrainQuery aliases forward
     * here.
     */
    TrainQuery getTrainQuery();
    /**
     * Rolling stock and collections; every TrainCompositionStore alias forwards here.
     */
    TrainCompositionStore getCompositionStore();
    /**
     * Every TrenoMatchingService alias, the connection names, forwards here.
     */
    TrenoMatchingService getConnectionService();
    /**
     * getDatiModifiche, getHistory and getChangeLog forward here.
     */
    TrainWriter getTrainWriter();
    /**
     * Every TrainTimingRules alias forwards here.
     */
    TrainTimingRules getTimingRules();
    /**
     * No alias forwards here; LockControl is reached only under this name.
     */
    LockControl getLockControl();
    /**
     * Every NameValidator alias forwards here.
     */
    NameValidator getNameValidator();
    /**
     * getGestoreModifiche and the transaction aliases forward here.
     */
    ActionGroup getActionGroup();
    String getTitle();
    /**
     * Backs isEditabile, isEditable and isUnlocked, which are three names for this same answer.
     */
    boolean isScenarioEditable();
    void saveData();
    /**
     * getIdOrario returns this value.
     */
    int getScenarioId();
    /**
     * getTreniInModificaRemota returns this same set.
     */
    Set<TrenoRiferimento> getLockedTrains();
    /**
     * getFamiglieInModificaRemota returns this same set.
     */
    Set<Integer> getLockedFamilyIds();
    /**
     * One of the three conditions that hasPendingSaveResult joins with OR.
     */
    boolean hasPendingScheduleChanges();
    /**
     * The last of the three conditions in hasPendingSaveResult; it is asked only when the other
     * two are false.
     */
    boolean hasPendingStructureChanges();
    /**
     * Also read as isDatiModificati. hasPendingSaveResult counts it as pending work, so an open
     * timetable alone makes that check true even when nothing else changed.
     */
    boolean isOrarioOpen();
    /**
     * True when the licence includes the full timetable ("Orario"), which the editing of
     * compositions, periodicities, interpolations and names needs.
     */
    default boolean isOrarioCompleto() { return TrenoMain.getLicense().hasEntitlement("Orario"); }

    void startOrarioEditing();
    void stopOrarioEditing();
    boolean saveCorridorsFails();
    /**
     * Saves the timetable changes. True when the save is refused or fails, so save() gives
     * SCENARIO_BLOCCATO or an error; false when it completed or there was nothing to save.
     */
    boolean saveScheduleFails();
    /**
     * salva() forwards here. The outcomes named in this interface's comments, NESSUNA_MODIFICA,
     * SCENARIO_BLOCCATO and VALORI_VUOTI_NON_PERMESSI, are values of its SaveResult.
     */
    SaveResult save();
    /** True when something is left to save, so save() would not give NESSUNA_MODIFICA. */
    default boolean hasPendingSaveResult() {
        // Evaluated left to right with short-circuit: if there are no schedule changes but the
        // timetable is open, the result is true and structure changes are never asked. Only all
        // three being false gives false.
        return hasPendingScheduleChanges() || isOrarioOpen() || hasPendingStructureChanges();
    }
    /** The consistency of the open scenario. */
    interface Report {
        /**
         * The single abstract method makes Report a functional interface, so getReport can return
         * a method reference without a class of its own.
         */
        boolean isValid();
    }
    /**
     * Valid when no mandatory description of the common data is empty or duplicated: the check
     * save() makes before writing (else VALORI_VUOTI_NON_PERMESSI), so a copy of an invalid
     * scenario could not be saved.
     */
    default Report getReport() { return getTrainDataAccess()::hasNoEmptyValues; }
    /** Tells every open window to reload all it shows, after changes made in bulk. */
    void fireDataChanged();
    /**
     * Backs isTrenoValido and esisteTreno, which are the same check under two names.
     */
    boolean isTrainVisible(TrenoRiferimento treno);
    TrenoRiferimento getTrain(int idreale);
    /**
     * Takes an Integer. esisteFamiglia passes an int, which is boxed, so null can reach this
     * method only through a direct call.
     */
    boolean isFamilyVisible(Integer idfamiglia);

    String getFileName();
    
    /**
     * getCurrentUserId returns this same value.
     */
    int getVersion();

    /** The database store of the scenario, which holds the versions of trains and families. */
    ScenarioStore getVersions();
    

    InterfacciaFile openFile(File file, boolean readOnly);

    /**
     * The composition changes a new family gets when it has none of its own: the default
     * composition (the one with the lowest id) from the first passage on.
     */
    default List<IDatiCambioComposizioneFamiglia> getCambiComposizioneDefault() {
        // Builds a temporary family around the default trainset of the composition store and keeps
        // only its composition changes. The true flag has the meaning DatiFamigliaTreni's
        // constructor gives it. A new family object is built on each call.
        return new DatiFamigliaTreni(getTrainDataAccess().getComposizioni().getDefaultTrainset(), true).getCambiComposizione();
    }

    /** The railway network (localities, arcs, tracks, lines): the same store under the names the windows use. */
    default RailwayDataStore getNetwork() { return getStationEditor(); }
    /**
     * Like getNetwork, each of these forwards straight to getStationEditor.
     */
    default RailwayDataStore getRete() { return getStationEditor(); }
    default RailwayDataStore getInfrastruttura() { return getStationEditor(); }
    default RailwayDataStore getInfrastructure() { return getStationEditor(); }
    default RailwayDataStore getData() { return getStationEditor(); }
    default RailwayDataStore getStrutture() { return getStationEditor(); }
    default RailwayDataStore getDatiRete() { return getStationEditor(); }

    /** The trains editor under the names the windows use. */
    default EditorTreni getEditorTreni() { return getTrainEditor(); }
    default EditorTreni getTreni() { return getTrainEditor(); }
    /**
     * getDatiTreni and getGestoreTreni go through getEditorTreni rather than getTrainEditor, so an
     * implementation that overrides getEditorTreni changes them too, while the other names here do
     * not change.
     */
    default EditorTreni getDatiTreni() { return getEditorTreni(); }
    default EditorTreni getGestoreTreni() { return getEditorTreni(); }
    default EditorTreni getTrains() { return getTrainEditor(); }
    default EditorTreni getTrainData() { return getTrainEditor(); }
    default EditorTreni getOrarioTreni() { return getTrainEditor(); }

    /** The train families under the names the windows use. */
    default TrainFamilyData getFamiglie() { return getFamilyEditor(); }
    /**
     * Both forward directly to getFamilyEditor.
     */
    default TrainFamilyData getDatiFamiglie() { return getFamilyEditor(); }
    default TrainFamilyData getFamilies() { return getFamilyEditor(); }

    /** The paths of the trains through the localities. */
    default TrainQuery getPercorsi() { return getTrainQuery(); }

    /** The undo groups of the changes. */
    default ActionGroup getGestoreModifiche() { return getActionGroup(); }

    /** The common data (code types, categories, compositions, ranks, operators...). */
    default RouteModel getAnagrafica() { return getTrainDataAccess(); }
    /**
     * These forward to getTrainDataAccess directly, not through getAnagrafica, so overriding
     * getAnagrafica leaves them untouched.
     */
    default RouteModel getAnagrafiche() { return getTrainDataAccess(); }
    default RouteModel getDatiBase() { return getTrainDataAccess(); }

    /** The railway network under the further names the windows use. */
    default RailwayDataStore getLocalitaDao() { return getStationEditor(); }
    default RailwayDataStore getGestoreLocalita() { return getStationEditor(); }
    default RailwayDataStore getDatiLocalita() { return getStationEditor(); }
    /**
     * Despite their names, getDatiOrario and getMenuBase below also return the network store, not
     * the timetable or a menu.
     */
    default RailwayDataStore getDatiOrario() { return getStationEditor(); }
    default RailwayDataStore getDatiInfrastruttura() { return getStationEditor(); }
    default RailwayDataStore getInterfacciaLocalita() { return getStationEditor(); }
    default RailwayDataStore getMenuBase() { return getStationEditor(); }
    default RailwayDataStore getLocalitaRegistry() { return getStationEditor(); }
    default RailwayDataStore getStationLookup() { return getStationEditor(); }
    default RailwayDataStore getLocalitaData() { return getStationEditor(); }
    default RailwayDataStore getNetworkData() { return getStationEditor(); }
    default RailwayDataStore getGestioneLocalita() { return getStationEditor(); }
    default RailwayDataStore getGestoreInfrastruttura() { return getStationEditor(); }
    default RailwayDataStore getLocalitaManager() { return getStationEditor(); }
    default RailwayDataStore getStationRegistry() { return getStationEditor(); }
    default RailwayDataStore getStationData() { return getStationEditor(); }
    /**
     * getPassageSlots returns the network store as well, not the trains editor.
     */
    default RailwayDataStore getPassageSlots() { return getStationEditor(); }
    default RailwayDataStore getGestoreRete() { return getStationEditor(); }
    default RailwayDataStore getGestoreArchi() { return getStationEditor(); }
    default RailwayDataStore getLocalitaRepository() { return getStationEditor(); }
    default RailwayDataStore getLocationData() { return getStationEditor(); }
    default RailwayDataStore getGrafo() { return getStationEditor(); }
    default RailwayDataStore getLocalita() { return getStationEditor(); }
    default RailwayDataStore getLocations() { return getStationEditor(); }
    default RailwayDataStore getStations() { return getStationEditor(); }
    default RailwayDataStore getStazioni() { return getStationEditor(); }
    /**
     * getArchi, getLinee, getLines and getCorridoi each return the whole network store, not a list
     * of arcs, lines or corridors; callers choose the part they need from it.
     */
    default RailwayDataStore getArchi() { return getStationEditor(); }
    default RailwayDataStore getLinee() { return getStationEditor(); }
    default RailwayDataStore getLines() { return getStationEditor(); }
    default RailwayDataStore getCorridoi() { return getStationEditor(); }

    /** The common data under the further names the windows use. */
    default RouteModel getDati() { return getTrainDataAccess(); }
    /**
     * Each of these names forwards directly to getTrainDataAccess.
     */
    default RouteModel getDatabase() { return getTrainDataAccess(); }
    default RouteModel getDatiGenerali() { return getTrainDataAccess(); }
    default RouteModel getCodifiche() { return getTrainDataAccess(); }
    default RouteModel getTypeData() { return getTrainDataAccess(); }
    default RouteModel getTipologie() { return getTrainDataAccess(); }
    default RouteModel getDatiComuni() { return getTrainDataAccess(); }
    default RouteModel getCatalog() { return getTrainDataAccess(); }
    default RouteModel getGestoreCodici() { return getTrainDataAccess(); }
    default RouteModel getConfigurazione() { return getTrainDataAccess(); }
    default RouteModel getCataloghi() { return getTrainDataAccess(); }
    default RouteModel getDataModel() { return getTrainDataAccess(); }
    default RouteModel getTables() { return getTrainDataAccess(); }
    default RouteModel getDatiAnagrafici() { return getTrainDataAccess(); }
    default RouteModel getDatiCodici() { return getTrainDataAccess(); }
    default RouteModel getRegistry() { return getTrainDataAccess(); }
    default RouteModel getImpostazioni() { return getTrainDataAccess(); }
    default RouteModel getTabelle() { return getTrainDataAccess(); }
    default RouteModel getMasterData() { return getTrainDataAccess(); }
    default RouteModel getGestoreAnagrafiche() { return getTrainDataAccess(); }
    default RouteModel getCodici() { return getTrainDataAccess(); }
    default RouteModel getDatiTipi() { return getTrainDataAccess(); }
    default RouteModel getModello() { return getTrainDataAccess(); }
    default RouteModel getConfiguration() { return getTrainDataAccess(); }
    default RouteModel getCodeTypeModel() { return getTrainDataAccess(); }
    /**
     * getMateriale and, below, getRollingStock return the common data, while getRollingStockData
     * returns the composition store.
     */
    default RouteModel getMateriale() { return getTrainDataAccess(); }
    default RouteModel getGestioneCodici() { return getTrainDataAccess(); }
    default RouteModel getArchivio() { return getTrainDataAccess(); }
    default RouteModel getCodeTables() { return getTrainDataAccess(); }
    default RouteModel getDictionaries() { return getTrainDataAccess(); }
    default RouteModel getDataSet() { return getTrainDataAccess(); }
    default RouteModel getClassificazioni() { return getTrainDataAccess(); }
    default RouteModel getCatalogo() { return getTrainDataAccess(); }
    default RouteModel getInterfacciaMateriale() { return getTrainDataAccess(); }
    default RouteModel getGestoreCodifiche() { return getTrainDataAccess(); }
    default RouteModel getTabelleCodici() { return getTrainDataAccess(); }
    default RouteModel getSettings() { return getTrainDataAccess(); }
    default RouteModel getRollingStock() { return getTrainDataAccess(); }
    /**
     * Has no get prefix, like treni(), famiglie(), collezioni() and nomi(), and still returns the
     * common data.
     */
    default RouteModel configurazione() { return getTrainDataAccess(); }
    default RouteModel getGraphics() { return getTrainDataAccess(); }
    default RouteModel getDataManager() { return getTrainDataAccess(); }
    /**
     * Returns the registry object from getRegistroTipiCodice, unlike RouteModel.getTipiCodice,
     * which returns the code types as a list sorted by description.
     */
    default CodeTypeRegistry getTipiCodice() { return getTrainDataAccess().getRegistroTipiCodice(); }
    /**
     * These go through getTipiCodice, so an override of getTipiCodice reaches them too.
     */
    default CodeTypeRegistry getTipiCodici() { return getTipiCodice(); }
    default CodeTypeRegistry getCodeTypes() { return getTipiCodice(); }
    default CodeTypeRegistry getTipoCodiceManager() { return getTipiCodice(); }
    default CodeTypeRegistry getGestoreTipiCodice() { return getTipiCodice(); }

    /** The trains editor under the further names the windows use. */
    default EditorTreni getTreniDao() { return getTrainEditor(); }
    default EditorTreni getTrainSchedules() { return getTrainEditor(); }
    default EditorTreni getArchivioTreni() { return getTrainEditor(); }
    default EditorTreni getGestioneTreni() { return getTrainEditor(); }
    default EditorTreni getTrainManager() { return getTrainEditor(); }
    default EditorTreni getInterfacciaTreni() { return getTrainEditor(); }
    default EditorTreni getGestorePercorsi() { return getTrainEditor(); }
    default EditorTreni getTrainTimetables() { return getTrainEditor(); }
    /**
     * getOrario returns the trains editor, not the scenario or the calendar.
     */
    default EditorTreni getOrario() { return getTrainEditor(); }
    default EditorTreni treni() { return getTrainEditor(); }
    default EditorTreni getSchedules() { return getTrainEditor(); }
    default EditorTreni getEditor() { return getTrainEditor(); }
    default EditorTreni getTrainTimetable() { return getTrainEditor(); }
    default EditorTreni getPercorsiData() { return getTrainEditor(); }
    default EditorTreni getTrainIndex() { return getTrainEditor(); }
    default EditorTreni getTimetable() { return getTrainEditor(); }
    default EditorTreni getTreniManager() { return getTrainEditor(); }
    default EditorTreni getTrainStore() { return getTrainEditor(); }
    default EditorTreni getGestoreNumeri() { return getTrainEditor(); }
    default EditorTreni getTrainProvider() { return getTrainEditor(); }
    /**
     * getPassages returns the trains editor, while getPassaggi returns the TrainQuery searches.
     */
    default EditorTreni getPassages() { return getTrainEditor(); }
    default EditorTreni getRoutes() { return getTrainEditor(); }
    default EditorTreni getPeriodicitaTreni() { return getTrainEditor(); }
    /**
     * getCompositions and getComposizioni here return the trains editor, while
     * RouteModel.getComposizioni returns its PlatformHandler store.
     */
    default EditorTreni getCompositions() { return getTrainEditor(); }
    default EditorTreni getComposizioni() { return getTrainEditor(); }
    default EditorTreni getGestoreCambiComposizione() { return getTrainEditor(); }
    default EditorTreni getElencoTreni() { return getTrainEditor(); }
    default EditorTreni getPercorsoManager() { return getTrainEditor(); }

    /** The train families under the further names the windows use. */
    default TrainFamilyData getGestoreFamiglie() { return getFamilyEditor(); }
    /**
     * Each of these forwards directly to getFamilyEditor.
     */
    default TrainFamilyData getFamiglieDao() { return getFamilyEditor(); }
    default TrainFamilyData getInterfacciaFamiglie() { return getFamilyEditor(); }
    default TrainFamilyData getTrainGroups() { return getFamilyEditor(); }
    default TrainFamilyData famiglie() { return getFamilyEditor(); }
    default TrainFamilyData getFamilyTimetable() { return getFamilyEditor(); }
    default TrainFamilyData getGruppiTreni() { return getFamilyEditor(); }
    default TrainFamilyData getFamilyPaths() { return getFamilyEditor(); }
    default TrainFamilyData getTrainFamilies() { return getFamilyEditor(); }
    default TrainFamilyData getFamiglieOrario() { return getFamilyEditor(); }
    default TrainFamilyData getGroupManager() { return getFamilyEditor(); }
    default TrainFamilyData getFamilyIndex() { return getFamilyEditor(); }

    /** Rolling stock and collections. */
    default TrainCompositionStore getGestoreCollezioni() { return getCompositionStore(); }
    /**
     * Each of these forwards directly to getCompositionStore.
     */
    default TrainCompositionStore getRostering() { return getCompositionStore(); }
    default TrainCompositionStore getDatiCollezioni() { return getCompositionStore(); }
    default TrainCompositionStore getCollectionData() { return getCompositionStore(); }
    default TrainCompositionStore getCollezioniData() { return getCompositionStore(); }
    default TrainCompositionStore getGestoreRotabili() { return getCompositionStore(); }
    default TrainCompositionStore collezioni() { return getCompositionStore(); }
    default TrainCompositionStore getInterfacciaRotabili() { return getCompositionStore(); }
    /**
     * Returns the composition store, not the DatiScenario that getScenario and getCalendario give.
     */
    default TrainCompositionStore getDatiScenario() { return getCompositionStore(); }
    default TrainCompositionStore getFiltroCollezioni() { return getCompositionStore(); }
    default TrainCompositionStore getCollezioniDao() { return getCompositionStore(); }
    default TrainCompositionStore getCollectionRegistry() { return getCompositionStore(); }
    default TrainCompositionStore collections() { return getCompositionStore(); }
    default TrainCompositionStore getRollingStockData() { return getCompositionStore(); }
    default TrainCompositionStore getCollectionVisibility() { return getCompositionStore(); }
    default TrainCompositionStore getCollectionManager() { return getCompositionStore(); }
    default TrainCompositionStore getGiri() { return getCompositionStore(); }
    default TrainCompositionStore getCollezioni() { return getCompositionStore(); }
    default TrainCompositionStore getCollections() { return getCompositionStore(); }

    /** The connections between trains. */
    default TrenoMatchingService getCorrispondenze() { return getConnectionService(); }
    /**
     * Each of these forwards directly to getConnectionService.
     */
    default TrenoMatchingService getConnections() { return getConnectionService(); }
    default TrenoMatchingService getCorrespondenceStore() { return getConnectionService(); }
    default TrenoMatchingService getCorrispondenzeDao() { return getConnectionService(); }
    default TrenoMatchingService getCorrespondences() { return getConnectionService(); }
    default TrenoMatchingService getCorrispondenzeData() { return getConnectionService(); }
    default TrenoMatchingService getCorrespondenceData() { return getConnectionService(); }
    default TrenoMatchingService getConnectionManager() { return getConnectionService(); }
    default TrenoMatchingService getTreniCorrispondenti() { return getConnectionService(); }

    /** Services, periodicities and holidays. */
    default CalendarEditor getPeriodicities() { return getCalendarEditor(); }
    default CalendarEditor getServizi() { return getCalendarEditor(); }
    default CalendarEditor getServiceManager() { return getCalendarEditor(); }
    default CalendarEditor getPeriodicita() { return getCalendarEditor(); }
    default CalendarEditor getCalendar() { return getCalendarEditor(); }
    default CalendarEditor getServices() { return getCalendarEditor(); }
    default CalendarEditor getGestoreServizi() { return getCalendarEditor(); }
    default CalendarEditor getDatiServizi() { return getCalendarEditor(); }
    default CalendarEditor getServiziDao() { return getCalendarEditor(); }
    default CalendarEditor getDatiPeriodicita() { return getCalendarEditor(); }
    /**
     * getFestivita and getFestivitaNazionali return the whole calendar editor.
     */
    default CalendarEditor getFestivita() { return getCalendarEditor(); }
    default CalendarEditor getGestorePeriodicita() { return getCalendarEditor(); }
    default CalendarEditor periodicita() { return getCalendarEditor(); }
    default CalendarEditor getFestivitaNazionali() { return getCalendarEditor(); }

    /** The scenario's days. */
    default DatiScenario getCalendario() { return getScenario(); }
    /**
     * getPeriodo and getCalendari return the DatiScenario itself, the same object getScenario
     * gives.
     */
    default DatiScenario getPeriodo() { return getScenario(); }
    default DatiScenario getCalendari() { return getScenario(); }

    /** Searches of trains and passages. */
    default TrainQuery getSelezioneTreni() { return getTrainQuery(); }
    default TrainQuery getGestorePassaggi() { return getTrainQuery(); }
    default TrainQuery getTrainFinder() { return getTrainQuery(); }
    default TrainQuery getRicercaTreni() { return getTrainQuery(); }
    /**
     * getFermate, getIndiceArchi and getDatiPioggia also return the TrainQuery searches.
     */
    default TrainQuery getFermate() { return getTrainQuery(); }
    default TrainQuery getGestoreFermate() { return getTrainQuery(); }
    default TrainQuery getIndiceArchi() { return getTrainQuery(); }
    default TrainQuery getPassaggi() { return getTrainQuery(); }
    default TrainQuery getDatiPioggia() { return getTrainQuery(); }
    default TrainQuery getCircolazione() { return getTrainQuery(); }
    default TrainQuery getCirculation() { return getTrainQuery(); }
    default TrainQuery getGestoreCircolazione() { return getTrainQuery(); }

    /** The user and date of the edit records. */
    default TrainWriter getDatiModifiche() { return getTrainWriter(); }
    /**
     * Both forward directly to getTrainWriter.
     */
    default TrainWriter getHistory() { return getTrainWriter(); }
    default TrainWriter getChangeLog() { return getTrainWriter(); }

    /** Minimum dwell times, turnarounds and time intervals. */
    default TrainTimingRules getTempi() { return getTimingRules(); }
    /**
     * Each of these forwards directly to getTimingRules.
     */
    default TrainTimingRules getTempiDao() { return getTimingRules(); }
    default TrainTimingRules getTDSMinimi() { return getTimingRules(); }
    default TrainTimingRules getGestoreTempiSosta() { return getTimingRules(); }
    default TrainTimingRules getTempiTreni() { return getTimingRules(); }
    default TrainTimingRules getGestoreOrePunta() { return getTimingRules(); }
    default TrainTimingRules getGestoreTempi() { return getTimingRules(); }
    default TrainTimingRules getTempiSosta() { return getTimingRules(); }
    default TrainTimingRules getMinimumTds() { return getTimingRules(); }
    default TrainTimingRules getMinimumSeparations() { return getTimingRules(); }
    default TrainTimingRules getGestorePeak() { return getTimingRules(); }
    default TrainTimingRules getFascePeak() { return getTimingRules(); }

    /** The groups of changes. */
    default ActionGroup getTransazione() { return getActionGroup(); }
    default ActionGroup getTransazioni() { return getActionGroup(); }
    default ActionGroup getGestoreTransazioni() { return getActionGroup(); }
    default ActionGroup getEditBatch() { return getActionGroup(); }
    default ActionGroup getEditSession() { return getActionGroup(); }
    /**
     * getNotifiche and getNotificheModifica return the ActionGroup of changes, not a separate
     * notifier.
     */
    default ActionGroup getNotifiche() { return getActionGroup(); }
    default ActionGroup getNotificheModifica() { return getActionGroup(); }
    default ActionGroup getUpdateManager() { return getActionGroup(); }

    /** The checks of names and numbers. */
    default NameValidator getValidatore() { return getNameValidator(); }
    /**
     * Each of these forwards directly to getNameValidator.
     */
    default NameValidator nomi() { return getNameValidator(); }
    default NameValidator getGestoreNomi() { return getNameValidator(); }
    default NameValidator getTrainNumbers() { return getNameValidator(); }
    default NameValidator getNormalizzatore() { return getNameValidator(); }
    default NameValidator getFormatoNumeri() { return getNameValidator(); }
    default NameValidator getNumerazione() { return getNameValidator(); }
    default NameValidator getNumbering() { return getNameValidator(); }
    default NameValidator getAliases() { return getNameValidator(); }

    /** The editing state and the locks under the names the windows use. */
    default boolean isEditabile() { return isScenarioEditable(); }
    /**
     * Both forward directly to isScenarioEditable.
     */
    default boolean isEditable() { return isScenarioEditable(); }
    default boolean isUnlocked() { return isScenarioEditable(); }
    /**
     * Reads isOrarioOpen, not hasPendingSaveResult, so schedule or structure changes alone do not
     * make it true.
     */
    default boolean isDatiModificati() { return isOrarioOpen(); }
    /**
     * Forwards directly to getScenarioId.
     */
    default int getIdOrario() { return getScenarioId(); }
    /** The version the open scenario is at, the key of its edit records. */
    default int getCurrentUserId() { return getVersion(); }

    /** An import announces how many items of a kind follow: that many ids are reserved. */
    default void setStimaTreni(int stima) { reserveTrainIds(stima); }
    /**
     * Each setStima call maps to one IdGenerator reservation: for example, setStimaLocalita(500)
     * calls reserveLocalitaIds(500), and setStimaLinee(40) calls reserveLineaIds(40).
     */
    default void setStimaLocalita(int stima) { reserveLocalitaIds(stima); }
    default void setStimaLinee(int stima) { reserveLineaIds(stima); }
    default void setStimaBinari(int stima) { reserveBinarioIds(stima); }
    /**
     * Arcs, rolling stock and connected trains use fillArcoIdCache, fillRotabileIds and
     * refillCorrispondenzaIds instead of a reserve method.
     */
    default void setStimaArchi(int stima) { fillArcoIdCache(stima); }
    default void setStimaRotabili(int stima) { fillRotabileIds(stima); }
    default void setStimaComposizioni(int stima) { reserveComposizioneIds(stima); }
    default void setStimaPartiComposizione(int stima) { reservePartIds(stima); }
    default void setStimaTreniCorrispondenti(int stima) { refillCorrispondenzaIds(stima); }
    /**
     * The same check as esisteTreno, both through isTrainVisible.
     */
    default boolean isTrenoValido(TrenoRiferimento treno) { return isTrainVisible(treno); }
    /**
     * Returns whatever save() returns, unchanged.
     */
    default SaveResult salva() { return save(); }
    default boolean esisteTreno(TrenoRiferimento treno) { return isTrainVisible(treno); }
    /**
     * The int is boxed before it reaches isFamilyVisible, so this path never passes null.
     */
    default boolean esisteFamiglia(int idfamiglia) { return isFamilyVisible(idfamiglia); }
    /**
     * Both return the sets from getLockedTrains and getLockedFamilyIds as they are.
     */
    default Set<TrenoRiferimento> getTreniInModificaRemota() { return getLockedTrains(); }
    default Set<Integer> getFamiglieInModificaRemota() { return getLockedFamilyIds(); }
}
