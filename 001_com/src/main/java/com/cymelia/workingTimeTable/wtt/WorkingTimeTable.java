/*
 * Builds a working timetable: appended corridors fill a station selection table, where each
 * station can add arrival, departure, track, line and margin rows. Generating turns those rows,
 * together with a date, a direction and category, collection and train group filters, into one
 * column per train. The result is shown in the right-hand table and can be exported to a
 * spreadsheet. Corridors are kept in step across idCorridoi, the position-keyed datiArchiCorridoi
 * and two table models, so every add, delete or move touches all of them. Parameters are saved and
 * loaded as serialized WTTSaveData, batch mode exports several files, and window choices persist
 * in the scenario data map.
 */
package com.cymelia.workingTimeTable.wtt;

import com.michaelbaranov.microba.calendar.DatePicker;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.localita.StationStop;
import com.cymelia.editor.MainWindowController;
import com.cymelia.editor.TrainGroupsListener;
import com.cymelia.fondamentali.CheckBoxList;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.DateRangeVetoPolicy;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.combo.GruppoCollezioniComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.poi.TableMerger;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.DatiCorridoioArco;
import com.cymelia.strutture.DatiGruppoCollezioni;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiCorridoio;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TimeInterval;
import com.cymelia.workingTimeTable.EmptyTableModel;
import com.cymelia.workingTimeTable.FormatType;
import com.cymelia.workingTimeTable.LoadingWarning;
import com.cymelia.workingTimeTable.LocalitaTipo;
import com.cymelia.workingTimeTable.WTTSaveData;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Window that the timetable interface notifies through dataRefreshed and that receives train group
 * text through updateTrainGroupsList. As a document its close persists the settings, while print
 * and save do nothing here.
 */
public class WorkingTimeTable extends BaseFrame implements TrainGroupsListener, AscoltatoreDati, DocumentHandle {

    // Dichiarazioni variabili ============================================================================================
    private MainWindowController trenoBase;
    /**
     * Shared timetable access obtained from TimetableFactory.getInstance with this window as owner
     * and handed back by TimetableFactory.release in close. It supplies the network maps, code
     * registries, collections, train groups, trains and stops used throughout.
     */
    private InterfacciaOrario interfacciaOrario;
    /**
     * Texts for the program language. The constructor also compares the "VersioneProgramma" entry
     * with the running version and ends the program when they differ or when the bundle is
     * missing.
     */
    private ResourceBundle testi;
    // =====================================================================================================================
    // Variabili di visualizzazione
    // Tipo codice stazioni visualizzate
    private IDatiTipoCodice tipoCodiceStazioniLongName;
    /**
     * Code type used for short station names. It only reaches the timetable model through
     * setTipiCodice, while the selection and corridor models always receive the long-name code id.
     */
    private IDatiTipoCodice tipoCodiceStazioniShortName;
    /**
     * Code type for line and track values. Like the short-name type, it is passed only to the
     * timetable model.
     */
    private IDatiTipoCodice tipoCodiceLineeBinari;
    // Dizionari
    private Map<Integer, DatiLocalita> mapLocalita;
    /**
     * Arc id to arc data, handed to the selection model whenever a corridor is appended so that it
     * can resolve the stations along the arcs.
     */
    private Map<Integer, DatiArco> mapArchi;
    /**
     * Corridor id to corridor. The combo shows only names, so the add handler searches this map by
     * name, and dataRefreshed reloads it when corridors change.
     */
    private Map<Integer, IDatiCorridoio> mapCorridoi;
    /**
     * Arc lists of the appended corridors, keyed by position 0, 1, 2 and so on in the same order
     * as idCorridoi. definisciArchiRighe walks it with get(0) to get(size - 1), so every removal
     * either trims the last key or rebuilds the map to keep the keys contiguous.
     */
    private Map<Integer, List<DatiCorridoioArco>> datiArchiCorridoi;
    // Dati
    private List<Integer> idCorridoi;
    // TableModel
    private SelezioneLocalitaWTTTableModel selezioneLocalitaCorridoioTM;
    /**
     * Model of the right-hand table. Batch creation fills and exports it once per file and then
     * swaps in a fresh instance.
     */
    private WorkingTimeTableTableModel workingTimeTableTM;
    /**
     * Model listing the appended corridors; its selected rows drive the up, down and delete
     * buttons.
     */
    private CorridoiTableModel corridoiTM;
    // Dizionari filtri
    private Map<Integer, DatiCollezione> mapCollezioni;
    // Filtri
    Set<Integer> categoriePermesse;
    /**
     * Allowed collection ids. The item listeners of the collection checkboxes keep this set in
     * step, and a loaded file replaces it outright with its own set.
     */
    Set<Integer> collezioniPermesse;
    /**
     * Allowed train group ids, parsed from the text area each time the table is generated. The
     * value -1 stands for trains with no group and is added only when the single trains box is
     * ticked.
     */
    private Set<Integer> famigliePermesse;
    // I filtri sono salvati nel momento in cui l'utente esce, e vengono visualizzati al suo ritorno

    // Variabili interne
    private Set<Integer> setArchi;
    /**
     * Rows of the timetable in selection-table order, rebuilt from the selection model by every
     * definisciArchiRighe call.
     */
    private List<LocalitaTipo> righeTabella;
    /**
     * Train columns produced by the last ColonneManager run.
     */
    private List<ColonnaWTT> colonne;
    // Variabile di resetto filtri
    private boolean primaDefinizioneListe;

    /**
     * Combo model of collection groups plus a custom entry; dataRefreshed replaces it when
     * collections or groups change.
     */
    GruppoCollezioniComboBox gruppoCollezioniModel;
    /**
     * Collection id to its checkbox, in display order, rebuilt with the collection list. The group
     * combo ticks collections through this map, so it must hold a box for every current
     * collection.
     */
    private LinkedHashMap<Integer, JCheckBox> mapCheckboxCollezioni;
    /**
     * Reentry guard for the group combo handler: while that handler sets the checkboxes, nested
     * calls return at once.
     */
    boolean isSelectingGroupOfCollections = false;
    /**
     * Settings map of the most recently loaded file. aggiornaSettings applies it, and
     * getSettingsMap copies any of its keys it does not produce itself into the next save, so
     * those keys are not lost.
     */
    private Map<String, Object> loadedSettings = null;
    // Classi ammesse nei file dei parametri: quelle del programma e i tipi JDK che WTTSaveData salva
    private static final ObjectInputFilter FILTRO_PARAMETRI = ObjectInputFilter.Config.createFilter(
            "com.cymelia.**;java.lang.Integer;java.lang.Number;java.lang.Boolean;java.util.HashMap;java.util.HashSet;"
            + "java.util.LinkedList;java.util.TreeMap;java.util.Map$Entry;!*");

    // Fine dichiarazione variabili =======================================================================================

    public WorkingTimeTable() {
        // Only builds the components, with no controller, texts, timetable interface or table
        // models assigned.
        initComponents();
    }

