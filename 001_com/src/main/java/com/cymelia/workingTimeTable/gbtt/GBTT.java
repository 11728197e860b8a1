/*
 * Builds a grid of trains (columns) against chosen stations (rows) for a date range, in a Swing
 * frame. Stacked corridors, inserted secondary stations, arrival and departure marks, and
 * category, collection and family filters become LocalitaTipo rows, from which ColonneManager and
 * GestoreCoincidenze derive columns and connections for gbttTM and noteTM. idCorridoi,
 * datiArchiCorridoi and mapStazioniSecondarie are position-indexed state that the corridor
 * buttons, the secondary-station buttons and row building must keep in step. Parameters round-trip
 * through serialized .dat files, with a class-name check on load, and batch mode exports one xlsx
 * per file plus a merged workbook. Data handlers stay inert until inizializza sets inizializzato.
 */
package com.cymelia.workingTimeTable.gbtt;

import com.michaelbaranov.microba.calendar.DatePicker;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.core.operators.ElencoDescrizioni;
import com.cymelia.localita.StationStop;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editor.MainWindowController;
import com.cymelia.editor.TrainGroupsListener;
import com.cymelia.fondamentali.CheckBoxList;
import com.cymelia.fondamentali.DateRangeVetoPolicy;
import com.cymelia.fondamentali.DocumentHandle;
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
import com.cymelia.workingTimeTable.CopyPasteAdapter;
import com.cymelia.workingTimeTable.EmptyTableModel;
import com.cymelia.workingTimeTable.LoadingWarning;
import com.cymelia.workingTimeTable.LocalitaTipo;
import com.cymelia.workingTimeTable.StazioneSecondaria;
import com.cymelia.workingTimeTable.WTTSaveData;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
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
import java.util.Map.Entry;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Acts as the listener for train-group text (updateTrainGroupsList) and for data refreshes
 * (dataRefreshed), and as a document handle whose close runs the window's closing steps.
 */
public class GBTT extends BaseFrame implements TrainGroupsListener, AscoltatoreDati, DocumentHandle {
    private MainWindowController trenoBase;
    private InterfacciaOrario interfacciaOrario;
    private ResourceBundle testi;
    private IDatiTipoCodice tipoCodice; //Tipo codice che verrà utilizzato per visualizzare le sigle delle stazioni
    /**
     * Infrastructure lookups by id, fetched once in the constructor; mapLocalita and mapArchi are
     * handed to addCorridoio whenever a corridor's rows are built.
     */
    private Map<Integer, DatiLocalita> mapLocalita;
    private Map<Integer, DatiArco> mapArchi;
    /**
     * Corridor lookup by id. dataRefreshed replaces it when corridors change, and the add-corridor
     * button searches it by name to find an id.
     */
    private Map<Integer, IDatiCorridoio> mapCorridoi;
    /**
     * Arc lists of the added corridors, keyed by position in the order they were added, so key i
     * belongs to the corridor at idCorridoi position i when both are filled together. Keys are
     * taken from size() at insertion, so they stay dense only because the delete handlers either
     * rebuild the map or remove the last key.
     */
    private Map<Integer, List<DatiCorridoioArco>> datiArchiCorridoi;
    /**
     * Corridor ids in the order shown in the corridor table; its positions are the row indexes
     * that corridoiTM and selezioneLocalitaCorridoioTM receive.
     */
    private List<Integer> idCorridoi;
    
	/**
	 * Keys are shifted by one on every insert or delete, so they stay equal to the station rows'
	 * positions; the secondary-station handlers treat jTableSelezioni row r as key r-1.
	 */
	private Map<Integer, StazioneSecondaria> mapStazioniSecondarie;// <riga selezione, StazioneSecondarioa>
    /**
     * Station selection model behind jTableSelezioni. It holds the corridor rows, secondary rows,
     * per-row arrival/departure/selected flags and station filters, and it is read whenever the
     * grid rows are built.
     */
    private SelezioneLocalitaGBTTTableModel selezioneLocalitaCorridoioTM;
    /**
     * Model of the result grid. setData fills it on each generation, and the batch handler swaps
     * in a new instance after a batch run.
     */
    private GBTTTableModel gbttTM;
    private CorridoiTableModel corridoiTM;
    /**
     * Notes model shown in the second result tab; definisciManovre fills it after each generation.
     */
    private NotesTableModel noteTM;
    private Map<Integer, DatiCollezione> mapCollezioni;
    /**
     * Allowed category ids, read by filtriSoddisfatti and ColonneManager; -1 additionally lets
     * trains of category 0 through. A file load replaces the whole set with the file's.
     */
    Set<Integer> categoriePermesse;
    /**
     * Allowed collection ids. The collection checkboxes add and remove ids in it directly, and a
     * file load replaces the set with the file's.
     */
    Set<Integer> collezioniPermesse;
    /**
     * Allowed family ids, rebuilt from the family text area only when generating, loading or
     * starting a batch; -1 admits trains whose family is null.
     */
    private Set<Integer> famigliePermesse;
    /**
     * False until inizializza completes. The code-type listener and the add-corridor button return
     * early while it is false, so events fired during component setup do not touch half-built
     * state.
     */
    private boolean inizializzato = false;
    private ElencoDescrizioni dg;
    /**
     * Arc ids gathered by definisciArchiRighe around each selected corridor row; rebuilt on every
     * call.
     */
    private Set<Integer> setArchi;
    
    /**
     * Grid rows in top-to-bottom order for the normal direction. definisciArchiRighe rebuilds
     * them, and getRigheDirezioneOpposta reverses them on demand.
     */
    private List<LocalitaTipo> righeTabella;
    /**
     * Columns of the last generated grid, as returned by ColonneManager.
     */
    private List<ColonnaGBTT> colonne;
    /**
     * True only until the first aggiornaListe run; while it is true, building the checkbox lists
     * marks every category and every collection as allowed.
     */
    private boolean primaDefinizioneListe;
    /**
     * Time format captured when the grid is generated. The export button passes this value, so
     * changing the combo afterwards does not alter an export of the grid already shown.
     */
    private String formatoOrarioScritto;
    /**
     * Model of the collection-group combo; dataRefreshed recreates it and restores the selected
     * group by id.
     */
    GruppoCollezioniComboBox gruppoCollezioniModel;
	/**
	 * Collection checkboxes keyed by collection id, in display order; the group combo handler
	 * ticks them by id.
	 */
	private LinkedHashMap<Integer, JCheckBox> mapCheckboxCollezioni;
	
	/**
	 * Re-entry guard for the group combo handler; it is true while that handler is changing
	 * checkbox states.
	 */
	boolean isSelectingGroupOfCollections = false;
    
    /**
     * Creates new form GBTT
     */
    public GBTT() {
        // Builds the components only. No bundle, timetable access or table models are created
        // here.
        initComponents();
    }

    /**
     * The setup order matters. The bundle and version check come first. The table models are
     * created before initComponents attaches them to the tables. The code type is resolved before
     * it is pushed to the three models. inizializza runs before the saved window placement is
     * restored.
     */
    public GBTT(MainWindowController base) {
        this.trenoBase = base;
        try {
            testi = ResourceBundle.getBundle("com.cymelia.workingTimeTable.testi", TrenoMain.lingua);
            // If the bundle's VersioneProgramma entry differs from TrenoMain.versioneProgramma, or
            // the bundle is missing, the whole process ends with status 0 and the window never
            // opens.
            if(!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
                System.exit(0);
            }
        } catch (MissingResourceException e) {
            System.exit(0);
        }

        // Passing this as the owner pairs with TimetableFactory.release(this) in
        // formWindowClosing.
        interfacciaOrario = TimetableFactory.getInstance(base, this);
        mapLocalita = interfacciaOrario.getInfrastruttura().getMapLocalita();
        mapArchi = interfacciaOrario.getInfrastruttura().getMapArchi();
        selezioneLocalitaCorridoioTM = new SelezioneLocalitaGBTTTableModel(testi, interfacciaOrario,this);
        dg = interfacciaOrario.getDatiGenerali().getGestori();

        // Notes start enabled here; caricaDati later sets both models from the saved NoteAttive
        // value.
        gbttTM = new GBTTTableModel(testi, interfacciaOrario, base, dg, true);
        noteTM = new NotesTableModel(interfacciaOrario,true);
        corridoiTM = new CorridoiTableModel(interfacciaOrario, testi);
        // Built before initComponents but installed on the combo only after it, replacing the
        // placeholder items that initComponents puts there.
        gruppoCollezioniModel = GruppoCollezioniComboBox.create(interfacciaOrario.getGestoreCollezioni().getMapGruppiCollezioni().values(), testi.getString("GBWTT.gruppoCollezioniCustom"));
        
        initComponents();
        
        jComboBoxGruppoCollezioni.setModel(gruppoCollezioniModel);
        
        // caricaDati parses the saved DataDa and DataA strings with this same dd/MM/yyyy format,
        // and salvaDati formats them with it, so changing the format here changes which stored
        // values can be read back.
        datePickerDataDa.setDateFormat(new SimpleDateFormat("dd/MM/yyyy"));
        datePickerDataDa.setShowNoneButton(false);
        datePickerDataA.setDateFormat(new SimpleDateFormat("dd/MM/yyyy"));
        datePickerDataA.setShowNoneButton(false);

        // Columns keep their own widths and the grid scrolls horizontally, rather than squeezing
        // many train columns into the visible width.
        jTablePassengerTimeTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        mapCorridoi = interfacciaOrario.getInfrastruttura().getMapCorridoi();

        // No code type has been set at this point, so the registry default is taken; the combo
        // selection applied later in inizializza can replace it.
        if (tipoCodice == null) {
            tipoCodice = interfacciaOrario.getDatiGenerali().getRegistroTipiCodice().getTipoCodiceDefault();
        }

        // All three models must share the same code type id; jComboBoxTipiCodiceItemStateChanged
        // and the load path update them together.
        corridoiTM.setIdTipoCodice(tipoCodice.getID());
        selezioneLocalitaCorridoioTM.setTipoCodice(tipoCodice.getID());
        gbttTM.setTipoCodice(tipoCodice);

        setTitle(testi.getString("GBTT.titolo"));
        
        jLabelCorridoio.setText(testi.getString("WorkingTimeTable.corridoio"));
        jLabelStazioniSecondarie.setText(testi.getString("GBTT.stazioniSecondarie"));
        jLabelTitoloHeader.setText(testi.getString("GBWTT.titoloHeader"));
        jLabelDataDa.setText(testi.getString("GBTT.dataDa"));
        jLabelDataA.setText(testi.getString("GBTT.dataA"));
        jLabelTipoCodice.setText(testi.getString("Generic.tipoCodice"));
        jRadioButtonDirezioneNormale.setText(testi.getString("WorkingTimeTable.direzioneNormale"));
        jRadioButtonDirezioneInversa.setText(testi.getString("WorkingTimeTable.direzioneInversa"));
        jButtonListaTreni.setText(testi.getString("GBTT.genera"));
        // Titles are set by tab index, so they depend on the order of the addTab calls in
        // initComponents: stations, station filters, corridors.
        jTabbedPane.setTitleAt(0, testi.getString("WorkingTimeTable.filtriPerStazione"));
        jTabbedPane.setTitleAt(1, testi.getString("WorkingTimeTable.filtriTreni"));
        jTabbedPane.setTitleAt(2, testi.getString("WorkingTimeTable.gestioneCorridoi"));
        jLabelFiltroCategoria.setText(testi.getString("WorkingTimeTable.filtraPerCategoria"));
        jLabelFiltroCollezione.setText(testi.getString("WorkingTimeTable.filtraPerCollezione"));
        jLabelFiltroFamiglia.setText(testi.getString("WorkingTimeTable.filtraPerFamiglia"));
        jButtonEsporta.setText(testi.getString("GBTT.esporta"));
        jCheckBoxOrdinaColonne.setText(testi.getString("WorkingTimeTable.ordinaColonne"));
        jCheckBoxVisualizzaFrecce.setText(testi.getString("WorkingTimeTable.visualizzaFrecce"));
        jCheckBoxVisualizzaSigle.setText(testi.getString("WorkingTimeTable.visualizzaSigle"));
        jCheckBoxVisualizzaRigheAutomatiche.setText(testi.getString("GBTT.visualizzaRigheAutomatiche"));
        jCheckBoxVisualizzaNumeroDiagram.setText(testi.getString("GBTT.numeroDiagram"));
        jCheckBoxVisualizzaOperatingDays.setText(testi.getString("GBTT.visualizzaPeriodicita"));  
        jCheckBoxNoteAttive.setText(testi.getString("GBTT.noteAttive"));
        jTabbedPaneOptions.setTitleAt(0, testi.getString("GBTT.opzioni"));
        jTabbedPaneOptions.setTitleAt(1, testi.getString("GBTT.visualizzazioni"));
        jCheckBoxVisualizzaNumeroTreno.setText(testi.getString("WorkingTimeTable.numeroTreno"));
        jCheckBoxVisualizzaOrigineDestinazione.setText(testi.getString("GBTT.origineDestinazione"));
        jCheckBoxVisualizzaSigleOD.setText(testi.getString("GBTT.soloSigleOD"));
        jCheckBoxVisualizzaTOC.setText(testi.getString("GBTT.toc"));
        jCheckBoxVisualizzaMaterialeRotabile.setText(testi.getString("WorkingTimeTable.trainset"));
        jLabelAzioniGruppo.setText(testi.getString("WorkingTimeTable.azioniGruppo"));
        jButtonAggiungiStazioniCorridoio.setText(testi.getString("WorkingTimeTable.aggiungiStazioniCorridoio"));
        jButtonAggiungiStazioniSecondarie.setText(testi.getString("GBTT.aggiungiStazioniSecondarie"));
        jButtonEliminaStazioneSelezionata.setText(testi.getString("GBTT.eliminaStazioneSelezionata"));
        jButtonSelezionaGruppo.setText(testi.getString("WorkingTimeTable.selezionaGruppo"));
        jButtonDeselezionaGruppo.setText(testi.getString("WorkingTimeTable.deselezionaGruppo"));
        jButtonEliminaTutte.setText(testi.getString("WorkingTimeTable.eliminaTutte"));
        jButtonEliminaUltimoCorridoio.setText(testi.getString("WorkingTimeTable.eliminaUltimoCorridoio"));
        jButtonSave.setText(testi.getString("WorkingTimeTable.salvaParametri"));
        jButtonLoad.setText(testi.getString("WorkingTimeTable.caricaParametri"));
        jButtonCreateBatch.setText(testi.getString("GBTT.creaBatch"));
        jButtonCorridoioUp.setText(testi.getString("WorkingTimeTable.su"));
        jButtonCorridoioDown.setText(testi.getString("WorkingTimeTable.giu"));
        jButtonCorridoioElimina.setText(testi.getString("WorkingTimeTable.elimina"));
        jLabelDirezione.setText(testi.getString("GBTT.direzione"));
        // Index 0 is the grid tab and index 1 the notes tab, matching the addTab order in
        // initComponents.
        jTabbedPaneRisultatiTT.setTitleAt(0, testi.getString("GBTT.timeTablePanelTitle"));
        jTabbedPaneRisultatiTT.setTitleAt(1,testi.getString("GBTT.notesPanelTitle"));
        jLabelConnessioni.setText(testi.getString("GBTT.connessioni"));
        jRadioButtonConnessioniPasseggeri.setText(testi.getString("GBTT.connessioniPax"));
        jRadioButtonConnessioniTutte.setText(testi.getString("GBTT.connessioniTutte"));
        jCheckBoxVisualizzaBarreTransiti.setText(testi.getString("GBTT.visualizzaBarrePassaggi"));
        jCheckBoxUsaWorkingSePublishedMancante.setText(testi.getString("GBTT.usaWorkingSeMancaPubblicato"));
        jCheckBoxConsideraOrariNonTondi.setText(testi.getString("GBTT.consideraOrariNonTondi"));
        jLabelTimeFormat.setText(testi.getString("GBTT.formatoOrario"));
        jCheckBoxIncludeSingleTrains.setText(testi.getString("GBWTT.includiTreniSingoli"));
        

        
        // The combo's strings are exactly the descriptions GBTTTableModel supports; saved formats
        // are later selected by matching one of these strings.
        for(String s : GBTTTableModel.getSupportedTimeFormatDescriptions()) {
        	jComboBoxTimeFormat.addItem(s);
        }
        
        // Makes the first aggiornaListe call tick every category and collection; aggiornaListe
        // clears the flag after that run.
        primaDefinizioneListe = true;

        // Must run after the time-format combo is filled, since caricaDati inside it selects a
        // saved item in that combo.
        inizializza();
        // Window position and size are restored only when scenario data for this window exists.
        Map map = trenoBase.getScenarioData("GBTT");
        if(map != null) {
            WindowPlacement.restoreWindow(this, map);
        }
        
        // Attached after inizializza, which has already installed the custom copy action on this
        // table.
        new CopyPasteAdapter(jTablePassengerTimeTable);
    }

    /**
     * Resets the filter sets, the corridor list and the secondary-station map, rebuilds the lists
     * and combos, restores saved options, then marks the window ready. The load path also calls it
     * when a file's own parameters are used, and everything it resets is then rebuilt from the
     * file.
     */
    private void inizializza() {
    	mapCollezioni = interfacciaOrario.getGestoreCollezioni().getMapCollezioni();

        categoriePermesse = new HashSet<>();
        collezioniPermesse = new HashSet<>();
        famigliePermesse = new HashSet<>();
        idCorridoi = new LinkedList<>();
        mapStazioniSecondarie = new HashMap<>();
        // Runs before the code-type combo is filled, and does nothing if tipoCodice is still null.
        aggiornaListe();
        definisciComboCorridoi();
        // Fills the code-type combo only once. Later calls from the load path find it already
        // filled and leave its items and selection alone.
        if (jComboBoxTipiCodice.getItemCount() == 0) {
            jComboBoxTipiCodice.removeAllItems();
            for (IDatiTipoCodice tc : interfacciaOrario.getDatiGenerali().getRegistroTipiCodice().getTipiCodice()) {
                jComboBoxTipiCodice.addItem(tc.getDescrizione());
                if (tc.equals(tipoCodice)) {
                    jComboBoxTipiCodice.setSelectedItem(tc.getDescrizione());
                }
            }
        }
        // Restores saved options. A code-type selection made in here does not reach the models
        // yet, because inizializzato is still false and the listener returns early.
        caricaDati();
        inizializzato = true;
        // Runs the code-type handler by hand now that inizializzato is true, so the combo's
        // current selection, possibly restored by caricaDati, reaches the models and the lists.
        jComboBoxTipiCodiceItemStateChanged(null);
        // Starts empty together with idCorridoi, so both are keyed by the same positions.
        datiArchiCorridoi = new HashMap<>();
        // Re-installed on every call; the new action replaces the one stored under the same key.
        definisciCopiaWTT();
    }

