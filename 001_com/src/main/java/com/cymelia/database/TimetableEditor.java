/*
 * Holds one scenario's timetable and network data in memory, loaded from the database, and acts as
 * the hub that the editing components share. The constructor builds a ScenarioStore for the
 * scenario's connection and id. It then builds the saver, the transaction manager, the session
 * control and each editor, passing this instance so they all work on the maps and change-tracking
 * sets declared here. initializeEditors must run next: it creates the DatabaseNotifier, loads
 * everything through the saver and begins a transaction. Changes go out to each registered
 * AscoltatoreDati as a FiltroTreni. Reloads come in through reloadFromDatabase and the two
 * reloadIf methods, which the updating flag keeps from overlapping.
 */
package com.cymelia.database;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.LoadingCache;
import com.cymelia.database.access.RouteModel;
import com.cymelia.database.access.TrainDataAccessImpl;
import com.cymelia.core.operators.CategoriaTrenoCollection;
import com.cymelia.core.operators.CodeTypeRegistry;
import com.cymelia.core.operators.CompositionPartManager;
import com.cymelia.core.operators.ConflictChecker;
import com.cymelia.core.operators.GestoriCollection;
import com.cymelia.core.operators.PlatformHandler;
import com.cymelia.core.operators.RangoManager;
import com.cymelia.core.operators.StationLoadFactorStore;
import com.cymelia.core.operators.SwitchHandler;
import com.cymelia.core.operators.TractionSystemStore;
import com.cymelia.core.bitmask.DefaultNameValidator;
import com.cymelia.core.bitmask.NameValidator;
import com.cymelia.cache.LineaRepository;
import com.cymelia.cache.NetworkStoreImpl;
import com.cymelia.cache.RailwayDataStore;
import com.cymelia.editing.RailwayEditorImpl;
import com.cymelia.editing.TrainCompositionStore;
import com.cymelia.modello.editor.EditorTreni;
import com.cymelia.modello.editor.TrainEditorImpl;
import com.cymelia.schedule.family.FamigliaPercorsoModifier;
import com.cymelia.schedule.family.TrainFamilyData;
import com.cymelia.localita.TrainQuery;
import com.cymelia.b.lock.LockControl;
import com.cymelia.b.lock.LockManager;
import com.cymelia.routing.matching.TrainConnectionManager;
import com.cymelia.routing.matching.TrenoMatchingService;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.MascheraPeriodicita;
import com.cymelia.data.model.RegistroModifica;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.orario.salvataggio.OrarioSalvataggio;
import com.cymelia.orario.salvataggio.SessionControl;
import com.cymelia.b.save.DatabaseSaver;
import com.cymelia.b.save.SaveControl;
import com.cymelia.transaction.TransactionControl;
import com.cymelia.transaction.TransactionManager;
import com.cymelia.undo.ActionGroup;
import com.cymelia.undo.ActionGroupManager;
import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.PassageTimesTable;
import com.cymelia.fondamentali.SegmentKey;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.interfacciaFile.InterfacciaFile;
import com.cymelia.main.TrenoMain;
import com.cymelia.micro.TrilogyException;
import com.cymelia.micro.TrilogyManager;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiArcoLocalita;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.DatiCorridoio;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiFamigliaTreni;
import com.cymelia.strutture.DatiFestivitaNazionali;
import com.cymelia.strutture.DatiGruppoCollezioni;
import com.cymelia.strutture.DatiItinerarioDrittaBivio;
import com.cymelia.strutture.DatiItinerarioDrittaStazione;
import com.cymelia.strutture.DatiLineaProgressive;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiManovra;
import com.cymelia.strutture.DatiMarciapiede;
import com.cymelia.strutture.DatiPercorsoPiazzamento;
import com.cymelia.strutture.DatiPeriodicitaFamiglia;
import com.cymelia.strutture.DatiPeriodicitaServizio;
import com.cymelia.strutture.DatiPeriodicitaTreno;
import com.cymelia.strutture.DatiRotabile;
import com.cymelia.strutture.DatiScenario;
import com.cymelia.strutture.DatiTDSMinimo;
import com.cymelia.strutture.DatiTreno;
import com.cymelia.strutture.DatiTrenoCorrispondente;
import com.cymelia.strutture.DatiTrenoFamiglia;
import com.cymelia.strutture.DatiTrenoSingolo;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiRotabile;
import com.cymelia.strutture.IntervalloTemporale;

import java.awt.IllegalComponentStateException;
import java.io.File;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A {@link TimetableInterface} implementation that loads data from a database.
 */
public class TimetableEditor implements IdGenerator, OrarioListener, TimetableInterface {
	
	/**
	 * Source of the scenario record (idScenario, editabile, hashCodeScenario, salvataggioStorico)
	 * and of the trenoMain connections that the store and the notifier are built on.
	 */
	public MainWindowController scenarioHolder;
	
	/**
	 * Per-scenario store created in the constructor. Every id generator, version query,
	 * lock-and-read and reload query in this class goes through it.
	 */
	private ScenarioStore database;
	
	/**
	 * Once true, refreshSaveButtons, notifyInfrastructureChanged, notifySharedDataChanged and
	 * queueRefresh return at once without notifying anyone.
	 */
	public boolean disposed = false;
	
	/**
	 * the ResourceBundle being used by this instance
	 */
	public ResourceBundle messages;
	
	public boolean saveFailed = false;
	
	/**
	 * Captured from TrenoMain.defaultData at construction; getFileName returns this hash rather
	 * than a path.
	 */
	public String defaultDataHash = null;
	
	/**
	 * List of AscoltatoreDati for notification when data has changed
	 */
	protected HashSet<AscoltatoreDati> refreshListeners;
	
	/**
	 * DatabaseNotifier instance that listens to changes in the current scenario
	 */
	public DatabaseNotifier notifier;
	
	/**
	 * The thread that created this instance
	 */
	public Thread editThread;
	
	protected long lastRevision = 1;
	
	/**
	 *	true while reloading data. 
	 */
	protected boolean updating = false;
	
	public CodeTypeRegistry codeTypes;
	
	public ConflictChecker localityTypes;
	
	public StationLoadFactorStore stationLoadFactors;
	
	public SwitchHandler arcTypes;
	
	public CategoriaTrenoCollection trainCategories;
	
	public RangoManager ranks;
	
	public TractionSystemStore tractionSystems;
	
	public CompositionPartManager compositionParts;
	
	public PlatformHandler compositions;
	
	public GestoriCollection operators;
	
	/**
	 * Final, so the map instance is fixed at construction and any reference taken to it stays
	 * valid; only its contents change.
	 */
	public final Map<Integer, DatiLocalita> localities;
	
	public final Map<Integer, DatiArco> arcs;
	
	public Map<Integer, Map<Integer, DatiBinario>> tracks;
	
	public Map<Integer, LinkedList<DatiArcoLocalita>> arcLocalities;
	
	public Map<Integer, Set<DatiItinerarioDrittaStazione>> straightItineraries;
	
	public Map<Integer, Set<DatiItinerarioDrittaBivio>> turnoutItineraries;
	
	public Map<Integer, PassageTimesTable> stationMatrices;
	
	public Map<Integer, Map<Integer, DatiMarciapiede>> platformData;
	
	/**
	 * Its isModificato result is one of the conditions that make hasPendingStructureChanges true.
	 */
	public LineaRepository lines;
	
	public Map<Integer, List<DatiLineaProgressive>> progressiveLines;
	
	public Map<Integer, Set<Integer>> localityDepots;
	
	public Map<Integer, DatiCorridoio> corridors;
	
	/**
	 * Map of the {@link DatiCollezione} in the current scenario.
	 */
	public Map<Integer, DatiCollezione> collections;
	
	/**
	 * Map of the {@link DatiGruppoCollezioni} in the current scenario.
	 */
	public Map<Integer, DatiGruppoCollezioni> collectionGroups;
	
	public List<DatiTDSMinimo> minimalTds;
	
	public Set<DatiRotabile> rollingStock;
	
	/**
	 * Route rows per family id; reloadFromDatabase drops the entry for removed or updated families
	 * and puts back the reloaded list for families that still exist.
	 */
	public HashMap<Integer, LinkedList<DatiFamigliaPercorsoLocalita>> familyRoutes;
	
	/**
	 * Placement routes per train; removed along with a train on reload and refilled from
	 * loadPiazzamentiPerTreni for the trains of reloaded families.
	 */
	public HashMap<TrenoRiferimento, Map<Integer, DatiPercorsoPiazzamento>> placementRoutes;
	
	/**
	 * Edit records keyed by version id. reloadFromDatabase adds the records of newly saved
	 * versions and lists the text of those whose progressivo exceeds the version loaded before.
	 */
	public HashMap<Integer, RegistroModifica> editRecords;
	
	/**
	 * Single trains and family trains share this map; family members are told apart by being
	 * DatiTrenoFamiglia and by their idFamiglia. isTrainVisible tests presence, and getTrain scans
	 * its keys.
	 */
	public HashMap<TrenoRiferimento, DatiTreno> trains;
	
	/**
	 * Keyed by family id and tested by isFamilyVisible. On reload, families missing from the
	 * scenario are removed and updated ones are replaced, or stay removed if loadFamiglia returns
	 * null.
	 */
	public HashMap<Integer, DatiFamigliaTreni> trainFamilies;
	
	/**
	 * Replaced wholesale on reload, but local entries absent from the reloaded table are put back
	 * whatever the sign of their id.
	 */
	public HashMap<Integer, DatiFestivitaNazionali> holidays;
	
