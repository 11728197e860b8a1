package com.cymelia.editor;

import com.cymelia.periodicita.PeriodicitaEditor;
import com.cymelia.automaticTimetabling.AutoTTFrame;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.TimetableFactory;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.circolato.AnalisiPiazzamenti;
import com.cymelia.circolato.CircolatoSenzaPianificatoViewer;
import com.cymelia.circolato.CircolatoViewer;
import com.cymelia.circolato.ConfrontoScenari;
import com.cymelia.circolato.QualitaEsercizio;
import com.cymelia.circolato.analisiCorridoi.AnalisiCorridoi;
import com.cymelia.circolato.analisiNonPianificato.CircolatoSenzaPianificatoReport;
import com.cymelia.circolato.creaListe.CreaListe;
import com.cymelia.circolato.evoluzione.EvoluzioneRitardi;
import com.cymelia.circolato.export.ExportCircolato;
import com.cymelia.circolato.qualita.AnalisiRitardi;
import com.cymelia.compliancycheck.CompliancyCheck;
import com.cymelia.compliancycheck.Toronto.CCTorontoFrame;
import com.cymelia.copiaDaScenario.treni.CopiaTreni;
import com.cymelia.diagrammaUtilizzo.DiagrammaUtilizzo;
import com.cymelia.diagrammaUtilizzo.TrainInterval;
import com.cymelia.famiglieImportExport.EsportaFamiglieFrame;
import com.cymelia.famiglieImportExport.ImportaFamiglieFrame;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.Pair;
import com.cymelia.fondamentali.IModifica;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.dialogs.LoadingDialog;
import com.cymelia.fondamentali.grafica.demo.TestFrame;
import com.cymelia.funzioniInterne.FunzioniInterne;
import com.cymelia.graforete.DiagnosticaRete;
import com.cymelia.graforete.GrafoPuntualita;
import com.cymelia.graforete2.GrafoRete;
import com.cymelia.importazioni.FNM.AutoImportFNM;
import com.cymelia.importazioni.IVT2.ImportazioneIVT;
import com.cymelia.importazioni.ImportaCircolatoTriesteTrasporti;
import com.cymelia.importazioni.ImportaDaPesenti;
import com.cymelia.importazioni.ImportaInfrastrutturaDaOrarioTeorico;
import com.cymelia.importazioni.ImportaInfrastrutturaTriesteTrasporti;
import com.cymelia.importazioni.ImportaOrarioDaOTFormat;
import com.cymelia.importazioni.ImportaOrarioTriesteTrasporti;
import com.cymelia.importazioni.JBV.ImportaCircolatoJernbanedirektoratet;
import com.cymelia.importazioni.JBV.ImportaOrarioJBVOTFormat;
import com.cymelia.importazioni.JBV.ImportaOrarioRuteplanJBV;
import com.cymelia.importazioni.JBV.ImportaOrarioTDefJBV;
import com.cymelia.importazioni.NetworkRail.AutoImportUK;
import com.cymelia.importazioni.NetworkRail.CIF.ImportaCIF;
import com.cymelia.importazioni.NetworkRail.ImportaCircolatoNetworkRail;
import com.cymelia.importazioni.NetworkRail.ImportaPeriodicitaCSV;
import com.cymelia.importazioni.NetworkRail.PIF.PIFExport;
import com.cymelia.importazioni.NetworkRail.SPG.ImportaCambiComposizione;
import com.cymelia.importazioni.NetworkRail.SPG.SPGExport;
import com.cymelia.importazioni.RFI.ImportaCircolatoZIP;
import com.cymelia.importazioni.RFI.ImportaInfrastrutturaDaTNaz;
import com.cymelia.importazioni.RFI.ImportaRendicontazioneTermini;
import com.cymelia.importazioni.RFI.ImportaTreniDaTNaz;
import com.cymelia.importazioni.RFI.ImportaTreniDaTNazFilesAggiuntivi;
import com.cymelia.importazioni.RailSys.ImportaOrarioRailSys;
import com.cymelia.importazioni.SMA.CaricaCircolatoDaSMA;
import com.cymelia.importazioni.SMAch.ImportazioneCircolatoSNCFSMA;
import com.cymelia.importazioni.Vecturis.VecturisCircolatoLinea;
import com.cymelia.importazioni.backup.EsportaScenarioXML;
import com.cymelia.importazioni.backup.ImportaScenarioXML;
import com.cymelia.importazioni.california.ImportaCircolatoCalifornia;
import com.cymelia.importazioni.circolatoLinea.ImportaCircolatoLinea;
import com.cymelia.importazioni.circolatoSenzaPianificato.ImportazioneCircolatoTreno;
import com.cymelia.importazioni.csv.CsvExport;
import com.cymelia.importazioni.csv.DuplicaFamiglieDaCSV;
import com.cymelia.importazioni.csv.ImportaCircolatoCSV;
import com.cymelia.importazioni.csv.ImportaPianificatoCSV;
import com.cymelia.importazioni.importTrainset.ImportTrainset;
import com.cymelia.importazioni.mrt.ImportaMRTFamiglieFrame;
import com.cymelia.importazioni.otxml.ImportazioneOTXML;
import com.cymelia.importazioni.prorail.ImportaPianificatoProrail;
import com.cymelia.importazioni.queenslandrail.QRImportFrame;
import com.cymelia.importazioni.queenslandrail.QRImportMode;
import com.cymelia.importazioni.queenslandrail.vizirail.ViziRailImportFrame;
import com.cymelia.importazioni.rhb.ImportaCircolatoDaRHB;
import com.cymelia.importazioni.rhb.ImportaPianificatoDaRHB;
import com.cymelia.importazioni.serviceCodeImport.ImportaServiceCode;
import com.cymelia.importazioni.sncf.CaricaCircolatoDaSNCF;
import com.cymelia.importazioni.sncf.CaricaOrarioDaSNCF;
import com.cymelia.layoutStazione.LayoutStazione;
import com.cymelia.main.AboutDialog;
import com.cymelia.main.TrenoMain;
import com.cymelia.main.MenuContributor;
import com.cymelia.micro.MicroExport;
import com.cymelia.micro.TrainTemplatesExport;
import com.cymelia.micro.TrilogyException;
import com.cymelia.micro.TrilogyManagementFrame;
import com.cymelia.micro.TrilogyManager;
import com.cymelia.micro.distribuzioni.SimSetupComparator;
import com.cymelia.occupazioneBinari.OccupazioneBinari;
import com.cymelia.occupazioneBinari.OccupazioneBinariCircolato;
import com.cymelia.orarioGrafico.ControlloCircolatoLinea;
import com.cymelia.orarioGrafico.ControlloOrarioGrafico;
import com.cymelia.orarioGrafico.ControlloStoricoTracce;
import com.cymelia.orarioTabellare.OrarioTabellare;
import com.cymelia.ot.AreeSimulazione;
import com.cymelia.ot.Connections;
import com.cymelia.ot.CreaCourses;
import com.cymelia.ot.ImportaCircolatoRailML;
import com.cymelia.ot.ImportaPath;
import com.cymelia.ot.ImportaPathNL;
import com.cymelia.ot.LocalizzazionePrecedenze;
import com.cymelia.ot.distribuzioni.ot.Distribuzioni;
import com.cymelia.ot.oreDiPunta.OreDiPunta;
import com.cymelia.ot.rules.CreaRules;
import com.cymelia.reticolare2.Reticolare;
import com.cymelia.ritardisecondari.RitardiSecondari;
import com.cymelia.ritardisecondari.analisiFine.AnalisiRitardiSecondariFine;
import com.cymelia.rostering.ControlloRostering;
import com.cymelia.scenari.BloccaScenario;
import com.cymelia.scenari.ConfrontoReti;
import com.cymelia.scenari.ScenarioInfo;
import com.cymelia.schemaLinee.SchemaLinee;
import com.cymelia.schemaLinee.UIC405.UIC405;
import com.cymelia.schemaLinee.UIC406.UIC406;
import com.cymelia.strutture.DatiScenario;
import com.cymelia.strutture.PathLocation;
import com.cymelia.timetableChecker.TimetableChecker;
import com.cymelia.ttprChecker.TTPRChecker;
import com.cymelia.workingTimeTable.gbtt.GBTT;
import com.cymelia.workingTimeTable.wtt.WorkingTimeTable;
import com.cymelia.consist.TrainTimetableEditor;
import com.cymelia.consist.EditorOrarioFamiglia;
import com.cymelia.consist.PermessiFrame;
import com.cymelia.bulkreroute2.BulkReroute;
import com.cymelia.bulkedit.PathSelectionFrame;
import com.cymelia.bulkreroute.BulkRerouteFrame;
import com.cymelia.dividetrains.gui.TrainDivisionFrame;
import com.cymelia.periodicita.HolidayEditorFrame;
import com.cymelia.railml.MainWindow;
import com.cymelia.railml.RailMLImportDialog;
import com.cymelia.railml.RailMLExportFrame;
import com.cymelia.railml.RailMLExport24NorFrame;
import com.cymelia.railml.RailMLExportDialog;
import com.cymelia.railml.RailMLImportPanel;
import com.cyrilia.keygensh.LicenseInformationGUI;
import com.cyrilia.keygensh.ProductLicense;

import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
 * Takes the scenario, trenoMain, bundle and dataManager fields it reads and writes from
 * MainWindowController, since none of them is declared here. It also registers itself as a data
 * listener and as a menu contributor, and all three interface hooks below are empty.
 */
public class TrenoBase extends MainWindowController implements AscoltatoreDati, MenuContributor {
    
    private LinkedList<MenuContributor> listeners;//moduli che si sono registrati
    private Icon pointIcon;//icona delle voci di menu, tutte la condividono
    private InterfacciaOrario services;//dati del treno

    /**
     * Dialog shown by addMenuItems while no scenario is chosen; disposed and set to null once one
     * is, either there or through closeStartupFrame.
     */
    protected JFrame startupFrame;
    /**
     * Cache of built windows keyed by menu index. It is created anew in addMenuItems right after
     * each buildMenus, so an index from an earlier menu build never finds a stale window.
     * createWindow reads it without a null check, so that method can only work after a scenario
     * has been chosen.
     */
    private Map<Integer, Window> windowsById;
    /**
     * Key code to a one-entry map of menu index and registered name, read by hasMenuCommand and
     * openMenuCommand. Registering another item under the same key code replaces the earlier entry
     * as a whole.
     */
    private Map<Integer, Map<Integer, String>> menuCommands;
    /**
     * Registered name to the menu index of the item last created for it; rebuilt on each
     * addMenuItems call and read by openWindow.
     */
    private Map<String, Integer> menuIndexByName;
    /**
     * Registered name to the scenario lock state the item needs; a name never registered counts as
     * ScenarioState.Nessuna in createWindow through getOrDefault.
     */
    private Map<String, ScenarioState> menuRestrictions;
    /**
     * Open train timetable editors keyed by train reference, filled by putTrainPanel.
     * closeTrainPanels and canDisconnect loop over it, so removals requested by editors during
     * those loops are suppressed through the closing flag.
     */
    private Map<TrenoRiferimento, TrainTimetableEditor> trainPanels;
    /**
     * Open EditorOrarioFamiglia editors keyed by an integer, handled like trainPanels but guarded
     * by the resetting flag instead.
     */
    private Map<Integer, EditorOrarioFamiglia> secondaryPanels;
    /**
     * Windows opened through createWindow or added with addOpenWindow. The refresh methods
     * broadcast only to these, and the close paths dispose or release them; a HashSet keeps a
     * window that is opened again from being stored twice.
     */
    private HashSet<Window> openWindows;
    /**
     * Cleared by createWindow before it builds a window; the window is made visible only while
     * this is still null, and showOpenError hides it when it is set.
     */
    private LoadingDialog loadingDialog = null;
    /**
     * Waiting dialog shown while the micro-simulation autostart worker runs; showAutostartError
     * hides it.
     */
    private TrilogyLoadingDialog rtcWindow = null;
    /**
     * True while train editors are closed in bulk, so removeTrainPanel leaves trainPanels alone
     * during the loop.
     */
    private boolean closing = false;
    /**
     * Same guard as closing, but for secondaryPanels and removeSecondaryPanel; canDisconnect sets
     * both flags because it loops over both maps.
     */
    private boolean resetting = false;
    /**
     * modulo padre di tutti i moduli
     */
    public TrenoBase(TrenoMain trenoMain, LinkedList<MenuContributor> listeners) {
        // Keeps the caller's list reference, so the modules in it at the time of each addMenuItems
        // call are the ones told the scenario id.
        this.listeners = listeners;
        // With no scenario, the first addMenuItems call shows the selection dialog instead of
        // building menus.
        scenario = null;
        this.trenoMain = trenoMain;//riferimento al modulo principale

        // The text bundle must carry the same program version string as TrenoMain. A different
        // string or a missing bundle ends the whole process with exit status 0 before any window
        // or data access is created.
        try {//verifica della versione dei testi
            bundle = ResourceBundle.getBundle("com.cymelia.base.testi", TrenoMain.lingua);
            if (!bundle.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
                System.exit(0);
            }
        } catch (MissingResourceException mru) {
            System.exit(0);
        }
        
        // Stores this instance as WindowPlacement's static shortcut handler; hasMenuCommand and
        // openMenuCommand are the methods here that answer key codes.
        WindowPlacement.shortcutHandler = this;
        // Data access without a scenario id at first; addMenuItems replaces it with one bound to
        // the scenario once a scenario is known.
        dataManager = new DataAccess(this.trenoMain.connection);
        //carica l'icona
        pointIcon = new ImageIcon(getClass().getResource("/com/cymelia/fondamentali/grafica/punto.png"));
        trainPanels = new HashMap<TrenoRiferimento, TrainTimetableEditor>();
        secondaryPanels = new HashMap<Integer, EditorOrarioFamiglia>();
        this.openWindows = new HashSet<>();

        // The shortcut map starts with one entry that belongs to no menu item: key code 85 maps
        // index -1 to the main window name. createWindow answers that name by restoring and
        // focusing trenoMain rather than building a window.
        menuCommands = new HashMap<>();
        //scorciatoia (tasto 85) che riporta in primo piano la finestra principale
        Map <Integer, String> trenoMainmenu= new HashMap<>(); 
        trenoMainmenu.put(-1, "com.cymelia.main.TrenoMain");
        menuCommands.put(85,trenoMainmenu );

        
    }
    