    /**
     * Selecting the description fires the combo's item listener, which applies the type to the
     * models and rebuilds the lists.
     */
    private void setIdTipoCodice() {
        if (tipoCodice != null) {
            jComboBoxTipiCodice.setSelectedItem(tipoCodice.getDescrizione());
        }
    }

    /**
     * Builds and lays out all components. It reads gbttTM, noteTM, selezioneLocalitaCorridoioTM
     * and corridoiTM to attach them to their tables, so those fields must be assigned before it
     * runs. The label texts set here are placeholders that the constructor replaces from the
     * bundle.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {
        buttonGroupDirezione = new ButtonGroup();
        buttonGroupConnessioni = new ButtonGroup();
        jSplitPaneMain = new JSplitPane();
        jTabbedPaneRisultatiTT = new JTabbedPane();
        jPanelGBTT = new JPanel();
        jScrollPane2 = new JScrollPane();
        jTablePassengerTimeTable = new JTable();
        jPanelNote = new JPanel();
        jScrollPane6 = new JScrollPane();
        jTableNotes = new JTable();
        jPanelParametriCreazioneTT = new JPanel();
        jComboBoxTipiCodice = new JComboBox<>();
        jLabelTipoCodice = new JLabel();
        jLabelDataDa = new JLabel();
        datePickerDataDa = new DatePicker();
        jTabbedPane = new JTabbedPane();
        jPanelStations = new JPanel();
        jScrollPane1 = new JScrollPane();
        jTableSelezioni = new JTable();
        jPanelSelectDeselect = new JPanel();
        jButtonSelezionaGruppo = new JButton();
        jButtonDeselezionaGruppo = new JButton();
        jPanelGroupActions = new JPanel();
        jLabelAzioniGruppo = new JLabel();
        jPanelDelete = new JPanel();
        jButtonEliminaTutte = new JButton();
        jButtonEliminaUltimoCorridoio = new JButton();
        jPanelStationFilters = new JPanel();
        jPanel4 = new JPanel();
        jLabelFiltroCategoria = new JLabel();
        jScrollPane4 = new JScrollPane();
        jListCategoria = new CheckBoxList();
        jPanel5 = new JPanel();
        jLabelFiltroCollezione = new JLabel();
        jScrollPane3 = new JScrollPane();
        jListCollezione = new CheckBoxList();
        jComboBoxGruppoCollezioni = new javax.swing.JComboBox<>();
        jPanel6 = new JPanel();
        jLabelFiltroFamiglia = new JLabel();
        jScrollPane7 = new JScrollPane();
        jTextAreaFamiglie = new JTextArea();
        jCheckBoxIncludeSingleTrains = new JCheckBox();
        jPanelCorridors = new JPanel();
        jScrollPane8 = new JScrollPane();
        jTableCorridoi = new JTable();
        jButtonCorridoioUp = new JButton();
        jButtonCorridoioDown = new JButton();
        jButtonCorridoioElimina = new JButton();
        jLabelCorridoio = new JLabel();
        jComboBoxCorridoi = new JComboBox<>();
        jButtonAggiungiStazioniCorridoio = new JButton();
        jPanelStazioniSecondarie = new JPanel();
        jLabelStazioniSecondarie = new JLabel();
        jComboBoxStazioniSecondarie = new JComboBox<>();
        jButtonAggiungiStazioniSecondarie = new JButton();
        jButtonEliminaStazioneSelezionata = new JButton();
        jLabelTitoloHeader = new JLabel();
        jTextFieldTitoloHeader = new JTextField();
        jPanel1 = new JPanel();
        jButtonCreateBatch = new JButton();
        jTabbedPaneOptions = new javax.swing.JTabbedPane();
        jPanelOpzioni = new javax.swing.JPanel();
        jPanel7 = new JPanel();
        jCheckBoxVisualizzaSigle = new JCheckBox();
        jCheckBoxVisualizzaRigheAutomatiche = new JCheckBox();
        jCheckBoxOrdinaColonne = new JCheckBox();
        jCheckBoxUsaWorkingSePublishedMancante = new JCheckBox();
        jCheckBoxVisualizzaFrecce = new JCheckBox();
        jCheckBoxConsideraOrariNonTondi = new JCheckBox();
        jCheckBoxVisualizzaBarreTransiti = new JCheckBox();
        jCheckBoxNoteAttive = new JCheckBox();
        jPanel8 = new JPanel();
        jLabelTimeFormat = new JLabel();
        jComboBoxTimeFormat = new JComboBox<>();
        jLabelConnessioni = new JLabel();
        jRadioButtonConnessioniPasseggeri = new JRadioButton();
        jRadioButtonConnessioniTutte = new JRadioButton();
        jPanel2 = new JPanel();
        jCheckBoxVisualizzaTOC = new JCheckBox();
        jCheckBoxVisualizzaOrigineDestinazione = new JCheckBox();
        jCheckBoxVisualizzaOperatingDays = new JCheckBox();
        jCheckBoxVisualizzaNumeroDiagram = new JCheckBox();
        jCheckBoxVisualizzaMaterialeRotabile = new JCheckBox();
        jCheckBoxVisualizzaSigleOD = new JCheckBox();
        jCheckBoxVisualizzaNumeroTreno = new JCheckBox();
        jPanel3 = new JPanel();
        jRadioButtonDirezioneInversa = new JRadioButton();
        jRadioButtonDirezioneNormale = new JRadioButton();
        jLabelDirezione = new JLabel();
        jLabelDataA = new JLabel();
        datePickerDataA = new DatePicker();
        jPanel9 = new javax.swing.JPanel();
        jButtonListaTreni = new JButton();
        jButtonEsporta = new JButton();
        jButtonSave = new JButton();
        jButtonLoad = new JButton();

        // Closing disposes the frame; the listener below runs formWindowClosing first, which
        // releases the timetable access and stores the options.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new Dimension(800, 900));
        addWindowListener(new WindowAdapter() {
            @Override
			public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        // The left pane holds the parameters and the right pane the result tabs.
        jSplitPaneMain.setDividerLocation(460);
        jSplitPaneMain.setPreferredSize(new Dimension(864, 900));

        jPanelGBTT.setPreferredSize(new Dimension(454, 900));

        jScrollPane2.setBorder(BorderFactory.createEtchedBorder());

        // The models attached here are the ones created before initComponents; the batch handler
        // later swaps them for new instances.
        jTablePassengerTimeTable.setModel(gbttTM);
        jTablePassengerTimeTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        jScrollPane2.setViewportView(jTablePassengerTimeTable);

        GroupLayout jPanelGBTTLayout = new GroupLayout(jPanelGBTT);
        jPanelGBTT.setLayout(jPanelGBTTLayout);
        jPanelGBTTLayout.setHorizontalGroup(jPanelGBTTLayout.createParallelGroup(Alignment.LEADING).addGroup(jPanelGBTTLayout.createSequentialGroup().addGap(5, 5, 5).addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 550, Short.MAX_VALUE).addGap(1, 1, 1)));
        jPanelGBTTLayout.setVerticalGroup(jPanelGBTTLayout.createParallelGroup(Alignment.LEADING).addGroup(jPanelGBTTLayout.createSequentialGroup().addGap(1, 1, 1).addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 885, Short.MAX_VALUE).addGap(1, 1, 1)));

        jTabbedPaneRisultatiTT.addTab("tt", jPanelGBTT);

        jTableNotes.setModel(noteTM);
        jScrollPane6.setViewportView(jTableNotes);

        GroupLayout jPanelNoteLayout = new GroupLayout(jPanelNote);
        jPanelNote.setLayout(jPanelNoteLayout);
        jPanelNoteLayout.setHorizontalGroup(
            jPanelNoteLayout.createParallelGroup(Alignment.LEADING)
                .addGap(0, 556, Short.MAX_VALUE)
                .addGroup(jPanelNoteLayout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jScrollPane6, GroupLayout.DEFAULT_SIZE, 556, Short.MAX_VALUE))
        );
        jPanelNoteLayout.setVerticalGroup(
            jPanelNoteLayout.createParallelGroup(Alignment.LEADING)
                .addGap(0, 887, Short.MAX_VALUE)
                .addGroup(jPanelNoteLayout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jScrollPane6, GroupLayout.DEFAULT_SIZE, 887, Short.MAX_VALUE))
        );
        
        jTabbedPaneRisultatiTT.addTab("notes", jPanelNote);

        jSplitPaneMain.setRightComponent(jTabbedPaneRisultatiTT);

        jPanelParametriCreazioneTT.setPreferredSize(new Dimension(283, 900));

        // The handler ignores the event object and reads the combo's selection, so inizializza can
        // call it with null.
        jComboBoxTipiCodice.addItemListener(new ItemListener() {
            @Override
			public void itemStateChanged(ItemEvent evt) {
                jComboBoxTipiCodiceItemStateChanged(evt);
            }
        });

        jLabelTipoCodice.setText("jLabelTC");

        jLabelDataDa.setText("jLabelDataDa");

        // Both date pickers keep the range ordered; see the two date handlers.
        datePickerDataDa.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                datePickerDataDaActionPerformed(evt);
            }
        });

        jScrollPane1.setBorder(BorderFactory.createEtchedBorder());

        jTableSelezioni.setModel(selezioneLocalitaCorridoioTM);
        jTableSelezioni.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        jScrollPane1.setViewportView(jTableSelezioni);

        jButtonSelezionaGruppo.setText("seleziona");
        jButtonSelezionaGruppo.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                jButtonSelezionaGruppoActionPerformed(evt);
            }
        });

        jButtonDeselezionaGruppo.setText("deseleziona");
        jButtonDeselezionaGruppo.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                jButtonDeselezionaGruppoActionPerformed(evt);
            }
        });

        GroupLayout jPanelSelectDeselectLayout = new GroupLayout(jPanelSelectDeselect);
        jPanelSelectDeselect.setLayout(jPanelSelectDeselectLayout);
        jPanelSelectDeselectLayout.setHorizontalGroup(jPanelSelectDeselectLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.TRAILING, jPanelSelectDeselectLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jButtonSelezionaGruppo)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jButtonDeselezionaGruppo)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanelSelectDeselectLayout.setVerticalGroup(
            jPanelSelectDeselectLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelSelectDeselectLayout.createSequentialGroup()
                    .addGroup(jPanelSelectDeselectLayout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jButtonSelezionaGruppo)
                        .addComponent(jButtonDeselezionaGruppo))
                    .addGap(0, 0, 0))
        );

        jLabelAzioniGruppo.setText("azioni di gruppo");

        GroupLayout jPanelGroupActionsLayout = new GroupLayout(jPanelGroupActions);
        jPanelGroupActions.setLayout(jPanelGroupActionsLayout);
        jPanelGroupActionsLayout.setHorizontalGroup(
            jPanelGroupActionsLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelGroupActionsLayout.createSequentialGroup()
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jLabelAzioniGruppo)
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanelGroupActionsLayout.setVerticalGroup(
            jPanelGroupActionsLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(Alignment.TRAILING, jPanelGroupActionsLayout.createSequentialGroup()
                    .addComponent(jLabelAzioniGruppo)
                    .addGap(0, 0, 0))
        );

        jButtonEliminaTutte.setText("elimina tutte");
        jButtonEliminaTutte.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                jButtonEliminaTutteActionPerformed(evt);
            }
        });

        jButtonEliminaUltimoCorridoio.setText("elimina ultimo corridoio");
        jButtonEliminaUltimoCorridoio.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                jButtonEliminaUltimoCorridoioActionPerformed(evt);
            }
        });

        GroupLayout jPanelDeleteLayout = new GroupLayout(jPanelDelete);
        jPanelDelete.setLayout(jPanelDeleteLayout);
        jPanelDeleteLayout.setHorizontalGroup(
            jPanelDeleteLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(Alignment.TRAILING, jPanelDeleteLayout.createSequentialGroup()
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonEliminaTutte)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jButtonEliminaUltimoCorridoio)
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanelDeleteLayout.setVerticalGroup(
            jPanelDeleteLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelDeleteLayout.createSequentialGroup()
                    .addGroup(jPanelDeleteLayout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jButtonEliminaTutte)
                        .addComponent(jButtonEliminaUltimoCorridoio))
                    .addGap(0, 0, 0))
        );

        GroupLayout jPanelStationsLayout = new GroupLayout(jPanelStations);
        jPanelStations.setLayout(jPanelStationsLayout);
        jPanelStationsLayout.setHorizontalGroup(jPanelStationsLayout.createParallelGroup(Alignment.LEADING).addGroup(jPanelStationsLayout.createSequentialGroup().addGap(5, 5, 5).addGroup(jPanelStationsLayout.createParallelGroup(Alignment.LEADING).addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 424, Short.MAX_VALUE).addComponent(jPanelDelete, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jPanelSelectDeselect, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jPanelGroupActions, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addGap(5, 5, 5)));
        jPanelStationsLayout.setVerticalGroup(jPanelStationsLayout.createParallelGroup(Alignment.LEADING).addGroup(jPanelStationsLayout.createSequentialGroup().addGap(8, 8, 8).addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 227, Short.MAX_VALUE).addGap(8, 8, 8).addComponent(jPanelGroupActions, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addGap(5, 5, 5).addComponent(jPanelSelectDeselect, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addGap(5, 5, 5).addComponent(jPanelDelete, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addGap(8, 8, 8)));

        // The tab order here fixes indexes 0, 1 and 2, which the constructor uses to set the
        // titles.
        jTabbedPane.addTab("stations", jPanelStations);

        
        // GESTIZONE FILTRI
        jPanelStationFilters.setLayout(new GridLayout(3, 1));

        jLabelFiltroCategoria.setText("jLabel1");

        jScrollPane4.setViewportView(jListCategoria);

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel4Layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanel4Layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(jScrollPane4, GroupLayout.DEFAULT_SIZE, 414, Short.MAX_VALUE)
                        .addGroup(jPanel4Layout.createSequentialGroup()
                            .addComponent(jLabelFiltroCategoria)
                            .addGap(0, 0, Short.MAX_VALUE)))
                    .addContainerGap())
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel4Layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(jLabelFiltroCategoria)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jScrollPane4, GroupLayout.DEFAULT_SIZE, 65, Short.MAX_VALUE)
                    .addContainerGap())
        );

        jPanelStationFilters.add(jPanel4);

        jLabelFiltroCollezione.setText("jLabel3");

        jScrollPane3.setViewportView(jListCollezione);

        // Placeholder items; the constructor replaces this model with gruppoCollezioniModel.
        jComboBoxGruppoCollezioni.setModel(new DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        jComboBoxGruppoCollezioni.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent evt) {
        		jComboBoxGruppoCollezioniActionPerformed(evt);
        	}
		});

        GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(
            jPanel5Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel5Layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanel5Layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(jScrollPane3, GroupLayout.DEFAULT_SIZE, 414, Short.MAX_VALUE)
                        .addGroup(jPanel5Layout.createSequentialGroup()
                            .addComponent(jLabelFiltroCollezione)
                            .addGap(18, 18, 18)
                            .addComponent(jComboBoxGruppoCollezioni, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .addContainerGap())
        );
        jPanel5Layout.setVerticalGroup(
            jPanel5Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel5Layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanel5Layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jLabelFiltroCollezione)
                        .addComponent(jComboBoxGruppoCollezioni, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jScrollPane3, GroupLayout.DEFAULT_SIZE, 59, Short.MAX_VALUE)
                    .addContainerGap())
        );

        jPanelStationFilters.add(jPanel5);

        jLabelFiltroFamiglia.setText("jLabel4");

        jTextAreaFamiglie.setColumns(20);
        jTextAreaFamiglie.setRows(5);
        jScrollPane7.setViewportView(jTextAreaFamiglie);

        // Checked by default, so -1 is added to the allowed families and trains without a family
        // pass the family filter.
        jCheckBoxIncludeSingleTrains.setSelected(true);
        jCheckBoxIncludeSingleTrains.setText("single");

        GroupLayout jPanel6Layout = new GroupLayout(jPanel6);
        jPanel6.setLayout(jPanel6Layout);
        jPanel6Layout.setHorizontalGroup(
            jPanel6Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel6Layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanel6Layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(jScrollPane7, GroupLayout.DEFAULT_SIZE, 414, Short.MAX_VALUE)
                        .addGroup(jPanel6Layout.createSequentialGroup()
                            .addGroup(jPanel6Layout.createParallelGroup(Alignment.LEADING)
                                .addComponent(jCheckBoxIncludeSingleTrains)
                                .addComponent(jLabelFiltroFamiglia))
                            .addGap(0, 0, Short.MAX_VALUE)))
                    .addContainerGap())
        );
        jPanel6Layout.setVerticalGroup(
            jPanel6Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel6Layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(jLabelFiltroFamiglia)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jScrollPane7, GroupLayout.DEFAULT_SIZE, 39, Short.MAX_VALUE)
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addComponent(jCheckBoxIncludeSingleTrains)
                    .addContainerGap())
        );

        jPanelStationFilters.add(jPanel6);
        
        jTabbedPane.addTab("station filters", jPanelStationFilters);
        
        //FINE GESTIONE FILTRI
        
        
		//  GESTIONE CORRIDOI        
        jTableCorridoi.setModel(corridoiTM);
        jScrollPane8.setViewportView(jTableCorridoi);

        jButtonCorridoioUp.setText("up");
        jButtonCorridoioUp.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                jButtonCorridoioUpActionPerformed(evt);
            }
        });

        jButtonCorridoioDown.setText("down");
        jButtonCorridoioDown.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                jButtonCorridoioDownActionPerformed(evt);
            }
        });

        jButtonCorridoioElimina.setText("delete");
        jButtonCorridoioElimina.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                jButtonCorridoioEliminaActionPerformed(evt);
            }
        });

        GroupLayout jPanelCorridorsLayout = new GroupLayout(jPanelCorridors);
        jPanelCorridors.setLayout(jPanelCorridorsLayout);
        jPanelCorridorsLayout.setHorizontalGroup(jPanelCorridorsLayout.createParallelGroup(Alignment.LEADING).addComponent(jScrollPane8, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE).addGroup(jPanelCorridorsLayout.createSequentialGroup().addGap(142, 142, 142).addComponent(jButtonCorridoioUp, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addPreferredGap(ComponentPlacement.RELATED).addComponent(jButtonCorridoioDown, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGap(142, 142, 142)).addGroup(jPanelCorridorsLayout.createSequentialGroup().addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jButtonCorridoioElimina).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        jPanelCorridorsLayout.setVerticalGroup(jPanelCorridorsLayout.createParallelGroup(Alignment.LEADING).addGroup(jPanelCorridorsLayout.createSequentialGroup().addComponent(jScrollPane8, GroupLayout.DEFAULT_SIZE, 255, Short.MAX_VALUE).addPreferredGap(ComponentPlacement.RELATED).addGroup(jPanelCorridorsLayout.createParallelGroup(Alignment.BASELINE).addComponent(jButtonCorridoioUp).addComponent(jButtonCorridoioDown)).addPreferredGap(ComponentPlacement.RELATED).addComponent(jButtonCorridoioElimina).addGap(8, 8, 8)));

        jTabbedPane.addTab("corridors", jPanelCorridors);
//  FINE GESTIZIONE CORRIDOI

        jLabelCorridoio.setText("jLabelCorridoio");

        jButtonAggiungiStazioniCorridoio.setText("aggiungi stazioni corridoio");
        jButtonAggiungiStazioniCorridoio.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                jButtonAggiungiStazioniCorridoioActionPerformed(evt);
            }
        });

        jLabelStazioniSecondarie.setText("jLabelStazioniSecondarie");

        jButtonAggiungiStazioniSecondarie.setText("aggiungi secondaria");
        jButtonAggiungiStazioniSecondarie.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                jButtonAggiungiStazioniSecondarieActionPerformed(evt);
            }
        });

        jButtonEliminaStazioneSelezionata.setText("elimina selezionata");
        jButtonEliminaStazioneSelezionata.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                jButtonEliminaStazioneSelezionataActionPerformed(evt);
            }
        });

        GroupLayout jPanelStazioniSecondarieLayout = new GroupLayout(jPanelStazioniSecondarie);
        jPanelStazioniSecondarie.setLayout(jPanelStazioniSecondarieLayout);
        jPanelStazioniSecondarieLayout.setHorizontalGroup(jPanelStazioniSecondarieLayout.createParallelGroup(Alignment.LEADING).addGroup(jPanelStazioniSecondarieLayout.createSequentialGroup().addComponent(jLabelStazioniSecondarie).addGap(0, 0, Short.MAX_VALUE)).addComponent(jComboBoxStazioniSecondarie, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(Alignment.TRAILING, jPanelStazioniSecondarieLayout.createSequentialGroup().addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jButtonAggiungiStazioniSecondarie).addGap(18, 18, 18).addComponent(jButtonEliminaStazioneSelezionata).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        jPanelStazioniSecondarieLayout.setVerticalGroup(jPanelStazioniSecondarieLayout.createParallelGroup(Alignment.LEADING).addGroup(jPanelStazioniSecondarieLayout.createSequentialGroup().addGap(0, 0, 0).addComponent(jLabelStazioniSecondarie).addPreferredGap(ComponentPlacement.RELATED).addComponent(jComboBoxStazioniSecondarie, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(ComponentPlacement.RELATED).addGroup(jPanelStazioniSecondarieLayout.createParallelGroup(Alignment.BASELINE).addComponent(jButtonAggiungiStazioniSecondarie).addComponent(jButtonEliminaStazioneSelezionata)).addGap(0, 0, Short.MAX_VALUE)));

        jLabelTitoloHeader.setText("jLabelTitoloHeader");

        jButtonCreateBatch.setText("crea batch");
        jButtonCreateBatch.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                jButtonCreateBatchActionPerformed(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING).addGroup(Alignment.TRAILING, jPanel1Layout.createSequentialGroup().addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jButtonCreateBatch, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING).addGroup(Alignment.TRAILING, jPanel1Layout.createSequentialGroup().addGap(0, 0, Short.MAX_VALUE).addComponent(jButtonCreateBatch)));

        jCheckBoxVisualizzaSigle.setSelected(true);
        jCheckBoxVisualizzaSigle.setText("visualizza sigle per tipo dato");

        jCheckBoxVisualizzaRigheAutomatiche.setText("righe automatiche");

        jCheckBoxOrdinaColonne.setSelected(true);
        jCheckBoxOrdinaColonne.setText("ordina colonne");
        // Enables the arrows box only while column sorting is checked.
        jCheckBoxOrdinaColonne.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                jCheckBoxOrdinaColonneActionPerformed(evt);
            }
        });

        jCheckBoxUsaWorkingSePublishedMancante.setSelected(true);
        jCheckBoxUsaWorkingSePublishedMancante.setText("usa working se manca pubblicato");

        jCheckBoxVisualizzaFrecce.setSelected(true);
        jCheckBoxVisualizzaFrecce.setText("visualizza frecce");

        jCheckBoxConsideraOrariNonTondi.setSelected(true);
        jCheckBoxConsideraOrariNonTondi.setText("considera orari non tondi");

        jCheckBoxVisualizzaBarreTransiti.setSelected(true);
        jCheckBoxVisualizzaBarreTransiti.setText("visualizza barre transiti");

        jCheckBoxNoteAttive.setSelected(true);
        jCheckBoxNoteAttive.setText("note attive");
        // A user click fires both this item listener and the action listener below, so the models
        // receive the same flag twice. setSelected from code fires only the item listener, which
        // is how aggiornaSettings reaches the models.
        jCheckBoxNoteAttive.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jCheckBoxNoteAttiveItemStateChanged(evt);
            }
        });
        jCheckBoxNoteAttive.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxNoteAttiveActionPerformed(evt);
            }
        });
        
        GroupLayout jPanel7Layout = new GroupLayout(jPanel7);
        jPanel7.setLayout(jPanel7Layout);
        jPanel7Layout.setHorizontalGroup(
            jPanel7Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel7Layout.createSequentialGroup()
                    .addGap(0, 0, 0)
                    .addGroup(jPanel7Layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(jCheckBoxNoteAttive)
                        .addComponent(jCheckBoxOrdinaColonne)
                        .addComponent(jCheckBoxConsideraOrariNonTondi)
                        .addComponent(jCheckBoxUsaWorkingSePublishedMancante)
                        .addComponent(jCheckBoxVisualizzaBarreTransiti)
                        .addComponent(jCheckBoxVisualizzaFrecce)
                        .addComponent(jCheckBoxVisualizzaSigle)
                        .addComponent(jCheckBoxVisualizzaRigheAutomatiche))
                    .addContainerGap(60, Short.MAX_VALUE))
        );
        jPanel7Layout.setVerticalGroup(
            jPanel7Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel7Layout.createSequentialGroup()
                    .addGap(0, 0, 0)
                    .addComponent(jCheckBoxOrdinaColonne)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jCheckBoxVisualizzaFrecce)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jCheckBoxVisualizzaSigle)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jCheckBoxVisualizzaRigheAutomatiche)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jCheckBoxVisualizzaBarreTransiti)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jCheckBoxUsaWorkingSePublishedMancante)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jCheckBoxConsideraOrariNonTondi)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jCheckBoxNoteAttive)
                    .addGap(0, 0, 0))
        );

        jLabelTimeFormat.setText("formato orario");

        jComboBoxTimeFormat.setToolTipText("");

        jLabelConnessioni.setText("conness");

        // The two connection radios share a group, so exactly one is selected; pax is the default.
        buttonGroupConnessioni.add(jRadioButtonConnessioniPasseggeri);
        jRadioButtonConnessioniPasseggeri.setSelected(true);
        jRadioButtonConnessioniPasseggeri.setText("pax");

        buttonGroupConnessioni.add(jRadioButtonConnessioniTutte);
        jRadioButtonConnessioniTutte.setText("tutte");

        GroupLayout jPanel8Layout = new GroupLayout(jPanel8);
        jPanel8.setLayout(jPanel8Layout);
        jPanel8Layout.setHorizontalGroup(jPanel8Layout.createParallelGroup(Alignment.LEADING).addComponent(jComboBoxTimeFormat, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(jPanel8Layout.createSequentialGroup().addGroup(jPanel8Layout.createParallelGroup(Alignment.LEADING).addComponent(jLabelConnessioni).addComponent(jLabelTimeFormat)).addGap(0, 92, Short.MAX_VALUE)).addGroup(jPanel8Layout.createSequentialGroup().addContainerGap().addGroup(jPanel8Layout.createParallelGroup(Alignment.LEADING).addComponent(jRadioButtonConnessioniTutte).addComponent(jRadioButtonConnessioniPasseggeri)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        jPanel8Layout.setVerticalGroup(jPanel8Layout.createParallelGroup(Alignment.LEADING).addGroup(jPanel8Layout.createSequentialGroup().addGap(0, 0, 0).addComponent(jLabelTimeFormat).addPreferredGap(ComponentPlacement.UNRELATED).addComponent(jComboBoxTimeFormat, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addGap(18, 18, 18).addComponent(jLabelConnessioni).addPreferredGap(ComponentPlacement.RELATED).addComponent(jRadioButtonConnessioniTutte).addPreferredGap(ComponentPlacement.RELATED).addComponent(jRadioButtonConnessioniPasseggeri).addContainerGap()));

        GroupLayout jPanelOpzioniLayout = new GroupLayout(jPanelOpzioni);
        jPanelOpzioni.setLayout(jPanelOpzioniLayout);
        jPanelOpzioniLayout.setHorizontalGroup(jPanelOpzioniLayout.createParallelGroup(Alignment.LEADING).addGroup(jPanelOpzioniLayout.createSequentialGroup().addContainerGap().addComponent(jPanel7, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addPreferredGap(ComponentPlacement.UNRELATED).addComponent(jPanel8, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap()));
        jPanelOpzioniLayout.setVerticalGroup(jPanelOpzioniLayout.createParallelGroup(Alignment.LEADING).addGroup(jPanelOpzioniLayout.createSequentialGroup().addGap(10, 10, 10).addGroup(jPanelOpzioniLayout.createParallelGroup(Alignment.LEADING).addComponent(jPanel8, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(jPanel7, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addGap(5, 5, 5)));

        jTabbedPaneOptions.addTab("tab1", jPanelOpzioni);

        jCheckBoxVisualizzaTOC.setSelected(true);
        jCheckBoxVisualizzaTOC.setText("toc");

        jCheckBoxVisualizzaOrigineDestinazione.setSelected(true);
        jCheckBoxVisualizzaOrigineDestinazione.setText("origine e destinazione");
        // Enables the box for showing only origin/destination codes only while origin/destination
        // is shown.
        jCheckBoxVisualizzaOrigineDestinazione.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                jCheckBoxVisualizzaOrigineDestinazioneActionPerformed(evt);
            }
        });

        jCheckBoxVisualizzaOperatingDays.setSelected(true);
        jCheckBoxVisualizzaOperatingDays.setText("op days");

        jCheckBoxVisualizzaNumeroDiagram.setSelected(true);
        jCheckBoxVisualizzaNumeroDiagram.setText("num diagram");

        jCheckBoxVisualizzaMaterialeRotabile.setSelected(true);
        jCheckBoxVisualizzaMaterialeRotabile.setText("materiale rotabile");

        jCheckBoxVisualizzaSigleOD.setSelected(true);
        jCheckBoxVisualizzaSigleOD.setText("solo sigle stazioni OD");

        jCheckBoxVisualizzaNumeroTreno.setSelected(true);
        jCheckBoxVisualizzaNumeroTreno.setText("numero treno");

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING).addGroup(jPanel2Layout.createSequentialGroup().addGap(10, 10, 10).addGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING).addComponent(jCheckBoxVisualizzaOrigineDestinazione).addComponent(jCheckBoxVisualizzaNumeroTreno).addComponent(jCheckBoxVisualizzaTOC).addComponent(jCheckBoxVisualizzaSigleOD).addComponent(jCheckBoxVisualizzaMaterialeRotabile).addComponent(jCheckBoxVisualizzaNumeroDiagram).addComponent(jCheckBoxVisualizzaOperatingDays)).addContainerGap()));
        jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING).addGroup(jPanel2Layout.createSequentialGroup().addGap(10, 10, 10).addComponent(jCheckBoxVisualizzaNumeroTreno).addPreferredGap(ComponentPlacement.RELATED).addComponent(jCheckBoxVisualizzaTOC).addPreferredGap(ComponentPlacement.RELATED).addComponent(jCheckBoxVisualizzaOrigineDestinazione).addPreferredGap(ComponentPlacement.RELATED).addComponent(jCheckBoxVisualizzaSigleOD).addPreferredGap(ComponentPlacement.RELATED).addComponent(jCheckBoxVisualizzaMaterialeRotabile).addPreferredGap(ComponentPlacement.RELATED).addComponent(jCheckBoxVisualizzaOperatingDays).addPreferredGap(ComponentPlacement.RELATED).addComponent(jCheckBoxVisualizzaNumeroDiagram).addContainerGap()));

        jTabbedPaneOptions.addTab("tab2", jPanel2);

        // The direction radios share a group, and normal is the default; definisciArchiRighe and
        // definisciTableModel read both buttons.
        buttonGroupDirezione.add(jRadioButtonDirezioneInversa);
        jRadioButtonDirezioneInversa.setText("inversa");

        buttonGroupDirezione.add(jRadioButtonDirezioneNormale);
        jRadioButtonDirezioneNormale.setSelected(true);
        jRadioButtonDirezioneNormale.setText("normale");

        jLabelDirezione.setText("direz");

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(jPanel3Layout.createParallelGroup(Alignment.LEADING).addGroup(jPanel3Layout.createSequentialGroup().addContainerGap().addComponent(jLabelDirezione).addPreferredGap(ComponentPlacement.UNRELATED).addComponent(jRadioButtonDirezioneNormale).addPreferredGap(ComponentPlacement.RELATED).addComponent(jRadioButtonDirezioneInversa).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        jPanel3Layout.setVerticalGroup(jPanel3Layout.createParallelGroup(Alignment.LEADING).addGroup(jPanel3Layout.createSequentialGroup().addGap(0, 0, 0).addGroup(jPanel3Layout.createParallelGroup(Alignment.BASELINE).addComponent(jRadioButtonDirezioneNormale).addComponent(jRadioButtonDirezioneInversa).addComponent(jLabelDirezione)).addGap(0, 0, 0)));

        jLabelDataA.setText("jLabelDataA");

        datePickerDataA.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                datePickerDataAActionPerformed(evt);
            }
        });

        // A two-by-two grid, filled in add order: generate, export, save, load.
        jPanel9.setLayout(new GridLayout(2, 2, 5, 5));

        jButtonListaTreni.setText("crea tabella");
        jButtonListaTreni.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonListaTreniActionPerformed(evt);
            }
        });
        jPanel9.add(jButtonListaTreni);

        jButtonEsporta.setText("esporta");
        jButtonEsporta.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonEsportaActionPerformed(evt);
            }
        });
        jPanel9.add(jButtonEsporta);

        jButtonSave.setText("salva");
        jButtonSave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSaveActionPerformed(evt);
            }
        });
        jPanel9.add(jButtonSave);

        jButtonLoad.setText("carica");
        jButtonLoad.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonLoadActionPerformed(evt);
            }
        });
        jPanel9.add(jButtonLoad);

        GroupLayout jPanelParametriCreazioneTTLayout = new GroupLayout(jPanelParametriCreazioneTT);
        jPanelParametriCreazioneTT.setLayout(jPanelParametriCreazioneTTLayout);
        jPanelParametriCreazioneTTLayout.setHorizontalGroup(jPanelParametriCreazioneTTLayout.createParallelGroup(Alignment.LEADING).addGroup(jPanelParametriCreazioneTTLayout.createSequentialGroup().addContainerGap().addGroup(jPanelParametriCreazioneTTLayout.createParallelGroup(Alignment.LEADING).addGroup(jPanelParametriCreazioneTTLayout.createSequentialGroup().addComponent(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addGroup(jPanelParametriCreazioneTTLayout.createSequentialGroup().addComponent(jLabelCorridoio).addGap(0, 0, Short.MAX_VALUE)).addGroup(Alignment.TRAILING, jPanelParametriCreazioneTTLayout.createSequentialGroup().addGroup(jPanelParametriCreazioneTTLayout.createParallelGroup(Alignment.TRAILING).addComponent(jPanel9, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jTabbedPaneOptions, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE).addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jTabbedPane, Alignment.LEADING).addComponent(jPanelStazioniSecondarie, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(jPanelParametriCreazioneTTLayout.createSequentialGroup().addGroup(jPanelParametriCreazioneTTLayout.createParallelGroup(Alignment.LEADING).addComponent(jTextFieldTitoloHeader).addGroup(jPanelParametriCreazioneTTLayout.createSequentialGroup().addComponent(jLabelTitoloHeader).addGap(0, 0, Short.MAX_VALUE)).addGroup(jPanelParametriCreazioneTTLayout.createSequentialGroup().addComponent(jLabelDataDa).addPreferredGap(ComponentPlacement.UNRELATED).addComponent(datePickerDataDa, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))).addGap(18, 18, 18).addGroup(jPanelParametriCreazioneTTLayout.createParallelGroup(Alignment.LEADING).addGroup(jPanelParametriCreazioneTTLayout.createSequentialGroup().addComponent(jLabelTipoCodice).addGap(0, 0, Short.MAX_VALUE)).addComponent(jComboBoxTipiCodice, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(Alignment.TRAILING, jPanelParametriCreazioneTTLayout.createSequentialGroup().addComponent(jLabelDataA).addPreferredGap(ComponentPlacement.UNRELATED).addComponent(datePickerDataA, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))).addGroup(Alignment.LEADING,  jPanelParametriCreazioneTTLayout.createSequentialGroup().addComponent(jComboBoxCorridoi, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGap(18, 18, 18).addComponent(jButtonAggiungiStazioniCorridoio))).addGap(10, 10, 10)))));
        jPanelParametriCreazioneTTLayout.setVerticalGroup(jPanelParametriCreazioneTTLayout.createParallelGroup(Alignment.LEADING).addGroup(jPanelParametriCreazioneTTLayout.createSequentialGroup().addContainerGap().addGroup(jPanelParametriCreazioneTTLayout.createParallelGroup(Alignment.BASELINE).addComponent(jLabelTitoloHeader).addComponent(jLabelTipoCodice)).addPreferredGap(ComponentPlacement.RELATED).addGroup(jPanelParametriCreazioneTTLayout.createParallelGroup(Alignment.BASELINE).addComponent(jTextFieldTitoloHeader, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(jComboBoxTipiCodice, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(ComponentPlacement.UNRELATED).addGroup(jPanelParametriCreazioneTTLayout.createParallelGroup(Alignment.LEADING, false).addComponent(datePickerDataDa, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(datePickerDataA, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jLabelDataA, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jLabelDataDa, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addPreferredGap(ComponentPlacement.UNRELATED).addComponent(jLabelCorridoio).addGap(1, 1, 1).addGroup(jPanelParametriCreazioneTTLayout.createParallelGroup(Alignment.BASELINE).addComponent(jComboBoxCorridoi, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(jButtonAggiungiStazioniCorridoio)).addPreferredGap(ComponentPlacement.UNRELATED).addComponent(jPanelStazioniSecondarie, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(ComponentPlacement.UNRELATED).addComponent(jTabbedPane).addPreferredGap(ComponentPlacement.RELATED).addComponent(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(ComponentPlacement.RELATED).addComponent(jTabbedPaneOptions, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(ComponentPlacement.RELATED).addComponent(jPanel9, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(ComponentPlacement.UNRELATED).addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()));

        jSplitPaneMain.setLeftComponent(jPanelParametriCreazioneTT);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addGap(8, 8, 8)
                    .addComponent(jSplitPaneMain, GroupLayout.DEFAULT_SIZE, 987, Short.MAX_VALUE)
                    .addGap(5, 5, 5))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addGap(8, 8, 8)
                    .addComponent(jSplitPaneMain, GroupLayout.PREFERRED_SIZE, 917, Short.MAX_VALUE)
                    .addContainerGap())
        );

        // Sizes the frame from the preferred sizes; the constructor may later override position
        // and size from the saved placement.
        pack();
    }

    /**
     * Replaces the table's "copy" action, the key JTable's default copy keystroke is bound to. The
     * new action puts the selected cells on the system clipboard as tab-separated text: each cell
     * is followed by a tab and each row by a newline.
     */
    private void definisciCopiaWTT() {
        jTablePassengerTimeTable.getActionMap().put("copy", new AbstractAction() {
            @Override
			public void actionPerformed(ActionEvent ae) {
                Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                StringSelection ss;
                // When the selection is not square, cells are written row by row straight into the
                // string. When rows and columns are equal in number, the cells are first collected
                // into a grid the size of the selection and then written out. Both ways give the
                // rows in table order.
                if (jTablePassengerTimeTable.getSelectedColumns().length != jTablePassengerTimeTable.getSelectedRows().length) {
                    String s = "";
                    for (int riga : jTablePassengerTimeTable.getSelectedRows()) {
                        for (int colonna : jTablePassengerTimeTable.getSelectedColumns()) {
                            // Example: rows 2 and 3 with column 5 selected give two lines, each
                            // holding one value followed by a tab.
                            s += jTablePassengerTimeTable.getValueAt(riga, colonna) + "\t";
                        }
                        s += "\n";
                    }
                    ss = new StringSelection(s);
                } else {
                    Object[][] copyData = new Object[jTablePassengerTimeTable.getSelectedRows().length][jTablePassengerTimeTable.getSelectedColumns().length];
                    for (int colonna : jTablePassengerTimeTable.getSelectedColumns()) {
                        for (int riga : jTablePassengerTimeTable.getSelectedRows()) {
                            // The index is the position of riga among the selected rows, and the
                            // same for columns. For example, selected rows 4 and 5 map to 0 and 1,
                            // so the block keeps the table's row and column order.
                            copyData[Arrays.binarySearch(jTablePassengerTimeTable.getSelectedRows(), riga)][Arrays.binarySearch(jTablePassengerTimeTable.getSelectedColumns(), colonna)] = jTablePassengerTimeTable.getValueAt(riga, colonna);
                        }
                    }
                    String s = "";
                    for (Object[] rdata : copyData) {
                        for (Object dataCell : rdata) {
                            s += dataCell + "\t";
                        }
                        s += "\n";
                    }
                    ss = new StringSelection(s);
                }

                // The StringSelection is also passed as the clipboard owner.
                systemClipboard.setContents(ss, ss);
            }
        });
    }