	/**
	 * Replaced on reload; local entries with non-positive ids that the database lacks are put
	 * back, and changed or vanished positive ids are reported as periodicity updates.
	 */
	public Map<Integer, DatiPeriodicitaServizio> serviceperiodicities;
	
	public Map<TrenoRiferimento, LinkedList<DatiPeriodicitaTreno>> trainPeriodicities;
	
	public Map<Integer, LinkedList<DatiPeriodicitaFamiglia>> familyPeriodicities;
	
	/**
	 * Connections keyed by connection id. On reload, entries linked to changed or removed trains
	 * are dropped, then everything loadCorrispondenze returns for the current trains is put over
	 * the map.
	 */
	public Map<Integer, DatiTrenoCorrispondente> correspondingTrains;
	
	/**
	 * Shunting sets keyed by the same connection ids as correspondingTrains, dropped and refilled
	 * together with them.
	 */
	public Map<Integer, HashSet<DatiManovra>> shuntings;
	
	public Map<Integer, Set<SegmentKey>> familyPassages;
	
	public Map<IDatiCategoriaTreno, Map<Integer, Set<IntervalloTemporale>>> peakHours;
	
	public Map<IDatiCategoriaTreno, Map<Integer, Set<IntervalloTemporale>>> addedPeakHours;
	
	public Map<IDatiCategoriaTreno, Map<Integer, Set<IntervalloTemporale>>> removedPeakHours;
	
	public Map<Integer, String> lockedLocalities;
	
	// Editing change tracking attributes
	
	public HashSet<Integer> changedLocalityIds;
	
	/**
	 * A non-empty set here, like changedLocalityIds and changedCorridorIds, makes
	 * hasPendingStructureChanges true.
	 */
	public HashSet<Integer> changedArcIds;
	
	public HashSet<Integer> changedTrackIds;
	
	public HashSet<Integer> changedPlatformIds;
	
	public HashSet<Integer> changedCorridorIds;
	
	/**
	 * Set by markLocalityChanged; it alone is enough to make hasPendingStructureChanges true, even
	 * with every id set empty.
	 */
	public boolean structureChanged;
	
	public boolean dirtyFlagA = false;
	
	/**
	 * One of the two boolean conditions, with minimalTdsChanged, that make isOrarioOpen true.
	 */
	public boolean peakHoursChanged = false;
	
	/**
	 * Counted by isOrarioOpen. reloadFromDatabase takes an id back out of this set when that
	 * collection was changed or removed in the database, so the reloaded state wins over the local
	 * removal.
	 */
	public HashSet<Integer> removedCollectionIds;
	
	public HashSet<Integer> removedGroupIds;
	
	public boolean minimalTdsChanged;

	public HashSet<Integer> changedRollingStockIds;
	
	/**
	 * On the edit thread, queueRefresh merges this set with editedTrains before telling the
	 * notifier which trains changed.
	 */
	public HashSet<TrenoRiferimento> changedTrains;

	public HashSet<Integer> changedServiceIds;
	
	/**
	 * The edit thread's set of edited trains. On other threads queueRefresh copies each given
	 * train's membership into that thread's threadEditedTrains set. On reload, the overlap with
	 * trains updated elsewhere is reported as an editing conflict.
	 */
	public HashSet<TrenoRiferimento> editedTrains;
	
	/**
	 * Membership of each train passed to queueRefresh from another thread is mirrored into that
	 * thread's threadSelectedTrains set.
	 */
	public HashSet<TrenoRiferimento> selectedTrains;
	
	/**
	 * Family counterpart of editedTrains: mirrored per thread by queueRefresh, merged with
	 * changedServiceIds for the notifier, and intersected with reloaded families to detect
	 * conflicts.
	 */
	public HashSet<Integer> editedServiceIds;
	
	public HashSet<Integer> selectedServiceIds;
	
	public HashSet<Integer> deletedPeriodicityIds;
	
	public HashSet<Integer> deletedHolidayIds;
	
	public HashSet<Integer> changedSlotLockIds;
	
	public HashSet<Integer> deletedCorrespondenceIds;
	
	public HashMap<TrenoRiferimento, TrenoRiferimento> trainLinks;
	
	public HashMap<Integer, Integer> numberLinks;
	
	public HashMap<Integer, Integer> numberLinksBackup;
	
	/** 
	 * Map of threads to the edited trains seen by each thread.
	 */
	public HashMap<Thread, Set<TrenoRiferimento>> threadEditedTrains;
	
	/** 
	 * Map of threads to the selected trains seen by each thread.
	 */
	public HashMap<Thread, Set<TrenoRiferimento>> threadSelectedTrains;
	
	/** 
	 * Map of threads to the edited family IDs seen by each thread.
	 */
	public HashMap<Thread, Set<Integer>> threadEditedIds;
	
	/** 
	 * Map of threads to the selected family IDs seen by each thread.
	 */
	public HashMap<Thread, Set<Integer>> threadSelectedIds;
	
	/**
	 * Final because it also serves as the monitor in markTrainsLocked. getLockedTrains hands out
	 * this instance itself, and reloadFromDatabase clears it before reloading.
	 */
	public final HashSet<TrenoRiferimento> lockedTrains;
	/**
	 * Family-id counterpart of lockedTrains, with the same role as monitor in markFamiliesLocked
	 * and the same clearing on reload.
	 */
	public final HashSet<Integer> lockedFamilyIds;
	
	/**
	 * Reload removes the entry of each family that no longer exists in the scenario.
	 */
	public HashMap<Integer, HashSet<TrenoRiferimento>> trainsByFamily;
	public HashMap<Integer, HashSet<TrenoRiferimento>> trainsByStation;
	public HashMap<Integer, HashSet<TrenoRiferimento>> trainsByCollection;
	public HashMap<Integer, HashSet<Integer>> familyIdsByArc;
	
	/**
	 * Reload removes the entry of each train that no longer exists in the scenario.
	 */
	public HashMap<TrenoRiferimento, HashSet<MascheraPeriodicita>> trainPeriodicityMasks;
	
	/**
	 * Reload walks its entries and removes every name whose train no longer exists in the
	 * scenario.
	 */
	public HashMap<String, TrenoRiferimento> trainsByName;
	public HashMap<String, Integer> idsByName;
	
	/**
	 * Connection ids per train. Reload uses it to find which connections must be dropped, both for
	 * removed trains (whose entry is removed here) and for updated trains (whose entry is only
	 * read).
	 */
	public Map<TrenoRiferimento, HashSet<Integer>> correspondingIds;
	public Map<Integer, HashSet<Integer>> correspondenceIdsByLocality;
	
	public Map<IDatiRotabile, HashSet<TrenoRiferimento>> rollingStockTrains;

	/**
	 * loadAll runs in initializeEditors and when the editing time differs. saveAll(false) runs
	 * first in save, and a result other than OK ends the save.
	 */
	SaveControl databaseSaver;
	
	/**
	 * The same TransactionManager that session control receives. begin runs after the initial
	 * load, after the shared-data warning, and when the last edit mark differs.
	 */
	TransactionControl transactionControl;
	
	/**
	 * Decides the schedule save outcome in save and is closed by startOrarioEditing before the
	 * scenario becomes editable.
	 */
	public SessionControl sessionControl;
	
	/**
	 * Its hasPendingChanges defines pending schedule changes, hasNoEmptyValues gates the schedule
	 * save, and it supplies the load context and settings used when trains are reloaded.
	 */
	public TrainDataAccessImpl dataAccess;
	
	public NetworkStoreImpl stationEditor;
	public TrainEditorImpl trainEditor;
	public FamigliaPercorsoModifier familyEditor;
	public CalendarEditor calendarEditor;
	public TrainQuery trainQuery;
	public RailwayEditorImpl compositionStore;
	public TrainConnectionManager connectionService;
	public TrainWriter trainWriter;
	/**
	 * Updated for each train and family that reloadFromDatabase reloads, and pruned of broken
	 * turnarounds when a locality changes.
	 */
	public TrainScheduleIndex trainCache;
	
	/**
	 * Built with editThread; its history is cleared at the start of each reloadFromDatabase.
	 */
	public ActionGroupManager actionGroup;
	public TrainTimingRules timingRules;
	public LockManager lockControl;
	public DefaultNameValidator nameValidator;
	