    @Override
    public void addMenuItems() {
        // Both maps are rebuilt on every call, so after a new menu build openWindow and
        // createWindow see only the names and restrictions registered by that build.
        menuIndexByName = new HashMap<String, Integer>();
        menuRestrictions = new HashMap<String, ScenarioState>();


        // First phase: with no scenario only the selection dialog is shown, and it receives this
        // instance. The menus, data access and startup actions follow only on a call made with a
        // scenario set.
        if (scenario == null) {
            startupFrame = new ScenarioSelectionDialog(this);//scelta scenario
            startupFrame.setVisible(true);
        } else {//scenario è stato scelto
            
            
            // The selection dialog is no longer needed once a scenario exists; clearing the field
            // lets closeStartupFrame treat it as gone.
            if (startupFrame != null) {
                startupFrame.dispose();
            }
            startupFrame = null;

            //per ogni modulo registrato
            for (MenuContributor mc : listeners) {
                // Every registered module is told the new scenario id before any menu is built.
                mc.applyMode(scenario.idScenario);
            }
            
            
            // Indices handed out by buildMenus key the cache created on the next line; both are
            // rebuilt together so no window built for an earlier menu is reused under a new index.
            buildMenus();//pone nel menu i moduli
            windowsById = new HashMap<Integer, Window>();


            // A scenario that is not editable gets the localized locked suffix appended to its
            // title.
            if (scenario.editabile) {
                trenoMain.updateTitle(true, scenario.descrizione);
            } else {
                trenoMain.updateTitle(true, scenario.descrizione + " " + bundle.getString("Generic.bloccato"));
            }
        }
        // Runs only with a scenario: rebinds data access to its id and fetches the timetable
        // services that refreshTrainGroups later queries.
        if (scenario != null) {
            dataManager = new DataAccess(trenoMain.connection, scenario.idScenario);
            services = TimetableFactory.getInstance(this, this);


            // Each automatic import runs only when its per-scenario settings map holds
            // Boolean.TRUE under enabled; a missing key, null or Boolean.FALSE skips it. The frame
            // is shown only if it is still displayable after construction, and any exception while
            // building it is caught and discarded, so loading the scenario continues.
            Map<String, Object> importData = getScenarioData("AutoImportUK");

            if (Boolean.TRUE.equals(importData.get("enabled"))) {
                try {
                    AutoImportUK testFrame = new AutoImportUK(this, true);
                    if (testFrame.isDisplayable()) {
                        testFrame.setVisible(true);
                    }
                } catch (Exception e) {
                }
            }


           // Same check and handling for the second automatic import, read from its own module's
           // settings map.
           importData = getScenarioData("AutoImportFNM");
            if (Boolean.TRUE.equals(importData.get("enabled"))) {
                try {
                    AutoImportFNM testFrame = new AutoImportFNM(this, true);
                    if (testFrame.isDisplayable()) {
                        testFrame.setVisible(true);
                    }
                } catch (Exception e) {
                }
            }
            
            
            // Micro-simulation settings come from the same per-scenario tree; each value is cast
            // to Boolean and is null when it was never stored.
            Boolean autostart = (Boolean) getScenarioData("ParametriCalcolatoreMicro").get("Autostart");
            Boolean autoInfra = (Boolean) getScenarioData("ParametriCalcolatoreMicro").get("RestartOnInfraChange");
            
            
            // Autostart runs only for an explicit Boolean.TRUE, so a null setting leaves the
            // micro-simulation off.
            if (Boolean.TRUE.equals(autostart)) {
               
                // A missing directory setting becomes a null File rather than a path, and is
                // passed on as null to TrilogyManager.
                String microFolder = (String) getScenarioData("ParametriCalcolatoreMicro").get("MicroDirectory");
                String railFolder = (String) getScenarioData("ParametriCalcolatoreMicro").get("RollingStockDirectory");
                File microDirectory = microFolder == null ? null : new File(microFolder);
                File rollingStockDirectory = railFolder == null ? null : new File(railFolder);
                
                // The three TrilogyManager settings are applied before the worker is created. A
                // TrilogyException thrown while applying them skips the worker, the disabling of
                // the main window and the waiting dialog, and goes straight to showAutostartError.
                try {                    
                    TrilogyManager.setMicroFolder(microDirectory);
                    TrilogyManager.setRollingStockFolder(rollingStockDirectory);
                    // A null restart flag counts as false.
                    TrilogyManager.setRestartOnInfraChange(Boolean.TRUE.equals(autoInfra));                  
                

                    // The worker runs in the background while the main window stays disabled
                    // behind the waiting dialog; showAutostartError is the method here that hides
                    // that dialog and re-enables the window.
                    TrilogyWorker worker=new TrilogyWorker(this);
                    worker.execute();  
                    
                    trenoMain.setEnabled(false);
                    
                    rtcWindow=new TrilogyLoadingDialog(trenoMain,bundle);
                    rtcWindow.setVisible(true);
                    
                } catch (TrilogyException ex) {
                    // The exception is printed to standard output before the error dialog, which
                    // shows only its message.
                    ex.printStackTrace(System.out);
                    showAutostartError(ex);
                }
                
                
                
            }

        }
    }
    
    /**
     * Ends the autostart wait: hides the waiting dialog if one was created and re-enables the main
     * window. With a non-null exception it then shows the error message and opens a
     * TrilogyManagementFrame; with null it shows nothing and only restores the main window.
     */
    void showAutostartError(TrilogyException ex) {
        if (rtcWindow != null) {
            rtcWindow.setVisible(false);
        }
        trenoMain.setEnabled(true);
        
        if (ex != null) {
            Dialogs.showMessageWithType(null, ex.getMessage(), bundle.getString("RTCAutostart.error"), Dialogs.ERROR_MESSAGE_TYPE);
            TrilogyManagementFrame frame = new TrilogyManagementFrame(this);
            frame.setVisible(true);
        }
    }
    
    /**
     * Disposes the selection dialog if one is still held; a second call finds the field null and
     * does nothing.
     */
    public void closeStartupFrame() {
        if (startupFrame != null)
        {
            startupFrame.dispose();
            startupFrame = null;
        }
    }
    
    /**
     * Opens a tool window by its registered name, using the menu index last registered for that
     * name, and returns what createWindow returns. The lookup unboxes the map value, so a name
     * never registered by buildMenus throws NullPointerException instead of returning null.
     */
    public Window openWindow(String className) {
        int index = menuIndexByName.get(className);
        return createWindow(index++, className);
    }
    