    /**
     * Asks whether to use each file's saved parameters or the current window's code type, date and
     * title, then runs loadMultipleData in batch mode. The tables are detached during the run, and
     * fresh grid and notes models are attached at the end.
     */
    final void jButtonCreateBatchActionPerformed(ActionEvent evt) {                                                    
        String[] opzioni = new String[2];
        opzioni[0] = testi.getString("GBTT.ContinueWithSaved");
        opzioni[1] = testi.getString("GBTT.ContinueWithLocal");
        Object risposta = Dialogs.askOption(this, testi.getString("GBTT.creaBatchAvviso"), testi.getString("GBTT.warning"), Dialogs.QUESTION_MESSAGE_TYPE, null, opzioni, opzioni[1]);
        // Closing the dialog returns null and cancels; any answer other than the two options also
        // cancels.
        if (risposta == null) {
            return;
        }
        boolean usaFiltriSalvati = false;
        if (risposta.equals(opzioni[0])) {
            usaFiltriSalvati = true;
        } else if (!risposta.equals(opzioni[1])) {
            return;
        }
        // The same rebuild as aggiornaFamigliePermesse; loadMultipleData rebuilds the set again
        // for each file.
        famigliePermesse = new HashSet<>(interfacciaOrario.getGestoreFamiglie().getIdFamiglie(jTextAreaFamiglie.getText()));
        if (jCheckBoxIncludeSingleTrains.isSelected()) {
            famigliePermesse.add(-1);
        }
        //Resetta i dati
        jTableCorridoi.setModel(new EmptyTableModel());
        // While the batch runs, the tables show empty models instead of the models being refilled
        // file by file.
        jTableNotes.setModel(new EmptyTableModel());
        jTableSelezioni.setModel(new EmptyTableModel());
        jTablePassengerTimeTable.setModel(new EmptyTableModel());
        // All exports happen inside this call; after it returns, the selection and corridor models
        // are cleared.
        loadMultipleData(true, usaFiltriSalvati);
        selezioneLocalitaCorridoioTM.azzera();
        corridoiTM.resettaListaCorridoi();
        // New instances replace the models filled during the batch, taking the current notes flag.
        gbttTM = new GBTTTableModel(testi, interfacciaOrario, trenoBase, dg, jCheckBoxNoteAttive.isSelected());
        noteTM = new NotesTableModel(interfacciaOrario, jCheckBoxNoteAttive.isSelected());
        //Reinizializzazione di tipocodice
        tipoCodice = interfacciaOrario.getDatiGenerali().getRegistroTipiCodice().cercaPerDescrizione(jComboBoxTipiCodice.getSelectedItem().toString());
        // The new grid model needs the code type before it is attached; the type is read from the
        // combo again because the batch may have changed tipoCodice.
        selezioneLocalitaCorridoioTM.setTipoCodice(tipoCodice.getID());
        gbttTM.setTipoCodice(tipoCodice);
        //settaggio tablemodel in tabelle
        jTableCorridoi.setModel(corridoiTM);
        jTableNotes.setModel(noteTM);
        jTableSelezioni.setModel(selezioneLocalitaCorridoioTM);
        jTablePassengerTimeTable.setModel(gbttTM);
    }                                                   