	/**
	 * Protected constructor that prevents invocation outside this package.
	 * 
	 * @param scenarioHolder a {@link MainWindowController} from which scenario data should loaded
	 * 		from the database.
	 */
	protected TimetableEditor(MainWindowController scenarioHolder, ResourceBundle messages) {
		
		// queueRefresh and saveData compare the calling thread with this one to tell edit-thread
		// calls from background ones, so the constructor must run on the thread that edits.
		editThread = Thread.currentThread();
		defaultDataHash = TrenoMain.defaultData.getHash();
		this.scenarioHolder = scenarioHolder;
		this.messages = messages;
		
		// Lookup indexes start empty; the reload code only removes from them, so their entries are
		// added elsewhere.
		this.trainsByFamily 			= new HashMap<Integer, HashSet<TrenoRiferimento>>();
		this.trainsByStation 			= new HashMap<Integer, HashSet<TrenoRiferimento>>();
		this.trainsByCollection 		= new HashMap<Integer, HashSet<TrenoRiferimento>>();
		this.familyIdsByArc				= new HashMap<Integer, HashSet<Integer>>();
		
		this.trainPeriodicityMasks			= new HashMap<TrenoRiferimento, HashSet<MascheraPeriodicita>>();
		
		this.trainsByName				= new HashMap<String, TrenoRiferimento>();
		this.idsByName					= new HashMap<String, Integer>();
		
		this.rollingStockTrains			= new HashMap<IDatiRotabile, HashSet<TrenoRiferimento>>();
		
		this.refreshListeners 			= new HashSet<AscoltatoreDati>();
		
		// Editing change tracking collections
		this.changedLocalityIds			= new HashSet<Integer>();
		this.changedArcIds				= new HashSet<Integer>();
		this.changedTrackIds			= new HashSet<Integer>();
		this.changedPlatformIds			= new HashSet<Integer>();
		this.changedCorridorIds		= new HashSet<Integer>();
		this.changedTrains 				= new HashSet<TrenoRiferimento>();
		this.changedServiceIds 			= new HashSet<Integer>();
		this.editedTrains 				= new HashSet<TrenoRiferimento>();
		this.selectedTrains 			= new HashSet<TrenoRiferimento>();
		this.editedServiceIds 			= new HashSet<Integer>();
		this.selectedServiceIds 		= new HashSet<Integer>();
		this.lockedTrains				= new HashSet<TrenoRiferimento>();
		this.lockedFamilyIds					= new HashSet<Integer>();
		this.deletedPeriodicityIds		= new HashSet<Integer>();
		this.deletedHolidayIds			= new HashSet<Integer>();
		this.changedSlotLockIds			= new HashSet<Integer>();
		
		this.removedCollectionIds			= new HashSet<Integer>();
		this.removedGroupIds			= new HashSet<Integer>();
		
		this.minimalTdsChanged			= false;
		this.changedRollingStockIds 				= new HashSet<Integer>();
		this.deletedCorrespondenceIds 			= new HashSet<Integer>();
		
		this.trainLinks 				= new HashMap<TrenoRiferimento, TrenoRiferimento>();
		this.numberLinks 				= new HashMap<Integer, Integer>();
		this.numberLinksBackup 			= new HashMap<Integer, Integer>();
		this.threadEditedTrains 		= new HashMap<Thread, Set<TrenoRiferimento>>();
		this.threadSelectedTrains 		= new HashMap<Thread, Set<TrenoRiferimento>>();
		this.threadEditedIds 			= new HashMap<Thread, Set<Integer>>();
		this.threadSelectedIds 			= new HashMap<Thread, Set<Integer>>();
		
		// The two final maps must be assigned exactly once, here, before any component below
		// receives this instance.
		this.localities 				= new HashMap<Integer, DatiLocalita>();
		this.arcs 					= new HashMap<Integer, DatiArco>();	
		
		// Built before every component below, because the saver, the transaction manager and the
		// session control all take it as an argument; this instance fills two of its parameters.
		this.database = new ScenarioStore(this.scenarioHolder.trenoMain.connection, 
				this.scenarioHolder.scenario.idScenario, 
				this.scenarioHolder.scenario.salvataggioStorico, 
				this, 
				this);
		
		this.databaseSaver 	= new DatabaseSaver(this, this.database);
		// One TransactionManager fills both transactionControl and the session control argument,
		// so begin calls and session saves share one transaction manager.
		TransactionManager transactionManager = new TransactionManager(this, this.database);
		this.transactionControl 	= transactionManager;
		this.sessionControl	= new OrarioSalvataggio(this, this.database, transactionManager);
		// Every editor and service from here on receives this instance and reaches the shared maps
		// and tracking sets through its fields.
		this.dataAccess 	= new TrainDataAccessImpl(this);
		this.stationEditor 		= new NetworkStoreImpl(this, this);
		this.trainEditor 	= new TrainEditorImpl(this);
		this.familyEditor 	= new FamigliaPercorsoModifier(this);
		this.calendarEditor = new CalendarEditor(this);
		this.trainQuery 	= new TrainQuery(this);
		this.compositionStore 	= new RailwayEditorImpl(this);
		this.connectionService 	= new TrainConnectionManager(this);
		this.trainWriter	= new TrainWriter(this);
		this.trainCache 	= new TrainScheduleIndex(this);
		
		// The action group is bound to the thread captured at the start of the constructor.
		this.actionGroup		= new ActionGroupManager(this, editThread);
		this.timingRules			= new TrainTimingRules(this);
		this.lockControl	= new LockManager(this);
		this.nameValidator  	= new DefaultNameValidator(this);
		
		// If stop throws a TrilogyException it is swallowed, so construction always finishes.
		try {
			TrilogyManager.stop();
			
		} catch (TrilogyException e) {
			
			// Allow TRILogy to fail
		}
	}

	@Override
	public DatiScenario getScenario() {
		// The live scenario object is returned, so startOrarioEditing and stopOrarioEditing
		// changes to editabile show through it at once.
		return this.scenarioHolder.scenario;
	}

	/**
	 * @return a {@link TrainDataAccessImpl} 
	 */
	@Override
	public RouteModel getTrainDataAccess() {
		
		// The same object whose hasPendingChanges drives save and stopOrarioEditing.
		return this.dataAccess;
	}

	/**
	 * @return a {@link NetworkStoreImpl}
	 */
	@Override
	public RailwayDataStore getStationEditor() {
		
		return this.stationEditor;
	}
	
	/**
	 * @return a {@link TrainEditorImpl}
	 */
	@Override
	public EditorTreni getTrainEditor() {
		
		return this.trainEditor;
	}

	/**
	 * @return a {@link FamigliaPercorsoModifier}
	 */
	@Override
	public TrainFamilyData getFamilyEditor() {
		
		return this.familyEditor;
	}

	@Override
	public CalendarEditor getCalendarEditor() {
		
		return this.calendarEditor;
	}

	@Override
	public TrainQuery getTrainQuery() {
		
		return this.trainQuery;
	}

	@Override
	public TrainCompositionStore getCompositionStore() {
		
		return this.compositionStore;
	}

	@Override
	public TrenoMatchingService getConnectionService() {
		
		return this.connectionService;
	}

	@Override
	public TrainWriter getTrainWriter() {
		
		return this.trainWriter;
	}

	/**
	 * @return the {@link TrainTimingRules} of this instance
	 */
	@Override
	public TrainTimingRules getTimingRules() {
		
		return this.timingRules;
	}

	@Override
	public LockControl getLockControl() {
		
		return this.lockControl;
	}

	@Override
	public NameValidator getNameValidator() {
		
		return this.nameValidator;
	}
	
	@Override
	public ActionGroup getActionGroup() {
		
		return this.actionGroup;
	}
	
	/**
	 * Creates the notifier if needed and loads the scenario data.
	 */
	protected void initializeEditors() {
		
		// Create the notifier if it doesn't exist
		if (this.notifier == null) 
			
			this.notifier = new DatabaseNotifier(
					this.scenarioHolder.trenoMain.listenNotifyConnection, 
					this.scenarioHolder.scenario.idScenario);
		
		// All data is loaded before the transaction begins, so begin sees the freshly loaded
		// state; the notifier is created only on the first call.
		this.databaseSaver.loadAll();
		
		this.transactionControl.begin();
		
		// isScenarioEditable returns the editable flag of the scenario, so platforms are assigned only
		// while the scenario is not in edit mode.
		if (!this.isScenarioEditable()) {
		
			// Only in the non-editable case are platforms assigned here; stopOrarioEditing does
			// the same assignment just before it clears editabile.
			this.trainEditor.assignPlatforms();
		}
	}

	@Override
	public String getTitle() {
		
		// Titles are the scenario's hashCodeScenario, not a file name.
		return this.scenarioHolder.scenario.hashCodeScenario;
	}

	@Override
	public boolean isScenarioEditable() {
		
		return this.scenarioHolder.scenario.editabile;
	}

	@Override
	public String getFileName() {
		
		return this.defaultDataHash;
	}

	@Override
	public int getVersion() {
		
		// The store's current version id, which reloadFromDatabase advances through
		// commitAndSetVersion after a successful reload.
		return this.database.getCurrentVersionId();
	}

	@Override
	public ScenarioStore getVersions() {
		
		return this.database;
	}
	
	@Override
	public void refreshSaveButtons() {
		
		// Listeners are called on a copy of the set, so a listener that adds or removes itself
		// during the callback does not disturb the loop; an exception from one listener is logged
		// and the rest are still called.
		if (this.disposed) return;
		
		for (AscoltatoreDati listener : new HashSet<AscoltatoreDati>(refreshListeners)) {
			
			try {
				
				listener.aggiornaBottoneSalva();
				
			} catch (Exception exception) {
				
					Logger.getLogger("mainLogger")
					.log(Level.SEVERE, null, exception);
			}
			
		}
	}
	
	@Override
	public void notifyInfrastructureChanged() {
		
		if (this.disposed) return;
		
		FiltroTreni filter = new FiltroTreni();
		
		// All three flags are set, so listeners receive this as an infrastructure, network and
		// full-reload change at once.
		filter.infrastrutturaModificata = filter.reteModificata = filter.ricaricaCompleta = true;

		for (AscoltatoreDati listener : new HashSet<AscoltatoreDati>(refreshListeners)) {
			
			try {
				
				listener.dataRefreshed(filter);
				
			} catch (Exception exception) {
				
				Logger.getLogger("mainLogger")
					.log(Level.SEVERE, null, exception);
			}
			
		}
	}

	@Override
	public void fireDataChanged() {
		
		// Data changes are reported exactly like an infrastructure change, with the full-reload
		// filter.
		this.notifyInfrastructureChanged();
	}
	