    /**
     * Central dispatcher for menu items, shortcuts and openWindow. i is the menu index used as
     * cache key and className is the registered string, which is only matched against literals and
     * need not name a real class. Order: interactive license validation, lock check, command
     * names, cache lookup, construction, then showing and tracking.
     */
    Window createWindow(int i, String className) {
        // License validation runs first on every call, including cached windows and the command
        // names below.
        TrenoMain.validateLicenseInteractively();
        
        // Lock restrictions apply only to licenses without the LFT entitlement; with it every item
        // opens whatever the scenario state.
        if (!TrenoMain.getLicense().hasEntitlement("LFT")) {
            // Example: with an editable scenario, the ImportaCircolatoCSV entry, registered as
            // ScenarioBloccato, shows the needs-locked message and returns null. With a scenario
            // that is not editable, undo, registered as ScenarioSbloccato, is refused the same
            // way. Nessuna passes in both states.
            switch (menuRestrictions.getOrDefault(className, ScenarioState.Nessuna)) {
                case ScenarioBloccato:
                    if (scenario.editabile) {
                        Dialogs.showMessageWithType(null, bundle.getString("AvvisoLimitazioni.necessarioScenarioBloccato"), bundle.getString("AvvisoLimitazioni.necessarioScenarioBloccatoTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
                        return null;
                    }
                    break;
                case ScenarioSbloccato:
                    if (!scenario.editabile) {
                        Dialogs.showMessageWithType(null, bundle.getString("AvvisoLimitazioni.necessarioScenarioSbloccato"), bundle.getString("AvvisoLimitazioni.necessarioScenarioSbloccatoTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
                        return null;
                    }
                    break;
            }
        }
        
        // Three names are commands rather than windows: each calls TimetableFactory directly and
        // returns null, leaving windowsById and openWindows untouched. They still go through the
        // license and lock checks above.
        if (className.equals("undo")) {
            TimetableFactory.enableEditing();
            return null;
        } else if (className.equals("redo")) {
            TimetableFactory.disableEditing();
            return null;
        }  else if (className.equals("dbreload")) {
            TimetableFactory.cancelChanges ();
            return null;
        }
        
        // A hidden cached window is treated as absent and rebuilt below, so a window that was
        // closed or hidden comes back as a new instance, while a visible one is reused.
        Window window = windowsById.get(i);
        loadingDialog = null;
        
        // Discard the cached window if it is no longer visible
        if (window != null && !window.isVisible()) {
            window = null;
        }
        
        try {
            // The chain of separate ifs compares className with each literal; a string that
            // matches none leaves window null, and the method then returns null without an error.
            if (window == null ) {
                
                // The main-window entry from the shortcut map restores trenoMain if it is
                // iconified and requests focus. window stays null, so null is cached under index
                // -1 and returned.
                if (className.equals("com.cymelia.main.TrenoMain")) {
                    if (trenoMain.getState() == JFrame.ICONIFIED)
                    {
                        trenoMain.setState(JFrame.NORMAL);
                    }
                    
                    trenoMain.requestFocus();
                }
                if (className.equals("com.cymelia.scenari.TipiCodice")) {
                    window = new TipoCodiceWindow(this);
                }
                
                if (className.equals("com.cymelia.base.periodicita.FestivitaNazionali")) {
                    window = new HolidayEditorFrame(this);
                }
                
                if (className.equals("com.cymelia.base.periodicita.EditorCalendario")) {
                    window = new PeriodicitaEditor(this);
                }
                
                if (className.equals("com.cymelia.base.Gestori")) {
                    window = new GestoriFrame(this);
                }
                
                if (className.equals("com.cymelia.scenari.BloccaScenario")) {
                    // BloccaScenario is the only window here that also receives the main window;
                    // closeAllWindows later leaves instances of it open.
                    window = new BloccaScenario(this, trenoMain);
                }
                
                if (className.equals("com.cymelia.scenari.ScenarioInfo")) {
                    window = new ScenarioInfo(this);
                }
                
                if (className.equals("com.cymelia.scenari.confrontoReti")) {
                    window = new ConfrontoReti(this);
                }
                
                if (className.equals("com.cymelia.compliancycheck.CompliancyCheck")) {
                    window = new CompliancyCheck(this);
                }
                
                if (className.equals("com.cymelia.compliancycheck.Toronto.CCTorontoFrame")) {
                    window = new CCTorontoFrame(this);
                }
                
                if (className.equals("com.cymelia.ritardisecondari.RitardiSecondari")) {
                    window = new RitardiSecondari(this);
                }
                
                if (className.equals("com.cymelia.ritardisecondari.analisiFine.AnalisiRitardiSecondariFine")) {
                    window = new AnalisiRitardiSecondariFine(this);
                }
                
                if (className.equals("com.cymelia.circolato.creaListe.CreaListe")) {
                    window = new CreaListe(this);
                }
                
                if (className.equals("com.cymelia.importazioni.EsportaScenarioXML")) {
                    window = new EsportaScenarioXML(this);
                    
                }
                
                if (className.equals("com.cymelia.importazioni.ImportaScenarioXML")) {
                    window = new ImportaScenarioXML(this);
                }
                
                if (className.equals("com.cymelia.base.TipiDiLocalita")) {
                    window = new TipiDiLocalitaFrame(this);
                }
                
                if (className.equals("com.cymelia.base.FStationLoadFactor")) {
                    window = new StationLoadFactorWindow(this);
                }
                
                if (className.equals("com.cymelia.base.TipiDiArchi")) {
                    window = new TipiDiArchiFrame(this);
                }
                
                if (className.equals("com.cymelia.base.Localita")) {
                    window = new LocalityEditor(this);
                }
                
                if (className.equals("com.cymelia.base.Archi")) {
                    window = new ArchiEditor(this);
                }
                
                if (className.equals("com.cymelia.base.Linee")) {
                    window = new LineeFrame(this);
                }
                
                if (className.equals("com.cymelia.layoutStazione.LayoutStazione")) {
                    window = new LayoutStazione(this);
                }

                if (className.equals("com.cymelia.base.TabellaPiazzamenti")) {
                    window = new PlatformTableFrame(this);
                }

                if (className.equals("com.cymelia.base.Manovre")) {
                    window = new ShuntingFrame(this);
                }
                
                if (className.equals("com.cymelia.base.orario.Permessi")) {
                    window = new PermessiFrame(this);
                }
                
                if (className.equals("com.cymelia.base.GrafoRete2")) {
                    // The registered string and the constructed class need not agree, as here:
                    // dispatch depends only on the string that buildMenus registered.
                    window = new GrafoRete(this);
                }

                if (className.equals("com.cymelia.base.Corridoi")) {
                    window = new CorridorEditor(this);
                }
                
                if (className.equals("com.cymelia.importazioni.ImportaInfrastrutturaDaOrarioTeorico")) {
                    window = new ImportaInfrastrutturaDaOrarioTeorico(this);
                }
                
                if (className.equals("com.cymelia.importazioni.IVT.ImportazioneIVT")) {
                    window = new ImportazioneIVT(this);
                }

                if (className.equals("com.cymelia.copiaDaScenario.treni.CopiaTreni")) {
                    window = new CopiaTreni(this);
                }

                if (className.equals("com.cymelia.base.Ranghi")) {
                    window = new RanksFrame(this);
                }

                if (className.equals("com.cymelia.base.FSistemiTrazione")) {
                    window = new SistemiTrazioneDialog(this);
                }
                
                if (className.equals("com.cymelia.base.Categorie")) {
                    window = new ClassificaTreniFrame(this);
                }
                
                if (className.equals("com.cymelia.base.ParteComposizione")) {
                    window = new PartiComposizioneFrame(this);
                }
                if (className.equals("com.cymelia.base.Composizioni")) {
                    window = new CompositionEditor(this);
                }
                
                if (className.equals("com.cymelia.base.Rotabili")) {
                    window = new RotabiliDialog(this);
                }
                
                if (className.equals("com.cymelia.base.Collezioni")) {
                    window = new CollectionsFrame(this);
                }
                if (className.equals("com.cymelia.base.GruppiDiCollezioni")) {
                    window = new GruppiDiCollezioniFrame(this);
                }
                
                if (className.equals("com.cymelia.base.TDSMinimi")) {
                    window = new TdsMinimiDialog(this);
                }
                
                if (className.equals("com.cymelia.base.Orario")) {
                    window = new TimetableFrame(this);
                }
                
                if (className.equals("com.cymelia.funzioniInterne.FunzioniInterne")) {
                    window = new FunzioniInterne(this);
                }

                if (className.equals("com.cymelia.base.orario.bulkreroute.BulkReroute")) {
                    window = new BulkReroute(this);
                }
                
                if (className.equals("com.cymelia.base.orario.bulkEdit.BulkEditPathSelection")) {                                        
                    window = new PathSelectionFrame(this);
                }

                if (className.equals("com.cymelia.base.orario.bulkbulkreroute.BulkBulkRerouteFrame")) {
                    window = new BulkRerouteFrame(this);
                }
                if (className.equals("com.cymelia.base.orario.dividetrains.TagliaTreno")) {
                    window = new TrainDivisionFrame(this);
                }

                if (className.equals("com.cymelia.automaticTimetabling.AutoTTFrame")) {
                    window = new AutoTTFrame(this);
                }

                if (className.equals("com.cymelia.timetableChecker.TimetableChecker")) {
                    window = new TimetableChecker(this);
                }
                
                if (className.equals("com.cymelia.importazioni.ImportaInfrastrutturaDaTNaz")) {
                    window = new ImportaInfrastrutturaDaTNaz(this);
                    
                }
                
                if (className.equals("com.cymelia.importazioni.ImportaTreniDaTNaz")) {
                    window = new ImportaTreniDaTNaz(this);
                    
                }
                
                if (className.equals("com.cymelia.importazioni.ImportaTreniDaTNazFilesAggiuntivi")) {
                    window = new ImportaTreniDaTNazFilesAggiuntivi(this);
                    
                }
                
                 if (className.equals("com.cymelia.importazioni.ImportaOrarioRuteplanJBV")) {
                    window = new ImportaOrarioRuteplanJBV(this);
                }
                 
                 if (className.equals("com.cymelia.importazioni.ImportaOrarioTDefJBV")) {
                    window = new ImportaOrarioTDefJBV(this);
                }
                 
                 if (className.equals("com.cymelia.importazioni.ImportaOrarioJBVOTFormat")) {
                    window = new ImportaOrarioJBVOTFormat(this);
                }

                 if (className.equals("com.cymelia.importazioni.NetworkRail.CIF.ImportaCIF")) {
                    window = new ImportaCIF(this);
                }
                 
                if (className.equals("com.cymelia.importazioni.NetworkRail.AutoImportUK")) {
                    // Built here with one argument, whereas addMenuItems passes a second argument
                    // true when it runs the import at scenario load.
                    window = new AutoImportUK(this);
                }

                if (className.equals("com.cymelia.importazioni.NetworkRail.ImportaPeriodicitaCSV")) {
                    window = new ImportaPeriodicitaCSV(this);
                }

                if (className.equals("com.cymelia.importazioni.RailSys.ImportaOrarioRailSys")) {
                    window = new ImportaOrarioRailSys(this);
                }
                 if (className.equals("com.cymelia.importazioni.ImportaOrarioOTFormat")) {
                    window = new ImportaOrarioDaOTFormat(this);
                }
                if (className.equals("com.cymelia.importazioni.FNM.AutoImportFNM")) {
                    // Same pattern as the previous import: one argument from the menu, two from
                    // the startup check in addMenuItems.
                    window = new AutoImportFNM(this);
                }
                
                if (className.equals("com.cymelia.railml.RailMLImport")) {
                    // Another key that differs from the class it builds; the menu item for the
                    // RailML import uses this same string.
                    window = new MainWindow(this);
                }

                if (className.equals("com.cymelia.railml.RailMLImport24NOR")) {
                    window = new RailMLImportDialog(this);
                }

                if (className.equals("com.cymelia.railml.RailMLExport")) {
                    window = new RailMLExportFrame(this);
                }

                if (className.equals("com.cymelia.railml.RailMLExport24NOR")) {
                    window = new RailMLExport24NorFrame(this);
                }
                
                if (className.equals("com.cymelia.railml.RailMLExportIVU")) {
                    window = new RailMLExportDialog(this);
                }
                
                
                if (className.equals("com.cymelia.importazioni.csv.CsvExport")) {
                    window = new CsvExport(this);
                }
                        
                if (className.equals("com.cymelia.importazioni.NetworkRail.PIF.PIFExport")) {
                    window = new PIFExport(this);
                }
                if (className.equals("com.cymelia.importazioni.NetworkRail.SPG.SPGExport")) {
                    window = new SPGExport(this);
                }
                
                if (className.equals("com.cymelia.importazioni.importTrainset.ImportTrainset")) {
                    window = new ImportTrainset(this);
                }
                if (className.equals("com.cymelia.importazioni.NetworkRail.SPG.ImportaCambiComposizione")) {
                    window = new ImportaCambiComposizione(this);
                }
                if (className.equals("com.cymelia.importazioni.serviceCodeImport.ImportaServiceCode")) {
                    window = new ImportaServiceCode(this);
                }
                

                if (className.equals("com.cymelia.famiglieImportExport.EsportaFamiglieFrame")) {
                    window = new EsportaFamiglieFrame(this);
                }
                
                if (className.equals("com.cymelia.famiglieImportExport.ImportaFamiglieFrame")) {
                    window = new ImportaFamiglieFrame(this);
                }

                

                if (className.equals("com.cymelia.importazioni.queenslandrail.QRImportPianificato")) {
                    // One frame class serves two menu entries; the QRImportMode argument chooses
                    // between them, with QRImportMode.CIRCOLATO used for the other registered name
                    // further down.
                    window = new QRImportFrame(this, QRImportMode.PIANIFICATO);
                }
                
                 if (className.equals("com.cymelia.importazioni.queenslandrail.QRImportPianificatoRailML")) {
                    window = new RailMLImportPanel(this);
                }
                 if (className.equals("com.cymelia.importazioni.queenslandrail.vizirail.ViziRailImportFrame")) {
                    window = new ViziRailImportFrame(this);
                }
                 if (className.equals("com.cymelia.importazioni.mrt.ImportaMRTFamiglie")) {
                    window = new ImportaMRTFamiglieFrame(this);
                }
                 if (className.equals("com.cymelia.circolato.ImportaCircolatoZIP")) {
                    window = new ImportaCircolatoZIP(this);
                }
                
                if (className.equals("com.cymelia.importazioni.ImportaRendicontazioneTermini")) {
                    window = new ImportaRendicontazioneTermini(this);
                }

                if (className.equals("com.cymelia.importazioni.csv.ImportaPianificatoCSV")) {
                    window = new ImportaPianificatoCSV(this);
                }

                if (className.equals("com.cymelia.importazioni.otxml.ImportazioneOTXML")) {
                    window = new ImportazioneOTXML(this);
                }
                
                if (className.equals("com.cymelia.importazioni.rhb.ImportaPianificatoDaRHB")) {
                    window = new ImportaPianificatoDaRHB(this);
                }

                if (className.equals("com.cymelia.importazioni.prorail.ImportaPianificatoProRail")) {
                    window = new ImportaPianificatoProrail(this);
                }



//              ----------------------------------------CIRCOLATO-------------------------------------------
                
                if (className.equals("com.cymelia.importazioni.csv.ImportaCircolatoCSV")) {
                    window = new ImportaCircolatoCSV(this);
                }
                if (className.equals("com.cymelia.importazioni.circolatoLinea.ImportaCircolatoLinea")) {
                    window = new ImportaCircolatoLinea(this);
                }
                
                if (className.equals("com.cymelia.importazioni.csv.DuplicaFamiglieDaCSV")) {
                    window = new DuplicaFamiglieDaCSV(this);
                }

                if (className.equals("com.cymelia.importazioni.NetworkRail.ImportaCircolatoNetworkRail")) {
                    window = new ImportaCircolatoNetworkRail(this);
                }
                
                if (className.equals("com.cymelia.importazioni.sncf.CaricaOrarioDaSNCF")) {
                    window = new CaricaOrarioDaSNCF(this);
                }
                
                if (className.equals("com.cymelia.importazioni.sncf.CaricaCircolatoDaSNCF")) {
                    window = new CaricaCircolatoDaSNCF(this);
                }
                
                if (className.equals("com.cymelia.importazioni.SMA.CaricaCircolatoDaSMA")) {
                    window = new CaricaCircolatoDaSMA(this);
                }
                
                if (className.equals("com.cymelia.importazioni.SMAch.ImportazioneCircolatoSNCFSMA")) {
                    window = new ImportazioneCircolatoSNCFSMA(this);
                }

                if (className.equals("com.cymelia.importazioni.rhb.ImportaCircolatoDaRHB")) {
                    window = new ImportaCircolatoDaRHB(this);
                }
                
                if (className.equals("com.cymelia.importazioni.circolatoSenzaPianificato.ImportazioneCircolatoTreno")) {
                    window = new ImportazioneCircolatoTreno(this);
                }
                if (className.equals("com.cymelia.importazioni.california.ImportaCircolatoCalifornia")) {
                    window = new ImportaCircolatoCalifornia(this);
                }
                if (className.equals("com.cymelia.importazioni.ImportaDaPesenti")) {
                    window = new ImportaDaPesenti(this);
                }
                
                if (className.equals("com.cymelia.base.ControlloOrarioGrafico")) {
                    window = new ControlloOrarioGrafico(this);
                }

                if (className.equals("com.cymelia.base.ControlloStoricoTracce")) {
                    window = new ControlloStoricoTracce(this);
                }

                if (className.equals("com.cymelia.base.ControlloCircolatoLinea")) {
                    window = new ControlloCircolatoLinea(this);
                }
                
                
                if (className.equals("com.cymelia.occupazioneBinari.OccupazioneBinari")) {
                    window = new OccupazioneBinari(this);
                }
                
                if (className.equals("com.cymelia.graforete.GrafoPuntualita")) {
                    window = new GrafoPuntualita(this);
                }

                if (className.equals("com.cymelia.circolato.ConfrontoScenari")) {
                    window = new ConfrontoScenari(this);
                }

                if (className.equals("com.cymelia.graforete.DiagnosticaRete")) {
                    window = new DiagnosticaRete(this);
                }
                
                if (className.equals("com.cymelia.occupazioneBinari.OccupazioneBinariCircolato")) {
                    window = new OccupazioneBinariCircolato(this);
                }

                if (className.equals("com.cymelia.circolato.AnalisiPiazzamenti")) {
                    window = new AnalisiPiazzamenti(this);
                }





//              ----------------------------------------CIRCOLATO-------------------------------------------
                if (className.equals("com.cymelia.circolato.QualitaEsercizio")) {
                    window = new QualitaEsercizio(this);
                }
                if (className.equals("com.cymelia.circolato.qualita.AnalisiRitardi")) {
                    window = new AnalisiRitardi(this);
                }

                // The key ends in a lowercase class name; equals is case-sensitive, so the item in
                // buildMenus has to use this exact lowercase string, as it does.
                if (className.equals("com.cymelia.circolato.analisiCorridoi.analisiCorridoi")) {
                    window = new AnalisiCorridoi(this);
                }

                if (className.equals("com.cymelia.circolato.evoluzione.EvoluzioneRitardi")) {
                    window = new EvoluzioneRitardi(this);
                }



                if (className.equals("com.cymelia.diagrammaUtilizzo.DiagrammaUtilizzo")) {
                    window = new DiagrammaUtilizzo(this);
                }

                if (className.equals("com.cymelia.diagrammaUtilizzo.TrainInterval")) {
                    window = new TrainInterval(this);
                }
                
                if (className.equals("com.cymelia.ot.AreaSimulazione")) {
                    window = new AreeSimulazione(this);
                }
                if (className.equals("com.cymelia.ot.ImportaPath")) {
                    window = new ImportaPath(this);
                }
                if (className.equals("com.cymelia.ot.ImportaPathNL")) {
                    window = new ImportaPathNL(this);
                }
                if (className.equals("com.cymelia.ot.CreaCourses")) {
                    window = new CreaCourses(this);
                }
                if (className.equals("com.cymelia.ot.LocalizzazionePrecedenze")) {
                    window = new LocalizzazionePrecedenze(this);
                }
                if (className.equals("com.cymelia.ot.Connections")) {
                    window = new Connections(this);
                }
                if (className.equals("com.cymelia.ot.ImportaCircolatoRailML")) {
                    window = new ImportaCircolatoRailML(this);
                }
                if (className.equals("com.cymelia.ot.distribuzioni.ot")) {
                    // This key builds the Distribuzioni imported from the ot package; the
                    // micro-simulation variant further down needs its full name to be told apart.
                    window = new Distribuzioni(this);
                }
                if (className.equals("com.cymelia.ot.OreDiPunta")) {
                    window = new OreDiPunta(this);
                }
                if (className.equals("com.cymelia.importazioni.ImportaInfrastrutturaTriesteTrasporti")) {
                    window = new ImportaInfrastrutturaTriesteTrasporti(this);
                }
                if (className.equals("com.cymelia.importazioni.ImportaOrarioTriesteTrasporti")) {
                    window = new ImportaOrarioTriesteTrasporti(this);
                }
                if (className.equals("com.cymelia.importazioni.ImportaCircolatoTT")) {
                    window = new ImportaCircolatoTriesteTrasporti(this);
                }
                
                if (className.equals("com.cymelia.importazioni.ImportaCircolatoJBV")) {
                    window = new ImportaCircolatoJernbanedirektoratet(this);
                }
                if (className.equals("com.cymelia.importazioni.Vecturis.VecturisCircolatoLinea")) {
                    window = new VecturisCircolatoLinea(this);
                }
                if (className.equals("com.cymelia.circolato.CircolatoViewer")) {
                    window = new CircolatoViewer(this);
                }
                if (className.equals("com.cymelia.circolato.CircolatoSenzaPianificatoViewer")) {
                    window = new CircolatoSenzaPianificatoViewer(this);
                }
                if (className.equals("com.cymelia.circolato.CircolatoSenzaPianificatoReport")) {
                    window = new CircolatoSenzaPianificatoReport(this);
                }

                if (className.equals("com.cymelia.reticolare.OrarioReticolare")) {
                    window = new Reticolare(this);
                }

                // The key spells orariotabellare in lower case while the imported package is
                // orarioTabellare; only equality with the string used in buildMenus matters.
                if (className.equals("com.cymelia.orariotabellare.OrarioTabellare")) {
                    window = new OrarioTabellare(this);
                }
                
                // Registered under a timeTableUk path although the class comes from the
                // workingTimeTable package; the GBTT entry below does the same.
                if (className.equals("com.cymelia.timeTableUk.wtt.WorkingTimeTable")) {
                    window = new WorkingTimeTable(this);
                }
                
                if (className.equals("com.cymelia.timeTableUk.gbtt.GBTT")) {
                    window = new GBTT(this);
                }

                if (className.equals("com.cymelia.schemaLinee.SchemaLinee")) {
                    window = new SchemaLinee(this);
                }
                
                if (className.equals("com.cymelia.schemaLinee.UIC405")) {
                    window = new UIC405(this);
                }
                
                if (className.equals("com.cymelia.schemaLinee.UIC406")) {
                    window = new UIC406(this);
                }
                
                if (className.equals("com.cymelia.rostering.ControlloRostering")) {
                    window = new ControlloRostering(this);
                }
                
                if (className.equals("com.cymelia.ot.rules.CreaRules")) {
                    window = new CreaRules(this);
                }
         
                if (className.equals("com.cymelia.fondamentali.grafica.test.TestPannelloGrafico")) {
                    window = new TestFrame(this);
                }
               
                if (className.equals("com.cymelia.micro.MicroExport")) {
                    window = new MicroExport(this);
                }
                
                if (className.equals("com.cymelia.micro.TrainTemplatesExport")) {
                    window = new TrainTemplatesExport(this);
                }
                
                if (className.equals("com.cymelia.micro.distribuzioni.Distribuzioni")) {
                    // Fully qualified because the plain name Distribuzioni refers to the imported
                    // ot class built above.
                    window = new com.cymelia.micro.distribuzioni.Distribuzioni(this);
                }
                if (className.equals("com.cymelia.micro.distribuzioni.SimSetupComparator")) {
                    window = new SimSetupComparator(this);
                }
                if (className.equals("com.cymelia.micro.TrilogyManagementFrame")) {
                    window = new TrilogyManagementFrame(this);
                }
                
                if (className.equals("com.cymelia.ttprChecker.TTPRChecker")) {
                    window = new TTPRChecker(this);
                }

                if (className.equals("com.cymelia.circolato.export.ExportCircolato")) {
                    window = new ExportCircolato(this);
                }

                if (className.equals("com.cymelia.importazioni.queenslandrail.QRImportCircolato")) {
                    // Second use of QRImportFrame, in QRImportMode.CIRCOLATO mode, registered
                    // under its own name and with its own lock state.
                    window = new QRImportFrame(this, QRImportMode.CIRCOLATO);
                }
                
                // Stores the result, null included, under this index, so a hidden window or an
                // unmatched name overwrites whatever was cached before.
                windowsById.remove(i);
                windowsById.put(i, window);
            }
            
            // A window that disposed itself during construction is no longer displayable and is
            // neither shown nor tracked; it stays cached, but being hidden it is rebuilt on the
            // next call.
            if (window != null && window.isDisplayable()) {
                // A minimised frame is restored first, which matters when a cached frame that is
                // still visible is opened again from the menu.
                if (window instanceof JFrame && (((JFrame) window).getExtendedState() & JFrame.ICONIFIED) != 0)
                {
                    ((JFrame) window).setState(JFrame.NORMAL);
                }
                // Tracking in openWindows is what lets the refresh methods and the close sweeps
                // reach this window later.
                openWindows.add(window);
                
                // The window is made visible only while loadingDialog is still the null set at the
                // start of this method.
                if (loadingDialog == null)
                    window.setVisible(true);
                
                // Returns the window, cached or new, so callers such as openWindow can use it
                // directly.
                return window;
            }
            else
            {
                return null;
            }
        } catch (Exception ex) {
            // Any exception from a constructor is logged at SEVERE, reported through the generic
            // open-error dialog and turned into null; windowsById is not updated on this path.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            showOpenError();
            return null;
        }
    }
    
    /**
     * Builds every top-level menu in a fixed order and appends each one to trenoMain.jMenuBar. One
     * counter i hands out consecutive indices across all menus, and an item is created and takes
     * an index only if its entitlement check passes, so indices depend on the license. Example:
     * with the Circolato entitlement the lock item gets 0 and the XML export 1; without it the XML
     * export gets 0.
     */
    private void buildMenus() {
        // Shared index counter; every createMenuItem call consumes one value through i++, and that
        // value keys windowsById.
        int i = 0;
        JMenuItem item;
        JMenu menu;
        
        menu = new JMenu(bundle.getString("MenuScenario.titolo"));
        
        if (TrenoMain.getLicense().hasEntitlement("Circolato")) {
            item = createMenuItem("MenuScenario.bloccaScenario", "com.cymelia.scenari.BloccaScenario", i++, false);
            menu.add(item);
        }
        
        
        
        item = createMenuItem("MenuScenario.esportaXML", "com.cymelia.importazioni.EsportaScenarioXML", i++, false);
        menu.add(item);

        item = createMenuItem("MenuScenario.importaXML", "com.cymelia.importazioni.ImportaScenarioXML", i++, false);
        menu.add(item);
        
        item = createMenuItem("MenuScenario.scenarioInfo", "com.cymelia.scenari.ScenarioInfo", i++, false);
        menu.add(item);
        
        // Each menu is attached to the bar as soon as it is complete, so the bar order follows the
        // order of these blocks.
        trenoMain.jMenuBar.add(menu);
        
        menu = new JMenu(bundle.getString("MenuSettaggi.titolo"));
        
        item = createMenuItem("MenuSettaggi.tipiCodice", "com.cymelia.scenari.TipiCodice", i++, false);
        menu.add(item);

        item = createMenuItem("MenuSettaggi.toc", "com.cymelia.base.Gestori", i++, false);
        menu.add(item);
        
        item = createMenuItem("MenuSettaggi.tipiDiLocalita", "com.cymelia.base.TipiDiLocalita", i++, false);
        menu.add(item);
        
        item = createMenuItem("MenuSettaggi.stationLoadFactor", "com.cymelia.base.FStationLoadFactor", i++, false);
        menu.add(item);

        item = createMenuItem("MenuSettaggi.tipiDiArco", "com.cymelia.base.TipiDiArchi", i++, false);
        menu.add(item);

        item = createMenuItem("MenuSettaggi.ranghi", "com.cymelia.base.Ranghi", i++, false);
        menu.add(item);

        item = createMenuItem("MenuSettaggi.sistemiTrazione", "com.cymelia.base.FSistemiTrazione", i++, false);
        menu.add(item);
        
        item = createMenuItem("MenuSettaggi.categorie", "com.cymelia.base.Categorie", i++, false);
        menu.add(item);
        
        item = createMenuItem("MenuSettaggi.festivitaNazionali", "com.cymelia.base.periodicita.FestivitaNazionali", i++, false);
        menu.add(item);

        item = createMenuItem("MenuSettaggi.calendario", "com.cymelia.base.periodicita.EditorCalendario", i++, false);
        menu.add(item);
        
        trenoMain.jMenuBar.add(menu);
        
        menu = new JMenu(bundle.getString("MenuInfrastruttura.titolo"));
        // Items given an accelerator also register their key code in menuCommands, here the L key
        // code mapped to this item's index.
        item = createMenuItem("MenuInfrastruttura.linee", "com.cymelia.base.Linee", i++, true, 'L', KeyEvent.VK_L);
        menu.add(item);
        item = createMenuItem("MenuInfrastruttura.corridoio", "com.cymelia.base.Corridoi", i++, true, 'K', KeyEvent.VK_K);
        menu.add(item);
        
        // Digit accelerators work like letters: the char '1' and KeyEvent.VK_1 have the same
        // value.
        item = createMenuItem("MenuInfrastruttura.layoutStazione", "com.cymelia.layoutStazione.LayoutStazione", i++, true, '1', KeyEvent.VK_1);        
        menu.add(item);

        item = createMenuItem("MenuInfrastruttura.localita", "com.cymelia.base.Localita", i++, false);
        menu.add(item);
        
        item = createMenuItem("MenuInfrastruttura.archi", "com.cymelia.base.Archi", i++, false);
        menu.add(item);
     

        item = createMenuItem("MenuInfrastruttura.areaSimulazione", "com.cymelia.ot.AreaSimulazione", i++, false);
        menu.add(item);

        // Import/export submenu; it is added to the infrastructure menu even when no entitlement
        // adds an item to it.
        JMenu infrastrutturaMenu = new JMenu(bundle.getString("Generic.importaEsporta"));
        
        if (TrenoMain.getLicense().hasEntitlement("LFT")) {
            item = createMenuItem("MenuInfrastruttura.importaDaTimetable", "com.cymelia.importazioni.ImportaInfrastrutturaDaOrarioTeorico", i++, false);
            infrastrutturaMenu.add(item);
        }

         if (TrenoMain.getLicense().hasEntitlement("LFT")) {
            item = createMenuItem("MenuInfrastruttura.importaInfrastrutturaTT", "com.cymelia.importazioni.ImportaInfrastrutturaTriesteTrasporti", i++, false);
            infrastrutturaMenu.add(item);
        }

        // Accepts either of two entitlements, joined by OR.
        if (TrenoMain.getLicense().hasEntitlement("LFT") || TrenoMain.getLicense().hasEntitlement("JBV")) {
            item = createMenuItem("MenuInfrastruttura.importaInfrastrutturaIVT", "com.cymelia.importazioni.IVT.ImportazioneIVT", i++, false);
            infrastrutturaMenu.add(item);
        }

        

        if (TrenoMain.getLicense().hasEntitlement("LFT")) {
            // Passing ScenarioState.ScenarioSbloccato makes createWindow refuse this item on a
            // locked scenario, for licenses without the LFT entitlement.
            item = createMenuItem("MenuInfrastruttura.importaInfrastrutturaTNaz", "com.cymelia.importazioni.ImportaInfrastrutturaDaTNaz", i++, false, ScenarioState.ScenarioSbloccato);
            infrastrutturaMenu.add(item);
        }

        menu.add(infrastrutturaMenu);
        trenoMain.jMenuBar.add(menu);
        
        menu = new JMenu(bundle.getString("MenuRotabili.titolo"));
        
        item = createMenuItem("MenuRotabili.partiComposizione", "com.cymelia.base.ParteComposizione", i++, false);
        menu.add(item);
        item = createMenuItem("MenuRotabili.composizioni", "com.cymelia.base.Composizioni", i++, false);
        menu.add(item);
       
        // Entitlement-gated items are skipped entirely, so they take no index and leave no entry
        // in menuIndexByName.
        if (TrenoMain.getLicense().hasEntitlement("Orario"))
        {
            item = createMenuItem("MenuRotabili.rotabili", "com.cymelia.base.Rotabili", i++, false);
            menu.add(item);
        }
        
        
        trenoMain.jMenuBar.add(menu);
        
        
        menu = new JMenu(bundle.getString("MenuOrario.titolo"));
        
        // Ctrl+T opens the timetable; the T key code is also stored for openMenuCommand.
        item = createMenuItem("MenuOrario.orario", "com.cymelia.base.Orario", i++, true, 'T', KeyEvent.VK_T);
        menu.add(item);
        item = createMenuItem("MenuOrario.orarioGrafico", "com.cymelia.base.ControlloOrarioGrafico", i++, true, 'G', KeyEvent.VK_G);
        menu.add(item);
        if (TrenoMain.getLicense().hasEntitlement("Orario"))
        {
            item = createMenuItem("MenuOrario.orarioTabellare", "com.cymelia.orariotabellare.OrarioTabellare", i++, false);
            menu.add(item);
        }
        
        if (TrenoMain.getLicense().hasEntitlement("Orario"))  {
            item = createMenuItem("MenuOrario.workingTimeTable", "com.cymelia.timeTableUk.wtt.WorkingTimeTable", i++, false);
            menu.add(item);
            item = createMenuItem("MenuOrario.gbtt", "com.cymelia.timeTableUk.gbtt.GBTT", i++, false);
            menu.add(item);
        }  
        item = createMenuItem("MenuOrario.occupazioneBinari", "com.cymelia.occupazioneBinari.OccupazioneBinari", i++, true, 'O', KeyEvent.VK_O);
        menu.add(item);
        

        // Any one of the three entitlements is enough for this item.
        if (TrenoMain.getLicense().hasEntitlement("Orario") 
         || TrenoMain.getLicense().hasEntitlement("OT")
         || TrenoMain.getLicense().hasEntitlement("QLR")) {
            item = createMenuItem("MenuOrario.M53", "com.cymelia.base.TabellaPiazzamenti", i++, false);
            menu.add(item);
        }
        
        if (TrenoMain.getLicense().hasEntitlement("Orario")
        || TrenoMain.getLicense().hasEntitlement("OT")) {        
            item = createMenuItem("MenuOrario.Manovre", "com.cymelia.base.Manovre", i++, false);
            menu.add(item);
        }
        
        
        
        

        item = createMenuItem("MenuOrario.collezioni", "com.cymelia.base.Collezioni", i++, true, 'Q', KeyEvent.VK_Q);
        menu.add(item);

        item = createMenuItem("MenuOrario.gruppiDiCollezioni", "com.cymelia.base.GruppiDiCollezioni", i++, false);
        menu.add(item);
        
        if (TrenoMain.getLicense().hasEntitlement("Orario")) {
            item = createMenuItem("MenuOrario.permessi", "com.cymelia.base.orario.Permessi", i++, false);
            menu.add(item);
        }

        // This item sits in the timetable menu although its title key belongs to MenuAnalisi.
        item = createMenuItem("MenuAnalisi.creaListe", "com.cymelia.circolato.creaListe.CreaListe", i++, false);
        menu.add(item);

        if (TrenoMain.getLicense().hasEntitlement("LFT")) {
            item = createMenuItem("MenuOrario.duplicaFamiglieDaCSV", "com.cymelia.importazioni.csv.DuplicaFamiglieDaCSV", i++, false, ScenarioState.ScenarioSbloccato);
            menu.add(item);
        }

        item = createMenuItem("MenuOrario.tdsMinimi", "com.cymelia.base.TDSMinimi", i++, false);
        menu.add(item);

        
        if (TrenoMain.getLicense().hasEntitlement("LFT")) {
            item = createMenuItem("MenuOrario.funzioniInterne", "com.cymelia.funzioniInterne.FunzioniInterne", i++, false);
            menu.add(item);
        }
        
        if (TrenoMain.getLicense().hasEntitlement("Orario")) {
            item = createMenuItem("MenuOrario.bulkReroute", "com.cymelia.base.orario.bulkreroute.BulkReroute", i++, false, ScenarioState.ScenarioSbloccato);
            menu.add(item);
        }

        if (TrenoMain.getLicense().hasEntitlement("LFT")) {
            item = createMenuItem("MenuOrario.bulkEdit", "com.cymelia.base.orario.bulkEdit.BulkEditPathSelection", i++, false, ScenarioState.ScenarioSbloccato);
            menu.add(item);
        }

         if (TrenoMain.getLicense().hasEntitlement("Orario")) {
            item = createMenuItem("MenuOrario.bulkbulkReroute", "com.cymelia.base.orario.bulkbulkreroute.BulkBulkRerouteFrame", i++, false, ScenarioState.ScenarioSbloccato);
            menu.add(item);
        }

        // Train division has no entitlement check but requires an unlocked scenario.
        item = createMenuItem("MenuOrario.divideTrains", "com.cymelia.base.orario.dividetrains.TagliaTreno", i++, false, ScenarioState.ScenarioSbloccato);
        menu.add(item);

        if (TrenoMain.getLicense().hasEntitlement("LFT") || TrenoMain.getLicense().hasEntitlement("AutoTT")) {
            item = createMenuItem("MenuOrario.automaticTimetabling", "com.cymelia.automaticTimetabling.AutoTTFrame", i++, false, ScenarioState.ScenarioSbloccato);
            menu.add(item);
        }

        // An explicit ScenarioState.Nessuna has the same effect as the four-argument overload.
        item = createMenuItem("MenuOrario.timetableChecker", "com.cymelia.timetableChecker.TimetableChecker", i++, false, ScenarioState.Nessuna);
        menu.add(item);

        
        // Timetable import/export submenu; the variable is reused further down for later submenus
        // after this one is attached.
        JMenu orarioMenu = new JMenu(bundle.getString("Generic.importaEsporta"));

        if (TrenoMain.getLicense().hasEntitlement("Orario")) {
            item = createMenuItem("MenuOrario.esportaOrarioCSV", "com.cymelia.importazioni.csv.CsvExport", i++, false, ScenarioState.Nessuna);
            orarioMenu.add(item);
        }

        item = createMenuItem("MenuOrario.esportaRailML", "com.cymelia.railml.RailMLExport", i++, false);
        orarioMenu.add(item);
        if (TrenoMain.getLicense().hasEntitlement("Orario")) {
            item = createMenuItem("MenuOrario.esportaFamiglie", "com.cymelia.famiglieImportExport.EsportaFamiglieFrame", i++, false, ScenarioState.Nessuna);
            orarioMenu.add(item);
        }
        item = createMenuItem("MenuOrario.importaOrarioDaCSV", "com.cymelia.importazioni.csv.ImportaPianificatoCSV", i++, false, ScenarioState.ScenarioSbloccato);
        orarioMenu.add(item);
        item = createMenuItem("MenuOrario.importaRailML", "com.cymelia.railml.RailMLImport", i++, false, ScenarioState.ScenarioSbloccato);
        orarioMenu.add(item);
        if (TrenoMain.getLicense().hasEntitlement("Orario")) {
            item = createMenuItem("MenuOrario.importaFamiglie", "com.cymelia.famiglieImportExport.ImportaFamiglieFrame", i++, false, ScenarioState.ScenarioSbloccato);
            orarioMenu.add(item);
        }
                


        // The separator groups the entitlement-specific imports and exports below the general
        // ones.
        addSeparator(orarioMenu);

        if (TrenoMain.getLicense().hasEntitlement("LFT") || TrenoMain.getLicense().hasEntitlement("UK")) {
            item = createMenuItem("MenuOrario.autoImportUK", "com.cymelia.importazioni.NetworkRail.AutoImportUK", i++, false, ScenarioState.Nessuna);
            orarioMenu.add(item);
        }

        if (TrenoMain.getLicense().hasEntitlement("LFT") || TrenoMain.getLicense().hasEntitlement("FNM")) {
            item = createMenuItem("MenuOrario.autoImportFNM", "com.cymelia.importazioni.FNM.AutoImportFNM", i++, false, ScenarioState.Nessuna);
            orarioMenu.add(item);
        }

        if (TrenoMain.getLicense().hasEntitlement("UK")) {
            item = createMenuItem("MenuOrario.esportaOrarioPIF", "com.cymelia.importazioni.NetworkRail.PIF.PIFExport", i++, false, ScenarioState.Nessuna);
            orarioMenu.add(item);
        }

        if (TrenoMain.getLicense().hasEntitlement("JBV")) {
            item = createMenuItem("MenuOrario.esportaRailML24NOR", "com.cymelia.railml.RailMLExport24NOR", i++, false);
            orarioMenu.add(item);
        }

        if (TrenoMain.getLicense().hasEntitlement("LFT")) {
            item = createMenuItem("MenuOrario.esportaRailMLIVU", "com.cymelia.railml.RailMLExportIVU", i++, false);
            orarioMenu.add(item);
        }
 
        if (TrenoMain.getLicense().hasEntitlement("UK")) {
            item = createMenuItem("MenuOrario.esportaOrarioSPG", "com.cymelia.importazioni.NetworkRail.SPG.SPGExport", i++, false, ScenarioState.Nessuna);
            orarioMenu.add(item);
        }
        
         if (TrenoMain.getLicense().hasEntitlement("QLR")) {
            item = createMenuItem("MenuOrario.importaPianificatoQueenslandRailRailML", "com.cymelia.importazioni.queenslandrail.QRImportPianificatoRailML", i++, false, ScenarioState.ScenarioSbloccato);
            orarioMenu.add(item);
         }

        if (TrenoMain.getLicense().hasEntitlement("QLR")) {
            item = createMenuItem("MenuOrario.importaPianificatoQueenslandRailViziRail", "com.cymelia.importazioni.queenslandrail.vizirail.ViziRailImportFrame", i++, false, ScenarioState.ScenarioSbloccato);
            orarioMenu.add(item);
        }

        if (TrenoMain.getLicense().hasEntitlement("QLR")) {
            item = createMenuItem("MenuOrario.importaPianificatoQueenslandRail", "com.cymelia.importazioni.queenslandrail.QRImportPianificato", i++, false, ScenarioState.ScenarioSbloccato);
            orarioMenu.add(item);
        }

        if (TrenoMain.getLicense().hasEntitlement("RFI")) {
            item = createMenuItem("MenuOrario.importazioneTreniTNaz", "com.cymelia.importazioni.ImportaTreniDaTNaz", i++, false, ScenarioState.ScenarioSbloccato);
            orarioMenu.add(item);
        }

  		if (TrenoMain.getLicense().hasEntitlement("LFT")) {
            item = createMenuItem("MenuOrario.importazioneTreniTNazFileAggiuntivi", "com.cymelia.importazioni.ImportaTreniDaTNazFilesAggiuntivi", i++, false, ScenarioState.ScenarioSbloccato);
            orarioMenu.add(item);
        }


        if (TrenoMain.getLicense().hasEntitlement("JBV")) {
            item = createMenuItem("MenuOrario.ImportaOrarioRuteplanJBV", "com.cymelia.importazioni.ImportaOrarioRuteplanJBV", i++, false, ScenarioState.ScenarioSbloccato);
            orarioMenu.add(item);
            item = createMenuItem("MenuOrario.ImportaOrarioTDefJBV", "com.cymelia.importazioni.ImportaOrarioTDefJBV", i++, false, ScenarioState.ScenarioSbloccato);
            orarioMenu.add(item);
            item = createMenuItem("MenuOrario.ImportaOrarioJBVOTFormat", "com.cymelia.importazioni.ImportaOrarioJBVOTFormat", i++, false, ScenarioState.ScenarioSbloccato);
            orarioMenu.add(item);

        }
        
        
         
         if (TrenoMain.getLicense().hasEntitlement("LFT")
                || TrenoMain.getLicense().hasEntitlement("UK")) {
            item = createMenuItem("MenuOrario.importaOrarioNetworkRailCIF", "com.cymelia.importazioni.NetworkRail.CIF.ImportaCIF", i++, false, ScenarioState.ScenarioSbloccato);
            orarioMenu.add(item);
        }
        
        item = createMenuItem("MenuOrario.importaOrarioDaOTXML", "com.cymelia.importazioni.otxml.ImportazioneOTXML", i++, false, ScenarioState.ScenarioSbloccato);
        orarioMenu.add(item);
        
         item = createMenuItem("MenuOrario.ImportaOrarioOTFormat", "com.cymelia.importazioni.ImportaOrarioOTFormat", i++, false, ScenarioState.ScenarioSbloccato);
        orarioMenu.add(item);

        if (TrenoMain.getLicense().hasEntitlement("LFT")) {
            item = createMenuItem("MenuOrario.importaOrarioProRail", "com.cymelia.importazioni.prorail.ImportaPianificatoProRail", i++, false, ScenarioState.ScenarioSbloccato);
            orarioMenu.add(item);
        }

        if (TrenoMain.getLicense().hasEntitlement("JBV")) {
            item = createMenuItem("MenuOrario.importaRailML24NOR", "com.cymelia.railml.RailMLImport24NOR", i++, false, ScenarioState.ScenarioSbloccato);
            orarioMenu.add(item);
        }
        if (TrenoMain.getLicense().hasEntitlement("LFT")) {
            item = createMenuItem("MenuOrario.importaOrarioRailSys", "com.cymelia.importazioni.RailSys.ImportaOrarioRailSys", i++, false, ScenarioState.ScenarioSbloccato);
            orarioMenu.add(item);
        }
        

        if (TrenoMain.getLicense().hasEntitlement("RHB") || TrenoMain.getLicense().hasEntitlement("LFT")) {
            item = createMenuItem("MenuOrario.importaOrarioDaRHB", "com.cymelia.importazioni.rhb.ImportaPianificatoDaRHB", i++, false, ScenarioState.ScenarioSbloccato);
            orarioMenu.add(item);
        }
        
        if (TrenoMain.getLicense().hasEntitlement("SNCF"))  {
            item = createMenuItem("MenuOrario.importaOrarioDaSNCF", "com.cymelia.importazioni.sncf.CaricaOrarioDaSNCF", i++, false, ScenarioState.ScenarioSbloccato);
            orarioMenu.add(item);
        } 

        if (TrenoMain.getLicense().hasEntitlement("LFT")) {
            item = createMenuItem("MenuOrario.importaOrarioTT", "com.cymelia.importazioni.ImportaOrarioTriesteTrasporti", i++, false, ScenarioState.ScenarioSbloccato);
            orarioMenu.add(item);
        }

        
        // Second separator, before the items that copy or add data to existing trains and
        // families.
        addSeparator(orarioMenu);
        
        if (TrenoMain.getLicense().hasEntitlement("Orario"))  {
            item = createMenuItem("MenuInfrastruttura.copiaTreni", "com.cymelia.copiaDaScenario.treni.CopiaTreni", i++, false, ScenarioState.ScenarioSbloccato);
            orarioMenu.add(item);
        } 

        
        if (TrenoMain.getLicense().hasEntitlement("Orario") || TrenoMain.getLicense().hasEntitlement("UK")) {
            item = createMenuItem("MenuOrario.ImportaPeriodicitaCSV", "com.cymelia.importazioni.NetworkRail.ImportaPeriodicitaCSV", i++, false, ScenarioState.Nessuna);
            orarioMenu.add(item);
        }
        
        if (TrenoMain.getLicense().hasEntitlement("LFT")) {
            item = createMenuItem("MenuOrario.importaMRTFamiglie", "com.cymelia.importazioni.mrt.ImportaMRTFamiglie", i++, false, ScenarioState.ScenarioSbloccato);
            orarioMenu.add(item);
        } 
            
        // The service-code import has neither an entitlement check nor a lock requirement.
        item = createMenuItem("MenuOrario.ImportaServiceCode", "com.cymelia.importazioni.serviceCodeImport.ImportaServiceCode", i++, false);
        orarioMenu.add(item);
        
        if (TrenoMain.getLicense().hasEntitlement("LFT")) {
            item = createMenuItem("MenuOrario.importaCambiComposizione", "com.cymelia.importazioni.NetworkRail.SPG.ImportaCambiComposizione", i++, false, ScenarioState.ScenarioSbloccato);
            orarioMenu.add(item);
        }
        
        if (TrenoMain.getLicense().hasEntitlement("Orario")) {
            item = createMenuItem("MenuOrario.importaComposizioniTreni", "com.cymelia.importazioni.importTrainset.ImportTrainset", i++, false, ScenarioState.ScenarioSbloccato);
            orarioMenu.add(item);
        }
        
        if (TrenoMain.getLicense().hasEntitlement("LFT")) {
            item = createMenuItem("MenuOrario.importaPesenti", "com.cymelia.importazioni.ImportaDaPesenti", i++, false, ScenarioState.ScenarioSbloccato);
            orarioMenu.add(item);
        }

        menu.add(orarioMenu);

        if (TrenoMain.getLicense().hasEntitlement("Orario"))  {
            // undo and redo are command names handled in createWindow; both take Ctrl shortcuts
            // and require an unlocked scenario.
            item = createMenuItem("MenuOrario.undo", "undo", i++, true, ScenarioState.ScenarioSbloccato, 'Z', KeyEvent.VK_Z);
            menu.add(item);
        }

        if (TrenoMain.getLicense().hasEntitlement("LFT"))  {
            item = createMenuItem("MenuOrario.redo", "redo", i++, true, ScenarioState.ScenarioSbloccato, 'Y', KeyEvent.VK_Y);
            menu.add(item);
        }

        // dbreload has no shortcut but the same unlocked-scenario requirement.
        item = createMenuItem("MenuOrario.dbreload", "dbreload", i++, false, ScenarioState.ScenarioSbloccato);
        menu.add(item);


        trenoMain.jMenuBar.add(menu);
        
        menu = new JMenu(bundle.getString("MenuGrafici.titolo"));
        
        if (TrenoMain.getLicense().hasEntitlement("RNC")) {
            item = createMenuItem("MenuGrafici.orarioReticolare", "com.cymelia.reticolare.OrarioReticolare", i++, false);
            menu.add(item);
        }
        
        
        // An accelerator with the default Nessuna state goes through the six-argument overload.
        item = createMenuItem("MenuGrafici.grafoRete", "com.cymelia.base.GrafoRete2", i++, false, 'N', KeyEvent.VK_N);
        menu.add(item);

        if (TrenoMain.getLicense().hasEntitlement("RNC")) {
            item = createMenuItem("MenuGrafici.schemaLinee", "com.cymelia.schemaLinee.SchemaLinee", i++, false);
            menu.add(item);
        }
        
        if (TrenoMain.getLicense().hasEntitlement("RNC")) {
            item = createMenuItem("MenuGrafici.UIC405", "com.cymelia.schemaLinee.UIC405", i++, false);
            menu.add(item);
        }
        
        if (TrenoMain.getLicense().hasEntitlement("LFT")) {
            item = createMenuItem("MenuGrafici.UIC406", "com.cymelia.schemaLinee.UIC406", i++, false);
            menu.add(item);
        }
        if (TrenoMain.getLicense().hasEntitlement("Orario")) {
            item = createMenuItem("MenuGrafici.rostering", "com.cymelia.rostering.ControlloRostering", i++, false);
            menu.add(item);
        }

        if (TrenoMain.getLicense().hasEntitlement("JBV")) {
            item = createMenuItem("MenuGrafici.confrontoReti", "com.cymelia.scenari.confrontoReti", i++, false);
            menu.add(item);
        }

        if (TrenoMain.getLicense().hasEntitlement("LFT")) {
            item = createMenuItem("MenuGrafici.compliancyCheck", "com.cymelia.compliancycheck.CompliancyCheck", i++, false);
            menu.add(item);
        }

        if (TrenoMain.getLicense().hasEntitlement("Toronto")) {
            item = createMenuItem("MenuGrafici.compliancyCheckToronto", "com.cymelia.compliancycheck.Toronto.CCTorontoFrame", i++, false);
            menu.add(item);
        }

        if (TrenoMain.getLicense().hasEntitlement("LFT")) {
            item = createMenuItem("MenuGrafici.TTPRChecker", "com.cymelia.ttprChecker.TTPRChecker", i++, false);
            menu.add(item);
        }
        trenoMain.jMenuBar.add(menu);
        
        // The MenuAnalisi menu exists only with the Circolato entitlement. Most imports inside it
        // require a locked scenario (ScenarioBloccato), the opposite of the timetable imports,
        // which require an unlocked one.
        if (TrenoMain.getLicense().hasEntitlement("Circolato")) {

            menu = new JMenu(bundle.getString("MenuAnalisi.titolo"));

            item = createMenuItem("MenuAnalisi.storicoTracce", "com.cymelia.base.ControlloStoricoTracce", i++, false);
            menu.add(item);

            item = createMenuItem("MenuAnalisi.grafoPuntualita", "com.cymelia.graforete.GrafoPuntualita", i++, false);
            menu.add(item);

            item = createMenuItem("MenuAnalisi.confrontoScenari", "com.cymelia.circolato.ConfrontoScenari", i++, false);
            menu.add(item);

            item = createMenuItem("MenuAnalisi.diagnosticaRete", "com.cymelia.graforete.DiagnosticaRete", i++, false);
            menu.add(item);

            item = createMenuItem("MenuAnalisi.storicoBinari", "com.cymelia.occupazioneBinari.OccupazioneBinariCircolato", i++, false);
            menu.add(item);

            item = createMenuItem("MenuAnalisi.analisiPiazzamenti", "com.cymelia.circolato.AnalisiPiazzamenti", i++, false);
            menu.add(item);

            if (TrenoMain.getLicense().hasEntitlement("LFT")) {
                item = createMenuItem("MenuAnalisi.qualitaEsercizio", "com.cymelia.circolato.QualitaEsercizio", i++, false);
                menu.add(item);
            }

            item = createMenuItem("MenuAnalisi.analisiRitardi", "com.cymelia.circolato.qualita.AnalisiRitardi", i++, false);
            menu.add(item);

            item = createMenuItem("MenuAnalisi.analisiCorridoi", "com.cymelia.circolato.analisiCorridoi.analisiCorridoi", i++, false);
            menu.add(item);

            item = createMenuItem("MenuAnalisi.evoluzioneRitardi", "com.cymelia.circolato.evoluzione.EvoluzioneRitardi", i++, false);
            menu.add(item);
            if (TrenoMain.getLicense().hasEntitlement("RNC")) {
                item = createMenuItem("MenuAnalisi.diagrammaUtilizzo", "com.cymelia.diagrammaUtilizzo.DiagrammaUtilizzo", i++, false);
                menu.add(item);
            }

            item = createMenuItem("MenuAnalisi.timeInterval", "com.cymelia.diagrammaUtilizzo.TrainInterval", i++, false);
            menu.add(item);

            item = createMenuItem("MenuAnalisi.visualizzaCircolato", "com.cymelia.circolato.CircolatoViewer", i++, false);
            menu.add(item);


            item = createMenuItem("MenuAnalisi.visualizzaCircolatoSenzaPianificato", "com.cymelia.circolato.CircolatoSenzaPianificatoViewer", i++, false);
            menu.add(item);

            item = createMenuItem("MenuAnalisi.analisiCircolatoSenzaPianificato", "com.cymelia.circolato.CircolatoSenzaPianificatoReport", i++, false);
            menu.add(item);

            item = createMenuItem("MenuAnalisi.ritardiSecondari", "com.cymelia.ritardisecondari.RitardiSecondari", i++, false);
            menu.add(item);

            item = createMenuItem("MenuAnalisi.analisiRitardiSecondari", "com.cymelia.ritardisecondari.analisiFine.AnalisiRitardiSecondariFine", i++, false);
            menu.add(item);





            // orarioMenu is reassigned to a fresh submenu; the earlier timetable submenu was
            // already attached to its menu.
            orarioMenu = new JMenu(bundle.getString("Generic.importaEsporta"));

            item = createMenuItem("MenuCircolato.esportaCircolato", "com.cymelia.circolato.export.ExportCircolato", i++, false);
            orarioMenu.add(item);

            if (TrenoMain.getLicense().hasEntitlement("LFT")) {
                item = createMenuItem("MenuCircolato.importaCircolatoCalifornia", "com.cymelia.importazioni.california.ImportaCircolatoCalifornia", i++, false, ScenarioState.ScenarioBloccato);
                orarioMenu.add(item);
            }

            item = createMenuItem("MenuCircolato.caricaCircolatoCSV", "com.cymelia.importazioni.csv.ImportaCircolatoCSV", i++, false, ScenarioState.ScenarioBloccato);
            orarioMenu.add(item);

            item = createMenuItem("MenuCircolato.importaCircolatoSenzaPianificato", "com.cymelia.importazioni.circolatoSenzaPianificato.ImportazioneCircolatoTreno", i++, false, ScenarioState.ScenarioBloccato);
            orarioMenu.add(item);

            if (TrenoMain.getLicense().hasEntitlement("JBV")) {
                item = createMenuItem("MenuCircolato.ImportaCirolatoJBV", "com.cymelia.importazioni.ImportaCircolatoJBV", i++, false, ScenarioState.ScenarioBloccato);
                orarioMenu.add(item);
            }

            if (TrenoMain.getLicense().hasEntitlement("UK")) {
                item = createMenuItem("MenuCircolato.ImportaCirolatoNetworkRail", "com.cymelia.importazioni.NetworkRail.ImportaCircolatoNetworkRail", i++, false, ScenarioState.ScenarioBloccato);
                orarioMenu.add(item);
            }

            // This import alone in the submenu accepts either lock state.
            item = createMenuItem("MenuOT.caricaCircolatoXML", "com.cymelia.ot.ImportaCircolatoRailML", i++, false, ScenarioState.Nessuna);
            orarioMenu.add(item);
            if (TrenoMain.getLicense().hasEntitlement("QLR")) {
                item = createMenuItem("MenoOrario.importaCircolatoQueenslandRail", "com.cymelia.importazioni.queenslandrail.QRImportCircolato", i++, false, ScenarioState.ScenarioBloccato);
                orarioMenu.add(item);
            }

             if (TrenoMain.getLicense().hasEntitlement("RFI")) {
                item = createMenuItem("MenuCircolato.caricaCircolatoZIP", "com.cymelia.circolato.ImportaCircolatoZIP", i++, false, ScenarioState.ScenarioBloccato);
                orarioMenu.add(item);
            }

             if (TrenoMain.getLicense().hasEntitlement("LFT")) {
                item = createMenuItem("MenuCircolato.ImportaRendicontazioneTermini", "com.cymelia.importazioni.ImportaRendicontazioneTermini", i++, false, ScenarioState.ScenarioBloccato);
                orarioMenu.add(item);
              }


            if (TrenoMain.getLicense().hasEntitlement("RHB") || TrenoMain.getLicense().hasEntitlement("LFT")) {
                item = createMenuItem("MenuCircolato.importaCircolatoDaRHB", "com.cymelia.importazioni.rhb.ImportaCircolatoDaRHB", i++, false, ScenarioState.ScenarioBloccato);
                orarioMenu.add(item);
            }

            if (TrenoMain.getLicense().hasEntitlement("SMA")) {
                item = createMenuItem("MenuCircolato.importaCircolatoDaSMA", "com.cymelia.importazioni.SMA.CaricaCircolatoDaSMA", i++, false, ScenarioState.ScenarioBloccato);
                orarioMenu.add(item);
            }

            if (TrenoMain.getLicense().hasEntitlement("SNCF")) {
                item = createMenuItem("MenuCircolato.importaCircolatoDaSNCF", "com.cymelia.importazioni.sncf.CaricaCircolatoDaSNCF", i++, false, ScenarioState.ScenarioBloccato);
                orarioMenu.add(item);
            }
            if (TrenoMain.getLicense().hasEntitlement("SMAch")) {
                item = createMenuItem("MenuCircolato.importaCircolatoDaSNCFSMA", "com.cymelia.importazioni.SMAch.ImportazioneCircolatoSNCFSMA", i++, false, ScenarioState.ScenarioBloccato);
                orarioMenu.add(item);
            }

            if (TrenoMain.getLicense().hasEntitlement("LFT")) {
                item = createMenuItem("MenuCircolato.ImportaCirolatoTT", "com.cymelia.importazioni.ImportaCircolatoTT", i++, false, ScenarioState.ScenarioBloccato);
                orarioMenu.add(item);
            }

            menu.add(orarioMenu);

            trenoMain.jMenuBar.add(menu);
        }
            
        // The Realtime menu and its import submenu exist only with that entitlement; both imports
        // inside need a locked scenario.
        if (TrenoMain.getLicense().hasEntitlement("Realtime")) {
            
            menu = new JMenu(bundle.getString("MenuRealtime.titolo"));
            
            item = createMenuItem("MenuRealtime.storicoCircolatoLinea", "com.cymelia.base.ControlloCircolatoLinea", i++, false);
            menu.add(item);
            
            orarioMenu = new JMenu(bundle.getString("MenuRealtime.titoloImport"));
            
            if (TrenoMain.getLicense().hasEntitlement("Vecturis")) {
                item = createMenuItem("MenuRealtime.importaCircolatoLineaVecturis", "com.cymelia.importazioni.Vecturis.VecturisCircolatoLinea", i++, false, ScenarioState.ScenarioBloccato);
                orarioMenu.add(item);
            }
            
            if (TrenoMain.getLicense().hasEntitlement("LFT")) {
                item = createMenuItem("MenuRealtime.caricaCircolatoLinea", "com.cymelia.importazioni.circolatoLinea.ImportaCircolatoLinea", i++, false, ScenarioState.ScenarioBloccato);
                orarioMenu.add(item);
            }
            
            menu.add(orarioMenu);
            trenoMain.jMenuBar.add(menu);
        }

        // OT menu; some items inside need an additional entitlement.
        if (TrenoMain.getLicense().hasEntitlement("OT"))   {

            menu = new JMenu(bundle.getString("MenuOT.titolo"));

            item = createMenuItem("MenuOT.importaPath", "com.cymelia.ot.ImportaPath", i++, false);
            menu.add(item);

            if (TrenoMain.getLicense().hasEntitlement("LFT")){
                item = createMenuItem("MenuOT.importaPathNL", "com.cymelia.ot.ImportaPathNL", i++, false);
            menu.add(item);
            }

            item = createMenuItem("MenuOT.distribuzioniOT", "com.cymelia.ot.distribuzioni.ot", i++, false);
            menu.add(item);

            item = createMenuItem("MenuOT.oreDiPunta", "com.cymelia.ot.OreDiPunta", i++, false);
            menu.add(item);

            if ( TrenoMain.getLicense().hasEntitlement("LFT")){
                item = createMenuItem("MenuOT.localizzazionePrecedenze", "com.cymelia.ot.LocalizzazionePrecedenze", i++, false);
                menu.add(item);

                item = createMenuItem("MenuOT.connections", "com.cymelia.ot.Connections", i++, false);
                menu.add(item);
            }

            item = createMenuItem("MenuOT.corse", "com.cymelia.ot.CreaCourses", i++, false);
            menu.add(item);

            if (TrenoMain.getLicense().hasEntitlement("JBV")) {
                item = createMenuItem("MenuOT.rules", "com.cymelia.ot.rules.CreaRules", i++, false);
                menu.add(item);
            }

            trenoMain.jMenuBar.add(menu);
        }


        // Micro menu, whose first item reuses a name already registered in the OT menu.
        if (TrenoMain.getLicense().hasEntitlement("Micro"))   {

            menu = new JMenu(bundle.getString("MenuMicro.titolo"));

            item = createMenuItem("MenuOT.oreDiPunta", "com.cymelia.ot.OreDiPunta", i++, false);
            menu.add(item);

           item = createMenuItem("MenuMicro.microExport", "com.cymelia.micro.MicroExport", i++, false);
           menu.add(item);
           item = createMenuItem("MenuMicro.trainTemplatesExport", "com.cymelia.micro.TrainTemplatesExport", i++, false);
           menu.add(item);

           item = createMenuItem("MenuMicro.distribuzioni", "com.cymelia.micro.distribuzioni.Distribuzioni", i++, false);
           menu.add(item);
           if (TrenoMain.getLicense().hasEntitlement("LFT"))   {
            item = createMenuItem("MenuMicro.simSetupComparator", "com.cymelia.micro.distribuzioni.SimSetupComparator", i++, false);
            menu.add(item);
            }

            item = createMenuItem("MenuMicro.trilogyManagement", "com.cymelia.micro.TrilogyManagementFrame", i++, false);
            menu.add(item);
            
            trenoMain.jMenuBar.add(menu);
       }

        // Test menu, only with the LFT entitlement.
        if (TrenoMain.getLicense().hasEntitlement("LFT")) {
            menu = new JMenu(bundle.getString("MenuTest.titolo"));

            item = createMenuItem("MenuTest.testModuloGrafico", "com.cymelia.fondamentali.grafica.test.TestPannelloGrafico", i++, false);
            menu.add(item);

            JMenuItem throwTest;
            throwTest = new JMenuItem("Test eccezione");
            // This item throws from its action listener on the event dispatch thread; it is a
            // plain JMenuItem with no index and never goes through createWindow.
            throwTest.addActionListener(e -> {
                throw new IllegalStateException("This is a test!");
            });
            menu.add(throwTest);

            trenoMain.jMenuBar.add(menu);
        }

        // Help menu
        menu = new JMenu("?");
        // Help menu items are plain JMenuItems outside the index scheme, so they have no entries
        // in menuIndexByName, menuRestrictions or the window cache and skip the checks in
        // createWindow.
        item = new JMenuItem(bundle.getString("MenuInfo.Licenza"));
        item.addActionListener(e -> {
            // No license dialog is shown when ProductLicense.get returns null.
            ProductLicense productLicense = ProductLicense.get();

            if(productLicense != null) {
                LicenseInformationGUI.displayAndValidate(trenoMain, true, productLicense);
            }
        });
        menu.add(item);
        item = new JMenuItem(bundle.getString("MenuInfo.InformazioniSu"));
        // A new AboutDialog with no owner is created on each click.
        item.addActionListener(e -> (new AboutDialog(null)).setVisible(true));
        menu.add(item);
        trenoMain.jMenuBar.add(menu);
    }
    
    /**
     * Accelerator overload without a lock state; forwards ScenarioState.Nessuna.
     */
    private JMenuItem createMenuItem(String title, String className, int index, boolean hasIcon, char accelerator, int keyCode) {        
        return createMenuItem(title, className, index, hasIcon, ScenarioState.Nessuna, accelerator, keyCode);
    }
  
    /**
     * Plain overload: no accelerator and no lock state.
     */
    private JMenuItem createMenuItem(String title, String className, int index, boolean hasIcon) {
        return createMenuItem(title, className, index, hasIcon, ScenarioState.Nessuna);
    }

    /**
     * Builds the item through the five-argument overload, then adds a Ctrl accelerator and the
     * shortcut entry. The char widens to int and is read as a key code, which for uppercase
     * letters and digits equals the matching KeyEvent constant, for example 'L' and KeyEvent.VK_L
     * are both 76.
     */
    private JMenuItem createMenuItem(String title, String className, int index, boolean hasIcon, ScenarioState state, char accelerator, int keyCode) {
        JMenuItem item = createMenuItem(title, className, index, hasIcon, state);

        item.setAccelerator(KeyStroke.getKeyStroke(accelerator, InputEvent.CTRL_DOWN_MASK));

        //associa il codice del tasto alla voce di menu, per le scorciatoie
        Map <Integer, String> menucommand = new HashMap<>();

        // Each call stores a new one-entry map under the key code, so a key code keeps only the
        // item registered last and openMenuCommand always finds a single entry.
        menucommand.put(index, className);
        menuCommands.put(keyCode, menucommand);

        return item;
    }
    
    private JMenuItem createMenuItem(String title, String className, int index, boolean hasIcon, ScenarioState state) {
        
        // The last registration for a className wins. "com.cymelia.ot.OreDiPunta" is registered in
        // both the OT and the Micro menus, so with both entitlements openWindow uses the Micro
        // index. The restriction is overwritten the same way.
        menuIndexByName.put(className, index);
        menuRestrictions.put(className, state);
        // The title is a bundle key; ResourceBundle.getString throws MissingResourceException for
        // a key the bundle lacks, which would stop buildMenus.
        JMenuItem item = new JMenuItem(bundle.getString(title));

        if (hasIcon) {
            item.setIcon(pointIcon);
        }

        // The listener receives the same index and registered name that createWindow takes.
        ActionListener listener = new CommandListener(this, index, className);

        item.addActionListener(listener);

        return item;
    }
    
    /**
     * Adds an opaque horizontal JSeparator directly, instead of JMenu.addSeparator.
     */
    private void addSeparator(JMenu menu) {
        JSeparator separatore = new JSeparator(SwingConstants.HORIZONTAL); 
        separatore.setOpaque(true);  
        menu.add(separatore);        
    }

    /**
     * Empty: nothing in this class changes when a scenario id is applied.
     */
    @Override
    public void applyMode(int idScenario) {
    }

    /**
     * Tries to release everything tied to the current scenario and reports whether it succeeded.
     * Editors go first, then the windows this class tracks, then any other visible window of the
     * application except the main window, the selection dialog, the license dialog, editors and
     * PersistentWindow instances. Windows with unsaved data go to TimetableFactory.registerWindow
     * instead of being disposed, and the final answer comes from
     * TimetableFactory.isEditable(this).
     */
    @Override
    public boolean canDisconnect(){

        // Both flags are raised because this method loops over both editor maps with removeIf.
        closing=true;
        resetting=true;
        // Train editors are asked first, so each one can offer to save before the general window
        // sweep below disposes of anything.
        // Editors that close are dropped here, since their own removal is ignored meanwhile.
        trainPanels.values().removeIf(pannello -> pannello.confirmClose());//chiede se vogliono salvare o no

        // An editor whose confirmAndClose returns false stays in the map here; the map is cleared
        // at the end of the method unless an early return happens first.
        secondaryPanels.values().removeIf(pannello -> pannello.confirmAndClose());//idem
        closing=false;
        resetting=false;

        // The registration list is emptied before the sweeps, so afterwards it holds only the
        // windows found with unsaved data during this call.
        TimetableFactory.clearWindows();
        boolean allClosed=true;
        //le finestre aperte 
        for (Window w:openWindows)
        {
            //se sono visibili
            if (w.isVisible())
            {
               
                // A window offering unsaved data stays open and is registered; one with nothing to
                // save is disposed.
                if (w instanceof IModifica)
                {
                    // chiedo se ha qualcosa di salvabile
                    if (((IModifica)w).hasUnsavedData())
                    {
                        TimetableFactory.registerWindow((IModifica)w);
                    }
                    else
                    {
                        w.dispose();//nulla da salvare: la rilascio
                    }
                }
                else
                {
                    // Windows without the unsaved-data interface are always closed; DocumentHandle
                    // windows get close() before dispose.
                    if (w instanceof DocumentHandle)
                    {
                        ((DocumentHandle)w).close();
                    }
                    w.dispose(); // queste chiudono tutte
                }
                // Checked after the window was handled, so a false answer comes after it was
                // disposed or registered. The early return then skips the rest of the sweep, the
                // second sweep, TrilogyManager.reset and the clearing of the editor maps.
                if ((w instanceof AscoltatoreDati)&&!TimetableFactory.isEditable((AscoltatoreDati)w))
                {
                    return false;
                }
            }
            
        }
        
        //ora le altre finestre dell'applicazione
        for (Window w : Window.getWindows())
        {
            //esclusi certi tipi

            if (w.isVisible() && w != trenoMain && !(w instanceof ScenarioSelectionDialog)
                    && !(w instanceof LicenseInformationGUI) && !(w instanceof TrainTimetableEditor)
                    && !(w instanceof EditorOrarioFamiglia) && !(w instanceof PersistentWindow) && !openWindows.contains(w))
            {

                // Same save-or-dispose rule for visible windows opened outside createWindow; the
                // openWindows.contains test keeps the first sweep's windows from being handled
                // twice.
                if (w instanceof IModifica)
                {
                    //chiede se ha qualcosa di salvabile
                    if (((IModifica)w).hasUnsavedData())
                    {
                        TimetableFactory.registerWindow((IModifica)w);
                    }
                    else
                    {
                        w.dispose();
                    }
                }
                else
                {
                    if (w instanceof DocumentHandle)
                    {
                        ((DocumentHandle)w).close();
                    }
                    w.dispose();

                }
                // Same early return as in the first sweep, for data listeners found outside
                // openWindows.
                if ((w instanceof AscoltatoreDati)&&!TimetableFactory.isEditable((AscoltatoreDati)w))
                {
                     return false;
                }
            }
        }

        // Final verdict: when isEditable(this) is true, every tracked window counts as closed and
        // openWindows is emptied.
        allClosed=TimetableFactory.isEditable(this);
        if (allClosed) 
            openWindows.clear();
        else 
        {
            // Otherwise openWindows keeps only windows that still hold unsaved data. Clean
            // IModifica windows are disposed and every other entry is dropped; those were already
            // disposed in the first sweep if they were visible.
            for (Iterator<Window> itt = openWindows.iterator(); itt.hasNext();)
            {
                Window w = itt.next();
                if (w instanceof IModifica)
                {
                    if (((IModifica)w).hasUnsavedData())
                        continue;
                    else 
                        w.dispose();
                }
                itt.remove();
            }
        }
        // TrilogyManager is reset and both editor maps are cleared whatever the verdict, as long
        // as no early return happened.
        TrilogyManager.reset();
        trainPanels.clear();
        secondaryPanels.clear();
        return allClosed;
    }
    /**
     * registra l'editor aperto per un treno
     */
    public void putTrainPanel(TrenoRiferimento key, TrainTimetableEditor pannello)
    {
        // Replaces any editor already registered for the same train reference.
        trainPanels.put(key, pannello);
    }
    
    public TrainTimetableEditor getTrainPanel(TrenoRiferimento key)
    {
        // Returns null when no editor is registered for that reference.
        return trainPanels.get(key);
    }
    
    public void removeTrainPanel(TrenoRiferimento key)
    {
        // Ignored while closing is set, so a bulk close that loops over trainPanels is not
        // disturbed by editors removing themselves.
        if (!closing) {
            trainPanels.remove(key);
        }   
    }
    
    /**
     * Asks every train editor to confirm closing. The map is emptied afterwards whether or not
     * each editor agreed, and closing blocks self-removal during the loop.
     */
    public void closeTrainPanels()
    {
        closing = true;
        for (TrainTimetableEditor p : trainPanels.values()) {
            p.confirmClose();
        }
        
        trainPanels.clear();
        closing = false;
    }
    
    /**
     * Closes the editors, then disposes every visible tracked window except BloccaScenario ones,
     * then forgets all of them. A skipped BloccaScenario window stays on screen but leaves
     * openWindows, so later refresh broadcasts no longer reach it.
     */
    public void closeAllWindows()
    {
        closeTrainPanels();
        closeSecondaryPanels();
        
        for (Window w : openWindows) {
            if (w.isVisible()) {
                if (w instanceof BloccaScenario) continue;
                
                if (w instanceof DocumentHandle)
                {
                    ((DocumentHandle)w).close();
                }
                else if (w instanceof AscoltatoreDati)
                {
                    // The isEditable result is not used here; the window is disposed on the next
                    // line either way.
                    TimetableFactory.isEditable((AscoltatoreDati)w);
                }
                w.dispose();
            }
        }
        
        // The editor maps were already cleared by the two close methods; openWindows is emptied
        // including hidden and skipped windows.
        trainPanels.clear();
        secondaryPanels.clear();
        openWindows.clear();
    }
    
    public void putSecondaryPanel(int key, EditorOrarioFamiglia pannello)
    {
        // Replaces any editor already registered under the same key.
        secondaryPanels.put(key, pannello);
    }
    
    public EditorOrarioFamiglia getSecondaryPanel(int key)
    {
        return secondaryPanels.get(key);
    }
    
    public void removeSecondaryPanel(int key)
    {
        // Guarded by resetting, unlike removeTrainPanel which checks closing.
        if (!resetting)
            secondaryPanels.remove(key);
    }
    
    /**
     * Same bulk close as closeTrainPanels, for EditorOrarioFamiglia editors, using resetting as
     * the guard and clearing the map regardless of each answer.
     */
    public void closeSecondaryPanels()
    {
        resetting = true;
        for (EditorOrarioFamiglia p : secondaryPanels.values()) {
            p.confirmAndClose();
        }
        
        secondaryPanels.clear();
        resetting = false;
    }
    
    /**
     * Lets windows built elsewhere join openWindows, and with it the refresh broadcasts and both
     * close sweeps.
     */
    public void addOpenWindow(Window w)
    {
        openWindows.add(w);
    }
    
    /**
     * True for key code 85 registered in the constructor and for each accelerator key code
     * registered while building the menus.
     */
    public boolean hasMenuCommand(int code) {
        return menuCommands.containsKey(code);
    }
    
  
    /**
     * Hides the loading dialog if one is set, then shows the generic open-error message.
     */
    public void showOpenError() {
        if (loadingDialog != null) {
            loadingDialog.setVisible(false);
        }
        
        Dialogs.showMessageWithType(null, bundle.getString("Generic.erroreAperturaModulo"), bundle.getString("Generic.erroreAperturaModuloTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
    }
    
    /**
     * Resolves a key code to its stored index and name and opens that entry through createWindow,
     * with the same license and lock checks as a menu click. The inner map holds a single entry,
     * so the loop returns on its first pass; an unknown code gives null. Example: after buildMenus
     * the L key code opens, or re-shows, the window behind the lines item.
     */
    public Window openMenuCommand(int code) {
       if (hasMenuCommand(code))
       {
          for (Map.Entry<Integer, String> menu : menuCommands.get(code).entrySet())
          {
                int index= menu.getKey();
                String menuName = menu.getValue();
                return createWindow( index, menuName);
          }
       }
        
        return null;
    }
    
    /**
     * Empty: data refresh notifications do nothing in this class.
     */
    @Override public void dataRefreshed(FiltroTreni filtro) {
    }
    
    /**
     * Empty: there is no save button in this class to update.
     */
    @Override public void aggiornaBottoneSalva() {
    }
    
  
    
    /**
     * Returns the live settings map of one module for the current database catalog and scenario,
     * found in TrenoMain.defaultData.modules under module, then catalog name, then scenario id.
     * Each missing level is created by computeIfAbsent, so the result is never null and values put
     * into it stay in defaultData until it is saved. Example: module AutoImportUK, catalog c and
     * scenario 7 give modules[AutoImportUK][c][7], an empty map on first use.
     */
    public Map<String, Object> getScenarioData(String module)  {
        try {
            String dbName = trenoMain.connection.getCatalog();
            // A scenario must already be chosen, since its id is read without a null check; the
            // casts below are unchecked and rely on each level holding a map.
            int scenario = this.scenario.idScenario;
            return (Map<String, Object>) ((Map<Integer, Object>) 
                    TrenoMain.defaultData.modules.computeIfAbsent(module, m -> new HashMap<>())
                    .computeIfAbsent(dbName, m -> new HashMap<>()))
                    .computeIfAbsent(scenario, (Integer d) -> new HashMap<>());
        } catch (SQLException ex) {
            // If the catalog name cannot be read, a fresh empty map not linked to defaultData is
            // returned, so values written to it are not saved.
            ex.printStackTrace();
            return new HashMap<>();
        }
    }
    
    /**
     * Same tree as getScenarioData, but under scenario key 0, for settings shared by every
     * scenario of the catalog; it does not read this.scenario, so it can be called before a
     * scenario is chosen.
     */
    public Map<String, Object> getCatalogData(String module) {
        try {
            String dbName = trenoMain.connection.getCatalog();
            int scenario = 0;
            return (Map<String, Object>) ((Map<Integer, Object>) 
                    TrenoMain.defaultData.modules.computeIfAbsent(module, m -> new HashMap<>())
                    .computeIfAbsent(dbName, m -> new HashMap<>()))
                    .computeIfAbsent(scenario, (Integer d) -> new HashMap<>());
        } catch (SQLException ex) {
            // On a catalog error this also returns a detached empty map.
            ex.printStackTrace();
            return new HashMap<>();
        }
    }
    
    /**
     * Returns the module's top-level map, the same one whose entries keyed by catalog name hold
     * the per-catalog and per-scenario data above.
     */
    public Map<String, Object> getDefaultData(String module) {
        return TrenoMain.defaultData.modules.computeIfAbsent(module, m -> new HashMap<>());
    }

    /**
     * Writes defaultData out through save; nothing is cleared here.
     */
    public void resetDefaultData() {
        TrenoMain.defaultData.save();
    }
    
    /**
     * After confirmation, closes every window and replaces the entry for the current catalog with
     * an empty map in every module, dropping both the scenario and the catalog-wide settings for
     * this database; other catalogs are kept. The emptied tree is then saved.
     */
    public void resetAllSettings() {
        int buttonSelected = Dialogs.askChoiceWithOptions(null, bundle.getString("MenuSettaggi.msgChiusuraFinestreEReset"), 
                bundle.getString("MenuSettaggi.conferma"), Dialogs.INPUT_TYPE, 
                Dialogs.WARNING_MESSAGE_TYPE);
        
        // Any answer other than OK leaves windows and settings untouched.
        if (buttonSelected != Dialogs.OK_RESULT) return;
        
        // Windows are closed first; maps fetched earlier through getScenarioData or getCatalogData
        // are cut off by the reset, and writes to them are no longer saved.
        closeAllWindows();
        
        try {
            String dbName = trenoMain.connection.getCatalog();
            for (Map<String, Object> m : TrenoMain.defaultData.modules.values()) {
                m.put(dbName, new HashMap<>());
            }

            resetDefaultData();
        } catch (SQLException ex) {
            // If the catalog name cannot be read, nothing is reset or saved, although the windows
            // are already closed.
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Passes a train list string to every visible tracked window that implements TrainsListener;
     * hidden windows and windows outside openWindows get nothing.
     */
    public void refreshTrainsList(String trains) {
       
        for (Window w : openWindows) {
            if (w.isVisible() && w instanceof TrainsListener) {                
                TrainsListener listener = (TrainsListener) w;
                listener.updateTrainsList(trains);
            }
        }
    }

    /**
     * Passes the train references and the per-train pairs of change strings unchanged to each
     * visible tracked TrainBundlesListener.
     */
    public void refreshTrainBundles(List<TrenoRiferimento> refs, Map<TrenoRiferimento, Pair<String, String>> howModified) {
        for (Window w : openWindows) {
            if (w.isVisible() && w instanceof TrainBundlesListener) {                
                TrainBundlesListener listener = (TrainBundlesListener) w;
                listener.updateTrainBundlesList(refs, howModified);
            }
        }
    }

    /**
     * Turns the group string into the numbers of modified trains in those groups: group ids from
     * findGroupIds, the trains of each family, only those in getTreniModificati, mapped to train
     * numbers and joined with a comma and a space. Example: two matched families with trains 101,
     * 102 and 201, of which only 102 and 201 are modified, give "102, 201".
     */
    public void refreshTrainGroups(String groups) {
        String trains = services.getGroupManager().findGroupIds(groups)
            .stream()
            .flatMap(g -> services.getGroupManager().getFamilyTrains(g).stream())
            .filter(t -> services.getTreni().getTreniModificati().contains(t))
            .map(t -> services.getTreni().getNumeroTreno(t))
            .collect(Collectors.joining(", "));
        
        for (Window w : openWindows) {
            // Group listeners get the original group string. Only windows that are not group
            // listeners fall through to the train list, so a window implementing both interfaces
            // receives just the group update.
            if (w.isVisible() && w instanceof TrainGroupsListener) {
                TrainGroupsListener listener = (TrainGroupsListener) w;
                listener.updateTrainGroupsList(groups);
            }
            
            else if (w.isVisible() && w instanceof TrainsListener) {
                TrainsListener listener = (TrainsListener) w;
                listener.updateTrainsList(trains);
            }
        }
    }

    /**
     * Passes the changed path locations to each visible tracked PathUpdateListener; other windows
     * are skipped.
     */
    public void refreshPaths(List<PathLocation> locs) {
        for (Window w : openWindows) {
            if (w.isVisible() && w instanceof PathUpdateListener) {
                PathUpdateListener listener = (PathUpdateListener) w;
                listener.updatePath(locs);
            }
        }
        
    }

    /**
     * Tells each visible tracked RtcStateListener to refresh its micro-simulation state display;
     * hidden windows are skipped.
     */
    public void refreshRtcState() {
        for (Window w : openWindows) {
            if (w.isVisible() && w instanceof RtcStateListener) {
                RtcStateListener listener = (RtcStateListener) w;
                listener.refreshRTCState();
            }
        }
    }

    
}