    /**
     * Removes the secondary station on the single selected row. Table row r corresponds to key r-1
     * of mapStazioniSecondarie. Selecting row 0, several rows, or a row with no secondary key
     * gives an error dialog.
     */
    final void jButtonEliminaStazioneSelezionataActionPerformed(ActionEvent evt) {                                                                  
        int[] selectedRows = jTableSelezioni.getSelectedRows();
        boolean daEliminare = true;
        if (selectedRows.length != 1) {
            daEliminare = false;
        } else if (selectedRows[0] == 0) {
            daEliminare = false;
        }
        if (daEliminare && !mapStazioniSecondarie.containsKey(selectedRows[0] - 1)) {
            daEliminare = false;
        }
        if (!daEliminare) {
            Dialogs.showMessageWithType(rootPane, testi.getString("GBTT.selezionareUnaStazioneSecondaria"), testi.getString("GBTT.selezionareUnaStazioneSecondariaTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }

        selezioneLocalitaCorridoioTM.rimuoviStazioneSecondaria(selectedRows[0] - 1);
        // Keys above the removed one move down by one. Example: with keys {2, 5}, deleting table
        // row 3 (key 2) leaves only key 4, which was key 5.
        Map<Integer, StazioneSecondaria> map = new TreeMap<>();
        for (Integer i : mapStazioniSecondarie.keySet()) {
            if (i == selectedRows[0] - 1) {
                continue;
            }
            map.put(i < selectedRows[0] - 1 ? i : i - 1, mapStazioniSecondarie.get(i));
        }
        mapStazioniSecondarie = map;
    }                                                                 

    /**
     * Inserts the station chosen in the combo as a secondary station directly below the single
     * selected row. Selected table row r has key r-1, so the new entry takes key r, and every
     * existing key at or above r moves up by one.
     */
    final void jButtonAggiungiStazioniSecondarieActionPerformed(ActionEvent evt) {                                                                  
        int[] selectedRows = jTableSelezioni.getSelectedRows();
        boolean daAggiungere = true;
        if (selectedRows.length != 1) {
            daAggiungere = false;
        } else if (selectedRows[0] == 0) {
            daAggiungere = false;
        }
        if (!daAggiungere) {
            Dialogs.showMessageWithType(rootPane, testi.getString("GBTT.selezionareUnaStazioneSecondaria"), testi.getString("GBTT.selezionareUnaStazioneSecondariaTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }
        String stazione = (String) jComboBoxStazioniSecondarie.getSelectedItem();
        // The combo lists the station codes of the current code type, so the chosen string is
        // looked up in that type's code map.
        int idStazione = interfacciaOrario.getInfrastruttura().getMapCodiciLocalita(tipoCodice.getID()).get(stazione);
        int riga = selectedRows[0];

        // The corridor and the station position are taken from the selected row, and null for
        // either gives the invalid-selection dialog. Traced case: one secondary at key 2 in a
        // corridor of three arcs; getIndiceStazioneCorridoio(2) steps over that row and returns
        // null.
        Integer idCorridoio = getCorridoio(riga - 1);
        Integer indiceStazione = getIndiceStazioneCorridoio(riga - 1);
        if (idCorridoio == null || indiceStazione == null) {
            Dialogs.showMessageWithType(rootPane, testi.getString("GBTT.selezioneNonValida"), testi.getString("GBTT.selezioneNonValidaTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }

        // Example: with keys {2, 5} and table row 4 selected (riga 4), key 2 stays, key 5 becomes
        // 6, and the new station takes key 4.
        Map<Integer, StazioneSecondaria> map = new TreeMap<>();
        for (Integer i : mapStazioniSecondarie.keySet()) {
            map.put(i < riga ? i : i + 1, mapStazioniSecondarie.get(i));
        }
        map.put(riga, new StazioneSecondaria(idStazione, idCorridoio, indiceStazione));
        mapStazioniSecondarie = map;
        // The model receives the same position, so its rows stay aligned with the shifted keys.
        selezioneLocalitaCorridoioTM.aggiungiStazioneSecondaria(riga, new StazioneSecondaria(idStazione, idCorridoio, indiceStazione));
    }                                                                 

    /**
     * Loads one file and applies its saved parameters to the window.
     */
    final void jButtonLoadActionPerformed(ActionEvent evt) {                                            
        loadData();
    }                                           

    /**
     * Serializes the current parameters, together with the options map from getSettingsMap, into a
     * .dat file the user chooses. The chosen directory is remembered under DirectoryApri in the
     * scenario data.
     */
    final void jButtonSaveActionPerformed(ActionEvent evt) {                                            
        WTTSaveData data = new WTTSaveData(interfacciaOrario, trenoBase.scenario.hashCodeScenario, 
        		jTextFieldTitoloHeader.getText(), 
        		trenoBase.scenario.giornoDaData(datePickerDataDa.getDate()),
        		tipoCodice, tipoCodice, null, 
        		jRadioButtonDirezioneNormale.isSelected(), 
        		jRadioButtonConnessioniPasseggeri.isSelected(), 
        		idCorridoi, selezioneLocalitaCorridoioTM.getFiltri(), categoriePermesse, collezioniPermesse, jTextAreaFamiglie.getText(), jCheckBoxIncludeSingleTrains.isSelected(), mapCorridoi, mapCollezioni, mapStazioniSecondarie, getSettingsMap());
        Map map = trenoBase.getScenarioData("GBTT");
        JFileChooser fc = new JFileChooser();
        try {
            if (map != null) {
                if (map.get("DirectoryApri") != null) {
                    fc.setCurrentDirectory((File) map.get("DirectoryApri"));
                }
            }
            fc.setMultiSelectionEnabled(false);
            fc.setAcceptAllFileFilterUsed(false);
            SimpleFileFilter.addFilters(fc, ".dat");
            int risultato = fc.showDialog(this, testi.getString("WorkingTimeTable.salvaApproveButton"));
            if (risultato != JFileChooser.APPROVE_OPTION) {
                return;
            }
            map.put("DirectoryApri", fc.getCurrentDirectory());
            String s = fc.getSelectedFile().getCanonicalPath();
            // A missing .dat suffix is appended, matching how loadMultipleData resolves names.
            if (!s.toLowerCase().endsWith(".dat")) {
                s += ".dat";
            }
            File f = new File(s);
            // Overwriting an existing file needs an explicit OK.
            if (f.exists()) {
                if (Dialogs.askChoiceWithOptions(this, testi.getString("WorkingTimeTable.sostituireFileEsistente"), testi.getString("WorkingTimeTable.sostituireFileEsistenteTitolo"), Dialogs.OK_CANCEL_OPTION_TYPE, Dialogs.WARNING_MESSAGE_TYPE) != Dialogs.OK_RESULT) {
                    return;
                }
            }
            FileOutputStream fos = new FileOutputStream(f);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(data);
            oos.flush();
            oos.close();
            fos.close();
            Dialogs.showMessageWithType(this, testi.getString("WorkingTimeTable.salvataggioCompletato"), testi.getString("WorkingTimeTable.successo"), Dialogs.INFORMATION_MESSAGE_TYPE);
        } catch (Exception e) {
            // Every failure, including I/O errors, ends in this one dialog; the exception itself
            // is not shown.
            Dialogs.showMessageWithType(this, testi.getString("WorkingTimeTable.impossibileSalvare"), testi.getString("WorkingTimeTable.errore"), Dialogs.INFORMATION_MESSAGE_TYPE);
        }
    }                                           

    /**
     * Appends the corridor named in the combo to the end of the station list. The id, the arc list
     * and the model rows are added together, so that position i means the same corridor in
     * idCorridoi, datiArchiCorridoi, corridoiTM and the selection model.
     */
    final void jButtonAggiungiStazioniCorridoioActionPerformed(ActionEvent evt) {                                                                 
        if (!inizializzato) {
            return;
        }
        if (jComboBoxCorridoi.getSelectedItem() == null) {
            return;
        }
        String tmpCorridoio = jComboBoxCorridoi.getSelectedItem().toString();
        int idcorridoio = 0;
        // Finds the id by name; if two corridors share a name, the last one met in map iteration
        // wins.
        for (Entry<Integer, IDatiCorridoio> entry : mapCorridoi.entrySet()) {
            if (entry.getValue().getNomeCorridoio().equals(tmpCorridoio)) {
                idcorridoio = entry.getKey();
            }
        }
        LinkedList<DatiCorridoioArco> datiCorridoioArchi = mapCorridoi.get(idcorridoio).getDatiCorridoioArchi();
        idCorridoi.add(idcorridoio);
        // The key is the current size, which is the new corridor's position.
        datiArchiCorridoi.put(datiArchiCorridoi.size(), datiCorridoioArchi);
        selezioneLocalitaCorridoioTM.addCorridoio(datiCorridoioArchi, mapLocalita, mapArchi);
        corridoiTM.addCorridoio(idcorridoio);
    }                                                                

    /**
     * Exports the grid shown on screen through GBTTTableWriter.launchWriter, and refuses when the
     * grid model has no rows.
     */
    final void jButtonEsportaActionPerformed(ActionEvent evt) {                                               
        boolean esportaValido = true;
        if (gbttTM == null) {
            esportaValido = false;
        } else if (gbttTM.getRowCount() == 0) {
            esportaValido = false;
        }
        if (!esportaValido) {
            Dialogs.showMessageWithType(this, testi.getString("GBTT.gbttNonCreata"), testi.getString("GBTT.gbttNonCreataTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }
        // An empty title field means no header title is passed.
        String headerTitle = jTextFieldTitoloHeader.getText().isEmpty() ? null : jTextFieldTitoloHeader.getText();
        // The bottom-border rows come from the selection model, using the same direction and
        // automatic-rows choices as the display. The time format is the one captured at
        // generation.
        new GBTTTableWriter(
        		headerTitle, 
        		gbttTM.getRowHeaders(),
        		jCheckBoxVisualizzaNumeroTreno.isSelected(), 
        		selezioneLocalitaCorridoioTM.getRigheBordiInferiori(jCheckBoxVisualizzaRigheAutomatiche.isSelected(), jRadioButtonDirezioneInversa.isSelected()), 
        		noteTM.getNote(), 
        		formatoOrarioScritto)
        .launchWriter(this, trenoBase.getScenarioData("GBTT"), gbttTM, "TT");
    }                                              

    /**
     * After confirmation, deletes all selected corridors from the two models and from idCorridoi,
     * then rebuilds datiArchiCorridoi so its keys run from 0 to n-1 again.
     */
    final void jButtonCorridoioEliminaActionPerformed(ActionEvent evt) {                                                        
        if (Dialogs.askYesNo(this, testi.getString("WorkingTimeTable.ConfermaEliminaCorridoio"), testi.getString("WorkingTimeTable.TitoloConfermaEliminaCorridoio"), Dialogs.YES_NO_OPTION_TYPE) == Dialogs.NO_RESULT) {
            return;
        }
        int[] selectedRows = jTableCorridoi.getSelectedRows();
        corridoiTM.deleteCorridoi(selectedRows);
        selezioneLocalitaCorridoioTM.deleteCorridoi(selectedRows);
        // Removal by index goes from the highest selected row down, so the lower indexes stay
        // valid. Example: [a, b, c, d] with rows 1 and 3 selected; removing 3 gives [a, b, c],
        // then removing 1 gives [a, c].
        for (int i = selectedRows.length - 1; i >= 0; i--) {
            idCorridoi.remove(selectedRows[i]);
        }
        datiArchiCorridoi = new HashMap<>();
        for (int idCorridoio : idCorridoi) {
            datiArchiCorridoi.put(datiArchiCorridoi.size(), mapCorridoi.get(idCorridoio).getDatiCorridoioArchi());
        }
    }                                                       

    /**
     * Moves the selected corridors down one place in idCorridoi and re-selects them at their new
     * rows; the two models receive the whole selection first.
     */
    final void jButtonCorridoioDownActionPerformed(ActionEvent evt) {                                                     
        int[] selectedRows = jTableCorridoi.getSelectedRows();
        corridoiTM.spostaCorridoiGiu(selectedRows);
        selezioneLocalitaCorridoioTM.spostaCorridoiGiu(selectedRows);
        jTableCorridoi.getSelectionModel().clearSelection();
        List<Integer> listaRigheSelezionate = new LinkedList<>();
        // bloccato is the top row of the block already pinned at the bottom; it starts one past
        // the last row.
        int bloccato = idCorridoi.size();
        // Walks the selection from the lowest row upward. Example with 5 corridors and rows 1, 3
        // and 4 selected: 4 is pinned (4 >= 4), 3 is pinned next to it (3 >= 3), and 1 is swapped
        // with 2, so the new selection is 4, 3 and 2.
        for (int k = selectedRows.length - 1; k >= 0; k--) {
            int i = selectedRows[k];
            int riga = i + 1;
            // The new selection follows the moved rows down; a block touching the last row stays
            // put. Duplicate row indexes are selected only once.
            if (i >= bloccato - 1) {
                bloccato = i;
                riga = i;
            } else {
                spostaCorridoioGiu(i);
            }
            if (!listaRigheSelezionate.contains(riga)) {
                listaRigheSelezionate.add(riga);
                jTableCorridoi.getSelectionModel().addSelectionInterval(riga, riga);
            }
        }

    }                                                    

    /**
     * Mirror of the down handler, walking the selection from the top.
     */
    final void jButtonCorridoioUpActionPerformed(ActionEvent evt) {                                                   
        int[] selectedRows = jTableCorridoi.getSelectedRows();
        corridoiTM.spostaCorridoiSu(selectedRows);
        selezioneLocalitaCorridoioTM.spostaCorridoiSu(selectedRows);
        jTableCorridoi.getSelectionModel().clearSelection();
        List<Integer> listaRigheSelezionate = new LinkedList<>();
        // bloccato is the last row of the block already pinned at the top; it starts above row 0.
        int bloccato = -1;
        // Example with rows 0, 1 and 3 selected: rows 0 and 1 stay pinned and are re-selected in
        // place, and row 3 is swapped with row 2 and re-selected at 2.
        for (int i : selectedRows) {
            int riga = i - 1;
            // The new selection follows the moved rows up; a block touching row 0 stays put.
            if (i <= bloccato + 1) {
                bloccato = i;
                riga = i;
            } else {
                spostaCorridoioSu(i);
            }
            if (!listaRigheSelezionate.contains(riga)) {
                listaRigheSelezionate.add(riga);
                jTableCorridoi.getSelectionModel().addSelectionInterval(riga, riga);
            }
        }
    }                                                  

    /**
     * Removes the last corridor without asking for confirmation. The last key of datiArchiCorridoi
     * is size-1, so removing it keeps the keys dense.
     */
    final void jButtonEliminaUltimoCorridoioActionPerformed(ActionEvent evt) {                                                              
        if (idCorridoi.isEmpty()) {
            return;
        }
        int riga = idCorridoi.size() - 1;
        idCorridoi.remove(riga);
        datiArchiCorridoi.remove(riga);
        corridoiTM.deleteCorridoio(riga);
        selezioneLocalitaCorridoioTM.deleteCorridoio(riga);
    }                                                             

    /**
     * After confirmation, empties every corridor structure and the selection model in one step.
     */
    final void jButtonEliminaTutteActionPerformed(ActionEvent evt) {                                                    
        if (Dialogs.askYesNo(this, testi.getString("WorkingTimeTable.ConfermaEliminaTutti"), testi.getString("WorkingTimeTable.TitoloConfermaEliminaTutti"), Dialogs.YES_NO_OPTION_TYPE) == Dialogs.NO_RESULT) {
            return;
        }
        idCorridoi.clear();
        selezioneLocalitaCorridoioTM.azzera();
        datiArchiCorridoi = new HashMap<>();
        corridoiTM.resettaListaCorridoi();
    }                                                   

    /**
     * Both group buttons act on all rows currently selected in the station table.
     */
    final void jButtonDeselezionaGruppoActionPerformed(ActionEvent evt) {                                                         
        selezioneLocalitaCorridoioTM.deselezionaRighe(jTableSelezioni.getSelectedRows());
    }                                                        

    final void jButtonSelezionaGruppoActionPerformed(ActionEvent evt) {                                                       
        selezioneLocalitaCorridoioTM.selezionaRighe(jTableSelezioni.getSelectedRows());
    }                                                      

    /**
     * Turns the family text into ids through the family manager, and adds -1 when single trains
     * are included.
     */
    private void aggiornaFamigliePermesse() {
        famigliePermesse = new HashSet<>(interfacciaOrario.getGestoreFamiglie().getIdFamiglie(jTextAreaFamiglie.getText()));
        if (jCheckBoxIncludeSingleTrains.isSelected()) {
            famigliePermesse.add(-1);
        }
    }
    // GENERAZIONE TABLE MODEL

    final void jButtonListaTreniActionPerformed(ActionEvent evt) { 
        // At least two distinct rows are needed; getNStazioniDiverse rebuilds righeTabella while
        // it counts.
        if (getNStazioniDiverse() < 2) {
            Dialogs.showMessageWithType(this, testi.getString("WorkingTimeTable.SelezionareAlmenoDueStazioni"), testi.getString("WorkingTimeTable.Errore"), Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }
        // Stations that the selection model reports as selected more than once are listed,
        // comma-separated, in a single error message, and nothing is generated.
        List<String> localitaMultiple = getStazioniMultiple();
    	
    	if (!localitaMultiple.isEmpty()) {
    		String out = "";
    		for (String l : localitaMultiple) {
    			if (!out.isEmpty()) {
    				out += ", ";
    			}
    			out += l;
    		}
    		
            Dialogs.showMessageWithType(this, MessageFormat.format(testi.getString("GBTT.selezionateStazioniMultiple"), out), testi.getString("WorkingTimeTable.Errore"), Dialogs.ERROR_MESSAGE_TYPE);
            return;
    	}
        // Family ids are refreshed from the text area only at this point, so edits to the text
        // take effect when the grid is generated.
        aggiornaFamigliePermesse();
        // Captured here so that later exports use the format the grid was built with.
        formatoOrarioScritto = (String) jComboBoxTimeFormat.getSelectedItem();
        
        definisciTableModel();
        DefaultTableCellRenderer rendererAlignCenter = new DefaultTableCellRenderer();
        rendererAlignCenter.setHorizontalAlignment(SwingConstants.CENTER);
        TableColumn column;
        // Columns 0 and 1 keep the default renderer and the rest are centred. This runs after the
        // data is set, on the column objects the table holds at that point.
        for(int colonna = 2; colonna < gbttTM.getColumnCount(); colonna++) {
        	column = jTablePassengerTimeTable.getColumnModel().getColumn(colonna);
        	column.setCellRenderer(rendererAlignCenter);
        }

    }   
    
    /**
     * Applies the code type selected in the combo to the three models, then rebuilds the lists
     * whose labels depend on it. One selection change delivers both a DESELECTED and a SELECTED
     * event. The equality check makes the second event skip the model updates, but aggiornaListe
     * runs for both.
     */
    final void jComboBoxTipiCodiceItemStateChanged(ItemEvent evt) {
        if (!inizializzato) {
            return;
        }
        if (jComboBoxTipiCodice.getSelectedItem() == null) {
            return;
        }
        String tipocodice = jComboBoxTipiCodice.getSelectedItem().toString();
        IDatiTipoCodice tc = interfacciaOrario.getDatiGenerali().getRegistroTipiCodice().cercaPerDescrizione(tipocodice);
        // A description not found in the registry leaves tipoCodice unchanged.
        if (tc != null) {
            if (!tc.equals(tipoCodice)) {
                tipoCodice = tc;
                selezioneLocalitaCorridoioTM.setTipoCodice(tipoCodice.getID());
                gbttTM.setTipoCodice(tipoCodice);
                corridoiTM.setIdTipoCodice(tipoCodice.getID());
            }
        }
        aggiornaListe();
    }

    final void jCheckBoxVisualizzaOrigineDestinazioneActionPerformed(ActionEvent evt) {
        jCheckBoxVisualizzaSigleOD.setEnabled(jCheckBoxVisualizzaOrigineDestinazione.isSelected());
    }

    final void jCheckBoxOrdinaColonneActionPerformed(ActionEvent evt) {
        jCheckBoxVisualizzaFrecce.setEnabled(jCheckBoxOrdinaColonne.isSelected());
    }

    /**
     * Keeps from <= to: picking a start date after the end date moves the end date to the start
     * date. A veto from the range policy leaves the end date as it was.
     */
    final void datePickerDataDaActionPerformed(ActionEvent evt) {
        if (datePickerDataA.getDate().before(datePickerDataDa.getDate())) {
            try {
                datePickerDataA.setDate(datePickerDataDa.getDate());
            } catch (PropertyVetoException e) {
            }
        }
    }

    /**
     * Mirror of the start handler: an end date before the start date pulls the start date back to
     * it.
     */
    final void datePickerDataAActionPerformed(ActionEvent evt) {
        if (datePickerDataA.getDate().before(datePickerDataDa.getDate())) {
            try {
                datePickerDataDa.setDate(datePickerDataA.getDate());
            } catch (PropertyVetoException e) {
            }
        }
    }
    
    /**
     * Ticks exactly the collections of the chosen group and unticks the rest; the changes reach
     * collezioniPermesse through each checkbox's item listener. Calls made while this handler runs
     * return at once because of the flag.
     */
    final void jComboBoxGruppoCollezioniActionPerformed(ActionEvent evt) {
    	if (isSelectingGroupOfCollections) {
    		return;
    	}
    	isSelectingGroupOfCollections = true;
    	DatiGruppoCollezioni gruppo = gruppoCollezioniModel.getSelectedGruppo();
    	
    	// When no group is returned, the checkboxes keep their current state and only the list is
    	// refreshed.
    	if(gruppo != null) {
    		for (int idCollezione : interfacciaOrario.getGestoreCollezioni().getMapCollezioni().keySet()) {
    			mapCheckboxCollezioni.get(idCollezione).setSelected(gruppo.getCollezioniIncluse().contains(idCollezione));
    		}
    	}
    	
    	 ((CheckBoxList) jListCollezione).aggiorna();
    	 
    	 isSelectingGroupOfCollections = false;
    }    

    /**
     * Keeps both models in line with the notes box.
     */
    final void jCheckBoxNoteAttiveItemStateChanged(java.awt.event.ItemEvent evt) {                                                     
        gbttTM.setNoteAbilitate(jCheckBoxNoteAttive.isSelected());
        noteTM.setNoteAbilitate(jCheckBoxNoteAttive.isSelected());
    }                                                    

    final void jCheckBoxNoteAttiveActionPerformed(java.awt.event.ActionEvent evt) {                                                    
        gbttTM.setNoteAbilitate(jCheckBoxNoteAttive.isSelected());
        noteTM.setNoteAbilitate(jCheckBoxNoteAttive.isSelected());
    }                                                   

    /**
     * Interactive load: a single file, with its saved parameters used.
     */
    private void loadData() {
        this.loadMultipleData(false, true);
    }
    /**
     * Loads one file (interactive) or several (batch) and applies each to the window in turn. In
     * batch mode each file is then generated and exported to its own xlsx in a chosen folder, and
     * two or more exports are merged into ALL_PTTs.xlsx. A missing file or a read failure stops
     * the whole run at that file, before any merge.
     */
    @SuppressWarnings("unchecked")
	private void loadMultipleData(boolean esportaBatch, boolean usaFiltriSalvati) {
        Map map = trenoBase.getScenarioData("GBTT");
        JFileChooser fc = new JFileChooser();
        if (map != null) {
            if (map.get("DirectoryApri") != null) {
                fc.setCurrentDirectory((File) map.get("DirectoryApri"));
            }
        }
        // Multiple selection is enabled only in batch mode.
        fc.setMultiSelectionEnabled(esportaBatch);
        fc.setAcceptAllFileFilterUsed(false);
        SimpleFileFilter.addFilters(fc, ".dat");
        int risultato = fc.showDialog(this, testi.getString("WorkingTimeTable.caricaApproveButton"));
        if (risultato != JFileChooser.APPROVE_OPTION) {
            return;
        }
        // The directory of the chosen files is remembered for the next dialog.
        map.put("DirectoryApri", fc.getCurrentDirectory());
        
        //Selezione della cartella di output
        JFileChooser outputChooser = new JFileChooser();
        // Batch mode asks for the output folder before anything else; cancelling there aborts
        // before any file is read.
        if (esportaBatch) {
            outputChooser.setCurrentDirectory(fc.getCurrentDirectory());
            outputChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            if (outputChooser.showDialog(this, testi.getString("WorkingTimeTable.selezionaCartellaOutput")) != JFileChooser.APPROVE_OPTION) {
                return;
            }
        }
        
        List<File> listaFile = new ArrayList<>();
        if (esportaBatch) {
            listaFile.addAll(Arrays.asList(fc.getSelectedFiles()));
        } else {
            listaFile.add(fc.getSelectedFile());
        }
        List<File> listaGbtt = new ArrayList<>();
        for (File f : listaFile) {
            WTTSaveData data;
            try {
                // Names are normalised to end in .dat, so a selected name without the suffix is
                // looked up with the suffix added.
                String s = f.getCanonicalPath();
                if (!s.toLowerCase().endsWith(".dat")) {
                    s += ".dat";
                }
                File myf = new File(s);
                if (!myf.exists()) {
                    Dialogs.showMessageWithType(this, MessageFormat.format(testi.getString("WorkingTimeTable.fileNonEsistente"), new Object[] {myf.getName()}), testi.getString("WorkingTimeTable.errore"), Dialogs.ERROR_MESSAGE_TYPE);
                    return;
                }
                FileInputStream fis = new FileInputStream(myf);
                // Every class in the saved stream passes through isClasseSerializzataAmmessa
                // before it is resolved. A name not accepted there throws
                // InvalidClassException, which the catch below turns into the "cannot load"
                // dialog.
                ObjectInputStream ois = new ObjectInputStream(fis) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        if (!isClasseSerializzataAmmessa(desc.getName())) {
                            throw new InvalidClassException(desc.getName());
                        }
                        return super.resolveClass(desc);
                    }
                };
                // If the stream's top object is not a WTTSaveData, the cast fails, which also ends
                // in the cannot-load dialog.
                data = (WTTSaveData) ois.readObject();
                // fixData adapts the saved ids to the current data and reports each change or loss
                // as a warning.
                List<LoadingWarning> warnings = data.fixData(interfacciaOrario, trenoBase, mapCorridoi, mapCollezioni);
                // Warnings are shown only for interactive loads; batch runs stay silent.
                if (!esportaBatch) {
                    if (!warnings.isEmpty()) {
                        String warningString = "";
                        int contatore = 0;
                        for (LoadingWarning w : warnings) {
                            // Up to 30 warnings are listed, and the 31st adds one line with the
                            // number left out. Example: 45 warnings give 30 lines plus a note
                            // about the other 15.
                            if (contatore < 30) {
                                switch (w.warningType) {
                                    case CORRIDOI:
                                        warningString += testi.getString("WorkingTimeTable.corridoio") + " " + w.warningData + " " + testi.getString("WorkingTimeTable.daSemplice") + " " + w.oldId + " " + testi.getString("WorkingTimeTable.daSemplice") + " " + w.newId + "\n";
                                        break;
                                    case CORRIDOI_MANCANTI:
                                        warningString += testi.getString("WorkingTimeTable.corridoioMancante") + " " + w.oldId + "\n";
                                        break;
                                    case CATEGORIE:
                                        warningString += testi.getString("WorkingTimeTable.categoria") + " " + w.warningData + " " + testi.getString("WorkingTimeTable.daSemplice") + " " + w.oldId + " " + testi.getString("WorkingTimeTable.aSemplice") + " " + w.newId + "\n";
                                        break;
                                    case CATEGORIE_MANCANTI:
                                        warningString += testi.getString("WorkingTimeTable.categoriaMancante") + " " + w.oldId + "\n";
                                        break;
                                    case COLLEZIONI:
                                        warningString += testi.getString("WorkingTimeTable.collezione") + " " + w.warningData + " " + testi.getString("WorkingTimeTable.daSemplice") + " " + w.oldId + " " + testi.getString("WorkingTimeTable.aSemplice") + " " + w.newId + "\n";
                                        break;
                                    case COLLEZIONI_MANCANTI:
                                        warningString += testi.getString("WorkingTimeTable.collezioneMancante") + " " + w.oldId + "\n";
                                        break;
                                    case FAMIGLIE:
                                        warningString += testi.getString("WorkingTimeTable.famiglia") + " " + w.warningData + " " + testi.getString("WorkingTimeTable.daSemplice") + " " + w.oldId + " " + testi.getString("WorkingTimeTable.aSemplice") + " " + w.newId + "\n";
                                        break;
                                    case FAMIGLIE_MANCANTI:
                                        warningString += testi.getString("WorkingTimeTable.famigliaMancante") + " " + w.oldId + "\n";
                                        break;
                                    case FILTRI_MANCANTI:
                                        warningString += testi.getString("WorkingTimeTable.filtroMancante") + " " + (w.warningData.length() == 0 ? " " + testi.getString("WorkingTimeTable.senzaDistinzioneCorridoio") : w.warningData + (w.oldId != null ? " (id = " + w.oldId + ")" : "")) + "\n";
                                        break;
                                    case FILTRI_ECCEDENTI:
                                        warningString += testi.getString("WorkingTimeTable.filtroEccedente") + " " + (w.warningData.length() == 0 ? " " + testi.getString("WorkingTimeTable.senzaDistinzioneCorridoio") : w.warningData + (w.oldId != null ? " (id = " + w.oldId + ")" : "")) + "\n";
                                        break;
                                    case FILTRI_INSUFFICIENTI:
                                        warningString += testi.getString("WorkingTimeTable.filtroInsufficiente") + " " + (w.warningData.length() == 0 ? " " + testi.getString("WorkingTimeTable.senzaDistinzioneCorridoio") : w.warningData + (w.oldId != null ? " (id = " + w.oldId + ")" : "")) + "\n";
                                        break;
                                }
                            } else if (contatore == 30) {
                                warningString += testi.getString("WorkingTimeTable.piuAltri") + " " + (warnings.size() - 30) + " " + testi.getString("WorkingTimeTable.warningNonVisualizzati");
                            }
                            contatore++;
                        }                            
                        Dialogs.showMessageWithType(
                        		this, warningString, testi.getString("WorkingTimeTable.warningTitle"), Dialogs.WARNING_MESSAGE_TYPE);
                    }
                }
                
                // Kept so that aggiornaSettings can apply it below and getSettingsMap can carry
                // unknown keys into a later save.
                loadedSettings = data.mapSettings;
                
                ois.close();
                fis.close();
            } catch (Exception e) {
                // Any failure while reading ends the method here, so later files in a batch are
                // not processed and no merge is made.
                Dialogs.showMessageWithType(this, testi.getString("WorkingTimeTable.impossibileCaricare"), testi.getString("WorkingTimeTable.errore"), Dialogs.INFORMATION_MESSAGE_TYPE);
                return;
            }
            if (!esportaBatch) {
                Dialogs.showMessageWithType(this, testi.getString("WorkingTimeTable.caricamentoCompletato"), testi.getString("WorkingTimeTable.successo"), Dialogs.INFORMATION_MESSAGE_TYPE);
            }
            // Clears the station rows before they are rebuilt from the file.
            selezioneLocalitaCorridoioTM.azzera();
            // With saved parameters, the window is reset and the file's code type, start date and
            // header title are used. Otherwise the code type comes from the combo and the date and
            // title fields stay as they are. Everything set after this branch comes from the file
            // in both cases.
            if (usaFiltriSalvati) {
                // Re-running inizializza also reloads the scenario-stored options, and the file's
                // values then overwrite them.
                inizializza();
                tipoCodice = data.datiTipoCodice;
                try {
                    // A date that cannot be converted or is vetoed leaves the picker unchanged.
                    datePickerDataDa.setDate(trenoBase.scenario.dataDaGiornata(data.giornata));
                } catch (Exception e) {
                }
                this.jTextFieldTitoloHeader.setText(data.headerTitle);
            } else {
                tipoCodice = interfacciaOrario.getDatiGenerali().getRegistroTipiCodice().cercaPerDescrizione(jComboBoxTipiCodice.getSelectedItem().toString());
            }
            corridoiTM.setIdTipoCodice(tipoCodice.getID());
            if (data.direzioneNormale) {
                jRadioButtonDirezioneNormale.setSelected(true);
            } else {
                jRadioButtonDirezioneInversa.setSelected(true);
            }
            if (data.connessioniPax) {
                jRadioButtonConnessioniPasseggeri.setSelected(true);
            } else {
                jRadioButtonConnessioniTutte.setSelected(true);
            }
            // Corridors are rebuilt exactly as the add-corridor button builds them, one per saved
            // id, so all the position-indexed structures line up.
            corridoiTM.resettaListaCorridoi();
            idCorridoi.clear();
            datiArchiCorridoi = new HashMap<>();
            for (int i : data.idCorridoi) {
                int idcorridoio = i;
                LinkedList<DatiCorridoioArco> datiCorridoioArchi = mapCorridoi.get(idcorridoio).getDatiCorridoioArchi();
                idCorridoi.add(idcorridoio);
                datiArchiCorridoi.put(datiArchiCorridoi.size(), datiCorridoioArchi);
                selezioneLocalitaCorridoioTM.addCorridoio(datiCorridoioArchi, mapLocalita, mapArchi);
                corridoiTM.addCorridoio(idcorridoio);
            }
            // Secondary stations are re-inserted at their saved keys only after the corridors
            // exist, since the keys are row positions in the rebuilt list.
            mapStazioniSecondarie = data.mapStazioniSecondarie;
            for (int riga : mapStazioniSecondarie.keySet()) {
                selezioneLocalitaCorridoioTM.aggiungiStazioneSecondaria(riga, mapStazioniSecondarie.get(riga));
            }
            // false means the saved station filters did not fit the rebuilt rows; a warning
            // follows for interactive loads.
            boolean filtriImpostati = selezioneLocalitaCorridoioTM.setFiltri(data.stationFilters);
            // The file's sets replace the current ones. Because primaDefinizioneListe is already
            // false, aggiornaListe below ticks the checkboxes from these sets.
            categoriePermesse = data.filtroCategorie;
            collezioniPermesse = data.filtroCollezioni;
            jTextAreaFamiglie.setText(data.trainGroupsFilter);
            jCheckBoxIncludeSingleTrains.setSelected(data.includeSingleTrains);
            aggiornaFamigliePermesse();
            // Fires the combo listener, which may also rebuild the lists.
            setIdTipoCodice();
            selezioneLocalitaCorridoioTM.setTipoCodice(tipoCodice.getID());
            gbttTM.setTipoCodice(tipoCodice);
            aggiornaListe();
            // Applies the saved options after the lists are built, overriding the values that
            // caricaDati restored.
            aggiornaSettings();
            if (!filtriImpostati && !esportaBatch) {
                Dialogs.showMessageWithType(this, testi.getString("WorkingTimeTable.warningCorridoiModificati"), testi.getString("WorkingTimeTable.warning"), Dialogs.WARNING_MESSAGE_TYPE);
            }
            
            if (esportaBatch) {
                String nomeFileSenzaEstensione = getFileNameWithoutExtension(f);
                // Each export goes to PTT_ followed by the file name without its extension, plus
                // .xlsx, in the chosen folder.
                File outputFile = new File(outputChooser.getSelectedFile() + "/PTT_" + nomeFileSenzaEstensione + ".xlsx");
                formatoOrarioScritto = (String) jComboBoxTimeFormat.getSelectedItem();
                definisciTableModel();
                String myHeader;
                // The header title follows the same saved-or-current choice as above; an empty
                // title becomes null.
                if (usaFiltriSalvati) {
                    myHeader = data.headerTitle;
                } else {
                    myHeader = jTextFieldTitoloHeader.getText();
                }
                if (myHeader != null) {
                    if (myHeader.isEmpty()) {
                        myHeader = null;
                    }
                }
                export(gbttTM, myHeader, nomeFileSenzaEstensione, outputFile);
                listaGbtt.add(outputFile);
            }
        }
        // A merge needs at least two exported files. A merge failure is reported as a warning, and
        // the individual files stay in place.
        if (listaGbtt.size() > 1) {
            try {
                TableMerger.mergeXlsx(listaGbtt, new File(outputChooser.getSelectedFile() + "/ALL_PTTs.xlsx"));
            } catch (Exception e) {
                e.printStackTrace();
                Dialogs.showMessageWithType(this, MessageFormat.format(testi.getString("GBWTT.mergeFailed"), e.getMessage()), testi.getString("GBTT.warning"), Dialogs.WARNING_MESSAGE_TYPE);
            }
        }
        // Batch completion is reported even after a failed merge, which has its own warning.
        if (esportaBatch) {
            Dialogs.showMessageWithType(this, testi.getString("GBTT.exportEseguito"), testi.getString("GBTT.exportEseguitoTitolo"), Dialogs.INFORMATION_MESSAGE_TYPE);
        }
    }
    // The JDK types that WTTSaveData saves: the loaded stream may name no other
    private static final Set<String> TIPI_JDK_SALVATI = Set.of("java.lang.Integer", "java.lang.Number", "java.lang.Boolean",
            "java.util.HashMap", "java.util.HashSet", "java.util.LinkedList", "java.util.TreeMap");

    /**
     * Decides which class names the load stream may resolve. Array prefixes "[" are stripped
     * first. A one-letter remainder is a primitive array such as "[I" and is accepted. An "L...;"
     * remainder is unwrapped to its element class. What is left is accepted only if it starts with
     * "com.cymelia." or is one of the JDK types WTTSaveData saves.
     */
    private static boolean isClasseSerializzataAmmessa(String nomeClasse) {
        String nome = nomeClasse;
        boolean array = false;
        // Example: "[[Ljava.lang.Integer;" loses both brackets, is unwrapped to java.lang.Integer
        // and is accepted; "java.util.ArrayList" matches neither rule and is rejected.
        while (nome.startsWith("[")) {
            nome = nome.substring(1);
            array = true;
        }
        if (array) {
            if (nome.length() == 1) {
                return true;
            }
            if (nome.startsWith("L") && nome.endsWith(";")) {
                nome = nome.substring(1, nome.length() - 1);
            }
        }
        return nome.startsWith("com.cymelia.") || TIPI_JDK_SALVATI.contains(nome);
    }

    /**
     * Options map from the last loaded file; it stays null until a load succeeds.
     */
    private Map<String, Object> loadedSettings;
    /**
     * Applies each known key of the loaded options to its control. Unknown keys are skipped. A
     * value of the wrong type throws inside the try and is ignored, leaving that control as it
     * was.
     */
    private void aggiornaSettings() {
    	if (loadedSettings != null) {
        	for (String key : loadedSettings.keySet()) {
        		try {
	        		switch(key) {
	        		case "GBTTordinaColonne":
	        			jCheckBoxOrdinaColonne.setSelected((boolean) loadedSettings.get(key));
	                    continue;
	        		case "GBTTvisualizzaFrecce":
	        			jCheckBoxVisualizzaFrecce.setSelected((boolean) loadedSettings.get(key));
	                    continue;
	        		case "GBTTvisualizzaSigle":
	        			jCheckBoxVisualizzaSigle.setSelected((boolean) loadedSettings.get(key));
	                    continue;
	        		case "GBTTrigheAutomatiche":
	        			jCheckBoxVisualizzaRigheAutomatiche.setSelected((boolean) loadedSettings.get(key));
	                    continue;
	        		case "GBTTvisualizzaBarreTransiti":
	        			jCheckBoxVisualizzaBarreTransiti.setSelected((boolean) loadedSettings.get(key));
	                    continue;
	        		case "GBTTusaWorkingSeMancaPubblicato":
	        			jCheckBoxUsaWorkingSePublishedMancante.setSelected((boolean) loadedSettings.get(key));
	                    continue;
	        		case "GBTTconsideraOrariNonTondi":
	        			jCheckBoxConsideraOrariNonTondi.setSelected((boolean) loadedSettings.get(key));
	                    continue;
	        		case "GBTTnoteAttive":
	        			jCheckBoxNoteAttive.setSelected((boolean) loadedSettings.get(key));
	                    continue;
	        		case "GBTTformatoOrario":
	        			jComboBoxTimeFormat.setSelectedItem((String) loadedSettings.get(key));
	                    continue;
	        		case "GBTTconnessioni":
	        		{
	        			// Only the exact value "all" selects all connections; any other value
	        			// selects pax.
	        			if (loadedSettings.get(key).equals("all")) {
	            			jRadioButtonConnessioniTutte.setSelected(true);
	        			} else {
	            			jRadioButtonConnessioniPasseggeri.setSelected(true);
	        			}
	                    continue;
	        		}
	        		case "GBTTheaderNumeroTreno":
	        			jCheckBoxVisualizzaNumeroTreno.setSelected((boolean) loadedSettings.get(key));
	                    continue;
	        		case "GBTTheaderTOC":
	        			jCheckBoxVisualizzaTOC.setSelected((boolean) loadedSettings.get(key));
	                    continue;
	        		case "GBTTheaderOrigineDestinazione":
	        			jCheckBoxVisualizzaOrigineDestinazione.setSelected((boolean) loadedSettings.get(key));
	                    continue;
	        		case "GBTTheaderSoloSigleStazioniOrigineDestinazione":
	        			jCheckBoxVisualizzaSigleOD.setSelected((boolean) loadedSettings.get(key));
	                    continue;
	        		case "GBTTheaderMaterialeRotablie":
	        			jCheckBoxVisualizzaMaterialeRotabile.setSelected((boolean) loadedSettings.get(key));
	                    continue;
	        		case "GBTTheaderOperatingDays":
	        			jCheckBoxVisualizzaOperatingDays.setSelected((boolean) loadedSettings.get(key));
	                    continue;
	        		case "GBTTheaderNumeroDiagram":
	        			jCheckBoxVisualizzaNumeroDiagram.setSelected((boolean) loadedSettings.get(key));
	                    continue;
	        		}
        		} catch(java.lang.Exception e) {}
        	}
        }
    }
    
    /**
     * Collects every option under the keys that aggiornaSettings reads. The key strings, spelling
     * included, must match in both methods, because they are what the files store.
     */
    private Map<String, Object> getSettingsMap() {
    	Map<String, Object> out = new HashMap<String, Object>();

		out.put("GBTTordinaColonne", 				jCheckBoxOrdinaColonne.isSelected());
		out.put("GBTTvisualizzaFrecce", 			jCheckBoxVisualizzaFrecce.isSelected());
		out.put("GBTTvisualizzaSigle", 				jCheckBoxVisualizzaSigle.isSelected());
		out.put("GBTTrigheAutomatiche", 			jCheckBoxVisualizzaRigheAutomatiche.isSelected());
		out.put("GBTTvisualizzaBarreTransiti", 		jCheckBoxVisualizzaBarreTransiti.isSelected());
		out.put("GBTTusaWorkingSeMancaPubblicato", 	jCheckBoxUsaWorkingSePublishedMancante.isSelected());
		out.put("GBTTconsideraOrariNonTondi", 		jCheckBoxConsideraOrariNonTondi.isSelected());
		out.put("GBTTnoteAttive", 					jCheckBoxNoteAttive.isSelected());
		out.put("GBTTformatoOrario", 				(String) jComboBoxTimeFormat.getSelectedItem());
		out.put("GBTTconnessioni", 					jRadioButtonConnessioniTutte.isSelected() ? "all" : "pax");
		out.put("GBTTheaderNumeroTreno", 			jCheckBoxVisualizzaNumeroTreno.isSelected());
		out.put("GBTTheaderTOC", 					jCheckBoxVisualizzaTOC.isSelected());
		out.put("GBTTheaderOrigineDestinazione", 	jCheckBoxVisualizzaOrigineDestinazione.isSelected());
		out.put("GBTTheaderSoloSigleStazioniOrigineDestinazione", jCheckBoxVisualizzaSigleOD.isSelected());
		out.put("GBTTheaderMaterialeRotablie", 		jCheckBoxVisualizzaMaterialeRotabile.isSelected());
		out.put("GBTTheaderOperatingDays", 			jCheckBoxVisualizzaOperatingDays.isSelected());
		out.put("GBTTheaderNumeroDiagram", 			jCheckBoxVisualizzaNumeroDiagram.isSelected());
		
		// Keys from the loaded file that this window does not produce are copied through, so
		// saving does not drop them.
		if (loadedSettings != null) {
			for(String s : loadedSettings.keySet()) {
				if (!out.containsKey(s)) {
					out.put(s, loadedSettings.get(s));
				}
			}
		}

		return out;
	}

	/**
	 * Strips the part after the last dot. Example: rete.nord.dat gives rete.nord, and a name whose
	 * only dot comes first, such as .dat, gives an empty string.
	 */
	private String getFileNameWithoutExtension(File f) {
		String out = null;
        String nomeFile = f.getName();
        if (!nomeFile.contains(".")) {
        	out = nomeFile;
        } else {
        	boolean trovato = false;
            for (int i = nomeFile.length() - 1; i >= 0; i--) {
                if (nomeFile.charAt(i) == '.') {
                	out = nomeFile.substring(0, i);
                    trovato = true;
                    break;
                }
            }
            if (!trovato) {
            	out = nomeFile;
            }
        }
        return out;
	}

// esporta i dati in gbttTM sul file    
    private void export(TableModel tm, String header, String description, File file) {
        // The same guard as the export button, checked against gbttTM.
        boolean esportaValido = true;
        if (gbttTM == null) {
            esportaValido = false;
        } else if (gbttTM.getRowCount() == 0) {
            esportaValido = false;
        }
        if (!esportaValido) {
            Dialogs.showMessageWithType(this, testi.getString("GBTT.gbttNonCreata"), testi.getString("GBTT.gbttNonCreataTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }
        // Unlike the export button, this reads the time format from the combo at call time; in
        // batch mode that equals formatoOrarioScritto, which was set just before.
        new GBTTTableWriter(
        		header, 
        		gbttTM.getRowHeaders(),
        		jCheckBoxVisualizzaNumeroTreno.isSelected(), 
        		selezioneLocalitaCorridoioTM.getRigheBordiInferiori(jCheckBoxVisualizzaRigheAutomatiche.isSelected(), jRadioButtonDirezioneInversa.isSelected()), 
        		noteTM.getNote(), 
        		(String)jComboBoxTimeFormat.getSelectedItem())
        .launchWriterToFile(this, file, gbttTM, description);
    }
    
    /**
     * Swaps the corridor at indice with the one above it; index 0 and out-of-range indexes do
     * nothing. Example: [7, 9, 4] with indice 2 becomes [7, 4, 9].
     */
    private void spostaCorridoioSu(int indice) {
        if (indice <= 0 || indice >= idCorridoi.size()) {
            return;
        }
        int idCorridoioDaSpostare = idCorridoi.get(indice - 1);
        idCorridoi.set(indice - 1, idCorridoi.get(indice));
        idCorridoi.set(indice, idCorridoioDaSpostare);
    }

    /**
     * Swaps the corridor at indice with the one below it; the last index and out-of-range indexes
     * do nothing.
     */
    private void spostaCorridoioGiu(int indice) {
        if (indice < 0 || indice + 1 >= idCorridoi.size()) {
            return;
        }
        int idCorridoioDaSpostare = idCorridoi.get(indice + 1);
        idCorridoi.set(indice + 1, idCorridoi.get(indice));
        idCorridoi.set(indice, idCorridoioDaSpostare);
    }

    /**
     * Finds which corridor owns a station-row position, counting secondary keys as rows, and
     * returns null past the end. Each corridor contributes one row per arc plus one.
     */
    private Integer getCorridoio(int riga) {
        int contatore = 0;
        for (int indiceCorridoio = 0; indiceCorridoio < idCorridoi.size(); indiceCorridoio++) {
            if (riga < contatore + datiArchiCorridoi.get(indiceCorridoio).size() + 1) {
                return idCorridoi.get(indiceCorridoio);
            }
            // Advances contatore over this corridor's rows; a secondary key met on the way takes
            // one extra row.
            for (int indiceArchi = 0; indiceArchi <= datiArchiCorridoi.get(indiceCorridoio).size(); indiceArchi++) {
                if (mapStazioniSecondarie.containsKey(contatore)) {
                    contatore++;
                }
                contatore++;
            }
            if (riga < contatore) {
                return idCorridoi.get(indiceCorridoio);
            }
        }
        return null;
    }

    /**
     * Returns the station position within its corridor (from 0 up to the corridor's arc count)
     * whose row number equals riga. A row that is a secondary key is stepped over before the
     * comparison.
     */
    private Integer getIndiceStazioneCorridoio(int riga) {
        int contatore = 0;
        for (int indiceCorridoio = 0; indiceCorridoio < idCorridoi.size(); indiceCorridoio++) {
            for (int indiceArchi = 0; indiceArchi <= datiArchiCorridoi.get(indiceCorridoio).size(); indiceArchi++) {
                if (mapStazioniSecondarie.containsKey(contatore)) {
                    contatore++;
                }
                if (contatore == riga) {
                    return indiceArchi;
                }
                contatore++;
            }
        }
        return null;
    }

    // GESTIONE DATI
    private void aggiornaListe() {
        // Nothing can be labelled without a code type.
        if (tipoCodice == null) {
            return;
        }
        aggiornaListaCategoria();
        aggiornaListaCollezione();
        aggiornaComboStazioni();
        // From here on the lists keep the allowed sets as they are, instead of ticking everything.
        primaDefinizioneListe = false;
    }    
  
    
    /**
     * Rebuilds the category checkboxes, labelled in the current code type and sorted by label,
     * ticking those in categoriePermesse.
     */
    private void aggiornaListaCategoria() {
        jListCategoria.removeAll();
        LinkedList<JCheckBox> listaCheckBox = new LinkedList<>();
        Map<Integer, String> mappaCategorie = new TreeMap<>();
        for (IDatiCategoriaTreno categoriaTreno : interfacciaOrario.getDatiGenerali().getCategorieTreno().getListaCategorie()) {
            mappaCategorie.put(categoriaTreno.getID(), categoriaTreno.getDescrizione(tipoCodice));
        }
        Map<Integer, String> sortedMap = sortByValue(mappaCategorie, false);
        for (Integer idCategoria : sortedMap.keySet()) {
            JCheckBox check = new JCheckBox(sortedMap.get(idCategoria));
            if (primaDefinizioneListe) {
                categoriePermesse.add(idCategoria);
            }
            // The state is set before the listener is attached, so building the list does not
            // change categoriePermesse.
            check.setSelected(categoriePermesse.contains(idCategoria));
            // setValue stores the id in the listener and returns the listener, so each checkbox
            // toggles its own id in the shared set.
            check.addItemListener(new ItemListener() {
                private int idCategoria;
                @Override
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        categoriePermesse.add(idCategoria);
                    } else {
                        categoriePermesse.remove(idCategoria);
                    }
                }
                
                public ItemListener setValue(int idCategoria) {
                    this.idCategoria = idCategoria;
                    return this;
                }
            }.setValue(idCategoria));
            listaCheckBox.add(check);
        }
        JCheckBox[] myarray = listaCheckBox.toArray((new JCheckBox[listaCheckBox.size()]));
        jListCategoria.setListData(myarray);
    }

    /**
     * Follows the same pattern as the category list, for collections: id 0 is placed first, and a
     * null description shows as an empty label.
     */
    private void aggiornaListaCollezione() {
        jListCollezione.removeAll();
        mapCheckboxCollezioni = new LinkedHashMap<>();
        Map<Integer, String> mappaCollezioni = new TreeMap<>();
        for (Integer idCollezione : mapCollezioni.keySet()) {
            String nomeCollezione = "";
            if (mapCollezioni.get(idCollezione).descrizione != null) {
                nomeCollezione = mapCollezioni.get(idCollezione).descrizione;
            }
            mappaCollezioni.put(idCollezione, nomeCollezione);
        }
        Map<Integer, String> sortedMap = sortByValue(mappaCollezioni, true);
        for (Integer idCollezione : sortedMap.keySet()) {
            String nomeCollezione = "";
            if (mapCollezioni.get(idCollezione).descrizione != null) {
                nomeCollezione = mapCollezioni.get(idCollezione).descrizione;
            }
            JCheckBox check = new JCheckBox(nomeCollezione);
            if (primaDefinizioneListe) {
                collezioniPermesse.add(idCollezione);
            }
            check.setSelected(collezioniPermesse.contains(idCollezione));
            check.addItemListener(new ItemListener() {
                private int idCollezione;
                @Override
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        collezioniPermesse.add(idCollezione);
                    } else {
                        collezioniPermesse.remove(idCollezione);
                    }
                }
                
                public ItemListener setValue(int idCollezione) {
                    this.idCollezione = idCollezione;
                    return this;
                }
            }.setValue(idCollezione));
            // Insertion order is the sorted order, so the list and the group handler see the same
            // sequence.
            mapCheckboxCollezioni.put(idCollezione, check);
        }
        jListCollezione.setListData(mapCheckboxCollezioni.values().toArray((new JCheckBox[mapCheckboxCollezioni.size()])));
    }

    /**
     * Returns the map's entries ordered by value, ignoring case, in a LinkedHashMap that keeps
     * that order. The sort is stable, so equal labels keep their input order. For collections, id
     * 0 goes first regardless. Example: {3:b, 0:z, 5:A} gives 5:A, 3:b, 0:z for categories and
     * 0:z, 5:A, 3:b for collections.
     */
    public Map<Integer, String> sortByValue(Map<Integer, String> map, boolean isCollezioni) {
    	// Convert Map to List  
    	List<Map.Entry<Integer, String>> list = new LinkedList<>(map.entrySet());  

    	// Sort list with comparator 
        Collections.sort(list, (Map.Entry<Integer, String> o1,
                    Map.Entry<Integer, String> o2) -> o1.getValue().compareToIgnoreCase(o2.getValue()));

        // Convert sorted map back to a Map
        Map<Integer, String> sortedMap = new LinkedHashMap<>();
        if (isCollezioni && map.containsKey(0)) {
            sortedMap.put(0, map.get(0));
        }
        for (Entry<Integer, String> entry : list) {
            if (isCollezioni && entry.getKey() == 0) {
                continue;
            }
            sortedMap.put(entry.getKey(), entry.getValue());
        }
        return sortedMap;
    }

    /**
     * Fills the secondary-station combo with the current code type's station codes, sorted
     * ignoring case.
     */
    private void aggiornaComboStazioni() {
        LinkedList<String> tmplist = new LinkedList<>();
        tmplist.addAll(interfacciaOrario.getInfrastruttura().getMapCodiciLocalita(tipoCodice.getID()).keySet());
        Collections.sort(tmplist, String.CASE_INSENSITIVE_ORDER);
        jComboBoxStazioniSecondarie.removeAllItems();
        for (String s:tmplist) {
            jComboBoxStazioniSecondarie.addItem(s);
        }
    }

    /**
     * Fills the corridor combo with the corridor names, sorted ignoring case; the add-corridor
     * button maps the chosen name back to an id.
     */
    private void definisciComboCorridoi() {
        LinkedList<String> tmplist = new LinkedList<>();
        for (IDatiCorridoio mydc : mapCorridoi.values()) {
            tmplist.add(mydc.getNomeCorridoio());
        }
        Collections.sort(tmplist, String.CASE_INSENSITIVE_ORDER);
        jComboBoxCorridoi.removeAllItems();
        for (String s:tmplist) {
            jComboBoxCorridoi.addItem(s);
        }
    }

    
    // TABLE MODEL DATA

    private List<LocalitaTipo> addRighe(List<LocalitaTipo> righeTabella, LocalitaTipo nuovaLocalitaTipo) {
        // A secondary row goes just before the last row when that row is a departure, and at the
        // end otherwise. Example: [A arrival, A departure] plus secondary S gives [A arrival, S, A
        // departure].
        if (nuovaLocalitaTipo.isSecondaria()) {
            righeTabella.add(righeTabella.size() - (righeTabella.get(righeTabella.size() - 1).isDatoPartenza() ? 1 : 0), nuovaLocalitaTipo);
        } else {
            // A main row equal, by LocalitaTipo.equals, to one already present is not added again;
            // its arcs are merged into the existing row instead.
            if (righeTabella.contains(nuovaLocalitaTipo)) {
                righeTabella.get(righeTabella.indexOf(nuovaLocalitaTipo)).addArchi(nuovaLocalitaTipo.getArchi());
                return righeTabella;
            } else {
                righeTabella.add(nuovaLocalitaTipo);
            }
        }
        return righeTabella;
    }

    /**
     * Returns the nearest lower position that is not a secondary key, or -1. Example: with keys
     * {3}, starting from 4 gives 2.
     */
    private int getIndexLocalitaPrecedente(int indiceLocalita) {
        for (int i = indiceLocalita-1; i >= 0; i--) {
            if (!mapStazioniSecondarie.containsKey(i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds righeTabella and setArchi from the selection model. A first pass gathers, per station
     * id, the arcs on both sides of each main row, using direct or inverse arcs depending on the
     * direction. A second pass turns each selected row into arrival and/or departure rows through
     * addRighe. The last model row is left out of both passes.
     */
    private void definisciArchiRighe() {
        setArchi = new HashSet<>();
        Map<Integer, Set<Integer>> tmpArchiRiga = new HashMap<>();
        for (int indice = 0; indice < selezioneLocalitaCorridoioTM.getRowCount()-1; indice++) {
            if (mapStazioniSecondarie.containsKey(indice)) {
                continue;
            }
            Integer idLocalita = selezioneLocalitaCorridoioTM.getIdLocalita(indice);
            // The first main row has no earlier one, so -1 is passed to getArco or getArcoInv.
            Integer indicePrecedente = getIndexLocalitaPrecedente(indice);
            Integer idArcoPrecedente = null;
            Integer idArcoCorrente = null;
            if (jRadioButtonDirezioneNormale.isSelected()) {
                idArcoPrecedente = selezioneLocalitaCorridoioTM.getArco(indicePrecedente);
                idArcoCorrente = selezioneLocalitaCorridoioTM.getArco(indice);
            } else {
                idArcoPrecedente = selezioneLocalitaCorridoioTM.getArcoInv(indicePrecedente);
                idArcoCorrente = selezioneLocalitaCorridoioTM.getArcoInv(indice);
            }
            // Arcs are grouped by station id, so a station appearing at several positions collects
            // the arcs of all of them.
            if (!tmpArchiRiga.containsKey(idLocalita)) {
                tmpArchiRiga.put(idLocalita, new HashSet<>());
            }
            if (idArcoPrecedente != null) {
                tmpArchiRiga.get(idLocalita).add(idArcoPrecedente);
            }
            if (idArcoCorrente != null) {
                tmpArchiRiga.get(idLocalita).add(idArcoCorrente);
            }
        }
        righeTabella = new LinkedList<>();
        for (int indice = 0; indice < selezioneLocalitaCorridoioTM.getRowCount()-1; indice++) {
            if (selezioneLocalitaCorridoioTM.isSelectedRiga(indice)) {
                // Secondary rows take their station from mapStazioniSecondarie and carry no arcs.
                int idLocalita = mapStazioniSecondarie.containsKey(indice) ? mapStazioniSecondarie.get(indice).idLocalita : selezioneLocalitaCorridoioTM.getIdLocalita(indice);
                List<Integer> listaArchiTmp = new ArrayList<>();
                if (tmpArchiRiga.containsKey(idLocalita) && !mapStazioniSecondarie.containsKey(indice)) {
                    listaArchiTmp.addAll(tmpArchiRiga.get(idLocalita));        
                }
                // The arrival row is added before the departure row, so addRighe can later place
                // secondary rows between them.
                if (selezioneLocalitaCorridoioTM.isSelectedArrivo(indice)) {
                    LocalitaTipo tmplt = new LocalitaTipo(idLocalita, listaArchiTmp);
                    tmplt.setDatoArrivo();
                    if (mapStazioniSecondarie.containsKey(indice)) {
                        tmplt.setSecondaria(true);
                    }
                    // The connections flag follows isSelectedSecondaria, independently of whether
                    // the row is a secondary key.
                    if (selezioneLocalitaCorridoioTM.isSelectedSecondaria(indice)) {
                    	tmplt.setMostraConnessioni(true);
                    }
                    righeTabella = addRighe(righeTabella, tmplt);
                }
                if (selezioneLocalitaCorridoioTM.isSelectedPartenza(indice)) {
                    LocalitaTipo tmplt = new LocalitaTipo(idLocalita, listaArchiTmp);
                    tmplt.setDatoPartenza();
                    if (mapStazioniSecondarie.containsKey(indice)) {
                        tmplt.setSecondaria(true);
                    }
                    if (selezioneLocalitaCorridoioTM.isSelectedSecondaria(indice)) {
                    	tmplt.setMostraConnessioni(true);
                    }
                    righeTabella = addRighe(righeTabella, tmplt);
                }
                // indiceTabella counts arc entries across all corridors in order; when it reaches
                // this row's position, the arcs around that entry go into setArchi. Example:
                // corridors [a1, a2] and [b1, b2, b3], where position 2 is b1. In the normal
                // direction this adds b1 and a2, the last arc of the previous corridor; in the
                // inverse direction it adds the inverse ids of b1 and b2.
                int indiceTabella = 0;
                if (indice >= 0) {
                    for (int j = 0; j < datiArchiCorridoi.size(); j++) {
                        for (int k = 0; k < datiArchiCorridoi.get(j).size(); k++) {
                            if (indice == indiceTabella) {
                                DatiCorridoioArco tmpdca = datiArchiCorridoi.get(j).get(k);
                                DatiCorridoioArco tmpdcaSuccessivo = null;
                                DatiCorridoioArco tmpdcaPrecedente = null;
                                if (jRadioButtonDirezioneNormale.isSelected()) {
                                    setArchi.add(tmpdca.idArco);
                                    if (k > 0) {
                                        tmpdcaPrecedente = datiArchiCorridoi.get(j).get(k-1);
                                    } else if (j > 0) {
                                        tmpdcaPrecedente = datiArchiCorridoi.get(j-1).get(datiArchiCorridoi.get(j-1).size()-1);
                                    }
                                    if (tmpdcaPrecedente != null) {
                                        setArchi.add(tmpdcaPrecedente.idArco);
                                    }
                                } else {
                                    setArchi.add(tmpdca.idArcoInverso);
                                    if (k < datiArchiCorridoi.get(j).size()-1) {
                                        tmpdcaSuccessivo = datiArchiCorridoi.get(j).get(k+1);
                                    } else if (j < datiArchiCorridoi.size()-1) {
                                        tmpdcaSuccessivo = datiArchiCorridoi.get(j+1).get(0);
                                    }
                                    if (tmpdcaSuccessivo != null) {
                                        setArchi.add(tmpdcaSuccessivo.idArcoInverso);
                                    }
                                }
                            }
                            indiceTabella++;
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Generates the grid. Rows are built first, then ColonneManager builds columns filtered by the
     * allowed sets, adds trains per row and defines connections. Station stops are grouped by
     * train and handed, with everything else, to gbttTM; the notes model is filled last.
     */
    private void definisciTableModel() {
        // Only the start date sets the interval used for station stops; the end date only bounds
        // the day range given to ColonneManager.
        TimeInterval timeInterval = trenoBase.scenario.timeIntervalForDateAndHours(datePickerDataDa.getDate(), 0, 24);
        definisciArchiRighe();

        ColonneManager manager = new ColonneManager(interfacciaOrario, jCheckBoxUsaWorkingSePublishedMancante.isSelected(), jCheckBoxOrdinaColonne.isSelected());
        manager.setGiornate(trenoBase.scenario.giornoDaData(datePickerDataDa.getDate()), trenoBase.scenario.giornoDaData(datePickerDataA.getDate()));
        // In the inverse direction the rows are reversed, and ColonneManager, GestoreCoincidenze
        // and setData all receive the reversed order.
        List<LocalitaTipo> listaRighe = jRadioButtonDirezioneInversa.isSelected() ? getRigheDirezioneOpposta(righeTabella) : righeTabella;
        
        manager.setRighe(listaRighe);
        // The filter sets are read at this point; checkbox changes made after generation do not
        // alter the grid until it is generated again.
        manager.definisciColonne(categoriePermesse, collezioniPermesse, famigliePermesse);
        
        // Only rows with arrival or departure data contribute trains.
        for (LocalitaTipo localitaTipo : listaRighe) {
        	if (localitaTipo.isDatoArrivo() || localitaTipo.isDatoPartenza()) {
        		manager.addTreni(this, localitaTipo, jRadioButtonDirezioneNormale.isSelected());
            }
        }

        manager.definisciConnessioni(selezioneLocalitaCorridoioTM.getMapStazioniSecondarie());
        colonne = manager.getColonne();
        // Fetches stops for all stations in the start date's interval; below, they are kept only
        // for trains that have a column and pass filtriSoddisfatti.
        Set<StationStop> setStationStops = interfacciaOrario.getGestoreFermate().getStationStops(timeInterval, interfacciaOrario.getInfrastruttura().getLocalita().keySet());
        Map<TrenoRiferimento, LinkedList<StationStop>> mappaStationStopTreni = new HashMap<>();
        Set<TrenoRiferimento> setTreni = new HashSet<>();
        for (ColonnaGBTT colonna : colonne) {
            setTreni.add(colonna.getIdTreno());
        }
        for (StationStop ss : setStationStops) {
            if (setTreni.contains(ss.train) && filtriSoddisfatti(ss.train)) {
                LinkedList<StationStop> tmpll = mappaStationStopTreni.get(ss.train);
                if (tmpll == null) {
                    tmpll = new LinkedList<>();
                    mappaStationStopTreni.put(ss.train, tmpll);
                }
                tmpll.addLast(ss);
            }
        }
        // Connections are computed over the same rows and columns as the grid.
        GestoreCoincidenze gc = new GestoreCoincidenze(interfacciaOrario, jCheckBoxUsaWorkingSePublishedMancante.isSelected());
        gc.creaCoincidenze(listaRighe, colonne);
        LinkedList listaLocalitaRichiesta = new LinkedList<>(selezioneLocalitaCorridoioTM.getLocalitaRichiesteSelezionate());
        
        // The pax radio chooses which manoeuvre links are returned; the same map goes to the grid
        // and to the notes model.
        Map mapIdentificativiManovre = manager.getIdentificativiManovre(jRadioButtonConnessioniPasseggeri.isSelected());

        // Display settings are read from the controls at generation time, except the time format,
        // which the caller captured.
        gbttTM.setData(
        		jRadioButtonDirezioneInversa.isSelected() ? getRigheDirezioneOpposta(righeTabella) : righeTabella, 
        		colonne, 
        		mapIdentificativiManovre, 
        		mappaStationStopTreni, 
        		mapLocalita, 
        		listaLocalitaRichiesta, 
        		gc, 
        		jCheckBoxVisualizzaFrecce.isSelected(), 
        		jCheckBoxVisualizzaSigle.isSelected(), 
        		jCheckBoxVisualizzaSigleOD.isSelected(), 
                jCheckBoxVisualizzaNumeroTreno.isSelected(), 
                jCheckBoxVisualizzaTOC.isSelected(), 
                jCheckBoxVisualizzaOrigineDestinazione.isSelected(), 
                jCheckBoxVisualizzaMaterialeRotabile.isSelected(), 
                jCheckBoxVisualizzaNumeroDiagram.isSelected(), 
                jCheckBoxVisualizzaBarreTransiti.isSelected(),
                jCheckBoxUsaWorkingSePublishedMancante.isSelected(),
                jCheckBoxConsideraOrariNonTondi.isSelected(),
                jCheckBoxVisualizzaOperatingDays.isSelected(),
                formatoOrarioScritto
        		);
        
        // The notes receive the same manoeuvre map and the current code type.
        noteTM.definisciManovre(mapIdentificativiManovre, tipoCodice, mapLocalita, jCheckBoxUsaWorkingSePublishedMancante.isSelected());
    }

    /**
     * Reverses the row order while keeping rows of the same station in their original relative
     * order, then puts a secondary row back between the arrival and departure of the preceding
     * main station. Example: [A arr, B arr, B dep] gives [B arr, B dep, A arr].
     */
    private List<LocalitaTipo> getRigheDirezioneOpposta(List<LocalitaTipo> righeSource) {
        List<LocalitaTipo> output = new LinkedList<>();
        int posizioneAttuale = -1;
        boolean secondariaInserita = false;
        Integer idUltimaStazionePrincipale = null;
        for (LocalitaTipo lt : righeSource) {
            if (posizioneAttuale == -1) {
                output.add(lt);
                posizioneAttuale = 0;
            } else {
                // A row of the same station as the one just placed goes directly after it; any
                // other row starts a new block at the front.
                if (lt.getIdLocalita() == output.get(posizioneAttuale).getIdLocalita()) {
                    posizioneAttuale++;
                } else {
                    posizioneAttuale = 0;
                }
                output.add(posizioneAttuale, lt);
            }
            // Example: for [A arr, S, A dep] with S secondary, the first step builds [A dep, S, A
            // arr]. A dep matches the last main station, so positions 0 and 2 are swapped, giving
            // [A arr, S, A dep].
            if (secondariaInserita) {
                if (Objects.equals(lt.getIdLocalita(), idUltimaStazionePrincipale)) {
                    if (output.size() >= 3) {
                        output.set(0, output.get(2));
                        output.set(2, lt);
                    }
                }
            }
            if (lt.isSecondaria()) {
                secondariaInserita = true;
            } else {
                idUltimaStazionePrincipale = lt.getIdLocalita();
            }
        }
        return output;
    }
    
    
    /**
     * Counts distinct rows by LocalitaTipo equality; calling it rebuilds righeTabella and setArchi
     * from the current selection.
     */
    private int getNStazioniDiverse() {
        definisciArchiRighe();
        Set<LocalitaTipo> setTmp = new HashSet<>();
        for (LocalitaTipo lt : righeTabella) {
            setTmp.add(lt);
        }
        return setTmp.size();
    }

    // FINE GESTIONE DATI

    final void formWindowClosing(WindowEvent evt) {                                   
        // The release comes before the options are stored; close() also reaches this point, with a
        // null event.
        TimetableFactory.release(this);
        salvaDati();
    }                                  

    private javax.swing.ButtonGroup buttonGroupConnessioni;
    private javax.swing.ButtonGroup buttonGroupDirezione;
    private javax.swing.JButton jButtonAggiungiStazioniCorridoio;
    private javax.swing.JButton jButtonAggiungiStazioniSecondarie;
    private javax.swing.JButton jButtonCorridoioDown;
    private javax.swing.JButton jButtonCorridoioElimina;
    private javax.swing.JButton jButtonCorridoioUp;
    private javax.swing.JButton jButtonCreateBatch;
    private javax.swing.JButton jButtonDeselezionaGruppo;
    private javax.swing.JButton jButtonEliminaStazioneSelezionata;
    private javax.swing.JButton jButtonEliminaTutte;
    private javax.swing.JButton jButtonEliminaUltimoCorridoio;
    private javax.swing.JButton jButtonEsporta;
    private javax.swing.JButton jButtonListaTreni;
    private javax.swing.JButton jButtonLoad;
    private javax.swing.JButton jButtonSave;
    private javax.swing.JButton jButtonSelezionaGruppo;
    private DatePicker datePickerDataA;
    private DatePicker datePickerDataDa;
    private javax.swing.JCheckBox jCheckBoxConsideraOrariNonTondi;
    private javax.swing.JCheckBox jCheckBoxIncludeSingleTrains;
    private javax.swing.JCheckBox jCheckBoxNoteAttive;
    private javax.swing.JCheckBox jCheckBoxOrdinaColonne;
    private javax.swing.JCheckBox jCheckBoxUsaWorkingSePublishedMancante;
    private javax.swing.JCheckBox jCheckBoxVisualizzaBarreTransiti;
    private javax.swing.JCheckBox jCheckBoxVisualizzaFrecce;
    private javax.swing.JCheckBox jCheckBoxVisualizzaMaterialeRotabile;
    private javax.swing.JCheckBox jCheckBoxVisualizzaNumeroDiagram;
    private javax.swing.JCheckBox jCheckBoxVisualizzaNumeroTreno;
    private javax.swing.JCheckBox jCheckBoxVisualizzaOperatingDays;
    private javax.swing.JCheckBox jCheckBoxVisualizzaOrigineDestinazione;
    private javax.swing.JCheckBox jCheckBoxVisualizzaRigheAutomatiche;
    private javax.swing.JCheckBox jCheckBoxVisualizzaSigle;
    private javax.swing.JCheckBox jCheckBoxVisualizzaSigleOD;
    private javax.swing.JCheckBox jCheckBoxVisualizzaTOC;
    private javax.swing.JComboBox<String> jComboBoxCorridoi;
    private javax.swing.JComboBox jComboBoxGruppoCollezioni;
    private javax.swing.JComboBox<String> jComboBoxStazioniSecondarie;
    private javax.swing.JComboBox<String> jComboBoxTimeFormat;
    private javax.swing.JComboBox<String> jComboBoxTipiCodice;
    private javax.swing.JLabel jLabelAzioniGruppo;
    private javax.swing.JLabel jLabelConnessioni;
    private javax.swing.JLabel jLabelCorridoio;
    private javax.swing.JLabel jLabelDataA;
    private javax.swing.JLabel jLabelDataDa;
    private javax.swing.JLabel jLabelDirezione;
    private javax.swing.JLabel jLabelFiltroCategoria;
    private javax.swing.JLabel jLabelFiltroCollezione;
    private javax.swing.JLabel jLabelFiltroFamiglia;
    private javax.swing.JLabel jLabelStazioniSecondarie;
    private javax.swing.JLabel jLabelTimeFormat;
    private javax.swing.JLabel jLabelTipoCodice;
    private javax.swing.JLabel jLabelTitoloHeader;
    private javax.swing.JList<JCheckBox> jListCategoria;
    private javax.swing.JList<JCheckBox> jListCollezione;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JPanel jPanel7;
    private javax.swing.JPanel jPanel8;
    private javax.swing.JPanel jPanel9;
    private javax.swing.JPanel jPanelCorridors;
    private javax.swing.JPanel jPanelDelete;
    private javax.swing.JPanel jPanelGBTT;
    private javax.swing.JPanel jPanelGroupActions;
    private javax.swing.JPanel jPanelNote;
    private javax.swing.JPanel jPanelOpzioni;
    private javax.swing.JPanel jPanelParametriCreazioneTT;
    private javax.swing.JPanel jPanelSelectDeselect;
    private javax.swing.JPanel jPanelStationFilters;
    private javax.swing.JPanel jPanelStations;
    private javax.swing.JPanel jPanelStazioniSecondarie;
    private javax.swing.JRadioButton jRadioButtonConnessioniPasseggeri;
    private javax.swing.JRadioButton jRadioButtonConnessioniTutte;
    private javax.swing.JRadioButton jRadioButtonDirezioneInversa;
    private javax.swing.JRadioButton jRadioButtonDirezioneNormale;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JScrollPane jScrollPane4;
    private javax.swing.JScrollPane jScrollPane6;
    private javax.swing.JScrollPane jScrollPane7;
    private javax.swing.JScrollPane jScrollPane8;
    private javax.swing.JSplitPane jSplitPaneMain;
    private javax.swing.JTabbedPane jTabbedPane;
    private javax.swing.JTabbedPane jTabbedPaneOptions;
    private javax.swing.JTabbedPane jTabbedPaneRisultatiTT;
    private javax.swing.JTable jTableCorridoi;
    private javax.swing.JTable jTableNotes;
    private javax.swing.JTable jTablePassengerTimeTable;
    private javax.swing.JTable jTableSelezioni;
    private javax.swing.JTextArea jTextAreaFamiglie;
    private javax.swing.JTextField jTextFieldTitoloHeader;
    // End of variables declaration                   

    @Override
    public void print() {
    }

    @Override
    public void save() {
    }

    /**
     * Runs the closing steps (release and store options) without disposing the frame.
     */
    @Override
    public void close() {
        formWindowClosing(null);
    }

    /**
     * Returns true if the train is accepted by all the filters currently applied
     *
     * @param treno train to test
     * @return true if the train passes all the selected filters
     */
    public boolean filtriSoddisfatti(TrenoRiferimento treno) {
        // Examples: category 0 passes when -1 is allowed, even if 0 is not; a train with a null
        // family passes only when -1 is allowed; the collection must always be in the set.
        int idCategoria = interfacciaOrario.getGestoreTreni().getCategoriaTreno(treno);
        Integer idCollezione = interfacciaOrario.getGestoreTreni().getCollezioneTreno(treno);
        return (categoriePermesse.contains(idCategoria) || (idCategoria == 0 && categoriePermesse.contains(-1))) && collezioniPermesse.contains(idCollezione) && (famigliePermesse.contains(treno.getIDFamiglia()) || treno.getIDFamiglia() == null && famigliePermesse.contains(-1));
    }

    /* Carica i dati presenti nel file */
    private void caricaDati() {
        // Restores the options that salvaDati stored under the same keys; when a key is absent, a
        // default is used or the control is left as it is.
        Map map = trenoBase.getScenarioData("GBTT");
        if (map.getOrDefault("TipoCodice", null) != null) {
            jComboBoxTipiCodice.setSelectedItem(map.getOrDefault("TipoCodice", null));
        }
        if (map.getOrDefault("Corridoio", null) != null) {
            jComboBoxCorridoi.setSelectedItem(map.getOrDefault("Corridoio", null));
        }
        // Row selections are restored only for the same scenario description. Each saved id list
        // is intersected with the current locations, so ids no longer listed are dropped; a
        // missing key selects every current location.
        if (trenoBase.scenario.descrizione.equals(map.getOrDefault("Scenario", null))) {
            Collection<Integer> tempList = (Collection<Integer>) map.getOrDefault("LocalitaAttive", selezioneLocalitaCorridoioTM.getListLocalita());
            tempList.retainAll(selezioneLocalitaCorridoioTM.getListLocalita());
            selezioneLocalitaCorridoioTM.setLocalitaAttiveSelezionate(tempList);
            tempList = (Collection<Integer>) map.getOrDefault("LocalitaArrivo", selezioneLocalitaCorridoioTM.getListLocalita());
            tempList.retainAll(selezioneLocalitaCorridoioTM.getListLocalita());
            selezioneLocalitaCorridoioTM.setLocalitaArrivoSelezionate(tempList);
            tempList = (Collection<Integer>) map.getOrDefault("LocalitaSecondaria", selezioneLocalitaCorridoioTM.getListLocalita());
            tempList.retainAll(selezioneLocalitaCorridoioTM.getListLocalita());
            selezioneLocalitaCorridoioTM.setLocalitaSecondarieSelezionate(tempList);
            tempList = (Collection<Integer>) map.getOrDefault("LocalitaPartenza", selezioneLocalitaCorridoioTM.getListLocalita());
            tempList.retainAll(selezioneLocalitaCorridoioTM.getListLocalita());
            selezioneLocalitaCorridoioTM.setLocalitaPartenzaSelezionate(tempList);
        }
        // Absent boolean keys default to true.
        if ((boolean) map.getOrDefault("DirezioneNormale", true)) {
            jRadioButtonDirezioneNormale.setSelected(true);
        } else {
            jRadioButtonDirezioneInversa.setSelected(true);
        }
        jCheckBoxOrdinaColonne.setSelected((boolean) map.getOrDefault("OrdinaColonne", true));
        jCheckBoxVisualizzaFrecce.setSelected((boolean) map.getOrDefault("VisualizzaFrecce", true));
        jCheckBoxVisualizzaBarreTransiti.setSelected((boolean) map.getOrDefault("VisualizzaBarreTransiti", true));
        jCheckBoxUsaWorkingSePublishedMancante.setSelected((boolean) map.getOrDefault("UsaWorkingSeMancaPubblicato", true));
        jCheckBoxConsideraOrariNonTondi.setSelected((boolean) map.getOrDefault("ConsideraOrariNonTondi", true));
        jComboBoxTimeFormat.setSelectedItem((String) map.getOrDefault("FormatoOrario", "HHmm"));
        // The veto policy is installed before the saved dates are set. A saved date outside the
        // scenario range is therefore vetoed and the scenario start or end is used instead; an
        // unparsable saved date leaves the picker unchanged.
        DateRangeVetoPolicy vetoPolicy = new DateRangeVetoPolicy(trenoBase.scenario.dataInizio, trenoBase.scenario.dataFine);
        datePickerDataDa.setVetoPolicy(vetoPolicy);
        datePickerDataA.setVetoPolicy(vetoPolicy);
        if (map.get("DataDa") != null) {
            try {
                datePickerDataDa.setDate(datePickerDataDa.getDateFormat().parse(map.get("DataDa").toString()));
            } catch (PropertyVetoException e) {
                try {
                    datePickerDataDa.setDate(trenoBase.scenario.dataInizio);
                } catch (PropertyVetoException f) {

                }
            } catch (ParseException f) {
                
            }
        } else {
            try {
                datePickerDataDa.setDate(trenoBase.scenario.dataInizio);
            } catch (PropertyVetoException e) {

            }

        }
        
        
        if (map.get("DataA") != null) {
            try {
                datePickerDataA.setDate(datePickerDataA.getDateFormat().parse(map.get("DataA").toString()));
            } catch (PropertyVetoException e) {
                try {
                    datePickerDataA.setDate(trenoBase.scenario.dataFine);
                } catch (PropertyVetoException f) {

                }
            } catch (ParseException f) {
                
            }
        } else {
            try {
                datePickerDataA.setDate(trenoBase.scenario.dataFine);
            } catch (PropertyVetoException e) {

            }

        }
        
        
        // A value of the wrong type is ignored.
        if (map.containsKey("FiltroFamiglie")) {
            try {
                jTextAreaFamiglie.setText((String) map.get("FiltroFamiglie"));
            } catch (Exception e) {
            }
        }
        if (map.containsKey("IncludiTreniSingoli")) {
            try {
                jCheckBoxIncludeSingleTrains.setSelected((boolean) map.get("IncludiTreniSingoli"));
            } catch (Exception e) {
            }
        }

        // The notes flag is also pushed to both models explicitly.
        jCheckBoxNoteAttive.setSelected((boolean) map.getOrDefault("NoteAttive", true));
        gbttTM.setNoteAbilitate(jCheckBoxNoteAttive.isSelected());
        noteTM.setNoteAbilitate(jCheckBoxNoteAttive.isSelected());
    }

    /* Salva i dati nel file */
    private void salvaDati() {
        // Stores the keys that caricaDati reads, plus the window placement and the scenario
        // description that gates restoring row selections.
        Map map = trenoBase.getScenarioData("GBTT");
        WindowPlacement.saveWindowState(this, map);
        map.put("TipoCodice", jComboBoxTipiCodice.getSelectedItem());
        map.put("Corridoio", jComboBoxCorridoi.getSelectedItem());
        // Dates are stored as dd/MM/yyyy strings, through each picker's format.
        map.put("DataDa", datePickerDataDa.getDateFormat().format(datePickerDataDa.getDate()));
        map.put("DataA", datePickerDataA.getDateFormat().format(datePickerDataA.getDate()));
        map.put("DirezioneNormale", jRadioButtonDirezioneNormale.isSelected());
        map.put("OrdinaColonne", jCheckBoxOrdinaColonne.isSelected());
        map.put("VisualizzaFrecce", jCheckBoxVisualizzaFrecce.isSelected());
        map.put("LocalitaAttive", selezioneLocalitaCorridoioTM.getLocalitaAttiveSelezionate());
        map.put("LocalitaArrivo", selezioneLocalitaCorridoioTM.getLocalitaArrivoSelezionate());
        map.put("LocalitaSecondaria", selezioneLocalitaCorridoioTM.getLocalitaSecondarieSelezionate());
        map.put("LocalitaPartenza", selezioneLocalitaCorridoioTM.getLocalitaPartenzaSelezionate());
        map.put("Scenario", trenoBase.scenario.descrizione);
        map.put("VisualizzaBarreTransiti", jCheckBoxVisualizzaBarreTransiti.isSelected());
        map.put("UsaWorkingSeMancaPubblicato", jCheckBoxUsaWorkingSePublishedMancante.isSelected());
        map.put("ConsideraOrariNonTondi", jCheckBoxConsideraOrariNonTondi.isSelected());
        map.put("FormatoOrario", (String) jComboBoxTimeFormat.getSelectedItem());
        map.put("FiltroFamiglie", jTextAreaFamiglie.getText());
        map.put("IncludiTreniSingoli", jCheckBoxIncludeSingleTrains.isSelected());
        map.put("NoteAttive", jCheckBoxNoteAttive.isSelected());
    }

    /* Aggiorna i corridoi e i gruppi di collezioni quando i dati cambiano */
    @Override
    public void dataRefreshed(FiltroTreni filtro) {
        // A corridor change refreshes the map, the combo and the corridor model; rows already
        // built from the old corridors are not rebuilt here.
        if (filtro.corridoiModificati != null) {
            mapCorridoi = interfacciaOrario.getInfrastruttura().getMapCorridoi();
            definisciComboCorridoi();
            corridoiTM.aggiornaMapCorridoi();
        }
        // Any change to collections or collection groups rebuilds the group combo and the
        // collection checkboxes, then reselects the previously chosen group by id.
        if ((filtro.collezioniFiltro != null && !filtro.collezioniFiltro.isEmpty()) || (filtro.gruppiCollezioniFiltro != null && !filtro.gruppiCollezioniFiltro.isEmpty())) {
            int selectedId = gruppoCollezioniModel.getSelectedId();
            gruppoCollezioniModel = GruppoCollezioniComboBox.create(interfacciaOrario.getGestoreCollezioni().getMapGruppiCollezioni().values(), testi.getString("GBWTT.gruppoCollezioniCustom"));
            jComboBoxGruppoCollezioni.setModel(gruppoCollezioniModel);
            aggiornaListaCollezione();
            gruppoCollezioniModel.selectById(selectedId);
        }
    }

    /**
     * True only when both arcs exist and run from the same origin to the same destination
     * location. Example: two arcs from location 10 to 20 are parallel, while 10-20 and 20-10 are
     * not; a null or unknown id gives false.
     */
    public static boolean areArcsParallel(InterfacciaOrario timetable, Integer idArco1, Integer idArco2) {
        if (idArco1 == null || idArco2 == null) {
            return false;
        }
        DatiArco da1 = timetable.getInfrastruttura().getMapArchi().get(idArco1);
        DatiArco da2 = timetable.getInfrastruttura().getMapArchi().get(idArco2);
        if (da1 == null || da2 == null) {
            return false;
        }
        return da1.idLocalitaProvenienza == da2.idLocalitaProvenienza && da1.idLocalitaDestinazione == da2.idLocalitaDestinazione;
    }

    @Override
    public void aggiornaBottoneSalva() {
        //not used
    }

    private List<String> getStazioniMultiple() {
    	return selezioneLocalitaCorridoioTM.getStazioniMultiple();
	}

	@Override
	public void updateTrainGroupsList(String filter) {
		// Only the text changes here; the allowed family ids follow on the next generation or
		// load.
		jTextAreaFamiglie.setText(filter);
	}
}