	@Override
	public void notifySharedDataChanged(boolean changedByOthers) {
		
		if (this.disposed) return;
		
		// Warn about changed shared data and reload it
		if (this.isOrarioOpen() 
				&& changedByOthers) {
			
			try {
				
				// The warning appears only while local edits are pending and the change came from
				// others; if the dialog cannot be shown the exception is dropped, and the
				// transaction still restarts below.
				Dialogs.showMessageWithType(null,
						this.messages.getString(
								"InterfacciaOrario.datiComuniModificati"), "", 
								Dialogs.WARNING_MESSAGE_TYPE);
				
			} catch (IllegalComponentStateException exception) {
				
				// ignored
			}
			
			this.transactionControl.begin();
		}
		
		// Listeners get datiComuniModificati whether or not the change came from others and
		// whether or not the warning appeared.
		FiltroTreni filter = new FiltroTreni();
		
		filter.datiComuniModificati = true;
				
		for (AscoltatoreDati listener : new HashSet<AscoltatoreDati>(this.refreshListeners)) {
			
			try {
				
				listener.dataRefreshed(filter);
				
			} catch (Exception exception) {
				
				Logger.getLogger("mainLogger")
					.log(Level.SEVERE, null, exception);
			}
			
		}
	}
	
	@Override
	public void markLocalityChanged(int localityId) {
		
		// The flag and the id make hasPendingStructureChanges true, which later blocks
		// stopOrarioEditing until a save.
		this.structureChanged = true;
		
		this.changedLocalityIds.add(localityId);
		
		this.stationEditor.setLocalitaModificata(localityId);
		
		// Broken turnarounds are pruned before the listeners are told, so the full refresh they
		// run sees the pruned cache.
		this.trainCache.removeBrokenTurnarounds();
		
		this.notifyInfrastructureChanged();
	}

	@Override
	public void queueRefresh(Set<Integer> removedCollectionIds, 
			Set<Integer> removedGroupIds, HashSet<Integer> deletedPeriodicityIds, 
			Set<TrenoRiferimento> trainIds, Set<Integer> familyIds,
			Set<Integer> changedRollingStockIds) {
		
		if (this.disposed) return;
		
		// Background threads only record what they saw. Each thread keeps its own edited and
		// selected sets, so saveData on that thread can later dispatch them. Only the edit thread
		// talks to the notifier and the listeners.
		if (!Thread.currentThread().equals(this.editThread)) {
			
			Thread currentThread = Thread.currentThread();
			
			// Check for in-view trains which have been edited
			Set<TrenoRiferimento> editedSet = this.threadEditedTrains.get(currentThread);
			
			// Per-thread sets are created on a thread's first call and kept in the thread maps
			// from then on.
			if (editedSet == null) {
				
				editedSet = new HashSet<TrenoRiferimento>();
				
				this.threadEditedTrains.put(currentThread, editedSet);
			}
			
			Set<TrenoRiferimento> selectedSet = this.threadSelectedTrains.get(currentThread);
			
			if (selectedSet == null) {
				
				selectedSet = new HashSet<TrenoRiferimento>();
				
				this.threadSelectedTrains.put(currentThread, selectedSet);
			}
			
			// A null trainIds leaves the per-thread sets as they were. Example: given {A,B} with
			// editedTrains holding only A, the thread's edited set gains A and loses B.
			if (trainIds != null) {
				for (TrenoRiferimento trainId : trainIds) {
					
					if (this.editedTrains.contains(trainId)) 
						
						editedSet.add(trainId);
					
					else editedSet.remove(trainId);
					
					if (this.selectedTrains.contains(trainId)) 
						
						selectedSet.add(trainId);
					
					else selectedSet.remove(trainId);
				}
			}
			
			// Same mirroring for family ids, against editedServiceIds and selectedServiceIds.
			Set<Integer> familyIdSet = this.threadEditedIds.get(currentThread);
			
			if (familyIdSet == null) {
				
				familyIdSet = new HashSet<Integer>();
				
				this.threadEditedIds.put(currentThread, familyIdSet);
			}
			
			Set<Integer> selectedFamilyIdSet = this.threadSelectedIds.get(currentThread);
			
			if (selectedFamilyIdSet == null) {
				
				selectedFamilyIdSet = new HashSet<Integer>();
				
				this.threadSelectedIds.put(currentThread, selectedFamilyIdSet);
			}
			
			if (familyIds != null) {
				for (Integer familyId : familyIds) {
					
					if (this.editedServiceIds.contains(familyId)) 
						
						familyIdSet.add(familyId);
					
					else familyIdSet.remove(familyId);
					
					if (this.selectedServiceIds.contains(familyId)) 
						
						selectedFamilyIdSet.add(familyId);
					
					else selectedFamilyIdSet.remove(familyId);
				}
			}
			
		} else {
			
			// The notifier gets the union of edited and changed trains. Example: editedTrains {A}
			// and changedTrains {B} give {A,B}.
			Set<TrenoRiferimento> trainIdSet = new HashSet<TrenoRiferimento>(this.editedTrains);
			
			trainIdSet.addAll(this.changedTrains);
			
			// Notify listeners of the changed trains list
			this.notifier.notifyTrainsChanged(trainIdSet);
			
			// Family ids are merged the same way; trainFamilies is passed along with them.
			Set<Integer> familyIdSet = new HashSet<Integer>(this.editedServiceIds);
			
			familyIdSet.addAll(this.changedServiceIds);
			
			// Notify listeners of the changed families
			this.notifier.notifyFamiliesChanged(familyIdSet, this.trainFamilies);
			
			// Update the visual timetable
			this.dispatchRefresh(removedCollectionIds, removedGroupIds, 
					deletedPeriodicityIds, trainIds, familyIds, changedRollingStockIds);
		}
	}
	
	@Override
	public void saveData() {
		
		// Only background threads dispatch here, using the trains and family ids queueRefresh
		// recorded for them, with empty sets elsewhere. If queueRefresh never ran on this thread,
		// the map lookups return null and those nulls go into the filter. On the edit thread
		// nothing happens.
		if (!Thread.currentThread().equals(this.editThread)) {
			
			Thread currentThread = Thread.currentThread();
			
			// Update the visual timetable
			this.dispatchRefresh(new HashSet<Integer>(), new HashSet<Integer>(), 
					new HashSet<Integer>(), this.threadEditedTrains.get(currentThread), 
					this.threadEditedIds.get(currentThread), new HashSet<Integer>());
		}
	}
	
	/**
	 * Notifies the given corridors and refreshes the listeners.
	 * 
	 * @param changes a {@link Set} of the corridors that are referenced.
	 */
	public void updateCorridors(Set<Integer> changes) {
		
		// Each id is unboxed before notifyCorridor, so a null element throws NullPointerException
		// before any listener is called.
		for (Integer corridor : changes) {
			
			this.notifier.notifyCorridor((int) corridor);
		}
		
		FiltroTreni filter = new FiltroTreni();
		
		// The filter holds the caller's set itself, not a copy.
		filter.corridoiModificati = changes;
				
		for (AscoltatoreDati listener : new HashSet<AscoltatoreDati>(this.refreshListeners)) {
			
			try {
				
				listener.dataRefreshed(filter);
				
			} catch (Exception exception) {
				
				Logger.getLogger("mainLogger")
					.log(Level.SEVERE, null, exception);
			}
			
		}
	}

	public void notifyTrainsRefreshed() {
		
		// Only treniBloccatiModificati is set; markTrainsLocked calls this when at least one new
		// train was locked.
		FiltroTreni filter = new FiltroTreni();
		
		filter.treniBloccatiModificati = true;
		
		for (AscoltatoreDati listener : new HashSet<AscoltatoreDati>(this.refreshListeners)) {

			try {
				
				listener.dataRefreshed(filter);
				
			} catch (Exception exception) {
				
				Logger.getLogger("mainLogger")
					.log(Level.SEVERE, null, exception);
			}

		}
	}

	public void notifyFamiliesRefreshed() {
		
		// Only famiglieBloccateModificate is set; markFamiliesLocked calls this when at least one
		// new family was locked.
		FiltroTreni filter = new FiltroTreni();
		
		filter.famiglieBloccateModificate = true;
				
		for (AscoltatoreDati listener : new HashSet<AscoltatoreDati>(this.refreshListeners)) {
			
			try {
				
				listener.dataRefreshed(filter);
				
			} catch (Exception exception) {
				
				Logger.getLogger("mainLogger")
					.log(Level.SEVERE, null, exception);
			}
			
		}
	}

	protected void addRefreshListener(AscoltatoreDati newListener) {
		
		// The set ignores a listener that is already registered.
		this.refreshListeners.add(newListener);
	}

	/**
	 * Remove the given RefreshListener from the array of refreshListeners.
	 * 
	 * @return false if removing the last listener was refused, true otherwise.
	 */
	protected boolean removeRefreshListener(AscoltatoreDati oldListener) {
		
		// Remove the listener
		if (!this.refreshListeners.contains(oldListener)) {
			
			// Removing a listener that is not registered counts as success and changes nothing.
			return true;
		}
		
		this.refreshListeners.remove(oldListener);
		
		if (this.refreshListeners.isEmpty()) {
			
			// Removing the last listener tries TimetableFactory.closeAll. If closing is refused,
			// the listener is put back so the instance keeps one listener, and false is returned.
			if (TimetableFactory.closeAll())  
				
				return true;
			
			// Closing was refused, so re-add the removed refresh listener.
			this.refreshListeners.add(oldListener);
			
			return false;
		}
		
		return true;
	}