    /**
     * Order matters here. The three table models are created before initComponents because it
     * binds the fields to the tables with setModel. The code type fields must be set before
     * inizializza, whose aggiornaListe does nothing while the long-name type is null.
     */
    @SuppressWarnings("LeakingThisInConstructor")
    public WorkingTimeTable(MainWindowController trenoBase) {
        this.trenoBase = trenoBase;
        try {
            // A missing bundle, or one whose version entry differs from
            // TrenoMain.versioneProgramma, ends the whole program with status 0 before any window
            // is shown.
            testi = ResourceBundle.getBundle("com.cymelia.workingTimeTable.testi", TrenoMain.lingua);
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
                System.exit(0);
            }
        } catch (MissingResourceException ex) {
            System.exit(0);
        }
        // Registers this window with the factory. close hands it back, so the release only happens
        // when the window is closed through close.
        interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);
        // ottiene i dizionari necessari
        mapLocalita = interfacciaOrario.getRete().getMapLocalita();
        mapArchi = interfacciaOrario.getRete().getMapArchi();
        //definisce la lista corridoi/localita da visualizzare
        selezioneLocalitaCorridoioTM = new SelezioneLocalitaWTTTableModel(testi, interfacciaOrario, this);
        workingTimeTableTM = new WorkingTimeTableTableModel(testi, interfacciaOrario, trenoBase);
        mapCorridoi = interfacciaOrario.getRete().getMapCorridoi();
        corridoiTM = new CorridoiTableModel(interfacciaOrario, testi);
        // Built before initComponents but installed after it, because the generated code first
        // puts a placeholder model of four dummy strings into the combo.
        gruppoCollezioniModel = GruppoCollezioniComboBox.create(interfacciaOrario.getDatiCollezioni().getMapGruppiCollezioni().values(),
                testi.getString("GBWTT.gruppoCollezioniCustom"));
        initComponents();
        // impostazione selezione collezioni
        jComboBoxGruppoCollezioni.setModel(gruppoCollezioniModel);
        // varie inizializzazioni
        // date picker
        datePickerData.setDateFormat(new SimpleDateFormat("dd/MM/yyyy"));
        // The dd/MM/yyyy pattern set just above is also the one salvaDati uses to store the date
        // under "Data" and caricaDati uses to parse it back, so changing the pattern changes the
        // stored format.
        datePickerData.setShowNoneButton(false);
        // Keeps each column at its own width, so wide tables scroll sideways instead of being
        // squeezed into the viewport.
        jTableWorkingTimeTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        //inizializzo il costruttore base =========================================
        if (tipoCodiceStazioniLongName == null) {
            // The three fields are still null on every construction, so all three start at the
            // registry's default code type. The combos are brought in line with them later by
            // inizializza and caricaDati.
            tipoCodiceStazioniLongName = interfacciaOrario.getCodifiche().getRegistroTipiCodice().getTipoCodiceDefault();
        }
        if (tipoCodiceStazioniShortName == null) {
            tipoCodiceStazioniShortName = interfacciaOrario.getCodifiche().getRegistroTipiCodice().getTipoCodiceDefault();
        }
        if (tipoCodiceLineeBinari == null) {
            tipoCodiceLineeBinari = interfacciaOrario.getCodifiche().getRegistroTipiCodice().getTipoCodiceDefault();
        }
        // The corridor and selection models work with the long-name code id only, while the
        // timetable model gets all three types.
        corridoiTM.setIdTipoCodice(tipoCodiceStazioniLongName.getID());
        selezioneLocalitaCorridoioTM.setTipoCodice(tipoCodiceStazioniLongName.getID());
        workingTimeTableTM.setTipiCodice(tipoCodiceStazioniLongName, tipoCodiceStazioniShortName, tipoCodiceLineeBinari);
        //==========================================================================
        // vari testi
        setTitle(testi.getString("WorkingTimeTable.titolo"));
        jLabelCorridoio.setText(testi.getString("WorkingTimeTable.corridoio"));
        jLabelData.setText(testi.getString("WorkingTimeTable.data"));
        jLabelTitoloHeader.setText(testi.getString("GBWTT.titoloHeader"));
        jLabelTipoCodiceStazioniLongName.setText(testi.getString("Generic.tipoCodiceStazioni"));
        jLabelTipoCodiceStazioniShortName.setText(testi.getString("Generic.tipoCodiceStazioniShortName"));
        jLabelTipoCodiceLineeBinari.setText(testi.getString("Generic.tipoCodiceLineeBinari"));
        jRadioButtonDirezioneNormale.setText(testi.getString("WorkingTimeTable.direzioneNormale"));
        jRadioButtonDirezioneInversa.setText(testi.getString("WorkingTimeTable.direzioneInversa"));
        jButtonListaTreni.setText(testi.getString("WorkingTimeTable.genera"));
        //TabbedPane titoli testi
        jTabbedPane.setTitleAt(0, testi.getString("WorkingTimeTable.filtriPerStazione"));
        jTabbedPane.setTitleAt(1, testi.getString("WorkingTimeTable.filtriTreni"));
        jTabbedPane.setTitleAt(2, testi.getString("WorkingTimeTable.gestioneCorridoi"));
        jTabbedPane.setTitleAt(3, testi.getString("WorkingTimeTable.tabOpzioni"));
        // Testi tab
        jLabelFiltroCategoria.setText(testi.getString("WorkingTimeTable.filtraPerCategoria"));
        jLabelFiltroCollezione.setText(testi.getString("WorkingTimeTable.filtraPerCollezione"));
        jLabelFiltroFamiglia.setText(testi.getString("WorkingTimeTable.filtraPerFamiglia"));
        jLabelFormedBy.setText(testi.getString("WorkingTimeTable.labelFormedBy"));
        jLabelToForm.setText(testi.getString("WorkingTimeTable.labelToForm"));
        jButtonEsporta.setText(testi.getString("WorkingTimeTable.esporta"));
        jCheckBoxMostraOrigineDestinazione.setText(testi.getString("WorkingTimeTable.mostraOrigineDestinazione"));
        jCheckBoxShowDesitnationInFooter.setText(testi.getString("WorkingTimeTable.mostraDestinazioneNelFooter"));
        jCheckBoxShowTrenoCorrispondenteOrigine.setText(testi.getString("WorkingTimeTable.mostraTrenoCorrispondenteOrigine"));
        jCheckBoxShowOrigineTrenoCorrispondenteOrigine.setText(testi.getString("WorkingTimeTable.mostraOrigineTrenoCorrispondenteOrigine"));
        jCheckBoxShowTrenoCorrispondenteDestinazione.setText(testi.getString("WorkingTimeTable.mostraTrenoCorrispondenteDestinazione"));
        jCheckBoxShowPartenzaTrenoCorrispondenteDestinazione.setText(testi.getString("WorkingTimeTable.mostraPartenzaTrenoCorrispondenteDestinazione"));
        jCheckBoxShowArrivoTrenoCorrispondenteOrigine.setText(testi.getString("WorkingTimeTable.mostraArrivoTrenoCorrispondenteOrigine"));
        jCheckBoxShowDestinazioneTrenoCorrispondenteDestinazione.setText(testi.getString("WorkingTimeTable.mostraDestinazioneTrenoCorrispondenteDestinazione"));
        jCheckBoxShowSeconds.setText(testi.getString("WorkingTimeTable.showSeconds"));
        jCheckBoxUseHalfMinuteFormatForSeconds.setText(testi.getString("WorkingTimeTable.useHalfMinuteFormatForSeconds"));
        jCheckBoxShowOperatingDaysOption.setText(testi.getString("WorkingTimeTable.opzioneMostraOperatingDays"));
        jCheckBoxOrdinaColonne.setText(testi.getString("WorkingTimeTable.ordinaColonne"));
        jCheckBoxVisualizzaFrecce.setText(testi.getString("WorkingTimeTable.visualizzaFrecce"));
        jCheckBoxDueLettere.setText(testi.getString("WorkingTimeTable.dueLettere"));
        jCheckBoxVisualizzaSigle.setText(testi.getString("WorkingTimeTable.visualizzaSigle"));
        jCheckBoxEscludiBivi.setText(testi.getString("WorkingTimeTable.escludiBivi"));
        jCheckBoxRigheAutomatiche.setText(testi.getString("GBTT.visualizzaRigheAutomatiche"));
        // Testi bottoni
        jLabelAzioniGruppo.setText(testi.getString("WorkingTimeTable.azioniGruppo"));
        jButtonAggiungiStazioniCorridoio.setText(testi.getString("WorkingTimeTable.aggiungiStazioniCorridoio"));
        jButtonSelezionaGruppo.setText(testi.getString("WorkingTimeTable.selezionaGruppo"));
        jButtonDeselezionaGruppo.setText(testi.getString("WorkingTimeTable.deselezionaGruppo"));
        jButtonEliminaTutte.setText(testi.getString("WorkingTimeTable.eliminaTutte"));
        jButtonEliminaUltimoCorridoio.setText(testi.getString("WorkingTimeTable.eliminaUltimoCorridoio"));
        jButtonSave.setText(testi.getString("WorkingTimeTable.salvaParametri"));
        jButtonLoad.setText(testi.getString("WorkingTimeTable.caricaParametri"));
        jButtonCorridoioUp.setText(testi.getString("WorkingTimeTable.su"));
        jButtonCorridoioDown.setText(testi.getString("WorkingTimeTable.giu"));
        jButtonCorridoioElimina.setText(testi.getString("WorkingTimeTable.elimina"));
        jButtonBatchCreation.setText(testi.getString("WorkingTimeTable.creaBatch"));
        jCheckBoxIncludeSingleTrains.setText(testi.getString("GBWTT.includiTreniSingoli"));
        // Makes the first list build tick every category and collection and add their ids to the
        // allowed sets. aggiornaListe clears the flag afterwards.
        primaDefinizioneListe = true;
        // Runs only after the texts and code types are ready, because it fills the filter lists,
        // restores the scenario settings and installs the copy action.
        inizializza();
        // settaggio dimensioni finestra
        Map<String, Object> windowData = this.trenoBase.getScenarioData("WorkingTimeTable");
        if (windowData != null) {
            WindowPlacement.restoreWindow(this, windowData);
        }
        // Attaches the copy and paste helper to the timetable table; no reference to it is kept in
        // this class.
        new com.cymelia.workingTimeTable.CopyPasteAdapter(jTableWorkingTimeTable);

        // The QLR format stays available only when the license has at least one of the "QLR" and
        // "LFT" entitlements. This runs after caricaDati, so it also removes a QLR choice that was
        // just restored.
        if (!TrenoMain.getLicense().hasEntitlement("QLR") && !TrenoMain.getLicense().hasEntitlement("LFT")) {
            jComboBoxFormat.removeItem(FormatType.QLR);
        }

    }

    /**
     * Resets the train filters to empty sets and clears the corridor list, then rebuilds the
     * category, collection and corridor lists. It fills the three code type combos on the first
     * call only, and then restores the scenario settings. It runs from the constructor and again
     * for each file loaded in fast mode.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void inizializza() {
        //Imposto i filtri finestra al default
        mapCollezioni = interfacciaOrario.getDatiCollezioni().getMapCollezioni();
        // New empty sets. On the first call aggiornaListe fills them with every id; on later calls
        // they stay empty until a loaded file replaces them.
        categoriePermesse = new HashSet<>();
        collezioniPermesse = new HashSet<>();
        famigliePermesse = new HashSet<>();
        // A fresh list on every call, so reloading drops the corridors appended before.
        // datiArchiCorridoi is reset to match at the end of this method.
        idCorridoi = new LinkedList<>();

        aggiornaListe();
        definisciComboCorridoi();

        // Filled only while empty, so a later call keeps the combos and their selections. On the
        // first call inizializzato is still false while the combos are filled, so the item events
        // fired by addItem and setSelectedItem return at once in the handlers.
        if (jComboBoxTipiCodiceStazioniLongName.getItemCount() == 0) {
            jComboBoxTipiCodiceStazioniLongName.removeAllItems();
            jComboBoxTipiCodiceStazioniShortName.removeAllItems();
            jComboBoxTipiCodiceLineeBinari.removeAllItems();
            for (IDatiTipoCodice tc : interfacciaOrario.getCodifiche().getTipiCodice()) {
                jComboBoxTipiCodiceStazioniLongName.addItem(tc.getDescrizione());
                jComboBoxTipiCodiceStazioniShortName.addItem(tc.getDescrizione());
                jComboBoxTipiCodiceLineeBinari.addItem(tc.getDescrizione());
                // All three combos start on the long-name type, because the constructor set the
                // three fields to the same default.
                if (tc.equals(tipoCodiceStazioniLongName)) {
                    jComboBoxTipiCodiceStazioniLongName.setSelectedItem(tc.getDescrizione());
                    jComboBoxTipiCodiceStazioniShortName.setSelectedItem(tc.getDescrizione());
                    jComboBoxTipiCodiceLineeBinari.setSelectedItem(tc.getDescrizione());
                }
            }
        }


        // Set before caricaDati so that the combo selections it restores reach the handlers, which
        // then update the code type fields and the models.
        this.inizializzato = true;
        caricaDati();

        // Called directly with a null event, which the handler never reads. It aligns
        // tipoCodiceStazioniLongName with the combo and rebuilds the filter lists even when
        // restoring fired no change.
        jComboBoxTipiCodiceStazioniLongNameItemStateChanged(null);
        // First created here, after the handler calls; it must exist before any corridor is
        // appended or removed.
        datiArchiCorridoi = new HashMap<>();
        // Replaces the table's copy action; see definisciCopiaWTT.
        definisciCopiaWTT();
    }

    /**
     * Pushes the three code type fields into their combos by description. Each effective change
     * fires that combo's handler, which looks the type up again and calls aggiornaListe. A null
     * field leaves its combo as it is.
     */
    private void setTipoCodice() {
        if (tipoCodiceStazioniLongName != null) {
            this.jComboBoxTipiCodiceStazioniLongName.setSelectedItem(tipoCodiceStazioniLongName.getDescrizione());
        }
        if (tipoCodiceStazioniShortName != null) {
            this.jComboBoxTipiCodiceStazioniShortName.setSelectedItem(tipoCodiceStazioniShortName.getDescrizione());
        }
        if (tipoCodiceLineeBinari != null) {
            this.jComboBoxTipiCodiceLineeBinari.setSelectedItem(tipoCodiceLineeBinari.getDescrizione());
        }
    }

    /**
     * Generated layout: a split pane with the controls on the left (header title, date, corridor,
     * code types, four tabs and the action buttons) and the timetable table on the right. Texts
     * set here are placeholders that the constructor replaces.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        buttonGroup = new javax.swing.ButtonGroup();
        jLabel2 = new javax.swing.JLabel();
        jSplitPane1 = new javax.swing.JSplitPane();
        jPanel1 = new javax.swing.JPanel();
        jScrollPane2 = new javax.swing.JScrollPane();
        jTableWorkingTimeTable = new javax.swing.JTable();
        jPanel2 = new javax.swing.JPanel();
        jComboBoxTipiCodiceStazioniLongName = new javax.swing.JComboBox<String>();
        jLabelTipoCodiceStazioniLongName = new javax.swing.JLabel();
        jLabelData = new javax.swing.JLabel();
        datePickerData = new DatePicker();
        jTabbedPane = new javax.swing.JTabbedPane();
        jPanel7 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTableSelezioni = new javax.swing.JTable();
        jLabelAzioniGruppo = new javax.swing.JLabel();
        jPanel9 = new javax.swing.JPanel();
        jButtonSelezionaGruppo = new javax.swing.JButton();
        jButtonDeselezionaGruppo = new javax.swing.JButton();
        jPanel10 = new javax.swing.JPanel();
        jButtonEliminaTutte = new javax.swing.JButton();
        jButtonEliminaUltimoCorridoio = new javax.swing.JButton();
        jPanel3 = new javax.swing.JPanel();
        jPanel4 = new javax.swing.JPanel();
        jLabelFiltroCategoria = new javax.swing.JLabel();
        jScrollPane4 = new javax.swing.JScrollPane();
        jListCategoria = new CheckBoxList();
        jPanel5 = new javax.swing.JPanel();
        jLabelFiltroCollezione = new javax.swing.JLabel();
        jScrollPane3 = new javax.swing.JScrollPane();
        jListCollezione = new CheckBoxList();
        jComboBoxGruppoCollezioni = new javax.swing.JComboBox();
        jPanel6 = new javax.swing.JPanel();
        jLabelFiltroFamiglia = new javax.swing.JLabel();
        jScrollPane6 = new javax.swing.JScrollPane();
        jTextAreaFamiglie = new javax.swing.JTextArea();
        jCheckBoxIncludeSingleTrains = new javax.swing.JCheckBox();
        jPanel8 = new javax.swing.JPanel();
        jScrollPane8 = new javax.swing.JScrollPane();
        jTableCorridoi = new javax.swing.JTable();
        jButtonCorridoioUp = new javax.swing.JButton();
        jButtonCorridoioDown = new javax.swing.JButton();
        jButtonCorridoioElimina = new javax.swing.JButton();
        jPanelOptionsTab = new javax.swing.JPanel();
        jRadioButtonDirezioneInversa = new javax.swing.JRadioButton();
        jRadioButtonDirezioneNormale = new javax.swing.JRadioButton();
        jCheckBoxRigheAutomatiche = new javax.swing.JCheckBox();
        jCheckBoxEscludiBivi = new javax.swing.JCheckBox();
        jCheckBoxVisualizzaSigle = new javax.swing.JCheckBox();
        jCheckBoxDueLettere = new javax.swing.JCheckBox();
        jCheckBoxMostraOrigineDestinazione = new javax.swing.JCheckBox();
        jCheckBoxVisualizzaFrecce = new javax.swing.JCheckBox();
        jCheckBoxOrdinaColonne = new javax.swing.JCheckBox();
        jCheckBoxShowOperatingDaysOption = new javax.swing.JCheckBox();
        jCheckBoxShowDesitnationInFooter = new javax.swing.JCheckBox();
        jCheckBoxShowPartenzaTrenoCorrispondenteDestinazione = new javax.swing.JCheckBox();
        jCheckBoxShowDestinazioneTrenoCorrispondenteDestinazione = new javax.swing.JCheckBox();
        jComboBoxFormat = new javax.swing.JComboBox<FormatType>();
        jLabelOptionsFormat = new javax.swing.JLabel();
        jCheckBoxShowTrenoCorrispondenteDestinazione = new javax.swing.JCheckBox();
        jLabelFormedBy = new javax.swing.JLabel();
        jCheckBoxShowTrenoCorrispondenteOrigine = new javax.swing.JCheckBox();
        jCheckBoxShowOrigineTrenoCorrispondenteOrigine = new javax.swing.JCheckBox();
        jCheckBoxShowArrivoTrenoCorrispondenteOrigine = new javax.swing.JCheckBox();
        jLabelToForm = new javax.swing.JLabel();
        jCheckBoxShowSeconds = new javax.swing.JCheckBox();
        jCheckBoxUseHalfMinuteFormatForSeconds = new javax.swing.JCheckBox();
        jLabelCorridoio = new javax.swing.JLabel();
        jComboBoxCorridoi = new javax.swing.JComboBox<String>();
        jButtonAggiungiStazioniCorridoio = new javax.swing.JButton();
        jLabelTipoCodiceLineeBinari = new javax.swing.JLabel();
        jComboBoxTipiCodiceLineeBinari = new javax.swing.JComboBox<String>();
        jLabelTitoloHeader = new javax.swing.JLabel();
        jTextFieldTitoloHeader = new javax.swing.JTextField();
        jPanel11 = new javax.swing.JPanel();
        jButtonBatchCreation = new javax.swing.JButton();
        jPanel12 = new javax.swing.JPanel();
        jButtonListaTreni = new javax.swing.JButton();
        jButtonEsporta = new javax.swing.JButton();
        jButtonSave = new javax.swing.JButton();
        jButtonLoad = new javax.swing.JButton();
        jComboBoxTipiCodiceStazioniShortName = new javax.swing.JComboBox<String>();
        jLabelTipoCodiceStazioniShortName = new javax.swing.JLabel();

        jLabel2.setText("jLabel2");

        // Closing through the window button disposes the frame and also, through
        // formWindowClosing, runs close. close saves the settings and releases the timetable
        // interface before disposing as well.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(800, 600));
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jSplitPane1.setDividerLocation(450);
        jSplitPane1.setPreferredSize(new java.awt.Dimension(864, 900));

        jPanel1.setPreferredSize(new java.awt.Dimension(454, 900));

        jScrollPane2.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        // Binds the model field as it is at this moment, which is why the constructor creates the
        // model first. Batch creation later swaps this binding.
        jTableWorkingTimeTable.setModel(this.workingTimeTableTM);
        jTableWorkingTimeTable.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        jScrollPane2.setViewportView(jTableWorkingTimeTable);

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(jScrollPane2))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 806, Short.MAX_VALUE)
        );

        jSplitPane1.setRightComponent(jPanel1);

        jPanel2.setPreferredSize(new java.awt.Dimension(403, 900));

        jComboBoxTipiCodiceStazioniLongName.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jComboBoxTipiCodiceStazioniLongNameItemStateChanged(evt);
            }
        });

        jLabelTipoCodiceStazioniLongName.setText("TCStazioniLongName");

        jLabelData.setText("jLabelData");

        jScrollPane1.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        // Station selection table. The rows highlighted in it feed the group select and deselect
        // buttons.
        jTableSelezioni.setModel(this.selezioneLocalitaCorridoioTM);
        jTableSelezioni.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        jScrollPane1.setViewportView(jTableSelezioni);

        jLabelAzioniGruppo.setText("azioni di gruppo");

        jButtonSelezionaGruppo.setText("seleziona");
        jButtonSelezionaGruppo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSelezionaGruppoActionPerformed(evt);
            }
        });

        jButtonDeselezionaGruppo.setText("deseleziona");
        jButtonDeselezionaGruppo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonDeselezionaGruppoActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanel9Layout = new javax.swing.GroupLayout(jPanel9);
        jPanel9.setLayout(jPanel9Layout);
        jPanel9Layout.setHorizontalGroup(
            jPanel9Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel9Layout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jButtonSelezionaGruppo)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonDeselezionaGruppo)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel9Layout.setVerticalGroup(
            jPanel9Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel9Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jButtonSelezionaGruppo)
                .addComponent(jButtonDeselezionaGruppo))
        );

        jButtonEliminaTutte.setText("elimina tutte");
        jButtonEliminaTutte.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonEliminaTutteActionPerformed(evt);
            }
        });

        jButtonEliminaUltimoCorridoio.setText("elimina ultimo corridoio");
        jButtonEliminaUltimoCorridoio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonEliminaUltimoCorridoioActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanel10Layout = new javax.swing.GroupLayout(jPanel10);
        jPanel10.setLayout(jPanel10Layout);
        jPanel10Layout.setHorizontalGroup(
            jPanel10Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel10Layout.createSequentialGroup()
                .addContainerGap(78, Short.MAX_VALUE)
                .addComponent(jButtonEliminaTutte)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonEliminaUltimoCorridoio)
                .addContainerGap(77, Short.MAX_VALUE))
        );
        jPanel10Layout.setVerticalGroup(
            jPanel10Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel10Layout.createSequentialGroup()
                .addGap(0, 0, Short.MAX_VALUE)
                .addGroup(jPanel10Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonEliminaTutte)
                    .addComponent(jButtonEliminaUltimoCorridoio)))
        );

        javax.swing.GroupLayout jPanel7Layout = new javax.swing.GroupLayout(jPanel7);
        jPanel7.setLayout(jPanel7Layout);
        jPanel7Layout.setHorizontalGroup(
            jPanel7Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel7Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel7Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                    .addComponent(jPanel9, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel10, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel7Layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jLabelAzioniGruppo)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        jPanel7Layout.setVerticalGroup(
            jPanel7Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel7Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 364, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelAzioniGruppo)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel9, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel10, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // Station filters tab, index 0; the constructor replaces its placeholder title.
        jTabbedPane.addTab("tab4", jPanel7);

        // Three equal rows: the category checkboxes, the collection checkboxes with the group
        // combo, and the train group text area with the single trains box.
        jPanel3.setLayout(new java.awt.GridLayout(3, 1));

        jLabelFiltroCategoria.setText("jLabel1");

        jScrollPane4.setViewportView(jListCategoria);

        javax.swing.GroupLayout jPanel4Layout = new javax.swing.GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane4, javax.swing.GroupLayout.DEFAULT_SIZE, 426, Short.MAX_VALUE)
                    .addGroup(jPanel4Layout.createSequentialGroup()
                        .addComponent(jLabelFiltroCategoria)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelFiltroCategoria)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane4, javax.swing.GroupLayout.DEFAULT_SIZE, 117, Short.MAX_VALUE)
                .addContainerGap())
        );

        jPanel3.add(jPanel4);

        jLabelFiltroCollezione.setText("jLabel3");

        jScrollPane3.setViewportView(jListCollezione);

        // Placeholder model, replaced by gruppoCollezioniModel in the constructor.
        jComboBoxGruppoCollezioni.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        jComboBoxGruppoCollezioni.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxGruppoCollezioniActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanel5Layout = new javax.swing.GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(
            jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane3, javax.swing.GroupLayout.DEFAULT_SIZE, 426, Short.MAX_VALUE)
                    .addGroup(jPanel5Layout.createSequentialGroup()
                        .addComponent(jLabelFiltroCollezione)
                        .addGap(18, 18, 18)
                        .addComponent(jComboBoxGruppoCollezioni, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addContainerGap())
        );
        jPanel5Layout.setVerticalGroup(
            jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelFiltroCollezione)
                    .addComponent(jComboBoxGruppoCollezioni, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane3, javax.swing.GroupLayout.DEFAULT_SIZE, 111, Short.MAX_VALUE)
                .addContainerGap())
        );

        jPanel3.add(jPanel5);

        jLabelFiltroFamiglia.setText("jLabel4");

        jTextAreaFamiglie.setColumns(20);
        jTextAreaFamiglie.setRows(5);
        jScrollPane6.setViewportView(jTextAreaFamiglie);

        // Ticked by default, so trains without a group pass the group filter unless the user
        // unticks it.
        jCheckBoxIncludeSingleTrains.setSelected(true);
        jCheckBoxIncludeSingleTrains.setText("single");

        javax.swing.GroupLayout jPanel6Layout = new javax.swing.GroupLayout(jPanel6);
        jPanel6.setLayout(jPanel6Layout);
        jPanel6Layout.setHorizontalGroup(
            jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel6Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane6, javax.swing.GroupLayout.DEFAULT_SIZE, 426, Short.MAX_VALUE)
                    .addGroup(jPanel6Layout.createSequentialGroup()
                        .addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jCheckBoxIncludeSingleTrains)
                            .addComponent(jLabelFiltroFamiglia))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        jPanel6Layout.setVerticalGroup(
            jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel6Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelFiltroFamiglia)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane6, javax.swing.GroupLayout.DEFAULT_SIZE, 84, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jCheckBoxIncludeSingleTrains)
                .addContainerGap())
        );

        jPanel3.add(jPanel6);

        // Train filters tab, index 1.
        jTabbedPane.addTab("tab2", jPanel3);

        jTableCorridoi.setModel(this.corridoiTM);
        jScrollPane8.setViewportView(jTableCorridoi);

        jButtonCorridoioUp.setText("up");
        jButtonCorridoioUp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCorridoioUpActionPerformed(evt);
            }
        });

        jButtonCorridoioDown.setText("down");
        jButtonCorridoioDown.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCorridoioDownActionPerformed(evt);
            }
        });

        jButtonCorridoioElimina.setText("delete");
        jButtonCorridoioElimina.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCorridoioEliminaActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanel8Layout = new javax.swing.GroupLayout(jPanel8);
        jPanel8.setLayout(jPanel8Layout);
        jPanel8Layout.setHorizontalGroup(
            jPanel8Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane8, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
            .addGroup(jPanel8Layout.createSequentialGroup()
                .addGap(142, 142, 142)
                .addComponent(jButtonCorridoioUp, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonCorridoioDown, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(142, 142, 142))
            .addGroup(jPanel8Layout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jButtonCorridoioElimina)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel8Layout.setVerticalGroup(
            jPanel8Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel8Layout.createSequentialGroup()
                .addComponent(jScrollPane8, javax.swing.GroupLayout.DEFAULT_SIZE, 393, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel8Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonCorridoioUp)
                    .addComponent(jButtonCorridoioDown))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonCorridoioElimina)
                .addContainerGap())
        );

        // Corridor management tab, index 2. Its placeholder title repeats the first tab's, and
        // both are replaced by the constructor.
        jTabbedPane.addTab("tab4", jPanel8);

        buttonGroup.add(jRadioButtonDirezioneInversa);
        jRadioButtonDirezioneInversa.setText("jRadioButton2");

        buttonGroup.add(jRadioButtonDirezioneNormale);
        // Normal direction is the default, and the button group keeps exactly one of the two
        // radios selected.
        jRadioButtonDirezioneNormale.setSelected(true);
        jRadioButtonDirezioneNormale.setText("jRadioButton1");

        jCheckBoxRigheAutomatiche.setText("righe automatiche");

        // Ticked by default; its value is passed to definisciColonne of ColonneManager when the
        // table is generated.
        jCheckBoxEscludiBivi.setSelected(true);
        jCheckBoxEscludiBivi.setText("non contare i bivi nel filtraggio treni");

        jCheckBoxVisualizzaSigle.setSelected(true);
        jCheckBoxVisualizzaSigle.setText("visualizza sigle per tipo dato");

        jCheckBoxDueLettere.setSelected(true);
        jCheckBoxDueLettere.setText("due lettere");

        jCheckBoxMostraOrigineDestinazione.setSelected(true);
        jCheckBoxMostraOrigineDestinazione.setText("mostra origine destinazione");

        jCheckBoxVisualizzaFrecce.setSelected(true);
        jCheckBoxVisualizzaFrecce.setText("visualizza frecce");

        jCheckBoxOrdinaColonne.setSelected(true);
        jCheckBoxOrdinaColonne.setText("ordina colonne");
        // The only option with an action listener: it enables the arrows option only while columns
        // are sorted.
        jCheckBoxOrdinaColonne.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxOrdinaColonneActionPerformed(evt);
            }
        });

        jCheckBoxShowOperatingDaysOption.setSelected(true);
        jCheckBoxShowOperatingDaysOption.setText("mostra operating days");

        jCheckBoxShowDesitnationInFooter.setText("mostra destinazione nel footer");

        jCheckBoxShowPartenzaTrenoCorrispondenteDestinazione.setText("departure time");

        jCheckBoxShowDestinazioneTrenoCorrispondenteDestinazione.setText("destination");

        // All three formats start in the list; the constructor removes QLR when the license lacks
        // both entitlements.
        jComboBoxFormat.setModel(new javax.swing.DefaultComboBoxModel(new FormatType[] { FormatType.DEFAULT, FormatType.UK, FormatType.QLR }));
        jComboBoxFormat.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jComboBoxFormatItemStateChanged(evt);
            }
        });

        jLabelOptionsFormat.setText("Format");

        jCheckBoxShowTrenoCorrispondenteDestinazione.setText("Show");

        jLabelFormedBy.setText("formed by");

        jCheckBoxShowTrenoCorrispondenteOrigine.setText("Show");

        jCheckBoxShowOrigineTrenoCorrispondenteOrigine.setText("origin");

        jCheckBoxShowArrivoTrenoCorrispondenteOrigine.setText("arrival time");

        jLabelToForm.setText("to form");

        jCheckBoxShowSeconds.setText("show seconds");
        // Toggling seconds enables or disables the half-minute option without changing its tick.
        jCheckBoxShowSeconds.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jCheckBoxShowSecondsItemStateChanged(evt);
            }
        });

        jCheckBoxUseHalfMinuteFormatForSeconds.setText("use half minutes format for seconds");

        javax.swing.GroupLayout jPanelOptionsTabLayout = new javax.swing.GroupLayout(jPanelOptionsTab);
        jPanelOptionsTab.setLayout(jPanelOptionsTabLayout);
        jPanelOptionsTabLayout.setHorizontalGroup(
            jPanelOptionsTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelOptionsTabLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelOptionsTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelOptionsTabLayout.createSequentialGroup()
                        .addGroup(jPanelOptionsTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jRadioButtonDirezioneInversa, javax.swing.GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE)
                            .addComponent(jRadioButtonDirezioneNormale, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addGap(282, 282, 282))
                    .addGroup(jPanelOptionsTabLayout.createSequentialGroup()
                        .addGroup(jPanelOptionsTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jCheckBoxVisualizzaFrecce)
                            .addComponent(jCheckBoxDueLettere)
                            .addComponent(jCheckBoxVisualizzaSigle)
                            .addComponent(jCheckBoxEscludiBivi)
                            .addComponent(jCheckBoxRigheAutomatiche)
                            .addComponent(jCheckBoxMostraOrigineDestinazione)
                            .addComponent(jCheckBoxOrdinaColonne)
                            .addComponent(jCheckBoxShowOperatingDaysOption))
                        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(jPanelOptionsTabLayout.createSequentialGroup()
                        .addGroup(jPanelOptionsTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jCheckBoxShowDesitnationInFooter)
                            .addGroup(jPanelOptionsTabLayout.createSequentialGroup()
                                .addComponent(jLabelOptionsFormat)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jComboBoxFormat, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                            .addGroup(jPanelOptionsTabLayout.createSequentialGroup()
                                .addGroup(jPanelOptionsTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(jLabelFormedBy)
                                    .addComponent(jLabelToForm))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanelOptionsTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addGroup(jPanelOptionsTabLayout.createSequentialGroup()
                                        .addComponent(jCheckBoxShowTrenoCorrispondenteDestinazione)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jCheckBoxShowDestinazioneTrenoCorrispondenteDestinazione)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jCheckBoxShowPartenzaTrenoCorrispondenteDestinazione))
                                    .addGroup(jPanelOptionsTabLayout.createSequentialGroup()
                                        .addComponent(jCheckBoxShowTrenoCorrispondenteOrigine)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jCheckBoxShowOrigineTrenoCorrispondenteOrigine)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jCheckBoxShowArrivoTrenoCorrispondenteOrigine))))
                            .addComponent(jCheckBoxShowSeconds)
                            .addComponent(jCheckBoxUseHalfMinuteFormatForSeconds))
                        .addGap(0, 0, Short.MAX_VALUE))))
        );
        jPanelOptionsTabLayout.setVerticalGroup(
            jPanelOptionsTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelOptionsTabLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelOptionsTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxFormat, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelOptionsFormat))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxOrdinaColonne)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxVisualizzaFrecce)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxMostraOrigineDestinazione)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxShowDesitnationInFooter)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxShowOperatingDaysOption)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxDueLettere)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxVisualizzaSigle)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxEscludiBivi)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxRigheAutomatiche)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxShowSeconds)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxUseHalfMinuteFormatForSeconds)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelOptionsTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelFormedBy)
                    .addComponent(jCheckBoxShowTrenoCorrispondenteOrigine)
                    .addComponent(jCheckBoxShowOrigineTrenoCorrispondenteOrigine)
                    .addComponent(jCheckBoxShowArrivoTrenoCorrispondenteOrigine))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelOptionsTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelToForm)
                    .addComponent(jCheckBoxShowTrenoCorrispondenteDestinazione)
                    .addComponent(jCheckBoxShowDestinazioneTrenoCorrispondenteDestinazione)
                    .addComponent(jCheckBoxShowPartenzaTrenoCorrispondenteDestinazione))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonDirezioneNormale)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonDirezioneInversa)
                .addContainerGap())
        );

        // Options tab, index 3.
        jTabbedPane.addTab("options", jPanelOptionsTab);

        jLabelCorridoio.setText("jLabelCorridoio");

        jButtonAggiungiStazioniCorridoio.setText("aggiungi stazioni");
        jButtonAggiungiStazioniCorridoio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAggiungiStazioniCorridoioActionPerformed(evt);
            }
        });

        jLabelTipoCodiceLineeBinari.setText("TCLineeBinari");

        jComboBoxTipiCodiceLineeBinari.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jComboBoxTipiCodiceLineeBinariItemStateChanged(evt);
            }
        });

        jLabelTitoloHeader.setText("jLabelTitoloHeader");

        jButtonBatchCreation.setText("crea batch");
        jButtonBatchCreation.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonBatchCreationActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanel11Layout = new javax.swing.GroupLayout(jPanel11);
        jPanel11.setLayout(jPanel11Layout);
        jPanel11Layout.setHorizontalGroup(
            jPanel11Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel11Layout.createSequentialGroup()
                .addGap(100, 100, 100)
                .addComponent(jButtonBatchCreation, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(101, 101, 101))
        );
        jPanel11Layout.setVerticalGroup(
            jPanel11Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel11Layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(jButtonBatchCreation))
        );

        // Two by two grid for the generate, export, save and load buttons.
        jPanel12.setLayout(new java.awt.GridLayout(2, 2, 5, 5));

        jButtonListaTreni.setText("crea tabella");
        jButtonListaTreni.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonListaTreniActionPerformed(evt);
            }
        });
        jPanel12.add(jButtonListaTreni);

        jButtonEsporta.setText("esporta");
        jButtonEsporta.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonEsportaActionPerformed(evt);
            }
        });
        jPanel12.add(jButtonEsporta);

        jButtonSave.setText("salva");
        jButtonSave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSaveActionPerformed(evt);
            }
        });
        jPanel12.add(jButtonSave);

        jButtonLoad.setText("carica");
        jButtonLoad.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonLoadActionPerformed(evt);
            }
        });
        jPanel12.add(jButtonLoad);

        jComboBoxTipiCodiceStazioniShortName.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jComboBoxTipiCodiceStazioniShortNameItemStateChanged(evt);
            }
        });

        jLabelTipoCodiceStazioniShortName.setText("TCStazioniShortName");

        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addComponent(jPanel11, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGap(14, 14, 14))
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addComponent(jPanel12, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addContainerGap())))
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonAggiungiStazioniCorridoio)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jTabbedPane))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jTextFieldTitoloHeader)
                            .addGroup(jPanel2Layout.createSequentialGroup()
                                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                    .addComponent(jLabelTipoCodiceLineeBinari, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, jPanel2Layout.createSequentialGroup()
                                        .addComponent(jLabelTitoloHeader)
                                        .addGap(0, 0, Short.MAX_VALUE))
                                    .addComponent(jComboBoxTipiCodiceLineeBinari, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(jLabelTipoCodiceStazioniLongName, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(jComboBoxTipiCodiceStazioniLongName, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(jComboBoxTipiCodiceStazioniShortName, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(jLabelTipoCodiceStazioniShortName, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                            .addGroup(jPanel2Layout.createSequentialGroup()
                                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(datePickerData, javax.swing.GroupLayout.PREFERRED_SIZE, 160, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jLabelData))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addGroup(jPanel2Layout.createSequentialGroup()
                                        .addComponent(jLabelCorridoio)
                                        .addGap(0, 0, Short.MAX_VALUE))
                                    .addComponent(jComboBoxCorridoi, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))))
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelTitoloHeader)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jTextFieldTitoloHeader, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelData)
                    .addComponent(jLabelCorridoio))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(datePickerData, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jComboBoxCorridoi, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelTipoCodiceLineeBinari)
                    .addComponent(jLabelTipoCodiceStazioniLongName)
                    .addComponent(jLabelTipoCodiceStazioniShortName))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxTipiCodiceLineeBinari, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jComboBoxTipiCodiceStazioniLongName, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jComboBoxTipiCodiceStazioniShortName, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jButtonAggiungiStazioniCorridoio)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jTabbedPane)
                .addGap(18, 18, 18)
                .addComponent(jPanel12, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel11, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(17, 17, 17))
        );

        // The left side of the split pane holds the controls; the table panel was set as the right
        // side above.
        jSplitPane1.setLeftComponent(jPanel2);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jSplitPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 970, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jSplitPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 806, Short.MAX_VALUE))
        );

        // Sizes the frame from the preferred sizes above, before the constructor restores any
        // saved placement.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Looks the selected long-name description up in the code registry. When it names a different
     * type, the type is passed to the selection, timetable and corridor models. The filter lists
     * are rebuilt even when nothing changed, because category descriptions are shown in the
     * long-name code. Events arriving before inizializza sets the flag, or while either station
     * combo is empty, are ignored.
     */
    final void jComboBoxTipiCodiceStazioniLongNameItemStateChanged(java.awt.event.ItemEvent evt) {
        if (!inizializzato) {
            return;
        }
        if (this.jComboBoxTipiCodiceStazioniLongName.getSelectedItem() == null) {
            return;
        }
        if (this.jComboBoxTipiCodiceStazioniShortName.getSelectedItem() == null) {
            return;
        }
        // A description not found in the registry gives null and leaves all fields untouched.
        IDatiTipoCodice tc = interfacciaOrario.getCodifiche().getRegistroTipiCodice().cercaPerDescrizione(this.jComboBoxTipiCodiceStazioniLongName.getSelectedItem().toString());
        if (tc != null && !tc.equals(tipoCodiceStazioniLongName)) {
            tipoCodiceStazioniLongName = tc;
            selezioneLocalitaCorridoioTM.setTipoCodice(tipoCodiceStazioniLongName.getID());
            workingTimeTableTM.setTipiCodice(tipoCodiceStazioniLongName, tipoCodiceStazioniShortName, tipoCodiceLineeBinari);
            corridoiTM.setIdTipoCodice(tipoCodiceStazioniLongName.getID());
        }
        aggiornaListe();
    }

    /**
     * Needs at least two distinct rows after definisciArchiRighe; otherwise it shows an error and
     * builds nothing. On success the train group filter is reparsed from the text area before the
     * table is built, so edits to that text take effect only at this point.
     */
    final void jButtonListaTreniActionPerformed(java.awt.event.ActionEvent evt) {
        // getNStazioniDiverse already rebuilds righeTabella and setArchi from the current
        // selections, and definisciTableModel rebuilds them again.
        if (getNStazioniDiverse() < 2) {
            Dialogs.showMessageWithType(this,
                    testi.getString("WorkingTimeTable.SelezionareAlmenoDueStazioni"),
                    testi.getString("WorkingTimeTable.Errore"),
                    Dialogs.ERROR_MESSAGE_TYPE);
        } else {
            aggiornaFamigliePermesse();
            // Builds the table with the group filter that was just refreshed.
            definisciTableModel();
        }
    }

    /**
     * Parses the text area into group ids and adds -1 when single trains are included;
     * filtriSoddisfatti treats -1 as no group. For example, parsed ids 5 and 7 with the box ticked
     * give {5, 7, -1}. A train of group 7 or with no group passes, while one of group 9 does not.
     */
    private void aggiornaFamigliePermesse() {
        famigliePermesse = new HashSet(interfacciaOrario.getFamiglie().parseIdFamiglie(jTextAreaFamiglie.getText()));
        if (jCheckBoxIncludeSingleTrains.isSelected()) {
            famigliePermesse.add(-1);
        }
    }

    /**
     * Overrides the table's "copy" action so that it copies only the leftmost selected column into
     * the system clipboard, one cell per selected row joined by newlines. It first runs the action
     * stored under "copy-specific-column", which must be registered in the same action map.
     */
    private void definisciCopiaWTT() {
        // Mappa per le due azioni
        jTableWorkingTimeTable.getActionMap().put("copy", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent evt) {

                // With no selected row or no selected column there is nothing to copy.
                if (jTableWorkingTimeTable.getSelectedRowCount() == 0 || jTableWorkingTimeTable.getSelectedColumnCount() == 0) {
                    return;
                }

                //Stringa per il clipboard
                String cbCont = new String();
                // Model index of the column to copy; it stays 0 when no column reports as
                // selected.
                int coloneOp = 0;
                boolean prima = true;

                //le colonne del tm hanno un indice diverso dalle colonne del jtable
                //quindi le colonne vanno ricalcolate
                for (int i = 0; i < jTableWorkingTimeTable.getColumnCount(); i++) {
                    if (jTableWorkingTimeTable.isColumnSelected(i)) {
                        // View and model column order differ once the user drags columns, so the
                        // view index is converted before reading the model, and the loop stops at
                        // the first selected column.
                        coloneOp = jTableWorkingTimeTable.convertColumnIndexToModel(i);
                        break;
                    }
                }
                //lancio l'azione 
                jTableWorkingTimeTable.getActionMap().get("copy-specific-column").actionPerformed(evt);
                //definisco il listener per il clipboard
                Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                //ottengo le righe selezionate
                int[] indiciRighe = jTableWorkingTimeTable.getSelectedRows();
                //inserisco il testo nella stringa del clipboard
                for (int r : indiciRighe) {
                    // The separator goes only between rows, so cells 10:05 and 10:12 give
                    // "10:05\n10:12".
                    if (!prima) {
                        cbCont += "\n";
                    } else {
                        prima = false;
                    }
                    // Each cell value must be a String for this cast, otherwise the copy stops
                    // with a ClassCastException.
                    cbCont += (String) jTableWorkingTimeTable.getModel().getValueAt(r, coloneOp);
                }

                //copio la stringa nel clipboard
                StringSelection ss = new StringSelection(cbCont);
                //confermo la copia sul clipboard 
                clipboard.setContents(ss, null);

            }
        });
    }

    /**
     * Fills the corridor combo with corridor names sorted case-insensitively. Only names are kept,
     * so the add handler maps a name back to an id by scanning mapCorridoi.
     */
    private void definisciComboCorridoi() {
        LinkedList<String> comboCorridoi = new LinkedList<>();
        for (IDatiCorridoio corridoio : mapCorridoi.values()) {
            comboCorridoi.add(corridoio.getNomeCorridoio());
        }
        Collections.sort(comboCorridoi, String.CASE_INSENSITIVE_ORDER);
        jComboBoxCorridoi.removeAllItems();
        for (String nomecorridoio : comboCorridoi) {
            jComboBoxCorridoi.addItem(nomecorridoio);
        }
    }

    /**
     * Adds item unless an equal one is already in the list; in that case the new arcs are merged
     * into the existing item instead. First-insertion order is kept, and the returned list is the
     * same object that was passed in.
     */
    private List<LocalitaTipo> addRighe(List<LocalitaTipo> r, LocalitaTipo item) {
        if (r.contains(item)) { // il dato e' gia presente, aggiungo gli archi
            LocalitaTipo item2 = r.get(r.indexOf(item));
            item2.addArchi(item.getArchi());
        } else {
            r.add(item);
        }
        return r;
    }

    /**
     * Turns the selection model into timetable rows. The first pass gives each station the union
     * of its incoming and outgoing arcs over all its rows, in the chosen direction. The second
     * pass, over selected rows only, adds one LocalitaTipo per ticked data kind, merging
     * duplicates through addRighe. It also collects in setArchi the arc at that row's position and
     * its neighbour. Both passes visit rows 0 to getRowCount() - 2, so the model's last row is
     * never read.
     */
    private void definisciArchiRighe() {
        // Rebuilt from scratch on every call, as is righeTabella below.
        setArchi = new HashSet();
        Map<Integer, Set<Integer>> archiLocalita = new HashMap<>(); //dizionario localita-archi
        for (int row = 0; row < selezioneLocalitaCorridoioTM.getRowCount() - 1; row++) {
            int idLocalita = selezioneLocalitaCorridoioTM.getIdLocalita(row);
            Integer arcoPrecedente = null;
            Integer arcoSeguente = null;
            if (jRadioButtonDirezioneNormale.isSelected()) {
                // At row 0 this asks for the arc of row -1, and null results are skipped below. A
                // station that appears in several rows collects the arcs of all of them.
                arcoPrecedente = selezioneLocalitaCorridoioTM.getArco(row - 1);
                arcoSeguente = selezioneLocalitaCorridoioTM.getArco(row);
            } else {
                arcoPrecedente = selezioneLocalitaCorridoioTM.getArcoInv(row - 1);
                arcoSeguente = selezioneLocalitaCorridoioTM.getArcoInv(row);
            }
            if (!archiLocalita.containsKey(idLocalita)) {
                archiLocalita.put(idLocalita, new HashSet<>());
            }
            if (arcoPrecedente != null) {
                archiLocalita.get(idLocalita).add(arcoPrecedente);
            }
            if (arcoSeguente != null) {
                archiLocalita.get(idLocalita).add(arcoSeguente);
            }
        }
        // Rows follow the selection table from top to bottom.
        righeTabella = new LinkedList<>();
        for (int row = 0; row < selezioneLocalitaCorridoioTM.getRowCount() - 1; row++) {
            if (selezioneLocalitaCorridoioTM.isSelectedRiga(row)) {
                int idLocalita = selezioneLocalitaCorridoioTM.getIdLocalita(row);
                // One list per row, shared by every item created for that row and filled with the
                // station's arcs from the first pass.
                List<Integer> archi = new ArrayList<>();
                if (archiLocalita.containsKey(idLocalita)) {
                    archi.addAll(archiLocalita.get(idLocalita));
                }
                // In QLR format the track row comes before the arrival row; in the other formats
                // arrival comes first. Departure, line and margin rows follow in that order in
                // every format.
                if (FormatType.QLR.equals(jComboBoxFormat.getSelectedItem())) {
                    if (selezioneLocalitaCorridoioTM.isSelectedBinari(row)) {
                        LocalitaTipo item = new LocalitaTipo(idLocalita, archi);
                        item.setDatoBinario();
                        righeTabella = addRighe(righeTabella, item);
                    }
                    if (selezioneLocalitaCorridoioTM.isSelectedArrivo(row)) {
                        LocalitaTipo item = new LocalitaTipo(idLocalita, archi);
                        item.setDatoArrivo();
                        righeTabella = addRighe(righeTabella, item);
                    }
                } else {
                    if (selezioneLocalitaCorridoioTM.isSelectedArrivo(row)) {
                        LocalitaTipo item = new LocalitaTipo(idLocalita, archi);
                        item.setDatoArrivo();
                        righeTabella = addRighe(righeTabella, item);
                    }
                    if (selezioneLocalitaCorridoioTM.isSelectedBinari(row)) {
                        LocalitaTipo item = new LocalitaTipo(idLocalita, archi);
                        item.setDatoBinario();
                        righeTabella = addRighe(righeTabella, item);
                    }
                }
                if (selezioneLocalitaCorridoioTM.isSelectedPartenza(row)) {
                    LocalitaTipo item = new LocalitaTipo(idLocalita, archi);
                    item.setDatoPartenza();
                    righeTabella = addRighe(righeTabella, item);
                }
                if (selezioneLocalitaCorridoioTM.isSelectedLinee(row)) {
                    LocalitaTipo item = new LocalitaTipo(idLocalita, archi);
                    item.setDatoLinea();
                    righeTabella = addRighe(righeTabella, item);
                }
                if (selezioneLocalitaCorridoioTM.isSelectedMargini(row)) {
                    LocalitaTipo item = new LocalitaTipo(idLocalita, archi);
                    item.setDatoMargine();
                    righeTabella = addRighe(righeTabella, item);
                }
                // Counts arcs across all corridors in order to find the arc whose overall position
                // equals this row. For example, with corridors of 3 and 2 arcs, row 3 is the first
                // arc of the second corridor.
                int indiceCorrente = 0;
                if (row >= 0) {
                    for (int corridoio = 0; corridoio < datiArchiCorridoi.size(); corridoio++) {
                        for (int corridoioArco = 0; corridoioArco < datiArchiCorridoi.get(corridoio).size(); corridoioArco++) {
                            // Only the arc at the row's own position contributes; every other arc
                            // just advances the counter.
                            if (row == indiceCorrente) {
                                DatiCorridoioArco arco = datiArchiCorridoi.get(corridoio).get(corridoioArco);
                                DatiCorridoioArco destinationArco = null;
                                // Normal direction adds the row's arc and the one before it, which
                                // is the last arc of the previous corridor when the row opens a
                                // corridor. With the 3 and 2 example, row 3 adds arc [1][0] and
                                // arc [0][2].
                                if (jRadioButtonDirezioneNormale.isSelected()) {
                                    setArchi.add(arco.idArco);
                                    if (corridoioArco > 0) {
                                        destinationArco = datiArchiCorridoi.get(corridoio).get(corridoioArco - 1);
                                    } else if (corridoio > 0) {
                                        destinationArco = datiArchiCorridoi.get(corridoio - 1).get(datiArchiCorridoi.get(corridoio - 1).size() - 1);
                                    }
                                    if (destinationArco != null) {
                                        setArchi.add(destinationArco.idArco);
                                    }
                                } else {
                                    // Inverse direction adds the inverse ids of the row's arc and
                                    // of the arc after it, which is the first arc of the next
                                    // corridor when the row ends a corridor. With the 3 and 2
                                    // example, row 2 adds the inverses of [0][2] and [1][0].
                                    setArchi.add(arco.idArcoInverso);
                                    if (corridoioArco < datiArchiCorridoi.get(corridoio).size() - 1) {
                                        destinationArco = datiArchiCorridoi.get(corridoio).get(corridoioArco + 1);
                                    } else if (corridoio < datiArchiCorridoi.size() - 1) {
                                        destinationArco = datiArchiCorridoi.get(corridoio + 1).get(0);
                                    }
                                    if (destinationArco != null) {
                                        setArchi.add(destinationArco.idArcoInverso);
                                    }
                                }
                            }
                            indiceCorrente++;
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the timetable for the picked day. It rebuilds the rows and lets ColonneManager create
     * the train columns from the arrival and departure rows. It then collects the day's stops for
     * each column's train that passes filtriSoddisfatti, and hands rows, columns, stops and every
     * display option to the table model.
     */
    private void definisciTableModel() {
        // Interval for the picked date with hour bounds 0 and 24, used to fetch the stops.
        TimeInterval tempo = trenoBase.scenario.timeIntervalForDateAndHours(datePickerData.getDate(), 0, 24);
        definisciArchiRighe();
        ColonneManager manager = new ColonneManager(this.interfacciaOrario, jCheckBoxOrdinaColonne.isSelected());
        manager.setGiornata(this.trenoBase.scenario.giornoDaData(datePickerData.getDate()));
        // Inverse direction reorders the rows with getRigheDirezioneOpposta; the same reordering
        // is computed again for setData below.
        List<LocalitaTipo> righeDaPassare = jRadioButtonDirezioneInversa.isSelected() ? getRigheDirezioneOpposta(righeTabella) : righeTabella;
        manager.setRighe(righeDaPassare);
        // The option that excludes branch points from train filtering is applied while the columns
        // are defined.
        manager.definisciColonne(jCheckBoxEscludiBivi.isSelected());
        for (LocalitaTipo obj : righeDaPassare) {
            // Only arrival and departure rows are used to add trains to the columns.
            if (obj.isDatoArrivo() || obj.isDatoPartenza()) {
                manager.addTreni(this, obj, jRadioButtonDirezioneNormale.isSelected());
            }
        }
        colonne = manager.getColonne();
        // Stops at every network locality within the day, not just the selected ones; they are
        // narrowed below to trains that have a column.
        Set<StationStop> stops = interfacciaOrario.getFermate().getFermateInIntervallo(tempo, interfacciaOrario.getRete().getLocalita().keySet());
        Map<TrenoRiferimento, LinkedList<StationStop>> stopsMap = new HashMap<>();
        Set<TrenoRiferimento> trainsSet = new HashSet<>();
        // Train references that received a column; stops of any other train are skipped.
        for (ColonnaWTT c : colonne) {
            trainsSet.add(c.getIdTreno());
        }
        for (StationStop stop : stops) {
            if (trainsSet.contains(stop.train)) {
                // Only trains passing the category, collection and group filters get a stop list
                // in stopsMap.
                if (filtriSoddisfatti(stop.train)) {
                    LinkedList<StationStop> tmpStops = stopsMap.get(stop.train);
                    if (tmpStops == null) {
                        tmpStops = new LinkedList<>();
                        stopsMap.put(stop.train, tmpStops);
                    }
                    // Stops are appended in the iteration order of the set returned by the stops
                    // query.
                    tmpStops.addLast(stop);
                }
            }
        }
        // The code types are pushed again so that the table uses the current choices even if no
        // handler ran.
        workingTimeTableTM.setTipiCodice(tipoCodiceStazioniLongName, tipoCodiceStazioniShortName, tipoCodiceLineeBinari);
        // Passes every display option in the order that the model's setData takes them, ending
        // with the chosen format.
        workingTimeTableTM.setData(jRadioButtonDirezioneInversa.isSelected() ? getRigheDirezioneOpposta(righeTabella) : righeTabella, colonne, stopsMap, mapLocalita,
                jCheckBoxShowSeconds.isSelected(), jCheckBoxUseHalfMinuteFormatForSeconds.isSelected(),
                jCheckBoxShowDestinazioneTrenoCorrispondenteDestinazione.isSelected(),
                jCheckBoxShowPartenzaTrenoCorrispondenteDestinazione.isSelected(),
                jCheckBoxShowArrivoTrenoCorrispondenteOrigine.isSelected(),
                jCheckBoxShowTrenoCorrispondenteDestinazione.isSelected(),
                jCheckBoxShowTrenoCorrispondenteOrigine.isSelected(),
                jCheckBoxShowOrigineTrenoCorrispondenteOrigine.isSelected(),
                jCheckBoxShowDesitnationInFooter.isSelected(),
                jCheckBoxShowOperatingDaysOption.isSelected(),
                jCheckBoxMostraOrigineDestinazione.isSelected(),
                jCheckBoxVisualizzaFrecce.isSelected(),
                jCheckBoxDueLettere.isSelected(),
                jCheckBoxVisualizzaSigle.isSelected(),
                (FormatType) jComboBoxFormat.getSelectedItem());
    }

    /**
     * Reverses the station order while keeping consecutive rows of one station in their original
     * order: each row either follows the previous row of the same station or goes to the front.
     * With A-arr, A-dep, B-arr, B-dep, C-arr the result is C-arr, B-arr, B-dep, A-arr, A-dep. An
     * empty input gives an empty list.
     */
    private List<LocalitaTipo> getRigheDirezioneOpposta(List<LocalitaTipo> righe) {
        List<LocalitaTipo> nuoveRighe = new LinkedList<>();
        int indexParziale = -1;
        for (LocalitaTipo riga : righe) {
            if (indexParziale == -1) {
                nuoveRighe.add(riga);
                indexParziale = 0;
            } else {
                // indexParziale is the position of the last row placed for the current station, so
                // a row of the same station goes right after it.
                if (riga.getIdLocalita() == nuoveRighe.get(indexParziale).getIdLocalita()) { // la riga precedente e' la stessa

                    indexParziale++;
                } else {
                    indexParziale = 0;
                }
                nuoveRighe.add(indexParziale, riga);
            }
        }
        return nuoveRighe;
    }

    /**
     * Rebuilds the rows as a side effect and counts those that are distinct under LocalitaTipo
     * equality; the generate handler uses the count to require at least two.
     */
    private int getNStazioniDiverse() {
        definisciArchiRighe();
        Set<LocalitaTipo> set = new HashSet<>();
        for (LocalitaTipo riga : righeTabella) {
            set.add(riga);
        }
        return set.size();
    }

    final void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        close();
    }//GEN-LAST:event_formWindowClosing

    /**
     * Wraps the current timetable model in a one-element list with the sheet name "WTT" and uses
     * the export variant that lets the writer ask for the destination.
     */
    final void jButtonEsportaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonEsportaActionPerformed

        List<TableModel> tableModels = new ArrayList<>(1);
        tableModels.add(workingTimeTableTM);
        List<String> tableNames = new ArrayList<>(1);
        tableNames.add("WTT");
        export(tableModels, tableNames);
    }//GEN-LAST:event_jButtonEsportaActionPerformed

    /**
     * Batch export of one model to a given file. A null model shows an error, while an empty model
     * returns without output. The selection model's corridor rows are passed only when the
     * automatic rows box is ticked.
     */
    private void export(TableModel tm, String workSheetName, File fileDaEsportare) {
        boolean ok = true;
        if (tm == null) {
            ok = false;
        } else {
            if (tm.getRowCount() == 0) {
                ok = false;
            }
        }
        if (!ok) {
            if (tm == null) {
                Dialogs.showMessageWithType(this,
                        testi.getString("WorkingTimeTable.wttNonCreata"),
                        testi.getString("WorkingTimeTable.wttNonCreataTitolo"),
                        Dialogs.ERROR_MESSAGE_TYPE);
            }
            return;
        }

        // determina la stazione di partenza e di arrivo
        String stazionePartenza = null;
        String stazioneArrivo = null;
        // getFirstStation and getLastStation give the two ends of the selection table; in inverse
        // direction they are swapped, so the start becomes the end. An empty header field is
        // passed as null.
        if (jRadioButtonDirezioneNormale.isSelected()) {
            stazionePartenza = selezioneLocalitaCorridoioTM.getFirstStation();
            stazioneArrivo = selezioneLocalitaCorridoioTM.getLastStation();
        } else {
            stazionePartenza = selezioneLocalitaCorridoioTM.getLastStation();
            stazioneArrivo = selezioneLocalitaCorridoioTM.getFirstStation();
        }
        String headerTitle = this.jTextFieldTitoloHeader.getText().isEmpty() ? null : this.jTextFieldTitoloHeader.getText();
        WTTTableWriter writer = new WTTTableWriter(
                headerTitle, stazionePartenza,
                stazioneArrivo,
                workingTimeTableTM.getNHeaders(),
                (this.jCheckBoxRigheAutomatiche.isSelected() ? selezioneLocalitaCorridoioTM.getRigheCorridoi() : new LinkedList<>())
        );
        writer.launchWriterToFile(this, fileDaEsportare, tm, workSheetName);
    }

    /**
     * Interactive export of a list of models. It shows an error when the list is null or empty, or
     * when its first model has no rows. Otherwise it builds the writer as the single-model export
     * does and hands it this window's scenario data map together with the models and sheet names.
     */
    private void export(List<TableModel> tm, List<String> workSheetName) {
        boolean ok = true;
        if (tm == null) {
            ok = false;
        } else if (tm.isEmpty()) {
            ok = false;
        } else {
            // Only the first model's row count is checked.
            if (tm.get(0).getRowCount() == 0) {
                ok = false;
            }
        }
        if (!ok) {
            Dialogs.showMessageWithType(this,
                    testi.getString("WorkingTimeTable.wttNonCreata"),
                    testi.getString("WorkingTimeTable.wttNonCreataTitolo"),
                    Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }

        // determina la stazione di partenza e di arrivo
        String stazionePartenza = null;
        String stazioneArrivo = null;
        if (jRadioButtonDirezioneNormale.isSelected()) {
            stazionePartenza = selezioneLocalitaCorridoioTM.getFirstStation();
            stazioneArrivo = selezioneLocalitaCorridoioTM.getLastStation();
        } else {
            stazionePartenza = selezioneLocalitaCorridoioTM.getLastStation();
            stazioneArrivo = selezioneLocalitaCorridoioTM.getFirstStation();
        }
        String headerTitle = (this.jTextFieldTitoloHeader.getText().isEmpty() ? null : this.jTextFieldTitoloHeader.getText());
        WTTTableWriter writer = new WTTTableWriter(
                headerTitle, stazionePartenza,
                stazioneArrivo,
                workingTimeTableTM.getNHeaders(),
                (this.jCheckBoxRigheAutomatiche.isSelected() ? selezioneLocalitaCorridoioTM.getRigheCorridoi() : new LinkedList<>())
        );
        writer.launchWriter(this, trenoBase.getScenarioData("WorkingTimeTable"),
                tm, workSheetName);
    }

    /**
     * Appends the corridor chosen in the combo to the end of all four corridor lists. The name is
     * matched against mapCorridoi, and with duplicate names the last matching entry in the map's
     * iteration order wins.
     */
    final void jButtonAggiungiStazioniCorridoioActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonAggiungiStazioniCorridoioActionPerformed

        if (!inizializzato) {
            return;
        }
        if (this.jComboBoxCorridoi.getSelectedItem() == null) {
            return;
        }

        String nomeCorridoioSelezionato = jComboBoxCorridoi.getSelectedItem().toString();
        int idCorridoioSelezionato = 0;
        for (Map.Entry<Integer, IDatiCorridoio> entry : mapCorridoi.entrySet()) {
            if (entry.getValue().getNomeCorridoio().equals(nomeCorridoioSelezionato)) {
                idCorridoioSelezionato = entry.getKey();
            }
        }
        // The same arc list object is stored in datiArchiCorridoi and handed to the selection
        // model.
        LinkedList<DatiCorridoioArco> lista = mapCorridoi.get(idCorridoioSelezionato).getDatiCorridoioArchi();
        // idCorridoi and datiArchiCorridoi grow together: the new list gets key
        // datiArchiCorridoi.size(). With two corridors already present it is stored under 2,
        // matching position 2 of idCorridoi.
        idCorridoi.add(idCorridoioSelezionato);
        datiArchiCorridoi.put(datiArchiCorridoi.size(), lista);
        // aggiunge i corridoi al tableModelCorridoio
        selezioneLocalitaCorridoioTM.addCorridoio(lista, mapLocalita, mapArchi);
        corridoiTM.addCorridoio(idCorridoioSelezionato);
    }//GEN-LAST:event_jButtonAggiungiStazioniCorridoioActionPerformed

    /**
     * Passes the rows highlighted in the station table to the selection model's group select.
     */
    final void jButtonSelezionaGruppoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonSelezionaGruppoActionPerformed
        selezioneLocalitaCorridoioTM.selezionaRighe(this.jTableSelezioni.getSelectedRows());
    }//GEN-LAST:event_jButtonSelezionaGruppoActionPerformed

    /**
     * Passes the rows highlighted in the station table to the selection model's group deselect.
     */
    final void jButtonDeselezionaGruppoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonDeselezionaGruppoActionPerformed
        selezioneLocalitaCorridoioTM.deselezionaRighe(this.jTableSelezioni.getSelectedRows());
    }//GEN-LAST:event_jButtonDeselezionaGruppoActionPerformed

    /**
     * After confirmation, clears all four corridor lists together; only a NO_RESULT answer
     * cancels.
     */
    final void jButtonEliminaTutteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonEliminaTutteActionPerformed
        if (Dialogs.askYesNo(this,
                testi.getString("WorkingTimeTable.ConfermaEliminaTutti"),
                testi.getString("WorkingTimeTable.TitoloConfermaEliminaTutti"),
                Dialogs.YES_NO_OPTION_TYPE) == Dialogs.NO_RESULT) {
            return;
        }
        idCorridoi.clear();
        // The station rows are cleared by azzera, while datiArchiCorridoi is replaced by a new
        // empty map.
        selezioneLocalitaCorridoioTM.azzera();
        datiArchiCorridoi = new HashMap<>();
        corridoiTM.resettaListaCorridoi();
    }//GEN-LAST:event_jButtonEliminaTutteActionPerformed

    /**
     * Drops the last corridor from all four lists without asking. The size checks skip the two
     * local lists when they are empty, and removing key size() - 1 keeps the position keys
     * contiguous.
     */
    final void jButtonEliminaUltimoCorridoioActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonEliminaUltimoCorridoioActionPerformed
        selezioneLocalitaCorridoioTM.removeUltimoCorridoio();
        if (datiArchiCorridoi.size() > 0) {
            datiArchiCorridoi.remove(datiArchiCorridoi.size() - 1);
        }
        if (idCorridoi.size() > 0) {
            // Passing an int to idCorridoi.remove removes by position, not by value.
            idCorridoi.remove(idCorridoi.size() - 1);
        }
        corridoiTM.deleteUltimoCorridoio();
    }//GEN-LAST:event_jButtonEliminaUltimoCorridoioActionPerformed

    /**
     * Captures every parameter into a WTTSaveData before the dialog opens, then asks for a .dat
     * file, confirms any overwrite and writes the object with Java serialization. Settings from a
     * loaded file ride along through getSettingsMap. Any exception during the dialog or the
     * writing ends with the cannot-save message.
     */
    final void jButtonSaveActionPerformed(java.awt.event.ActionEvent evt) {
        //ottiene i dati da salvare
        WTTSaveData datiDaSalvare = new WTTSaveData(interfacciaOrario,
                this.trenoBase.scenario.hashCodeScenario, this.jTextFieldTitoloHeader.getText(),
                this.trenoBase.scenario.giornoDaData(this.datePickerData.getDate()),
                tipoCodiceStazioniLongName, this.tipoCodiceStazioniShortName, this.tipoCodiceLineeBinari,
                jRadioButtonDirezioneNormale.isSelected(), true, idCorridoi, this.selezioneLocalitaCorridoioTM.getFiltri(),
                categoriePermesse, collezioniPermesse, this.jTextAreaFamiglie.getText(),
                jCheckBoxIncludeSingleTrains.isSelected(), mapCorridoi, mapCollezioni, new HashMap(),
                getSettingsMap()
        );
        // ottiene le impostazioni dei dialoghi
        Map<String, Object> datiScenario = trenoBase.getScenarioData("WorkingTimeTable");
        JFileChooser fc = new JFileChooser();
        try {
            // setta la directory di default se esiste
            if (datiScenario != null) {
                // Start folder shared with loading under the key "DirectoryApri".
                File f = (File) datiScenario.get("DirectoryApri");
                if (f != null) {
                    fc.setCurrentDirectory(f);
                }
            }
            // Single file only, with the all-files choice removed so that only .dat files are
            // offered.
            fc.setMultiSelectionEnabled(false);
            fc.setAcceptAllFileFilterUsed(false);
            SimpleFileFilter.addFilters(fc, ".dat");
            if (fc.showDialog(this, testi.getString("WorkingTimeTable.salvaApproveButton")) != JFileChooser.APPROVE_OPTION) {
                return;
            }
            datiScenario.put("DirectoryApri", fc.getCurrentDirectory());
            // Canonical path of the chosen file. The extension check below ignores case, so
            // "orario" becomes "orario.dat" while "ORARIO.DAT" stays as typed.
            String fName = fc.getSelectedFile().getCanonicalPath();
            if (!fName.toLowerCase().endsWith(".dat")) {
                fName += ".dat";
            }

            File f = new File(fName);
            // An existing file is replaced only on an OK answer; any other answer returns and
            // leaves it untouched.
            if (f.exists()) { // se il file esiste, chiede se vuole sostituirlo
                if (Dialogs.askChoiceWithOptions(this,
                        testi.getString("WorkingTimeTable.sostituireFileEsistente"),
                        testi.getString("WorkingTimeTable.sostituireFileEsistenteTitolo"),
                        Dialogs.OK_CANCEL_OPTION_TYPE,
                        Dialogs.WARNING_MESSAGE_TYPE) != Dialogs.OK_RESULT) {
                    return;
                }
            }
            // Standard serialization. loadMultipleData reads the file back through
            // FILTRO_PARAMETRI, so every class reachable from WTTSaveData must be allowed by that
            // filter.
            FileOutputStream fileOut = new FileOutputStream(f);
            ObjectOutputStream objectOut = new ObjectOutputStream(fileOut);
            objectOut.writeObject(datiDaSalvare);
            objectOut.flush();
            objectOut.close();
            fileOut.close();
            Dialogs.showMessageWithType(this,
                    testi.getString("WorkingTimeTable.salvataggioCompletato"),
                    testi.getString("WorkingTimeTable.successo"),
                    Dialogs.INFORMATION_MESSAGE_TYPE);
        } catch (Exception ex) {
            Dialogs.showMessageWithType(this,
                    testi.getString("WorkingTimeTable.impossibileSalvare"),
                    testi.getString("WorkingTimeTable.errore"),
                    Dialogs.INFORMATION_MESSAGE_TYPE);
        }
    }

    final void jButtonLoadActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonLoadActionPerformed
        loadData();
    }//GEN-LAST:event_jButtonLoadActionPerformed

    /**
     * Deletes the corridors selected in the corridor table from both models and from idCorridoi.
     * It then rebuilds datiArchiCorridoi from the remaining ids so that its keys stay 0 to n - 1.
     * Only a NO_RESULT answer cancels.
     */
    final void jButtonCorridoioEliminaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCorridoioEliminaActionPerformed
        if (Dialogs.askYesNo(this,
                testi.getString("WorkingTimeTable.ConfermaEliminaCorridoio"),
                testi.getString("WorkingTimeTable.TitoloConfermaEliminaCorridoio"),
                Dialogs.YES_NO_OPTION_TYPE) == Dialogs.NO_RESULT) {
            return;
        }
        int[] indici = jTableCorridoi.getSelectedRows();
        corridoiTM.deleteCorridoi(indici);
        selezioneLocalitaCorridoioTM.deleteCorridoi(indici);
        // JTable returns the selected rows in ascending order, so removal goes from the highest
        // index down. Deleting rows 1 and 3 of [a, b, c, d] removes d first and then b, leaving
        // [a, c]; going upward would shift the second index.
        for (int i = indici.length - 1; i >= 0; i--) {
            idCorridoi.remove(indici[i]);
        }
        datiArchiCorridoi = new HashMap<>();
        for (int idCorridoio : idCorridoi) {
            // Keys restart from 0 in the new idCorridoi order.
            datiArchiCorridoi.put(datiArchiCorridoi.size(), mapCorridoi.get(idCorridoio).getDatiCorridoioArchi());
        }
    }//GEN-LAST:event_jButtonCorridoioEliminaActionPerformed

    /**
     * Moves every selected corridor up one place. The two models apply the move themselves; here
     * the same move is applied to idCorridoi and the selection is rebuilt. A block that starts at
     * the top cannot move and stays where it is.
     */
    final void jButtonCorridoioUpActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCorridoioUpActionPerformed
        int[] selezioni = jTableCorridoi.getSelectedRows();
        corridoiTM.spostaCorridoiSu(selezioni);
        selezioneLocalitaCorridoioTM.spostaCorridoiSu(selezioni);
        // The selection is cleared and then rebuilt row by row from the new positions.
        jTableCorridoi.getSelectionModel().clearSelection();

        List<Integer> nuoveSelezioni = new LinkedList<>();
        int bloccato = -1;
        for (int i : selezioni) {
            int nuovoIndice = i - 1;
            // bloccato is the last row of the block pinned at the top. With rows 0, 1 and 3
            // selected, rows 0 and 1 stay put and row 3 swaps with row 2, so the new selection is
            // 0, 1 and 2.
            if (i <= bloccato + 1) {
                // a block touching the first row stays put
                bloccato = i;
                nuovoIndice = i;
            } else {
                spostaCorridoioSu(i);
            }
            if (!nuoveSelezioni.contains(nuovoIndice)) {
                nuoveSelezioni.add(nuovoIndice);
                jTableCorridoi.getSelectionModel().addSelectionInterval(nuovoIndice, nuovoIndice);
            }
        }
    }//GEN-LAST:event_jButtonCorridoioUpActionPerformed

    /**
     * Moves every selected corridor down one place, mirroring the up handler from the bottom. Rows
     * are visited starting from the last selected one, and a block touching the last corridor
     * stays where it is.
     */
    final void jButtonCorridoioDownActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCorridoioDownActionPerformed
        int[] selezioni = jTableCorridoi.getSelectedRows();
        corridoiTM.spostaCorridoiGiu(selezioni);
        selezioneLocalitaCorridoioTM.spostaCorridoiGiu(selezioni);
        jTableCorridoi.getSelectionModel().clearSelection();

        List<Integer> nuoveSelezioni = new LinkedList<>();
        int bloccato = idCorridoi.size();
        for (int k = selezioni.length - 1; k >= 0; k--) {
            int i = selezioni[k];
            int nuovoIndice = i + 1;
            // bloccato starts past the end. With four corridors and rows 0 and 2 selected, row 2
            // swaps with 3 and then row 0 swaps with 1, giving the selection 1 and 3. With rows 1,
            // 2 and 3 selected, nothing moves.
            if (i >= bloccato - 1) {
                // a block touching the last row stays put
                bloccato = i;
                nuovoIndice = i;
            } else {
                spostaCorridoioGiu(i);
            }
            if (!nuoveSelezioni.contains(nuovoIndice)) {
                nuoveSelezioni.add(nuovoIndice);
                jTableCorridoi.getSelectionModel().addSelectionInterval(nuovoIndice, nuovoIndice);
            }
        }
    }//GEN-LAST:event_jButtonCorridoioDownActionPerformed

    /**
     * Swaps the ids at riga - 1 and riga; row 0 and rows past the end are ignored.
     */
    private void spostaCorridoioSu(int riga) {
        // sposto il corridoio della riga in alto di 1
        if (riga > 0 && riga < idCorridoi.size()) {
            int id = idCorridoi.get(riga - 1);
            idCorridoi.set(riga - 1, idCorridoi.get(riga));
            idCorridoi.set(riga, id);
        }
    }

    /**
     * Swaps the ids at riga and riga + 1; the last row and rows out of range are ignored.
     */
    private void spostaCorridoioGiu(int riga) {
        // sposto il corridoio della riga in basso di 1
        if (riga >= 0 && riga + 1 < idCorridoi.size()) {
            int id = idCorridoi.get(riga + 1);
            idCorridoi.set(riga + 1, idCorridoi.get(riga));
            idCorridoi.set(riga, id);
        }
    }

    /**
     * When the selected description maps to another type, updates the line and track code type and
     * the timetable model, then rebuilds the filter lists. The corridor and selection models do
     * not use this type.
     */
    final void jComboBoxTipiCodiceLineeBinariItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jComboBoxTipiCodiceLineeBinariItemStateChanged
        if (!inizializzato) {
            return;
        }
        if (this.jComboBoxTipiCodiceLineeBinari.getSelectedItem() == null) {
            return;
        }
        IDatiTipoCodice tc = interfacciaOrario.getCodifiche().getRegistroTipiCodice().cercaPerDescrizione(this.jComboBoxTipiCodiceLineeBinari.getSelectedItem().toString());
        if (tc != null && tc != tipoCodiceLineeBinari) {
            tipoCodiceLineeBinari = tc;
            workingTimeTableTM.setTipiCodice(tipoCodiceStazioniLongName, tipoCodiceStazioniShortName, tipoCodiceLineeBinari);
        }
        aggiornaListe();
    }//GEN-LAST:event_jComboBoxTipiCodiceLineeBinariItemStateChanged

    /**
     * Only the enabled state changes; the arrows box keeps its tick, and its value is still read
     * when the table is generated.
     */
    final void jCheckBoxOrdinaColonneActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckBoxOrdinaColonneActionPerformed
        jCheckBoxVisualizzaFrecce.setEnabled(jCheckBoxOrdinaColonne.isSelected());
    }//GEN-LAST:event_jCheckBoxOrdinaColonneActionPerformed

    /**
     * Batch export, after asking how to take the parameters. The first option passes fastMode
     * true, so each file's code types, date and header are applied; the second keeps the window's
     * own. Closing the question, or any other answer, returns. The three tables are detached from
     * their models during the run and reattached afterwards, and the station, corridor and
     * timetable models end up empty.
     */
    final void jButtonBatchCreationActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonBatchCreationActionPerformed
        String dettagli[] = new String[2];
        dettagli[0] = testi.getString("WorkingTimeTable.ContinueWithSaved");
        dettagli[1] = testi.getString("WorkingTimeTable.ContinueWithLocal");
        Object selectedOption = Dialogs.askOption(this,
                testi.getString("WorkingTimeTable.creaBatchAvviso"),
                testi.getString("WorkingTimeTable.warning"),
                Dialogs.QUESTION_MESSAGE_TYPE,
                null,
                dettagli, dettagli[1]);
        boolean modalitaDatiSalvati = false;
        if (selectedOption == null) {
            return;
        } else if (selectedOption.equals(dettagli[0])) {
            modalitaDatiSalvati = true;
        } else if (selectedOption.equals(dettagli[1])) {
            modalitaDatiSalvati = false;
        } else {
            return;
        }

        // aggiorno i Filtri
        famigliePermesse = new HashSet(interfacciaOrario.getFamiglie().parseIdFamiglie(jTextAreaFamiglie.getText()));
        // The group filter is recomputed here, although each loaded file parses its own group text
        // again through aggiornaFamigliePermesse.
        if (jCheckBoxIncludeSingleTrains.isSelected()) {
            famigliePermesse.add(-1);
        }
        // While these empty models are set, the tables show nothing of the per-file rebuilding.
        this.jTableSelezioni.setModel(new EmptyTableModel());
        this.jTableCorridoi.setModel(new EmptyTableModel());
        this.jTableWorkingTimeTable.setModel(new EmptyTableModel());

        loadMultipleData(true, modalitaDatiSalvati);
        selezioneLocalitaCorridoioTM.azzera();
        corridoiTM.resettaListaCorridoi();
        workingTimeTableTM = new WorkingTimeTableTableModel(testi, interfacciaOrario, trenoBase);
        this.jTableSelezioni.setModel(selezioneLocalitaCorridoioTM);
        this.jTableCorridoi.setModel(corridoiTM);
        this.jTableWorkingTimeTable.setModel(workingTimeTableTM);
    }//GEN-LAST:event_jButtonBatchCreationActionPerformed

    /**
     * Ticks exactly the collections of the chosen group and unticks the others. Each change goes
     * through that checkbox's listener, so collezioniPermesse follows. When getSelectedGruppo
     * returns null, no box is changed. The list is then refreshed through CheckBoxList.aggiorna.
     */
    final void jComboBoxGruppoCollezioniActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jComboBoxGruppoCollezioniActionPerformed
        if (isSelectingGroupOfCollections) {
            return;
        }
        isSelectingGroupOfCollections = true;
        DatiGruppoCollezioni selectedModel = this.gruppoCollezioniModel.getSelectedGruppo();
        if (selectedModel != null) {
            for (int i : this.interfacciaOrario.getDatiCollezioni().getMapCollezioni().keySet()) {
                // Every collection in the current map needs a box in mapCheckboxCollezioni at this
                // point.
                this.mapCheckboxCollezioni.get(i).setSelected(selectedModel.getCollezioniIncluse().contains(i));
            }

        }
        ((CheckBoxList) jListCollezione).aggiorna();
        isSelectingGroupOfCollections = false;
    }//GEN-LAST:event_jComboBoxGruppoCollezioniActionPerformed

    /**
     * Same as the long-name handler, but for the short-name type. On a change it also pushes the
     * unchanged long-name id to the selection and corridor models.
     */
    final void jComboBoxTipiCodiceStazioniShortNameItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jComboBoxTipiCodiceStazioniShortNameItemStateChanged
        if (!inizializzato) {
            return;
        }
        if (this.jComboBoxTipiCodiceStazioniLongName.getSelectedItem() == null) {
            return;
        }
        if (this.jComboBoxTipiCodiceStazioniShortName.getSelectedItem() == null) {
            return;
        }
        IDatiTipoCodice tc = interfacciaOrario.getCodifiche().getRegistroTipiCodice().cercaPerDescrizione(this.jComboBoxTipiCodiceStazioniShortName.getSelectedItem().toString());
        if (tc != null && !tc.equals(tipoCodiceStazioniShortName)) {
            tipoCodiceStazioniShortName = tc;
            selezioneLocalitaCorridoioTM.setTipoCodice(tipoCodiceStazioniLongName.getID());
            workingTimeTableTM.setTipiCodice(tipoCodiceStazioniLongName, tipoCodiceStazioniShortName, tipoCodiceLineeBinari);
            corridoiTM.setIdTipoCodice(tipoCodiceStazioniLongName.getID());
        }
        aggiornaListe();
    }//GEN-LAST:event_jComboBoxTipiCodiceStazioniShortNameItemStateChanged

    /**
     * Choosing QLR ticks the six corresponding-train options, while the other formats leave them
     * as they are. It also runs whenever code changes the selection, so restoring QLR overrides
     * option values restored before it.
     */
    final void jComboBoxFormatItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jComboBoxFormatItemStateChanged
        FormatType format = (FormatType) this.jComboBoxFormat.getSelectedItem();
        switch (format) {
            case QLR:
                jCheckBoxShowTrenoCorrispondenteOrigine.setSelected(true);
                jCheckBoxShowTrenoCorrispondenteDestinazione.setSelected(true);
                jCheckBoxShowOrigineTrenoCorrispondenteOrigine.setSelected(true);
                jCheckBoxShowDestinazioneTrenoCorrispondenteDestinazione.setSelected(true);
                jCheckBoxShowArrivoTrenoCorrispondenteOrigine.setSelected(true);
                jCheckBoxShowPartenzaTrenoCorrispondenteDestinazione.setSelected(true);
                break;
            default:
                break;
        }
    }//GEN-LAST:event_jComboBoxFormatItemStateChanged

    /**
     * The half-minute box is enabled only while seconds are shown, and its tick is kept.
     */
    final void jCheckBoxShowSecondsItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jCheckBoxShowSecondsItemStateChanged
        this.jCheckBoxUseHalfMinuteFormatForSeconds.setEnabled(this.jCheckBoxShowSeconds.isSelected());
    }//GEN-LAST:event_jCheckBoxShowSecondsItemStateChanged

    /**
     * No printing is done for this window.
     */
    @Override
    public void print() {

    }

    /**
     * Parameters are saved only through the save button.
     */
    @Override
    public void save() {

    }

    /**
     * Persists the window settings, returns the timetable interface to the factory and disposes
     * the frame, in that order.
     */
    @Override
    public void close() {
        salvaDati();
        TimetableFactory.release(this);
        dispose();
    }

    /**
     * True only when all three filters accept the train. Its category must be allowed, or be 0
     * with -1 allowed; its collection must be allowed; and its group must be allowed, or be absent
     * with -1 allowed. For example, with groups {5, -1} a train of group 5 or with no group
     * passes, while one of group 9 fails.
     */
    public boolean filtriSoddisfatti(TrenoRiferimento id) {
        int categoriaTreno = interfacciaOrario.getTreni().getCategoriaTreno(id);
        Integer collezioneTreno = interfacciaOrario.getTreni().getCollezioneTreno(id);
        return (categoriePermesse.contains(categoriaTreno) || (categoriaTreno == 0 && categoriePermesse.contains(-1)))
                && collezioniPermesse.contains(collezioneTreno)
                && (famigliePermesse.contains(id.getIDFamiglia()) || (id.getIDFamiglia() == null && famigliePermesse.contains(-1)));
    }

    // Gestione dati all'uscita dal programma =============================================================================
    private void caricaDati() {
        // Restores this window's choices from the scenario map written by salvaDati; the map must
        // exist. Each boolean falls back to the default given here when its key is absent.
        Map<String, Object> datiScenario = this.trenoBase.getScenarioData("WorkingTimeTable");
        //imposta il tipo codice
        if (datiScenario.getOrDefault("TipoCodice", null) != null) {
            // Setting a description fires the combo handler, which updates the code type field and
            // the models, since inizializzato is already true.
            this.jComboBoxTipiCodiceStazioniLongName.setSelectedItem(datiScenario.getOrDefault("TipoCodice", null));
        }
        if (datiScenario.getOrDefault("TipoCodiceShortName", null) != null) {
            this.jComboBoxTipiCodiceStazioniShortName.setSelectedItem(datiScenario.getOrDefault("TipoCodiceShortName", null));
        }
        if (datiScenario.getOrDefault("TipoCodiceLineeBinari", null) != null) {
            this.jComboBoxTipiCodiceLineeBinari.setSelectedItem(datiScenario.getOrDefault("TipoCodiceLineeBinari", null));
        }

        // ripristina la lista di stazioni selezionate nella tabella
        if (trenoBase.scenario.descrizione.equals(datiScenario.getOrDefault("Scenario", null))) {
            // Station selections are restored only for the same scenario description. Each stored
            // collection is narrowed in place to the stations listed now, which also alters the
            // collection held in the map. A missing key falls back to the model's full station
            // list.
            Collection<Integer> selectedStations = (Collection<Integer>) datiScenario.getOrDefault("LocalitaAttive", selezioneLocalitaCorridoioTM.getListLocalita());
            selectedStations.retainAll(selezioneLocalitaCorridoioTM.getListLocalita());
            selezioneLocalitaCorridoioTM.setLocalitaAttiveSelezionate(selectedStations);
            selectedStations = (Collection<Integer>) datiScenario.getOrDefault("LocalitaArrivo", selezioneLocalitaCorridoioTM.getListLocalita());
            selectedStations.retainAll(selezioneLocalitaCorridoioTM.getListLocalita());
            selezioneLocalitaCorridoioTM.setLocalitaArrivoSelezionate(selectedStations);
            selectedStations = (Collection<Integer>) datiScenario.getOrDefault("LocalitaPartenza", selezioneLocalitaCorridoioTM.getListLocalita());
            selectedStations.retainAll(selezioneLocalitaCorridoioTM.getListLocalita());
            selezioneLocalitaCorridoioTM.setLocalitaPartenzaSelezionate(selectedStations);
            selectedStations = (Collection<Integer>) datiScenario.getOrDefault("LocalitaBinari", selezioneLocalitaCorridoioTM.getListLocalita());
            selectedStations.retainAll(selezioneLocalitaCorridoioTM.getListLocalita());
            selezioneLocalitaCorridoioTM.setLocalitaBinariSelezionate(selectedStations);
            selectedStations = (Collection<Integer>) datiScenario.getOrDefault("LocalitaLinee", selezioneLocalitaCorridoioTM.getListLocalita());
            selectedStations.retainAll(selezioneLocalitaCorridoioTM.getListLocalita());
            selezioneLocalitaCorridoioTM.setLocalitaLineeSelezionate(selectedStations);
            selectedStations = (Collection<Integer>) datiScenario.getOrDefault("LocalitaMargini", selezioneLocalitaCorridoioTM.getListLocalita());
            selectedStations.retainAll(selezioneLocalitaCorridoioTM.getListLocalita());
            selezioneLocalitaCorridoioTM.setLocalitaMarginiSelezionate(selectedStations);
        }
        if ((boolean) datiScenario.getOrDefault("DirezioneNormale", true)) {
            this.jRadioButtonDirezioneNormale.setSelected(true);
        } else {
            this.jRadioButtonDirezioneInversa.setSelected(true);
        }
        jCheckBoxShowOperatingDaysOption.setSelected((boolean) datiScenario.getOrDefault("ShowOperatingDaysOption", true));
        jCheckBoxMostraOrigineDestinazione.setSelected((boolean) datiScenario.getOrDefault("MostraOrigineDestinazione", true));
        jCheckBoxShowDesitnationInFooter.setSelected((boolean) datiScenario.getOrDefault("ShowDesitnationInFooter", false));
        jCheckBoxShowTrenoCorrispondenteOrigine.setSelected((boolean) datiScenario.getOrDefault("ShowTrenoCorrispondenteOrigine", false));
        jCheckBoxShowOrigineTrenoCorrispondenteOrigine.setSelected((boolean) datiScenario.getOrDefault("ShowOrigineTrenoCorrispondenteOrigine", false));
        jCheckBoxShowTrenoCorrispondenteDestinazione.setSelected((boolean) datiScenario.getOrDefault("ShowTrenoCorrispondenteDestinazione", false));
        jCheckBoxShowPartenzaTrenoCorrispondenteDestinazione.setSelected((boolean) datiScenario.getOrDefault("ShowPartenzaTrenoCorrispondenteDestinazione", false));
        jCheckBoxShowArrivoTrenoCorrispondenteOrigine.setSelected((boolean) datiScenario.getOrDefault("ShowArrivoTrenoCorrispondenteOrigine", false));
        jCheckBoxShowDestinazioneTrenoCorrispondenteDestinazione.setSelected((boolean) datiScenario.getOrDefault("ShowDestinazioneTrenoCorrispondenteDestinazione", false));
        jCheckBoxShowSeconds.setSelected((boolean) datiScenario.getOrDefault("ShowSeconds", false));
        jCheckBoxUseHalfMinuteFormatForSeconds.setSelected((boolean) datiScenario.getOrDefault("UseHalfMinuteFormatForSeconds", false));
        jCheckBoxOrdinaColonne.setSelected((boolean) datiScenario.getOrDefault("OrdinaColonne", true));
        jCheckBoxVisualizzaFrecce.setSelected((boolean) datiScenario.getOrDefault("VisualizzaFrecce", true));
        // Selecting QLR runs the format handler, which ticks the six corresponding-train options
        // over the values restored above.
        jComboBoxFormat.setSelectedItem(datiScenario.getOrDefault("Format", FormatType.DEFAULT));

        // Dates outside the scenario's start and end are vetoed. A vetoed saved date falls back to
        // the start date, an unparsable one leaves the picker as it was, and with no saved date
        // the start date is used.
        DateRangeVetoPolicy datePolicy = new DateRangeVetoPolicy(trenoBase.scenario.dataInizio, trenoBase.scenario.dataFine);
        datePickerData.setVetoPolicy(datePolicy);
        if (datiScenario.get("Data") != null) {
            try {
                this.datePickerData.setDate(datePickerData.getDateFormat().parse(datiScenario.get("Data").toString()));
            } catch (PropertyVetoException ex) {
                try {
                    datePickerData.setDate(trenoBase.scenario.dataInizio);
                } catch (PropertyVetoException ex1) {
                }
            } catch (ParseException ex) {
            }
        } else {
            try {
                datePickerData.setDate(trenoBase.scenario.dataInizio);
            } catch (PropertyVetoException ex) {
            }
        }
        // A value of the wrong type in either of these two entries is ignored, keeping the current
        // text or tick.
        if (datiScenario.containsKey("FiltroFamiglie")) {
            try {
                this.jTextAreaFamiglie.setText((String) datiScenario.get("FiltroFamiglie"));
            } catch (Exception ex) {
            }
        }
        if (datiScenario.containsKey("IncludiTreniSingoli")) {
            try {
                this.jCheckBoxIncludeSingleTrains.setSelected((boolean) datiScenario.get("IncludiTreniSingoli"));
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Writes every key that caricaDati reads, plus the window placement and the scenario
     * description used to check whether saved station lists still apply. The key names must match
     * those in caricaDati.
     */
    private void salvaDati() {
        Map<String, Object> datiScenario = this.trenoBase.getScenarioData("WorkingTimeTable");
        WindowPlacement.saveWindowState(this, datiScenario);
        datiScenario.put("TipoCodice", this.jComboBoxTipiCodiceStazioniLongName.getSelectedItem());
        datiScenario.put("TipoCodiceShortName", this.jComboBoxTipiCodiceStazioniShortName.getSelectedItem());
        datiScenario.put("TipoCodiceLineeBinari", this.jComboBoxTipiCodiceLineeBinari.getSelectedItem());
        datiScenario.put("Corridoio", jComboBoxCorridoi.getSelectedItem());
        // Stored as text in the picker's dd/MM/yyyy pattern.
        datiScenario.put("Data", datePickerData.getDateFormat().format(datePickerData.getDate()));
        datiScenario.put("DirezioneNormale", jRadioButtonDirezioneNormale.isSelected());
        datiScenario.put("ShowOperatingDaysOption", jCheckBoxShowOperatingDaysOption.isSelected());
        datiScenario.put("MostraOrigineDestinazione", jCheckBoxMostraOrigineDestinazione.isSelected());
        datiScenario.put("ShowDesitnationInFooter", jCheckBoxShowDesitnationInFooter.isSelected());
        datiScenario.put("ShowTrenoCorrispondenteOrigine", jCheckBoxShowTrenoCorrispondenteOrigine.isSelected());
        datiScenario.put("ShowOrigineTrenoCorrispondenteOrigine", jCheckBoxShowOrigineTrenoCorrispondenteOrigine.isSelected());
        datiScenario.put("ShowTrenoCorrispondenteDestinazione", jCheckBoxShowTrenoCorrispondenteDestinazione.isSelected());
        datiScenario.put("ShowPartenzaTrenoCorrispondenteDestinazione", jCheckBoxShowPartenzaTrenoCorrispondenteDestinazione.isSelected());
        datiScenario.put("ShowArrivoTrenoCorrispondenteOrigine", jCheckBoxShowArrivoTrenoCorrispondenteOrigine.isSelected());
        datiScenario.put("ShowDestinazioneTrenoCorrispondenteDestinazione", jCheckBoxShowDestinazioneTrenoCorrispondenteDestinazione.isSelected());
        datiScenario.put("ShowSeconds", jCheckBoxShowSeconds.isSelected());
        datiScenario.put("UseHalfMinuteFormatForSeconds", jCheckBoxUseHalfMinuteFormatForSeconds.isSelected());
        datiScenario.put("OrdinaColonne", jCheckBoxOrdinaColonne.isSelected());
        datiScenario.put("VisualizzaFrecce", jCheckBoxVisualizzaFrecce.isSelected());
        // salvo le localita selezionate; nella funzione caricaDati si controlla se la selezione salvata
        // e' congruente con la lista aggiornata
        datiScenario.put("LocalitaAttive", selezioneLocalitaCorridoioTM.getLocalitaAttiveSelezionate());
        datiScenario.put("LocalitaArrivo", selezioneLocalitaCorridoioTM.getLocalitaArrivoSelezionate());
        datiScenario.put("LocalitaPartenza", selezioneLocalitaCorridoioTM.getLocalitaPartenzaSelezionate());
        datiScenario.put("LocalitaBinari", selezioneLocalitaCorridoioTM.getLocalitaBinariSelezionate());
        datiScenario.put("LocalitaLinee", selezioneLocalitaCorridoioTM.getLocalitaLineeSelezionate());
        datiScenario.put("LocalitaMargini", selezioneLocalitaCorridoioTM.getLocalitaMarginiSelezionate());
        // Salvo una descrizione dello scenario, per controllare se le liste di localita salvate siano congruenti con quelle del file attuale
        datiScenario.put("Scenario", trenoBase.scenario.descrizione);
        datiScenario.put("FiltroFamiglie", jTextAreaFamiglie.getText());
        datiScenario.put("IncludiTreniSingoli", jCheckBoxIncludeSingleTrains.isSelected());
        // Stored as the FormatType itself, which caricaDati selects back by equality.
        datiScenario.put("Format", jComboBoxFormat.getSelectedItem());
    }

    /**
     * Reacts to data changes announced by the timetable interface. Changed corridors reload the
     * corridor map and the combo names, leaving corridors already appended untouched. Changed
     * collections or groups rebuild the group combo model and the collection checkboxes, then
     * reselect, by its id, the group that was selected before.
     */
    @Override
    public void dataRefreshed(FiltroTreni filtro) {
        if (filtro.corridoiModificati != null) {
            mapCorridoi = this.interfacciaOrario.getRete().getMapCorridoi();
            definisciComboCorridoi();
        }
        if ((filtro.collezioniFiltro != null && !filtro.collezioniFiltro.isEmpty()) || (filtro.gruppiCollezioniFiltro != null && !filtro.gruppiCollezioniFiltro.isEmpty())) {
            int id = this.gruppoCollezioniModel.getSelectedId();
            this.gruppoCollezioniModel = GruppoCollezioniComboBox.create(
                    this.interfacciaOrario.getDatiCollezioni().getMapGruppiCollezioni().values(),
                    testi.getString("GBWTT.gruppoCollezioniCustom"));
            jComboBoxGruppoCollezioni.setModel(gruppoCollezioniModel);
            // Rebuilt before the previous group is reselected, so the group handler, if it runs,
            // finds a box for every current collection.
            aggiornaListaCollezione();
            gruppoCollezioniModel.selectById(id);
        }
    }

    @Override
    public void aggiornaBottoneSalva() {
    }

    /**
     * True when both arcs exist in the network and share their origin and destination localities;
     * a null id or an unknown arc gives false. For example, two arcs that both run from locality 3
     * to 7 are parallel, while an arc from 7 to 3 is not parallel to them.
     */
    public static boolean areArcsParallel(InterfacciaOrario interfacciaOrario, Integer arco1, Integer arco2) {
        if (arco1 == null || arco2 == null) {
            return false;
        }
        DatiArco arco1dati = interfacciaOrario.getRete().getMapArchi().get(arco1),
                arco2dati = interfacciaOrario.getRete().getMapArchi().get(arco2);
        if (arco1dati == null || arco2dati == null) {
            return false;
        }
        return arco1dati.idLocalitaProvenienza == arco2dati.idLocalitaProvenienza
                && arco1dati.idLocalitaDestinazione == arco2dati.idLocalitaDestinazione;

    }

    /**
     * Replaces the group filter text. The ids are parsed only when the table is next generated or
     * a batch runs.
     */
    @Override
    public void updateTrainGroupsList(String trainGroups) {
        jTextAreaFamiglie.setText(trainGroups);
    }
    // Fine gestione dati all'uscita dal programma ========================================================================
    // <editor-fold defaultstate="collapsed" desc=" GESTIONE IMPORT ">

    private void loadData() {
        loadMultipleData(false, true);
    }

    /**
     * Loads one file, or several in batch mode, from a .dat chooser. Each file is deserialized
     * through FILTRO_PARAMETRI, remapped with fixData and applied to the window: corridors,
     * station filters, train filters, code types, direction and settings. In batch mode it also
     * asks for an output folder, builds and exports one workbook per file, and merges them when
     * there are two or more. fastMode decides whether a file's code types, date and header replace
     * the window's.
     */
    private void loadMultipleData(boolean multipleFile, boolean fastMode) {
        Map<String, Object> datiScenario = this.trenoBase.getScenarioData("WorkingTimeTable");
        JFileChooser fc = new JFileChooser();
        // setta la directory di default se esiste
        if (datiScenario != null) {
            File f = (File) datiScenario.get("DirectoryApri");
            if (f != null) {
                fc.setCurrentDirectory(f);
            }
        }
        // Batch mode allows picking several files; otherwise only one can be picked.
        fc.setMultiSelectionEnabled(multipleFile);
        fc.setAcceptAllFileFilterUsed(false);
        SimpleFileFilter.addFilters(fc, ".dat");
        // Cancelling the file chooser returns before anything is changed.
        if (fc.showDialog(this, testi.getString("WorkingTimeTable.caricaApproveButton")) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        JFileChooser outputChooser = new JFileChooser();
        // outputChooser is declared outside the if so that its folder is still available for each
        // export and for the merge.
        if (multipleFile) { // in modalita batch, deve chiedere la cartella output
            outputChooser.setCurrentDirectory(fc.getCurrentDirectory());
            outputChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            if (outputChooser.showDialog(this, testi.getString("WorkingTimeTable.selezionaCartellaOutput")) != JFileChooser.APPROVE_OPTION) {
                return;
            }
        }
        List<File> filesDaCarcare = new ArrayList<>();
        if (multipleFile) {
            filesDaCarcare.addAll(Arrays.asList(fc.getSelectedFiles()));
        } else {
            filesDaCarcare.add(fc.getSelectedFile());
        }
        List<File> generatedFiles = new ArrayList<>();
        for (File filePassato : filesDaCarcare) {
            WTTSaveData datiCaricati;
            try {
                String fileName = filePassato.getCanonicalPath();
                File f = new File(fileName);
                // A missing file ends the whole run, so later files are skipped and earlier
                // exports are not merged.
                if (!f.exists()) {
                    Dialogs.showMessageWithType(this,
                            MessageFormat.format(testi.getString("WorkingTimeTable.fileNonEsistente"), f.getName()),
                            testi.getString("WorkingTimeTable.errore"),
                            Dialogs.ERROR_MESSAGE_TYPE);
                    return;
                }
                FileInputStream fileIn = new FileInputStream(f);
                ObjectInputStream objectIn = new ObjectInputStream(fileIn);
                // The filter is set before readObject so that every class in the stream is checked
                // against the allowed list. A rejected class makes readObject fail, and the catch
                // below reports it.
                objectIn.setObjectInputFilter(FILTRO_PARAMETRI);
                datiCaricati = (WTTSaveData) objectIn.readObject();
                // Remaps saved ids to the current network, collections and corridors, and returns
                // a warning for each change or missing item.
                List<LoadingWarning> warningPassati = datiCaricati.fixData(interfacciaOrario, trenoBase, mapCorridoi, mapCollezioni);
                if (!multipleFile) {  // non in modalita batch
                    if (!warningPassati.isEmpty()) {
                        int i = 0;
                        String testoWarning = "";
                        for (LoadingWarning warning : warningPassati) {
                            // At most 30 warnings are written, followed by one summary line. For
                            // example, 45 warnings show 30 lines and a note that 15 more are not
                            // shown.
                            if (i < 30) {
                                // Warnings about moved items show the name, old id and new id;
                                // warnings about missing items show only the old id.
                                switch (warning.warningType) {
                                    case CORRIDOI:
                                        testoWarning += testi.getString("WorkingTimeTable.corridoio") + " "
                                                + warning.warningData + " " + testi.getString("WorkingTimeTable.daSemplice") + " "
                                                + warning.oldId + " " + testi.getString("WorkingTimeTable.daSemplice") + " "
                                                + warning.newId + "\n";
                                        break;
                                    case CORRIDOI_MANCANTI:
                                        testoWarning += testi.getString("WorkingTimeTable.corridoioMancante") + " "
                                                + warning.oldId + "\n";
                                        break;
                                    case CATEGORIE:
                                        testoWarning += testi.getString("WorkingTimeTable.categoria") + " "
                                                + warning.warningData + " " + testi.getString("WorkingTimeTable.daSemplice") + " "
                                                + warning.oldId + " " + testi.getString("WorkingTimeTable.aSemplice") + " "
                                                + warning.newId + "\n";
                                        break;
                                    case CATEGORIE_MANCANTI:
                                        testoWarning += testi.getString("WorkingTimeTable.categoriaMancante") + " "
                                                + warning.oldId + "\n";
                                        break;
                                    case COLLEZIONI:
                                        testoWarning += testi.getString("WorkingTimeTable.collezione") + " "
                                                + warning.warningData + " " + testi.getString("WorkingTimeTable.daSemplice") + " "
                                                + warning.oldId + " " + testi.getString("WorkingTimeTable.aSemplice") + " "
                                                + warning.newId + "\n";
                                        break;
                                    case COLLEZIONI_MANCANTI:
                                        testoWarning += testi.getString("WorkingTimeTable.collezioneMancante") + " "
                                                + warning.oldId + "\n";
                                        break;
                                    case FAMIGLIE:
                                        testoWarning += testi.getString("WorkingTimeTable.famiglia") + " "
                                                + warning.warningData + " " + testi.getString("WorkingTimeTable.daSemplice") + " "
                                                + warning.oldId + " " + testi.getString("WorkingTimeTable.aSemplice") + " "
                                                + warning.newId + "\n";
                                        break;
                                    case FAMIGLIE_MANCANTI:
                                        testoWarning += testi.getString("WorkingTimeTable.famigliaMancante") + " "
                                                + warning.oldId + "\n";
                                        break;
                                    case FILTRI_MANCANTI:
                                        // An empty warningData means the filter is not tied to a
                                        // corridor; otherwise the name is shown, with its id when
                                        // one is known.
                                        testoWarning += testi.getString("WorkingTimeTable.filtroMancante") + " "
                                                + (warning.warningData.length() == 0 ? " " + testi.getString("WorkingTimeTable.senzaDistinzioneCorridoio")
                                                                : warning.warningData + (warning.oldId != null ? " (id = " + warning.oldId + ")" : ""))
                                                + "\n";
                                        break;
                                    case FILTRI_ECCEDENTI:
                                        testoWarning += testi.getString("WorkingTimeTable.filtroEccedente") + " "
                                                + (warning.warningData.length() == 0 ? " " + testi.getString("WorkingTimeTable.senzaDistinzioneCorridoio")
                                                                : warning.warningData + (warning.oldId != null ? " (id = " + warning.oldId + ")" : ""))
                                                + "\n";
                                        break;
                                    case FILTRI_INSUFFICIENTI:
                                        testoWarning += testi.getString("WorkingTimeTable.filtroInsufficiente") + " "
                                                + (warning.warningData.length() == 0 ? " " + testi.getString("WorkingTimeTable.senzaDistinzioneCorridoio")
                                                                : warning.warningData + (warning.oldId != null ? " (id = " + warning.oldId + ")" : ""))
                                                + "\n";
                                        break;
                                    default:
                                        break;
                                }
                            } else if (i == 30) {
                                testoWarning += testi.getString("WorkingTimeTable.piuAltri") + " "
                                        + (warningPassati.size() - 30) + " "
                                        + testi.getString("WorkingTimeTable.warningNonVisualizzati");
                            }
                            i++;
                        }
                        // The collected text is shown in a single warning dialog, and only when
                        // there was at least one warning.
                        Dialogs.showMessageWithType(this,
                                testoWarning,
                                testi.getString("WorkingTimeTable.warningTitle"),
                                Dialogs.WARNING_MESSAGE_TYPE);
                    }
                }
                // Kept for aggiornaSettings and for carrying unknown keys into the next save.
                this.loadedSettings = datiCaricati.mapSettings;
                objectIn.close();
                fileIn.close();
            } catch (Exception ex) {
                // Any failure while opening, reading or fixing a file shows one message and ends
                // the whole run.
                Dialogs.showMessageWithType(this,
                        testi.getString("WorkingTimeTable.impossibileCaricare"),
                        testi.getString("WorkingTimeTable.errore"),
                        Dialogs.INFORMATION_MESSAGE_TYPE);
                return;
            }
            // carica i dati dell'oggetto
            if (!multipleFile) {
                // Only a single-file load reports success, and it does so before the data is
                // applied.
                Dialogs.showMessageWithType(this,
                        testi.getString("WorkingTimeTable.caricamentoCompletato"),
                        testi.getString("WorkingTimeTable.successo"),
                        Dialogs.INFORMATION_MESSAGE_TYPE);
            }

            // azzera il model selezione stazioni
            selezioneLocalitaCorridoioTM.azzera();

            // ***caricamento tipi codice
            // ottiene i tipi codice selezionati dall'utente
            tipoCodiceStazioniLongName = interfacciaOrario.getCodifiche().getRegistroTipiCodice().cercaPerDescrizione(this.jComboBoxTipiCodiceStazioniLongName.getSelectedItem().toString());
            // These reads take the code types from the combos; without fastMode, these window
            // choices are the ones the file is applied with.
            tipoCodiceStazioniShortName = interfacciaOrario.getCodifiche().getRegistroTipiCodice().cercaPerDescrizione(this.jComboBoxTipiCodiceStazioniShortName.getSelectedItem().toString());
            tipoCodiceLineeBinari = interfacciaOrario.getCodifiche().getRegistroTipiCodice().cercaPerDescrizione(this.jComboBoxTipiCodiceLineeBinari.getSelectedItem().toString());
            if (fastMode) {
                // Fast mode resets the filters, the corridor list and the scenario settings
                // through inizializza, then takes the file's code types, date and header. A day
                // that cannot be set keeps the picker's current date.
                inizializza();
                // ripristina i tipi codice
                tipoCodiceStazioniLongName = datiCaricati.datiTipoCodice;
                tipoCodiceStazioniShortName = datiCaricati.datiTipoCodiceShortName;
                tipoCodiceLineeBinari = datiCaricati.datiTipoCodiceLineeBinari;
                // imposta data
                try {
                    this.datePickerData.setDate(trenoBase.scenario.dataDaGiornata(datiCaricati.giornata));
                } catch (Exception ex) {

                }
                // imposta header
                this.jTextFieldTitoloHeader.setText(datiCaricati.headerTitle);
            }
            // In both modes the corridor model gets the long-name code id before the corridors are
            // added.
            this.corridoiTM.setIdTipoCodice(tipoCodiceStazioniLongName.getID());
            // *** caricamento direzione
            // imposta direzione treni
            if (datiCaricati.direzioneNormale) {
                // Direction taken from the file, which the "WTTdirezione" setting applied later
                // can still override.
                this.jRadioButtonDirezioneNormale.setSelected(true);
            } else {
                this.jRadioButtonDirezioneInversa.setSelected(true);
            }
            // Rebuilds all four corridor lists from the saved ids in their saved order; every id
            // must be a key of mapCorridoi.
            this.corridoiTM.resettaListaCorridoi();
            idCorridoi.clear();
            datiArchiCorridoi = new HashMap<>();
            for (int id : datiCaricati.idCorridoi) {
                LinkedList<DatiCorridoioArco> lista = mapCorridoi.get(id).getDatiCorridoioArchi();
                idCorridoi.add(id);
                datiArchiCorridoi.put(datiArchiCorridoi.size(), lista);
                selezioneLocalitaCorridoioTM.addCorridoio(lista, mapLocalita, mapArchi);
                corridoiTM.addCorridoio(id);
            }
            // False when the saved station filters do not fit the corridors now added; outside
            // batch mode a warning then follows.
            boolean noWarnings = selezioneLocalitaCorridoioTM.setFiltri(datiCaricati.stationFilters);
            // *** caricamento dei filtri treni
            this.categoriePermesse = datiCaricati.filtroCategorie;
            // The file's sets become the live filter sets, which the checkboxes rebuilt by
            // aggiornaListe below then edit.
            this.collezioniPermesse = datiCaricati.filtroCollezioni;
            this.jTextAreaFamiglie.setText(datiCaricati.trainGroupsFilter);
            this.jCheckBoxIncludeSingleTrains.setSelected(datiCaricati.includeSingleTrains);
            // Reparses the group text just loaded, honouring the loaded single trains flag.
            aggiornaFamigliePermesse();

            // *** altri
            setTipoCodice();
            // setTipoCodice has already pushed the types into the combos, whose handlers may have
            // fired; the models still receive the types explicitly here.
            selezioneLocalitaCorridoioTM.setTipoCodice(tipoCodiceStazioniLongName.getID());
            workingTimeTableTM.setTipiCodice(tipoCodiceStazioniLongName, tipoCodiceStazioniShortName, tipoCodiceLineeBinari);
            // Rebuilds the checkboxes from the loaded sets so that their ticks show the file's
            // filters.
            aggiornaListe();
            // Runs last so that file settings override what caricaDati restored, including the
            // direction set above.
            aggiornaSettings();
            if (!noWarnings) {
                if (!multipleFile) {  // in modalita multipla, non mostra warning al caricamento
                    Dialogs.showMessageWithType(this,
                            testi.getString("WorkingTimeTable.warningCorridoiModificati"),
                            testi.getString("WorkingTimeTable.warning"),
                            Dialogs.WARNING_MESSAGE_TYPE);
                }
            }
            if (multipleFile) {
                // Output is written to the chosen folder as WTT_ followed by the input name and
                // .xlsx, with the sheet named after the input file. For example, linea1.dat gives
                // WTT_linea1.xlsx with a sheet named linea1.
                File fileOut = new File(outputChooser.getSelectedFile() + "/WTT_" + getFileNameWithoutExtension(filePassato) + ".xlsx");
                // Batch mode builds the table without the two-station check of the generate
                // button.
                definisciTableModel();
                export(workingTimeTableTM, getFileNameWithoutExtension(filePassato), fileOut);
                generatedFiles.add(fileOut);
            }
        }
        // Two or more exports are merged into ALL_WTTs.xlsx in the same folder. A failure prints
        // the stack trace and shows a warning, while the separate files remain.
        if (generatedFiles.size() > 1) {
            // merge into a single file
            try {
                TableMerger.mergeXlsx(generatedFiles, new File(outputChooser.getSelectedFile() + "/ALL_WTTs.xlsx"));
            } catch (Exception ex) {
                ex.printStackTrace();
                Dialogs.showMessageWithType(this,
                        MessageFormat.format(testi.getString("GBWTT.mergeFailed"),
                                ex.getMessage()),
                        testi.getString("WTT.warning"),
                        Dialogs.WARNING_MESSAGE_TYPE);

            }
        }
        // Batch mode ends with one completion message, shown even when the merge failed.
        if (multipleFile) {
            Dialogs.showMessageWithType(this,
                    testi.getString("WorkingTimeTable.exportEseguito"),
                    testi.getString("WorkingTimeTable.exportEseguitoTitolo"),
                    Dialogs.INFORMATION_MESSAGE_TYPE);
        }
    }

    /**
     * Applies the loaded settings map key by key. Unknown keys are ignored, and a value of the
     * wrong type skips only its own key. Setting the seconds box fires its listener, which updates
     * the half-minute box, and selecting QLR fires the format handler. Both
     * "WTTseparatoreFormatoUk" and "WTTSettingsFormat" can set the format, and which one is
     * applied last follows the map's iteration order.
     */
    private void aggiornaSettings() {
        if (this.loadedSettings != null) {
            for (String settingKey : this.loadedSettings.keySet()) {
                try {
                    switch (settingKey) {
                        case "WTTordinaColonne":
                            this.jCheckBoxOrdinaColonne.setSelected((boolean) this.loadedSettings.get(settingKey));
                            break;
                        case "WTTvisualizzaFrecce":
                            this.jCheckBoxVisualizzaFrecce.setSelected((boolean) this.loadedSettings.get(settingKey));
                            break;
                        case "WTTshowOperatingDaysOption":
                            this.jCheckBoxShowOperatingDaysOption.setSelected((boolean) this.loadedSettings.get(settingKey));
                            break;
                        case "WTTshowDesitnationInFooter":
                            this.jCheckBoxShowDesitnationInFooter.setSelected((boolean) this.loadedSettings.get(settingKey));
                            break;
                        case "WTTshowTrenoCorrispondenteOrigine":
                            this.jCheckBoxShowTrenoCorrispondenteOrigine.setSelected((boolean) this.loadedSettings.get(settingKey));
                            break;
                        case "WTTshowOrigineTrenoCorrispondenteOrigine":
                            this.jCheckBoxShowOrigineTrenoCorrispondenteOrigine.setSelected((boolean) this.loadedSettings.get(settingKey));
                            break;
                        case "WTTshowTrenoCorrispondenteDestinazione":
                            this.jCheckBoxShowTrenoCorrispondenteDestinazione.setSelected((boolean) this.loadedSettings.get(settingKey));
                            break;
                        case "WTTshowPartenzaTrenoCorrispondenteDestinazione":
                            this.jCheckBoxShowPartenzaTrenoCorrispondenteDestinazione.setSelected((boolean) this.loadedSettings.get(settingKey));
                            break;
                        case "WTTshowArrivoTrenoCorrispondenteOrigine":
                            this.jCheckBoxShowArrivoTrenoCorrispondenteOrigine.setSelected((boolean) this.loadedSettings.get(settingKey));
                            break;
                        case "WTTshowDestinazioneTrenoCorrispondenteDestinazione":
                            this.jCheckBoxShowDestinazioneTrenoCorrispondenteDestinazione.setSelected((boolean) this.loadedSettings.get(settingKey));
                            break;
                        case "WTTshowSeconds":
                            this.jCheckBoxShowSeconds.setSelected((boolean) this.loadedSettings.get(settingKey));
                            break;
                        case "WTTuseHalfMinuteFormatForSeconds":
                            this.jCheckBoxUseHalfMinuteFormatForSeconds.setSelected((boolean) this.loadedSettings.get(settingKey));
                            break;
                        case "WTTmostraOrigineDestinazione":
                            this.jCheckBoxMostraOrigineDestinazione.setSelected((boolean) this.loadedSettings.get(settingKey));
                            break;
                        case "WTTseparatoreFormatoUk":
                            // true selects UK, while false leaves the format unchanged.
                            boolean UK = (boolean) this.loadedSettings.get(settingKey);
                            if (UK) {
                                this.jComboBoxFormat.setSelectedItem(FormatType.UK);
                            }
                            break;
                        case "WTTdueLettere":
                            this.jCheckBoxDueLettere.setSelected((boolean) this.loadedSettings.get(settingKey));
                            break;
                        case "WTTvisualizzaSigle":
                            this.jCheckBoxVisualizzaSigle.setSelected((boolean) this.loadedSettings.get(settingKey));
                            break;
                        case "WTTnonContareBivi":
                            this.jCheckBoxEscludiBivi.setSelected((boolean) this.loadedSettings.get(settingKey));
                            break;
                        case "WTTrigheAutomatiche":
                            this.jCheckBoxRigheAutomatiche.setSelected((boolean) this.loadedSettings.get(settingKey));
                            break;
                        case "WTTSettingsFormat":
                            this.jComboBoxFormat.setSelectedItem(FormatType.get((String) this.loadedSettings.get(settingKey)));
                            break;
                        case "WTTdirezione":
                            Object direzione = this.loadedSettings.get(settingKey);
                            // Any value other than "normale" selects the inverse direction.
                            if (direzione.equals("normale")) {
                                this.jRadioButtonDirezioneNormale.setSelected(true);
                            } else {
                                this.jRadioButtonDirezioneInversa.setSelected(true);
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Collects the current options under their WTT keys, writing the format both as a UK flag and
     * by name. It then copies in any loaded key not produced here, so settings from a file that
     * this window does not handle survive a save.
     */
    private Map<String, Object> getSettingsMap() {
        Map<String, Object> mapSettings = new HashMap<>();
        mapSettings.put("WTTordinaColonne", this.jCheckBoxOrdinaColonne.isSelected());
        mapSettings.put("WTTvisualizzaFrecce", this.jCheckBoxVisualizzaFrecce.isSelected());
        mapSettings.put("WTTshowOperatingDaysOption", this.jCheckBoxShowOperatingDaysOption.isSelected());
        mapSettings.put("WTTshowDesitnationInFooter", this.jCheckBoxShowDesitnationInFooter.isSelected());
        mapSettings.put("WTTshowTrenoCorrispondenteOrigine", this.jCheckBoxShowTrenoCorrispondenteOrigine.isSelected());
        mapSettings.put("WTTshowOrigineTrenoCorrispondenteOrigine", this.jCheckBoxShowOrigineTrenoCorrispondenteOrigine.isSelected());
        mapSettings.put("WTTshowTrenoCorrispondenteDestinazione", this.jCheckBoxShowTrenoCorrispondenteDestinazione.isSelected());
        mapSettings.put("WTTshowPartenzaTrenoCorrispondenteDestinazione", this.jCheckBoxShowPartenzaTrenoCorrispondenteDestinazione.isSelected());
        mapSettings.put("WTTshowArrivoTrenoCorrispondenteOrigine", this.jCheckBoxShowArrivoTrenoCorrispondenteOrigine.isSelected());
        mapSettings.put("WTTshowDestinazioneTrenoCorrispondenteDestinazione", this.jCheckBoxShowDestinazioneTrenoCorrispondenteDestinazione.isSelected());
        mapSettings.put("WTTshowSeconds", this.jCheckBoxShowSeconds.isSelected());
        mapSettings.put("WTTuseHalfMinuteFormatForSeconds", this.jCheckBoxUseHalfMinuteFormatForSeconds.isSelected());
        mapSettings.put("WTTmostraOrigineDestinazione", this.jCheckBoxMostraOrigineDestinazione.isSelected());
        mapSettings.put("WTTseparatoreFormatoUk", this.jComboBoxFormat.getSelectedItem().equals(FormatType.UK));
        mapSettings.put("WTTdueLettere", this.jCheckBoxDueLettere.isSelected());
        mapSettings.put("WTTvisualizzaSigle", this.jCheckBoxVisualizzaSigle.isSelected());
        mapSettings.put("WTTnonContareBivi", this.jCheckBoxEscludiBivi.isSelected());
        mapSettings.put("WTTrigheAutomatiche", this.jCheckBoxRigheAutomatiche.isSelected());
        mapSettings.put("WTTdirezione", this.jRadioButtonDirezioneNormale.isSelected() ? "normale" : "inversa");
        // The format name is what FormatType.get reads back in aggiornaSettings.
        mapSettings.put("WTTSettingsFormat", ((FormatType) jComboBoxFormat.getSelectedItem()).name());
        if (this.loadedSettings != null) {
            for (String key : this.loadedSettings.keySet()) {
                if (!mapSettings.containsKey(key)) {
                    mapSettings.put(key, this.loadedSettings.get(key));
                }
            }
        }
        return mapSettings;
    }

    /**
     * Strips everything from the last dot onward. "a.b.dat" gives "a.b", ".dat" gives an empty
     * name, and a name without dots is returned as is.
     */
    private String getFileNameWithoutExtension(File file) {
        String fileName = file.getName();
        if (!fileName.contains(".")) {
            return fileName;
        }
        for (int i = fileName.length() - 1; i >= 0; i--) {
            if (fileName.charAt(i) == '.') {
                return fileName.substring(0, i);
            }
        }
        return fileName;
    }
// </editor-fold>

    private void aggiornaListe() {
        // Rebuilds the category and collection checkboxes from the allowed sets. It does nothing
        // while the long-name type is unknown, because category descriptions are shown in that
        // code. The first run ticks everything and then clears primaDefinizioneListe.
        if (tipoCodiceStazioniLongName == null) {
            return;
        }
        aggiornaListaCategoria();
        aggiornaListaCollezione();
        primaDefinizioneListe = false;
    }

    // <editor-fold defaultstate="collapsed" desc=" Filtri treni ">
    private void aggiornaListaCategoria() {
        // Lists the categories sorted case-insensitively by their long-name description. Each box
        // starts ticked when its id is allowed, and its listener adds or removes that id in
        // categoriePermesse.
        jListCategoria.removeAll();
        LinkedList<JCheckBox> listaCategorie = new LinkedList<>();
        // The TreeMap puts ids in ascending order, so categories with the same description keep
        // that order after the stable sort.
        Map<Integer, String> categoriaPermessaSortedMap = new TreeMap<>();
        for (IDatiCategoriaTreno datiCategoria : interfacciaOrario.getCodifiche().getCategorieTreno().getElencoCategorie()) {
            categoriaPermessaSortedMap.put(datiCategoria.getID(), datiCategoria.getDescrizione(tipoCodiceStazioniLongName));
        }
        categoriaPermessaSortedMap = sortByValue(categoriaPermessaSortedMap, false);
        for (Integer idCategoria : categoriaPermessaSortedMap.keySet()) {
            JCheckBox item = new JCheckBox(categoriaPermessaSortedMap.get(idCategoria));
            if (primaDefinizioneListe) { // agli inizi della definizione della lista, inserisce automaticamente tutte le categorie
                this.categoriePermesse.add(idCategoria);
            }
            item.setSelected(categoriePermesse.contains(idCategoria));
            item.addItemListener(new java.awt.event.ItemListener() {
                @Override
                public void itemStateChanged(java.awt.event.ItemEvent evt) {
                    boolean select = evt.getStateChange() == ItemEvent.SELECTED;
                    if (!select && categoriePermesse.contains(idCategoria)) {
                        categoriePermesse.remove(idCategoria);
                    } else if (select && !categoriePermesse.contains(idCategoria)) {
                        categoriePermesse.add(idCategoria);
                    }
                }
            });
            listaCategorie.add(item);
        }
        jListCategoria.setListData(listaCategorie.toArray(new JCheckBox[listaCategorie.size()]));
    }

    private void aggiornaListaCollezione() {
        // Lists the collections sorted case-insensitively by description, with collection 0 first;
        // a null description shows as empty text. The map from id to box is replaced on each call.
        jListCollezione.removeAll();
        this.mapCheckboxCollezioni = new LinkedHashMap<>();
        Map<Integer, String> mapOrdinate = new TreeMap<>();
        for (Integer idCollezione : mapCollezioni.keySet()) {
            String descrizioneCollezione = "";
            if (mapCollezioni.get(idCollezione).descrizione != null) {
                descrizioneCollezione = mapCollezioni.get(idCollezione).descrizione;
            }
            mapOrdinate.put(idCollezione, descrizioneCollezione);

        }
        // zeroFirst true moves collection 0 to the top whatever its name.
        mapOrdinate = sortByValue(mapOrdinate, true);
        for (Integer idCollezione : mapOrdinate.keySet()) {
            String descrizioneCollezione = "";
            if (mapCollezioni.get(idCollezione).descrizione != null) {
                descrizioneCollezione = mapCollezioni.get(idCollezione).descrizione;
            }
            JCheckBox item = new JCheckBox(descrizioneCollezione);
            if (primaDefinizioneListe) { // agli inizi della definizione della lista, inserisce automaticamente tutte le collezioni
                collezioniPermesse.add(idCollezione);
            }
            item.setSelected(collezioniPermesse.contains(idCollezione));
            item.addItemListener(new java.awt.event.ItemListener() {
                @Override
                public void itemStateChanged(java.awt.event.ItemEvent evt) {
                    boolean select = evt.getStateChange() == ItemEvent.SELECTED;
                    if (!select && collezioniPermesse.contains(idCollezione)) {
                        collezioniPermesse.remove(idCollezione);
                    } else if (select && !collezioniPermesse.contains(idCollezione)) {
                        collezioniPermesse.add(idCollezione);
                    }
                }
            });
            mapCheckboxCollezioni.put(idCollezione, item);
        }
        jListCollezione.setListData(mapCheckboxCollezioni.values().toArray(new JCheckBox[mapCheckboxCollezioni.size()]));
    }

    /**
     * Orders the entries by value ignoring case, using a stable sort so that equal values keep the
     * input's iteration order, and returns them in a LinkedHashMap. With zeroFirst, key 0 goes
     * first: {0: Zeta, 1: alfa, 2: Beta} gives 0, 1, 2, while without it the order is alfa, Beta,
     * Zeta, that is 1, 2, 0.
     */
    public Map<Integer, String> sortByValue(Map<Integer, String> unsortMap, boolean zeroFirst) {
        List<Map.Entry<Integer, String>> list = new LinkedList<>(unsortMap.entrySet());
        Collections.sort(list, (Map.Entry<Integer, String> o1, Map.Entry<Integer, String> o2) -> (o1.getValue()).compareToIgnoreCase(o2.getValue()));
        Map<Integer, String> result = new LinkedHashMap<>();
        if (zeroFirst && unsortMap.containsKey(0)) {
            result.put(0, unsortMap.get(0));
        }
        for (Map.Entry<Integer, String> entry : list) {
            if (zeroFirst && entry.getKey() == 0) {
                continue;
            }
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }
    // </editor-fold>
    //============

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup buttonGroup;
    /**
     * Its dd/MM/yyyy format and veto policy are set by the constructor and caricaDati.
     */
    private com.michaelbaranov.microba.calendar.DatePicker datePickerData;
    private javax.swing.JButton jButtonAggiungiStazioniCorridoio;
    private javax.swing.JButton jButtonBatchCreation;
    private javax.swing.JButton jButtonCorridoioDown;
    private javax.swing.JButton jButtonCorridoioElimina;
    private javax.swing.JButton jButtonCorridoioUp;
    private javax.swing.JButton jButtonDeselezionaGruppo;
    private javax.swing.JButton jButtonEliminaTutte;
    private javax.swing.JButton jButtonEliminaUltimoCorridoio;
    private javax.swing.JButton jButtonEsporta;
    private javax.swing.JButton jButtonListaTreni;
    private javax.swing.JButton jButtonLoad;
    private javax.swing.JButton jButtonSave;
    private javax.swing.JButton jButtonSelezionaGruppo;
    private javax.swing.JCheckBox jCheckBoxDueLettere;
    private javax.swing.JCheckBox jCheckBoxEscludiBivi;
    private javax.swing.JCheckBox jCheckBoxIncludeSingleTrains;
    private javax.swing.JCheckBox jCheckBoxMostraOrigineDestinazione;
    private javax.swing.JCheckBox jCheckBoxOrdinaColonne;
    private javax.swing.JCheckBox jCheckBoxRigheAutomatiche;
    private javax.swing.JCheckBox jCheckBoxShowArrivoTrenoCorrispondenteOrigine;
    private javax.swing.JCheckBox jCheckBoxShowDesitnationInFooter;
    private javax.swing.JCheckBox jCheckBoxShowDestinazioneTrenoCorrispondenteDestinazione;
    private javax.swing.JCheckBox jCheckBoxShowOperatingDaysOption;
    private javax.swing.JCheckBox jCheckBoxShowOrigineTrenoCorrispondenteOrigine;
    private javax.swing.JCheckBox jCheckBoxShowPartenzaTrenoCorrispondenteDestinazione;
    private javax.swing.JCheckBox jCheckBoxShowSeconds;
    private javax.swing.JCheckBox jCheckBoxShowTrenoCorrispondenteDestinazione;
    private javax.swing.JCheckBox jCheckBoxShowTrenoCorrispondenteOrigine;
    private javax.swing.JCheckBox jCheckBoxUseHalfMinuteFormatForSeconds;
    private javax.swing.JCheckBox jCheckBoxVisualizzaFrecce;
    private javax.swing.JCheckBox jCheckBoxVisualizzaSigle;
    /**
     * Holds corridor names only, sorted case-insensitively.
     */
    private javax.swing.JComboBox<String> jComboBoxCorridoi;
    private javax.swing.JComboBox<FormatType> jComboBoxFormat;
    /**
     * Raw type; its model is the collection group model installed by the constructor and by
     * dataRefreshed.
     */
    private javax.swing.JComboBox jComboBoxGruppoCollezioni;
    private javax.swing.JComboBox<String> jComboBoxTipiCodiceLineeBinari;
    private javax.swing.JComboBox<String> jComboBoxTipiCodiceStazioniLongName;
    private javax.swing.JComboBox<String> jComboBoxTipiCodiceStazioniShortName;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabelAzioniGruppo;
    private javax.swing.JLabel jLabelCorridoio;
    private javax.swing.JLabel jLabelData;
    private javax.swing.JLabel jLabelFiltroCategoria;
    private javax.swing.JLabel jLabelFiltroCollezione;
    private javax.swing.JLabel jLabelFiltroFamiglia;
    private javax.swing.JLabel jLabelFormedBy;
    private javax.swing.JLabel jLabelOptionsFormat;
    private javax.swing.JLabel jLabelTipoCodiceLineeBinari;
    private javax.swing.JLabel jLabelTipoCodiceStazioniLongName;
    private javax.swing.JLabel jLabelTipoCodiceStazioniShortName;
    private javax.swing.JLabel jLabelTitoloHeader;
    private javax.swing.JLabel jLabelToForm;
    /**
     * Created as a CheckBoxList, whose items are the JCheckBox objects built by the list update
     * methods.
     */
    private javax.swing.JList<JCheckBox> jListCategoria;
    private javax.swing.JList<JCheckBox> jListCollezione;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel10;
    private javax.swing.JPanel jPanel11;
    private javax.swing.JPanel jPanel12;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JPanel jPanel7;
    private javax.swing.JPanel jPanel8;
    private javax.swing.JPanel jPanel9;
    private javax.swing.JPanel jPanelOptionsTab;
    private javax.swing.JRadioButton jRadioButtonDirezioneInversa;
    private javax.swing.JRadioButton jRadioButtonDirezioneNormale;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JScrollPane jScrollPane4;
    private javax.swing.JScrollPane jScrollPane6;
    private javax.swing.JScrollPane jScrollPane8;
    private javax.swing.JSplitPane jSplitPane1;
    private javax.swing.JTabbedPane jTabbedPane;
    private javax.swing.JTable jTableCorridoi;
    private javax.swing.JTable jTableSelezioni;
    private javax.swing.JTable jTableWorkingTimeTable;
    private javax.swing.JTextArea jTextAreaFamiglie;
    private javax.swing.JTextField jTextFieldTitoloHeader;
    // End of variables declaration//GEN-END:variables

    private boolean inizializzato = false;

}