	protected void clearCaches() {
		
		// The notifier must exist, that is initializeEditors must have run, or this line throws
		// NullPointerException; the file cache is emptied after listening stops.
		this.notifier.stopListening();
		this.fileCache.asMap().clear();
	}
	
	@Override
	public int getScenarioId() {
		
		return this.scenarioHolder.scenario.idScenario;
	}
	
	@Override
	public Set<TrenoRiferimento> getLockedTrains() {
		
		return this.lockedTrains;
	}
	
	@Override
	public Set<Integer> getLockedFamilyIds() {
		
		return this.lockedFamilyIds;
	}
	
	@Override
	public boolean isTrainVisible(TrenoRiferimento trainId) {

		// A key mapped to null counts as not visible, the same as an absent key.
		return this.trains.get(trainId) != null;
	}
	
	@Override
	public TrenoRiferimento getTrain(int trainId) {
		
		// Linear scan over the loaded train keys that returns the first one with that id, or null
		// when no loaded train has it.
		for (TrenoRiferimento trainRef : this.trains.keySet()) {
			
			if (trainId == trainRef.getIDTreno()) return trainRef;
		}
		
		return null;
	}
	
	@Override
	public boolean isFamilyVisible(Integer familyId) {

		return this.trainFamilies.get(familyId) != null;
	}

	/**
	 * The id for a train created in the editor: the next value of the train sequence, since new
	 * trains are stored under the id they get here.
	 */
	public int newTrainId() {
		return nextTrainId();
	}

	/** The id for a family created in the editor: the next value of the family sequence. */
	public int newFamilyId() {
		return nextId();
	}

	/** The id for a connection created in the editor: the next value of the connection sequence. */
	public int newConnectionId() {
		return nextCorrispondenzaId();
	}

	/**
	 * Common data were saved with the given editing time: reloads unless it is the one already
	 * loaded.
	 */
	public void onRevisionUpdated(long revision) {
		this.reloadIfEditingTimeChanged(revision);
	}

	// ---- GENERATORI ----
	
	@Override
	public int nextCodeTypeId() {
		
		// Each generator and reserve method below delegates to the store and rethrows SQLException
		// as an unchecked RuntimeException that carries the message and the cause, so callers need
		// not declare SQL errors.
		try {
			
			return this.database.nextCodeTypeId();
			
		} catch (SQLException e) {
			
			throw new RuntimeException("Database error: " + e.getMessage(), e);
		}
	}
	
	@Override
	public int nextCategoryId() {
		
		try {
			
			return this.database.nextCategoryId();
			
		} catch (SQLException e) {
			
			throw new RuntimeException("Database error: " + e.getMessage(), e);
		}
	}

	@Override
	public void reserveComposizioneIds(int nextIdRange) {
		
		try {
			
			this.database.reserveComposizioneIds(nextIdRange);
			
		} catch (SQLException e) {
			
			throw new RuntimeException("Database error: " + e.getMessage(), e);
		}
	}
	
	@Override
	public int nextComposizioneId() {
		
		try {
			
			return this.database.nextComposizioneId();
			
		} catch (SQLException e) {
			
			throw new RuntimeException("Database error: " + e.getMessage(), e);
		}
	}
	
	@Override
	public int nextIdGestore() {
		
		try {
			
			return this.database.nextIdGestore();
			
		} catch (SQLException e) {
			
			throw new RuntimeException("Database error: " + e.getMessage(), e);
		}
	}
	
	@Override
	public void reservePartIds(int nextIdPorzione) {
		
		try {
			
			this.database.reservePartIds(nextIdPorzione);
			
		} catch (SQLException e) {
			
			throw new RuntimeException("Database error: " + e.getMessage(), e);
		}
	}
	
	@Override
	public int nextPartId() {
		
		try {
			
			return this.database.nextPartId();
			
		} catch (SQLException e) {
			
			throw new RuntimeException("Database error: " + e.getMessage(), e);
		}
	}
	
	@Override
	public int nextRangeId() {
		
		try {
			
			return this.database.nextRangeId();
			
		} catch (SQLException e) {
			
			throw new RuntimeException("Database error: " + e.getMessage(), e);
		}
	}
	
	@Override
	public int nextTractionSystemId() {
		
		try {
			
			return this.database.nextTractionSystemId();
			
		} catch (SQLException e) {
			
			throw new RuntimeException("Database error: " + e.getMessage(), e);
		}
	}
	
	@Override
	public int nextIdTipoLocalita() {
		
		try {
			
			return this.database.nextIdTipoLocalita();
			
		} catch (SQLException e) {
			
			throw new RuntimeException("Database error: " + e.getMessage(), e);
		}
	}
	
	@Override
	public int nextIdTipoArco() {
		
		try {
			
			return this.database.nextIdTipoArco();
			
		} catch (SQLException e) {
			
			throw new RuntimeException("Database error: " + e.getMessage(), e);
		}
	}
	
	@Override
	public void reserveLocalitaIds(int nextIdLocalita) {
		
		try {
			
			this.database.reserveLocalitaIds(nextIdLocalita);
			
		} catch (SQLException e) {
			
			throw new RuntimeException("Database error: " + e.getMessage(), e);
		}
	}
	
	@Override
	public int nextLocalitaId() {
		
		try {
			
			return this.database.nextLocalitaId();
			
		} catch (SQLException e) {
			
			throw new RuntimeException("Database error: " + e.getMessage(), e);
		}
	}
	
	@Override
	public void fillArcoIdCache(int nextIdRange) {
		
		try {
			
			this.database.fillArcoIdCache(nextIdRange);
			
		} catch (SQLException e) {
			
			throw new RuntimeException("Database error: " + e.getMessage(), e);
		}
	}
	
	@Override
	public int nextArcoId() {
		
		try {
			
			return this.database.nextArcoId();
			
		} catch (SQLException e) {
			
			throw new RuntimeException("Database error: " + e.getMessage(), e);
		}
	}
	
	@Override
	public void reserveLineaIds(int nextIdLinea) {
		
		try {
			
			this.database.reserveLineaIds(nextIdLinea);
			
		} catch (SQLException e) {
			
			throw new RuntimeException("Database error: " + e.getMessage(), e);
		}
	}
	
	@Override
	public int nextLineaId() {
		
		try {
			
			return this.database.nextLineaId();
			
		} catch (SQLException e) {
			
			throw new RuntimeException("Database error: " + e.getMessage(), e);
		}
	}
	
	@Override
	public void reserveBinarioIds(int nextIdBinario) {
		
		try {
			
			this.database.reserveBinarioIds(nextIdBinario);
			
		} catch (SQLException e) {
			
			throw new RuntimeException("Database error: " + e.getMessage(), e);
		}
	}
	
	@Override
	public int nextBinarioId() {
		
		try {
			
			return this.database.nextBinarioId();
			
		} catch (SQLException e) {
			
			throw new RuntimeException("Database error: " + e.getMessage(), e);
		}
	}
	
	@Override
	public int nextMarciapiedeId() {
		
		try {
			
			return this.database.nextMarciapiedeId();
			
		} catch (SQLException e) {
			
			throw new RuntimeException("Database error: " + e.getMessage(), e);
		}
	}
	
	@Override
	public int nextCorridoioId() {
		
		try {
			
			return this.database.nextCorridoioId();
			
		} catch (SQLException e) {
			
			throw new RuntimeException("Database error: " + e.getMessage(), e);
		}
	}
	
	@Override
	public int nextCollezioneId() {
		
		try {
			
			return this.database.nextCollezioneId();
			
		} catch (SQLException e) {
			
			throw new RuntimeException("Database error: " + e.getMessage(), e);
		}		
	}
	
	@Override
	public int nextGruppoCollezioniId() {
		
		try {
			
			return this.database.nextGruppoCollezioniId();
			
		} catch (SQLException e) {
			
			throw new RuntimeException("Database error: " + e.getMessage(), e);
		}
	}

	@Override
	public void fillRotabileIds(int nextIdRotabile) {
		
		try {
			
			this.database.fillRotabileIds(nextIdRotabile);
			
		} catch (SQLException e) {
			
			throw new RuntimeException("Database error: " + e.getMessage(), e);
		}
	}
	
	@Override
	public int nextRotabileId() {
		
		try {
			
			return this.database.nextRotabileId();
			
		} catch (SQLException e) {
			
			throw new RuntimeException("Database error: " + e.getMessage(), e);
		}
	}
	
	@Override
	public int nextServiceId() {
		
		try {
			
			return this.database.nextServiceId();
			
		} catch (SQLException e) {
			
			throw new RuntimeException("Database error: " + e.getMessage(), e);
		}
	}
	
	@Override
	public void reserveTrainIds(int nextTrainId) {
		
		try {
			
			this.database.reserveTrainIds(nextTrainId);
			
		} catch (SQLException e) {
			
			throw new RuntimeException("Database error: " + e.getMessage(), e);
		}
	}
	
	@Override
	public int nextTrainId() {
		
		try {
			
			return this.database.nextTrainId();
			
		} catch (SQLException e) {
			
			throw new RuntimeException("Database error: " + e.getMessage(), e);
		}
	}
	
	@Override
	public int nextIdStationLoadFactor() {
		
		try {
			
			return this.database.nextIdStationLoadFactor();
			
		} catch (SQLException e) {
			
			throw new RuntimeException("Database error: " + e.getMessage(), e);
		}
	}
	
	@Override
	public int nextId() {
		
		try {
			
			return this.database.nextId();
			
		} catch (SQLException e) {
			
			throw new RuntimeException("Database error: " + e.getMessage(), e);
		}
	}
	
	@Override
	public void refillCorrispondenzaIds(int nextCorrispondenzaId) {
		
		try {
			
			this.database.refillCorrispondenzaIds(nextCorrispondenzaId);
			
		} catch (SQLException e) {
			
			throw new RuntimeException("Database error: " + e.getMessage(), e);
		}
	}
	
	@Override
	public int nextCorrispondenzaId() {
		
		try {
			
			return this.database.nextCorrispondenzaId();
			
		} catch (SQLException e) {
			
			throw new RuntimeException("Database error: " + e.getMessage(), e);
		}
	}
	
	@Override
	public boolean isGestoreInUse(int idGestore) {
		
		try {
			
			// Wrapped like the generators, so a database failure surfaces as a RuntimeException
			// rather than a false answer.
			return this.database.isGestoreInUse(idGestore);
			
		} catch (SQLException e) {
			
			throw new RuntimeException("Database error: " + e.getMessage(), e);
		}
	}
	
	// ---- Scenario management methods ----
	
	@Override
	public void stopOrarioEditing() {
		
		// Edit has not been opened, do nothing
		if (!this.isScenarioEditable()) 
			
			return;
		
		// Only possible without pending changes
		if (!this.hasPendingScheduleChanges()
				&& !this.hasPendingStructureChanges()
				&& !this.isOrarioOpen()) {
			
			// Platforms are assigned before editabile is cleared. Any pending schedule, structure
			// or open-orario change instead throws IllegalArgumentException and leaves the flag
			// set. Example: a single id in changedArcIds is enough to refuse.
			this.trainEditor.assignPlatforms();
			
			this.scenarioHolder.scenario.editabile = false;
			
		} else throw new IllegalArgumentException(
				"Pending changes need to be saved first");
	}
	
	@Override
	public void startOrarioEditing() {
		
		// Already editable returns at once; otherwise the session is closed before the flag
		// becomes true.
		if (this.isScenarioEditable()) return;
		
		this.sessionControl.close();
		
		this.scenarioHolder.scenario.editabile = true;
	}
	
	// ---- File map management methods
	
	/**
	 * Cache of {@link File} objects to their parsed {@link InterfacciaFile} objects.
	 */
	private final LoadingCache<File, InterfacciaFile> fileCache = CacheBuilder.newBuilder()
		.softValues()
		.build(new InterfacciaFileLoader(this));
	
	@Override
	public InterfacciaFile openFile(File source, boolean cached) {
		
		// With cached true, getUnchecked loads through InterfacciaFileLoader on a miss. A stale
		// entry is invalidated and loaded once more, and that second result is returned without
		// checking staleness again. Soft values can be collected under memory pressure, which just
		// causes a reload.
		if (cached) {
			
			// Get the cached file
			InterfacciaFile cachedFile = this.fileCache.getUnchecked(source);
			
			// Invalidate the cached copy if it is out of date
			if (cachedFile.isStale()) {
			
				this.fileCache.invalidate(source);
				
				return this.fileCache.getUnchecked(source);
			}
			
			return cachedFile;
		}
		
		// Uncached requests always build a fresh InterfacciaFile and never touch the cache.
		return new InterfacciaFile(source, this, cached);
	}
	
	@Override
	public boolean hasPendingScheduleChanges() {
	
		return this.dataAccess.hasPendingChanges();
	}
	
	@Override
	public boolean hasPendingStructureChanges() {
		
		// True as soon as any of the three id sets is non-empty, the lines report a change, or
		// structureChanged is set.
		return  !this.changedLocalityIds.isEmpty()
			|| !this.changedArcIds.isEmpty()
			|| this.lines.isModificato()
			|| !this.changedCorridorIds.isEmpty()
			|| this.structureChanged;
	}
	
	@Override
	public boolean isOrarioOpen() {
		
		// True as soon as any tracked schedule set is non-empty or either boolean flag is set;
		// this, not the file state, is what the save and editing checks read.
		return !this.changedTrains.isEmpty()
			|| !this.changedServiceIds.isEmpty()
			|| !this.editedTrains.isEmpty()
			|| !this.editedServiceIds.isEmpty()
			|| !this.removedCollectionIds.isEmpty()
			|| !this.removedGroupIds.isEmpty()
			|| !this.deletedPeriodicityIds.isEmpty()
			|| !this.deletedHolidayIds.isEmpty()
			|| !this.deletedCorrespondenceIds.isEmpty()
			|| !this.changedSlotLockIds.isEmpty()
			|| this.minimalTdsChanged
			|| !this.changedRollingStockIds.isEmpty()
			|| this.peakHoursChanged;
	}
	
	@Override
	public boolean saveCorridorsFails() {
		
		return this.sessionControl.saveCorridorsFails();
	}
	
	@Override
	public boolean saveScheduleFails() {
		
		return this.sessionControl.saveScheduleFails();
	}
	
	@Override
	public SaveResult save() {
		
		// With nothing pending anywhere, NESSUNA_MODIFICA is returned and nothing is written.
		if (!this.hasPendingScheduleChanges() 
				&& !this.isOrarioOpen()
				&& !this.hasPendingStructureChanges()) 
			
			return SaveResult.NESSUNA_MODIFICA;
		
		// Pending schedule changes first require hasNoEmptyValues, else VALORI_VUOTI_NON_PERMESSI.
		// Then saveAll(false) must return OK, and any other result is returned unchanged. Only
		// then does saveScheduleFails decide between success and failure.
		if (this.hasPendingScheduleChanges()) {
			
			if (this.dataAccess.hasNoEmptyValues()) {
				
				SaveResult prerequisiteResult = this.databaseSaver.saveAll(false);
				
				if (prerequisiteResult != SaveResult.OK) return prerequisiteResult;
				
				if (this.sessionControl.saveScheduleFails()) {
					
					// A failure is reported as SCENARIO_BLOCCATO when the scenario is not editable
					// and as ERRORE_SALVATAGGIO_TRENI otherwise.
					if (!this.isScenarioEditable()) 
						
						return SaveResult.SCENARIO_BLOCCATO;
					
					return SaveResult.ERRORE_SALVATAGGIO_TRENI;
				}
				
				// Save buttons are refreshed only on success.
				this.refreshSaveButtons();
				
				return SaveResult.OK;
				
			} else return SaveResult.VALORI_VUOTI_NON_PERMESSI;
			
		} else if (this.sessionControl.saveScheduleFails()) {
			
			// Without pending schedule changes, for example structure-only edits, saveAll is
			// skipped and only saveScheduleFails decides, with the same two failure codes.
			if (!this.isScenarioEditable()) 
				
				return SaveResult.SCENARIO_BLOCCATO;
			
			return SaveResult.ERRORE_SALVATAGGIO_TRENI;
			
		} else {
			
			this.refreshSaveButtons();
			
			return SaveResult.OK;
		}
	}
	
	public void reloadIfEditingTimeChanged(long lastEdit) {
		
		// The updating flag keeps this from running inside another reload; a call made while one
		// is running is simply dropped.
		if (this.updating) return;
		
		this.updating = true;
		
		if (this.database.differsFromEditingTime(lastEdit)) {
			
			this.databaseSaver.loadAll();
			
			// changedByOthers is true here, so the shared-data warning is shown while local edits
			// are pending, and the transaction restarts.
			this.notifySharedDataChanged(true);
		}
		
		this.updating = false;
	}
	
	public void reloadIfLastEditMarkChanged(long lastEdit) {
		
		if (this.updating) return;
		
		this.updating = true;
		
		if (this.database.differsFromLastEditMark(lastEdit)) {
			
			// A differing last edit mark does not reload data here; it restarts the transaction
			// and sends the full infrastructure refresh.
			this.transactionControl.begin();
			
			this.notifyInfrastructureChanged();
		}
		
		this.updating = false;
	}
	
	protected void reloadFromDatabase() {
		
		// Shares the updating guard with the other reload methods, so none of them run nested.
		if (this.updating) return;
		
		this.updating = true;
		
		// Check for scenario updates
		HashMap<Integer, String> updates = null;
		
		// These sets start empty, so a reload that finds nothing new still dispatches empty sets.
		Set<Integer> collectionUpdates = new HashSet<Integer>(), 
				groupUpdates = new HashSet<Integer>(),
				periodicityUpdates = new HashSet<Integer>(); 
		
		// trainUpdates and familyUpdates stay null unless loading succeeds, and a null in either
		// one suppresses the dispatch at the end.
		Set<TrenoRiferimento> trainUpdates = null;
		
		HashSet<TrenoRiferimento> updatedTrains = null;
		
		Set<Integer> familyUpdates = null;
		
		// Clear the lock caches
		this.lockedTrains.clear();
		// Locks are forgotten before reloading; markTrainsLocked and markFamiliesLocked add them
		// back for loaded ids.
		this.lockedFamilyIds.clear();
		
		// Version loaded so far; newer edit log entries are reported as conflicts
		int minimumVersion = this.database.getCurrentVersionId();
		
		// Undo history is cleared before any loaded object is replaced.
		this.actionGroup.clearHistory();
		
		// A negative result skips the whole reload: trainUpdates stays null, no listener is called
		// and only the updating flag is reset.
		int initialRegistro = this.database.lockAndReadLastVersionId();
		
		if (initialRegistro >= 0) {
			
			try {
				
				// Load the versions saved after the current one
				updates = this.database.loadVersionsAfter(minimumVersion);
				
				// Update the edit lock caches
				this.editRecords.putAll(this.database.loadVersioniByIds(updates.keySet()));
				
				// Retrieve all trains in the updated versions
				trainUpdates = this.database.selectTreniByVersione(this.trains.keySet(), updates.keySet());
				
				// Loaded trains and families that no longer belong to the scenario; these sets
				// grow below as family trains are added.
				Set<TrenoRiferimento> missingTrains = this.database.treniNotInScenario(this.trains.keySet());
				
				familyUpdates = this.database.loadFamiglieByVersione(updates.keySet());
				
				Set<Integer> missingFamilies = this.database.familiePerScenarioExcluded(this.trainFamilies.keySet());
				
				// Starts as a copy of the trains updated in the database and later gains the
				// trains of removed or reloaded families; it is only used to collect connection
				// ids.
				updatedTrains = new HashSet<TrenoRiferimento>(trainUpdates);
				
				// Trains and families changed elsewhere while being edited here
				HashSet<TrenoRiferimento> editedTrainSet = new HashSet<TrenoRiferimento>(updatedTrains);
				
				// Intersection with local edits. Example: updated {A,B} and editedTrains {B,C}
				// leave {B}, which is reported as a conflict after the commit.
				editedTrainSet.retainAll(this.editedTrains);
				
				HashSet<Integer> editedFamilySet = new HashSet<Integer>(familyUpdates);
				
				editedFamilySet.retainAll(this.editedServiceIds);
				
				Map<Integer, DatiCollezione> oldCollections = this.collections;
				
				// Reload all collections
				this.collections = this.database.loadCollezioni();
				
				// Ids new in the database. Example: old {1,2,-3} and reloaded {1,4} start the
				// updates at {4}. An equal 1 adds nothing, the vanished positive 2 is added, and
				// -3 is put back, giving collections {1,4,-3} and updates {4,2}.
				collectionUpdates.addAll(this.collections.keySet());
				
				collectionUpdates.removeAll(oldCollections.keySet());
				
				// Keep unsaved entries (non-positive ids) missing from the reloaded data
				for (Entry<Integer, DatiCollezione> oldEntry : oldCollections.entrySet()) 
				{
					if (this.collections.containsKey(oldEntry.getKey())) {
						
						if (!this.collections.get(oldEntry.getKey()).equals(oldEntry.getValue())) {
							
							collectionUpdates.add(oldEntry.getKey());
							
							// A collection changed in the database loses its pending local
							// removal, so the reloaded state wins.
							this.removedCollectionIds.remove(oldEntry.getKey());
						}
						
					} else {
						
						// Positive ids come from the database, so their absence means deletion
						// elsewhere; non-positive ids are kept as local unsaved entries.
						if (oldEntry.getKey() > 0) {
							
							collectionUpdates.add(oldEntry.getKey());
							
							this.removedCollectionIds.remove(oldEntry.getKey());
							
						} else this.collections.put(oldEntry.getKey(), oldEntry.getValue());
					}
				}
				
				Map<Integer, DatiGruppoCollezioni> oldGroups = this.collectionGroups;
				
				// Reload all collection groups
				this.collectionGroups = this.database.loadGruppiCollezioni();
				
				// Collection groups follow the same merge rules as collections, clearing pending
				// removals in removedGroupIds.
				groupUpdates.addAll(this.collectionGroups.keySet());
				
				groupUpdates.removeAll(oldGroups.keySet());
				
				// Keep unsaved entries (non-positive ids) missing from the reloaded data
				for (Entry<Integer, DatiGruppoCollezioni> oldEntry : oldGroups.entrySet()) 
				{
					if (this.collectionGroups.containsKey(oldEntry.getKey())) {
						
						if (!this.collectionGroups.get(oldEntry.getKey()).equals(oldEntry.getValue())) {
							
							groupUpdates.add(oldEntry.getKey());
							
							this.removedGroupIds.remove(oldEntry.getKey());
						}
						
					} else {
						
						if (oldEntry.getKey() > 0) {
							
							groupUpdates.add(oldEntry.getKey());
							
							this.removedGroupIds.remove(oldEntry.getKey());
							
						} else this.collectionGroups.put(oldEntry.getKey(), oldEntry.getValue());
					}
				}
				
				Map<Integer, DatiFestivitaNazionali> oldHolidays = this.holidays;
				
				// Reload the contents of the national holidays date table 
				this.holidays = this.database.loadNationalHolidays();
				
				for (Entry<Integer, DatiFestivitaNazionali> oldEntry : oldHolidays.entrySet()) 
				{
					// Holidays merge without the id-sign test: any local holiday missing from the
					// table is put back, and one still present drops out of deletedHolidayIds.
					if (!this.holidays.containsKey(oldEntry.getKey())) 
						
						this.holidays.put(oldEntry.getKey(), oldEntry.getValue());
					
					else this.deletedHolidayIds.remove(oldEntry.getKey());
				}
				
				Map<Integer, DatiPeriodicitaServizio> oldPeriodicities = this.serviceperiodicities;
				
				this.serviceperiodicities = this.database.loadServices(this);
				
				// Service periodicities follow the collection rules, with deletedPeriodicityIds in
				// place of removedCollectionIds.
				periodicityUpdates.addAll(this.serviceperiodicities.keySet());
				
				periodicityUpdates.removeAll(oldPeriodicities.keySet());
				
				// Keep unsaved entries (non-positive ids) missing from the reloaded data
				for (Entry<Integer, DatiPeriodicitaServizio> oldEntry : 
					oldPeriodicities.entrySet()) {
					
					if (this.serviceperiodicities.containsKey(oldEntry.getKey())) {

						DatiPeriodicitaServizio newPeriodicity = this.
								serviceperiodicities.get(oldEntry.getKey());
						
						if (!oldEntry.getValue().equals(newPeriodicity)) {
							
							periodicityUpdates.add(oldEntry.getKey());
							
							this.deletedPeriodicityIds.remove(oldEntry.getKey());
						}
						
					} else {
						
						if (oldEntry.getKey() > 0) {
							
							periodicityUpdates.add(oldEntry.getKey());
							
							this.deletedPeriodicityIds.remove(oldEntry.getKey());
							
						} else this.serviceperiodicities.put(oldEntry.getKey(), 
								oldEntry.getValue());
					}
				}
				
				// Remove the families that no longer exist together with their trains
				for (int id : missingFamilies) {
					
					// A removed family takes its trains with it: each member train joins
					// missingTrains for removal and updatedTrains for connection cleanup.
					this.trainFamilies.remove(id);
					
					for (Entry<TrenoRiferimento, DatiTreno> entry : this.trains.entrySet()) {
						
						if (entry.getValue() instanceof DatiTrenoFamiglia
								&& ((DatiTrenoFamiglia) entry.getValue()).idFamiglia == id) {
							
							missingTrains.add(entry.getKey());
							
							updatedTrains.add(entry.getKey());
						}
					}
					
					this.familyRoutes.remove(id);
					
					this.familyPeriodicities.remove(id);
					
					this.trainsByFamily.remove(id);
				}
				
				// Collects the connection ids of removed trains, whose correspondingIds entries
				// disappear here and so cannot be read again later.
				HashSet<Integer> allCorresIds = new HashSet<Integer>();
				
				for (TrenoRiferimento trainRef : missingTrains) {
					
					this.trains.remove(trainRef);
					
					this.placementRoutes.remove(trainRef);
					
					this.trainPeriodicities.remove(trainRef);
					
					this.trainPeriodicityMasks.remove(trainRef);
					
					HashSet<Integer> removedCorresIds = this.correspondingIds.remove(trainRef);
					
					if (removedCorresIds != null) allCorresIds.addAll(removedCorresIds);
				}
				
				// Entries are removed through the iterator, which avoids a
				// ConcurrentModificationException while walking the map.
				Iterator<Entry<String, TrenoRiferimento>> refIter = this.trainsByName.entrySet().iterator();
						
				while(refIter.hasNext()) {
					
					if (missingTrains.contains(refIter.next().getValue())) 
						
						refIter.remove();
				}
				
				// Reload the updated single trains
				for (TrenoRiferimento trainRef : trainUpdates) {		
					
					// Every updated reference is removed first, but only single trains are loaded
					// back here; family trains return through the family loop below.
					this.trains.remove(trainRef);
					
					this.trainPeriodicities.remove(trainRef);
					
					if (!trainRef.isTrenoSingolo()) continue;
					
					DatiTrenoSingolo singleTrain = this.database.loadTrain(
							trainRef.getIDTreno(), 
							this.dataAccess.getLoadContext(), 
							this.getCompositionStore(), 
							this.dataAccess.getLoadSettings());

					// The map key is rebuilt from the loaded train, while the cache updates still
					// receive the old reference trainRef.
					TrenoRiferimento loadedRef = new TrenoRiferimento(singleTrain, false);
					
					this.trains.put(loadedRef, singleTrain);
					
					singleTrain.setPercorso(this.database.loadLocalitaPerTreno(loadedRef));
					
					LinkedList<DatiPeriodicitaTreno> periodicities = 
							this.database.loadPeriodicitaTreno(loadedRef);
					
					this.trainPeriodicities.put(loadedRef, periodicities);
					
					this.trainCache.updateTrainNumbers(trainRef, null);
					
					this.trainCache.refreshTrainOrFamily(trainRef, null);
				}
				
				// Reload the updated families
				for (int id : familyUpdates) {
					
					// The family is loaded before the old one is removed; a null result leaves it
					// removed, with its trains and routes gone.
					DatiFamigliaTreni trainFamily = 
							this.database.loadFamiglia(id, this);
					
					this.trainFamilies.remove(id);
					
					// Remove all family data and reload family structures and data
					for (Iterator<Entry<TrenoRiferimento, DatiTreno>> i = this.trains.
							entrySet().iterator(); i.hasNext();) {
						
						Entry<TrenoRiferimento, DatiTreno> entry = i.next();
						
						if (entry.getValue() instanceof DatiTrenoFamiglia
								&& ((DatiTrenoFamiglia) entry.getValue()).idFamiglia == id) {
							
							// Removing through the iterator lets the loop drop every member train
							// of this family while walking trains.
							i.remove();
							
							// Remove placement routes
							this.placementRoutes.remove(entry.getKey());
							
							updatedTrains.add(entry.getKey());
						}
					}
					
					this.familyRoutes.remove(id);
					
					this.familyPeriodicities.remove(id);
					
					// Load family data
					if (trainFamily != null) {
						
						this.trainFamilies.put(id, trainFamily);
						
						Map<TrenoRiferimento, DatiTrenoFamiglia> trainSet 
								= this.database.loadTreniFamiglia(trainFamily, 
										this.getTrainDataAccess().getLoadContext(), 
										this.getCompositionStore(), this.dataAccess.getLoadSettings());
						
						// Reloaded family trains and their placement routes are put back under the
						// keys that loadTreniFamiglia returns.
						for (Entry<TrenoRiferimento, DatiTrenoFamiglia> entry : trainSet.entrySet()) {
							
							this.trains.put(entry.getKey(), entry.getValue());
						}
						
						LinkedList<DatiFamigliaPercorsoLocalita> pathSet = 
								this.database.loadByFamily(id);
						
						this.familyRoutes.put(id, pathSet);
						
						HashMap<TrenoRiferimento, Map<Integer, DatiPercorsoPiazzamento>> local = 
								this.database.loadPiazzamentiPerTreni(trainSet);
						
						this.placementRoutes.putAll(local);
						
						LinkedList<DatiPeriodicitaFamiglia> periodicities = 
								this.database.loadPeriodicitaFamiglia(id);
						
						this.familyPeriodicities.put(id, periodicities);
					}
					
					this.trainCache.updateTrainNumbers(null, id);
					
					this.trainCache.refreshTrainOrFamily(null, id);
					
					this.trainCache.getTrainsActiveOnDay(id);
				}
				
				// Collect all affected corresponding train IDs
				
				for (TrenoRiferimento trainRef : updatedTrains) {
					
					// Connections of every updated train, including the trains of removed and
					// reloaded families, are marked for dropping.
					HashSet<Integer> idSet = this.correspondingIds.get(trainRef);
					
					if (idSet != null) allCorresIds.addAll(idSet);
				}
				
				for (int id : allCorresIds) {
					
					this.correspondingTrains.remove(id);
					
					this.shuntings.remove(id);
				}
				
				// Connections are then loaded for all current trains, not only the changed ones,
				// and put over the map; each loaded id also has its turnaround removed from the
				// cache.
				Map<Integer, DatiTrenoCorrispondente> corrSet = 
						this.database.loadCorrispondenze(this.trains);
				
				Map<Integer, HashSet<DatiManovra>> shuntSet = 
						this.database.loadManovre(corrSet.keySet(), this.trains.keySet());
				
				this.correspondingTrains.putAll(corrSet);
				
				this.shuntings.putAll(shuntSet);
				
				for (int id : corrSet.keySet()) {
					
					this.trainCache.removeTurnaround(id);
				}
				
				// Set the last loaded scenario (version) ID
				this.database.commitAndSetVersion(initialRegistro);
				
				// Shown only after the commit, and only when something edited here was also
				// changed elsewhere.
				if (!editedTrainSet.isEmpty() || !editedFamilySet.isEmpty()) {
					
					String numbers = "";
					
					// Compose list of train numbers
					if (!editedTrainSet.isEmpty()) {
						
						for (TrenoRiferimento train : editedTrainSet) {
							
							numbers += this.trainEditor.getNumeroTreno(train) + ",";
						}
						
						// Drops the trailing comma. Example: "101,102," becomes "101,102". An
						// empty list is shown as "<>" instead.
						numbers = numbers.substring(0, numbers.length() - 1);
						
					} else numbers = "<>";
					
					// Compose list of family codes
					String codes = "";
					
					if (!editedFamilySet.isEmpty()) {
						
						for (int id : editedFamilySet) {
							
							codes += this.getFamilyEditor().getFamilyDescription(id) + ",";
						}
						
						codes = codes.substring(0, codes.length() - 1);
						
					} else codes = "<>";
					
					// Compose list of edit lock names
					String editNames = "";
					
					// A set, so an edit text shared by several newer versions is listed once.
					Set<String> histories = new HashSet<String>();
					
					for (Entry<Integer, RegistroModifica> entry : this.editRecords.entrySet()) {
						
						// Edit was saved after the previously loaded version
						if (entry.getValue().progressivo > minimumVersion) 
							
							histories.add(entry.getValue().testo);
					}
					
					if (!histories.isEmpty()) {
						
						for (String name : histories) {
							
							editNames += name + ",";
						}
						
						editNames = editNames.substring(0, editNames.length() - 1);
						
					} else editNames = "<>";
					
					// Display the following warning message
					Dialogs.showMessage(null, MessageFormat.format(this.messages
							.getString("InterfacciaOrario.conflittoDiEditing"), 
							numbers, codes, editNames), Dialogs.ERROR_MESSAGE_TYPE);
				}
				
			} catch (SQLException exception) {
				
				// Roll back the transaction
				this.database.rollback();
				
				// Skip the refresh
				trainUpdates = null;
				
				// Both sets are nulled so no refresh is dispatched after the rollback. An
				// SQLException is only logged; any other exception also shows the generic loading
				// error dialog.
				familyUpdates = null;
				
				// Log the error
				Logger.getLogger("mainLogger")
					.log(Level.SEVERE, null, exception);
				
			} catch (Exception exception) {
				
				// Roll back the transaction
				this.database.rollback();
				
				trainUpdates = null;
				
				familyUpdates = null;
				
				// Report the failure
				Dialogs.showMessage(null, this.messages
						.getString("InterfacciaOrario.erroreCaricamentoGenerico"), 
						Dialogs.ERROR_MESSAGE_TYPE);
				
				// Log the error
				Logger.getLogger("mainLogger")
					.log(Level.SEVERE, null, exception);
			}
		}
		
		// Notify the listeners unless loading failed
		if (trainUpdates != null && familyUpdates != null)
			
			this.dispatchRefresh(collectionUpdates, groupUpdates, 
					periodicityUpdates, trainUpdates, familyUpdates, new HashSet<Integer>());

		// Reached on success, on a caught failure, and when no version was read.
		this.updating = false;
	}

	protected void markTrainsLocked(Set<Integer> ids) {
		
		// Iterates loaded trains, not the given ids, so ids of trains not loaded here are ignored;
		// add returns false for a train already locked.
		boolean modified = false;
		
		synchronized(this.lockedTrains) {
			
			// Lock the loaded trains whose IDs are given
			for (TrenoRiferimento ref : this.trains.keySet()) {
				
				// Example: ids {5,7}, where the train with id 5 is already locked and 7 is not,
				// leaves modified true because 7 was newly added.
				if (ids.contains(ref.getIDTreno())) 
					
					modified |= this.lockedTrains.add(ref);
			}
		}
		
		// Notify the listeners when new trains were locked
		if (modified) 
	
			this.notifyTrainsRefreshed();
	}

	protected void markFamiliesLocked(Set<Integer> ids) {
		
		// Same scheme as markTrainsLocked: only loaded families can be locked, and only a newly
		// added id triggers the notification, which runs outside the synchronized block.
		boolean modified = false;
		
		synchronized(this.lockedFamilyIds) {
			
			// Lock the loaded families whose IDs are given
			for (int id : this.trainFamilies.keySet()) {
				
				if (ids.contains(id)) 
					
					modified |= this.lockedFamilyIds.add(id);
			}
		}
		
		// Notify the listeners when new families were locked
		if (modified) 
	
			this.notifyFamiliesRefreshed();
	}
	
	/**
	 * Sends the changed collections, collection groups, services (periodicities), trains,
	 * families and rolling stock ids, in the order queueRefresh receives them.
	 */
	public void dispatchRefresh(Set<Integer> collectionUpdates, Set<Integer> groupUpdates, 
			Set<Integer> periodicityUpdates, Set<TrenoRiferimento> updatedTrains, 
			Set<Integer> updatedFamilies, Set<Integer> updatedRollingStock) {
		
		FiltroTreni filter = new FiltroTreni();
		
		// The same set object fills the filter field and the updated field of each pair, so a
		// listener that modifies one changes the other.
		filter.collezioniFiltro 				= filter.collezioniAggiornate = collectionUpdates;
		filter.gruppiCollezioniFiltro 			= filter.gruppiCollezioniAggiornati = groupUpdates;
		filter.periodicitaFiltro 			= periodicityUpdates;
		filter.treniSelezionati 		= filter.treniModificati = updatedTrains;
		filter.idSelezionati 			= updatedFamilies;
		filter.rotabiliAggiornati 		= updatedRollingStock;
		
		for (AscoltatoreDati listener : new HashSet<AscoltatoreDati>(this.refreshListeners)) {

			try {
				
				listener.dataRefreshed(filter);
				
			} catch (Exception exception) {
				
				Logger.getLogger("mainLogger")
					.log(Level.SEVERE, null, exception);
			}

		}
	}
}
