package com.cymelia.ot.distribuzioni.ot;

import com.michaelbaranov.microba.calendar.DatePicker;
import com.cymelia.data.InterfacciaOrario;
import com.cymelia.database.TimetableFactory;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editor.TrainsListener;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.ListRendererLabel;
import com.cymelia.fondamentali.ViewHelpers;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.TrainRef;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.ColorCellRenderer;
import com.cymelia.main.TrenoMain;
import com.cymelia.ot.AreaSimulazione;
import com.cymelia.ot.distribuzioni.DBConnector;
import com.cymelia.ot.distribuzioni.DistribuzioniTreeCellRenderer;
import com.cymelia.ot.distribuzioni.DistribuzioniTreeMutableTreeNode;
import com.cymelia.ot.distribuzioni.DistribuzioniTreeTransferHandler;
import com.cymelia.strutture.DatiTDSMinimo;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.table.TableRowSorter;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;
import org.jfree.chart.ChartPanel;
import org.jfree.data.xy.XYBarDataset;
import org.jfree.data.xy.XYSeriesCollection;

/** 
 * Finestra principale per la gestione delle distribuzioni
 * 
 */
public class Distribuzioni
    extends BaseFrame
    implements TrainsListener, AscoltatoreDati, DocumentHandle {

    // riferimenti
    private TrenoBase trenoBase; // finestra da cui e' stata chiamata
    private DBConnector con; // collegamento al DB
    private InterfacciaOrario interfacciaOrario;
    private ResourceBundle testi; // testi
    private boolean inizializzato; // indica se la finestra e' stata inizializzata
    /**
     * Step, in the same unit as the train times, used to group train times into groups; public and
     * changeable, so it only sets the starting value for new windows.
     */
    public static int ARROTONDAMENTO_DEFAULT = 30; // dt di default per aggregare gli orari dei treni nei gruppi
    private int arrotondamento = ARROTONDAMENTO_DEFAULT;

    //variabili per il controllo dell'interfaccia principale
    private TreeMap<String, Integer> corrispondenzeSetSim; //corrispondenze tra descrizione e id dei set di simulazione
    private Map<Integer, AreaSimulazione> listaSetSim; //set di simulazione

    private DefaultTreeModel defaultTreeModel;
    private DistribuzioniTreeMutableTreeNode root;
    private DistribuzioniTreeCellRenderer distribuzioniTreeCellRenderer;

    // treni con i ritardi
    private List<DatiTDSMinimo> datiTDSMinimi;

    // tabella dei gruppi di treni
    private GruppiTreniTableModel gruppiTreniTM;

    // mappa dei treni
    private Map<TrainRef, DistribuzioniTreeMutableTreeNode> mapTreni;
    private Map<DistribuzioniTreeMutableTreeNode, TrainRef> mapTreniInversa;
    private IDatiTipoCodice tipoCodice;

    // i colori dei ritardi
    private Map<Integer, Color> delayColors;

    /**
     * Start and end day of the "circolato" period.
     */
    private int giornoInizioCircolato;
    private int giornoFineCircolato;

    // datasets per i grafici
    private Map<ChartPanel, XYSeriesCollection> seriesDatasetMap;
    private Map<ChartPanel, XYBarDataset> datasetMap;

    // tabella distribuzioni
    private DistributionsManagerTableModel managerTM;
    private Map<Integer, AssignDistributionsTableModel> assignmentTMMap;

    /**
     * -1 means that no row of the manager table has been selected yet.
     */
    private int lastSelectedRow = -1;
    private int lastSelectedIndexInComboBox = 0;
    private boolean editing = false;
    private boolean rebuildingComboBox = false;
    private Color lastRandomColor = null;
    private Random random = null;

    /**
     * Null means the filter is not set.
     */
    private Date dateFrom = null; // per i "circolato da"
    private Date dateTo = null; // per i "circolato a"
    private Integer tailCut = null; // per il taglio delle code
    private List<Boolean> weekdays = null; // giorni della settimana
    private Integer delayThrTop = null; // soglia di ritardo massima
    private Integer delayThrBottom = null; // soglia di ritardo minima
    private Boolean cutStopsMinTime = null; // taglio delle fermate

    // per l'export
    private DistribuzioniXMLV2 distribuzioniXMLSave = null;
    private File saveFileTreno = null;
    private File saveFileOT = null;
    private File saveFileR = null;

	// distributions to cut
	private Set<Distribution> cuttingDistributions = new HashSet<Distribution>();

    private int completeOperation;
    private int exportType;

    // modelli per i gruppi di stazione
    private List<DatiTipoDiLocalitaDistr> gruppiStazioneSelezionati;
    private List<DatiTipoDiLocalitaDistr> gruppiStazioneDisponibili;

    // gestione del distribution set
    private int oraInizio; // ora iniziale
    private int durata; // durata del periodo

    private DatePicker datePickerDataGruppiTreni; // selezione della data

    private javax.swing.JButton jButtonAddCopy;
    private javax.swing.JButton jButtonAddDistributionFromFile;
    private javax.swing.JButton jButtonAddNewDistribution;
    private javax.swing.JButton jButtonAssignDistribution;
    private javax.swing.JButton jButtonAssignDistributionOffPeak;
    private javax.swing.JButton jButtonAssignDistributionPeak;
    private javax.swing.JButton jButtonCarica;
    private javax.swing.JButton jButtonConfermaLista;
    private javax.swing.JButton jButtonCopyPeakToOffPeak;
    private javax.swing.JButton jButtonCopyPeakToOffPeak1;
    private javax.swing.JButton jButtonCutAllSelectedCustom;
    private javax.swing.JButton jButtonDeleteAllDistributions;
    private javax.swing.JButton jButtonDeleteAllOffPeak;
    private javax.swing.JButton jButtonDeleteAllOnPeak;
    private javax.swing.JButton jButtonDeleteSelectedDistributions;
    private javax.swing.JButton jButtonDeleteUnusedDistributions;
    private javax.swing.JButton jButtonEditSelectedDistribution;
    private javax.swing.JButton jButtonExportAllDistributions;
    private javax.swing.JButton jButtonExportSelectedDistributions;
    private javax.swing.JButton jButtonGenerateFromReal;
    private javax.swing.JButton jButtonGruppiAutomatici;
    private javax.swing.JButton jButtonGruppo;
    private javax.swing.JButton jButtonIndividuale;
    private javax.swing.JButton jButtonPopolaListaTreni;
    private javax.swing.JButton jButtonRemoveAssignments;
    private javax.swing.JButton jButtonReplaceWithFittedDistributions;
    private javax.swing.JButton jButtonRimuoviGruppiVuoti;
    private javax.swing.JButton jButtonSalva;
    private javax.swing.JComboBox<String> jComboBoxDistributions;
    private javax.swing.JComboBox<String> jComboBoxTipiCodice;
    private javax.swing.JLabel jLabelAreeSim;
    private javax.swing.JLabel jLabelArrotondamento;
    private javax.swing.JLabel jLabelCostruttoreGruppiStazioni;
    private javax.swing.JLabel jLabelCostruttoreGruppiTreni;
    private javax.swing.JLabel jLabelFrom;
    private javax.swing.JLabel jLabelMediaVarianza;
    private javax.swing.JLabel jLabelOffPeakTitle;
    private javax.swing.JLabel jLabelOnPeakTitle;
    private javax.swing.JLabel jLabelParametriGruppi;
    private javax.swing.JLabel jLabelPickDistributionToAssign;
    private javax.swing.JLabel jLabelReferenceDate;
    private javax.swing.JLabel jLabelTipoCodice;
    private javax.swing.JLabel jLabelTo;
    private javax.swing.JLabel jLabelTrainsList;
    private javax.swing.JList<JCheckBox> jListGruppiStazioni;
    private javax.swing.JList<String> jListSetSimulazione;
    private javax.swing.JMenuItem jMenuItemGruppa;
    private javax.swing.JMenuItem jMenuItemNuovoGruppo;
    private javax.swing.JMenuItem jMenuItemRinomina;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel10;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JPanel jPanelAssignDistributions;
    private javax.swing.JPanel jPanelAssignDistributionsButtons;
    private javax.swing.JPanel jPanelAssignDistributionsOffPeak;
    private javax.swing.JPanel jPanelAssignDistributionsOnPeak;
    private javax.swing.JPanel jPanelCreateDistributions;
    private javax.swing.JPanel jPanelDistrToAssign;
    private javax.swing.JPanel jPanelDistributionHistogram;
    private javax.swing.JPanel jPanelDistributions;
    private javax.swing.JPanel jPanelGruppiStazioni;
    private javax.swing.JPanel jPanelLargeCreateDistributions;
    private javax.swing.JPanel jPanelManageAddEditrButtons;
    private javax.swing.JPanel jPanelManageDeleteButtons;
    private javax.swing.JPanel jPanelManageExportButtons;
    private javax.swing.JPanel jPanelSelezioni;
    private javax.swing.JPanel jPanelSuddividiGruppi;
    private javax.swing.JPopupMenu jPopupMenu;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane10;
    private javax.swing.JScrollPane jScrollPane11;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JScrollPane jScrollPane4;
    private javax.swing.JScrollPane jScrollPane5;
    private javax.swing.JScrollPane jScrollPane7;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JSplitPane jSplitPaneAssignDistributions;
    private javax.swing.JSplitPane jSplitPaneCreateDistributions;
    private javax.swing.JSplitPane jSplitPaneDistributions;
    private javax.swing.JSplitPane jSplitPaneMain;
    private javax.swing.JTabbedPane jTabbedPaneDistributions;
    private javax.swing.JTable jTableAssignDistributionsOffPeak;
    private javax.swing.JTable jTableAssignDistributionsOnPeak;
    private javax.swing.JTable jTableDistributionsManager;
    private javax.swing.JTable jTableGruppiTreni;
    private javax.swing.JTextArea jTextAreaTreni;
    private javax.swing.JTextField jTextDurata;
    private javax.swing.JTextField jTextFieldArrotondamento;
    private javax.swing.JTextField jTextOraInizio;
    private javax.swing.JTree jTreeIniziale;

    /**
     * Costruttore
     */
    public Distribuzioni(TrenoBase gui) {
        this.trenoBase = gui;

        // The connector is tied to the scenario of the calling window, so all reads and writes
        // refer to that scenario only.
        con = new DBConnector(gui.trenoMain.connection, gui.scenario.idScenario);
        inizializzato = false;

        // mappe per i dataset dei grafici
        seriesDatasetMap = new HashMap<>();

        datasetMap = new HashMap<>();

        // valori di default
        oraInizio = 0;
        durata = 0;

        // Must be created before the code type lookup below, which reads the code type list from
        // this archive.
        interfacciaOrario = TimetableFactory.getInstance(gui, this);

        // recupero le impostazioni salvate della finestra
        if (TrenoMain.defaultData.sezioni.get("Distribuzioni2") == null)
            TrenoMain.defaultData.sezioni.put("Distribuzioni2", new HashMap<String, Object>());
        Map<String, Object> dati = TrenoMain.defaultData.sezioni.get("Distribuzioni2");

        // carica il tipo codice corrente
        tipoCodice = null;
        // A missing, non-numeric or unknown "TipoCodice" entry leaves tipoCodice null, so the
        // default type from the archive is used below.
        try {
            int id = Integer.parseInt(dati.get("TipoCodice").toString());
            for (IDatiTipoCodice tc : interfacciaOrario.getArchivio().getTipiCodice().getLista()) {
                if (tc.getID() == id) {
                    tipoCodice = tc;
                    break;
                }
            }
        } catch (Exception e) {
        }

        // se non riesce a caricarlo carica il default
        if (tipoCodice == null)
            tipoCodice = interfacciaOrario.getArchivio().getTipiCodice().getPredefinito();

        try {
            // If the text bundle is missing, or its "VersioneProgramma" entry differs from the
            // running program version, the whole application exits here and no window is shown.
            testi = ResourceBundle.getBundle("com.cymelia.ot.distribuzioni.ot.testi", TrenoMain.lingua);

            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
                System.exit(0);
            }
        } catch (MissingResourceException mre) {
            System.exit(0);
        }

        // liste con i possibili elementi di localita'
        gruppiStazioneDisponibili = DatiTipoDiLocalitaDistr.getAll(interfacciaOrario, tipoCodice);
        // A separate list, so changing the selected groups does not alter the available ones. At
        // start every available group is selected.
        gruppiStazioneSelezionati = new ArrayList<>(gruppiStazioneDisponibili);

        // default tree model
        root = new DistribuzioniTreeMutableTreeNode(testi.getString("Distribuzioni.root"));
        defaultTreeModel = new DefaultTreeModel(root);

        TableSelectionHandler handler;

        // inizializza il model della tabella per la modifica e l'assegnamento delle distribuzioni
        handler = new TableSelectionHandler(this);
        managerTM = new DistributionsManagerTableModel(testi, this);
        assignmentTMMap = new HashMap<>();
        // Both models start with no distributions and share the same list of available station
        // groups and the same code type.
        assignmentTMMap.put(0, new AssignDistributionsTableModel( // distribuzioni ON PEAK
                interfacciaOrario,
                new ArrayList<>(), // non ci sono per ora distribuzioni
                gruppiStazioneDisponibili,
                testi,
                tipoCodice));
        assignmentTMMap.put(1, new AssignDistributionsTableModel( // distribuzioni OFF PEAK
                interfacciaOrario,
                new ArrayList<>(), // non ci sono per ora distribuzioni
                gruppiStazioneDisponibili,
                testi,
                tipoCodice));

        // Creates every Swing component; the column models, label texts and listeners below would
        // hit null fields if they ran first.
        initComponents();
        // Key 0 is the ON PEAK model and key 1 the OFF PEAK model; each one is bound to the
        // matching table's column model.
        assignmentTMMap.get(0).setColumnModel(jTableAssignDistributionsOnPeak.getColumnModel());
        assignmentTMMap.get(1).setColumnModel(jTableAssignDistributionsOffPeak.getColumnModel());

        // preparo il date picker
        ViewHelpers.setupDatePicker(gui, datePickerDataGruppiTreni, dati, "Giornata");

        // cambio titoli labels
        setTitle(testi.getString("Distribuzioni.titolo"));
        jLabelAreeSim.setText(testi.getString("Distribuzioni.areeSim"));
        jLabelReferenceDate.setText(testi.getString("Distribuzioni.dataRiferimento"));
        jLabelFrom.setText(testi.getString("Distribuzioni.oraInizio"));
        jLabelTo.setText(testi.getString("Distribuzioni.durata"));
        jLabelTipoCodice.setText(testi.getString("Generic.tipoCodice"));
        jButtonPopolaListaTreni.setText(testi.getString("Distribuzioni.popolaListaTreni"));
        jButtonConfermaLista.setText(testi.getString("Distribuzioni.usaListaTreni"));
        jButtonCarica.setText(testi.getString("Distribuzioni.carica"));
        jButtonSalva.setText(testi.getString("Distribuzioni.salva"));
        jButtonIndividuale.setText(testi.getString("Distribuzioni.individuale"));
        jButtonGruppo.setText(testi.getString("Distribuzioni.gruppo"));
        jButtonGruppiAutomatici.setText(testi.getString("Distribuzioni.creaGruppiAuto"));
        jButtonRimuoviGruppiVuoti.setText(testi.getString("Distribuzioni.rimuoviGruppiVuoti"));
        jTabbedPaneDistributions.setTitleAt(0, testi.getString("Distribuzioni.suddividiGruppi"));
        jTabbedPaneDistributions.setTitleAt(1, testi.getString("Distribuzioni.gestoreDistribuzioni"));
        jMenuItemNuovoGruppo.setVisible(false);
        jMenuItemNuovoGruppo.setText(testi.getString("Distribuzioni.nuovoGruppo"));
        jMenuItemRinomina.setText(testi.getString("Distribuzioni.rimomina"));
        jMenuItemGruppa.setText(testi.getString("Distribuzioni.gruppa"));
        jLabelParametriGruppi.setText(testi.getString("Distribuzioni.parametriGruppi"));
        jButtonAddNewDistribution.setText(testi.getString("ManagerDistribuzioni.NuovaDistribuzione"));
        jButtonAddDistributionFromFile.setText(testi.getString("ManagerDistribuzioni.NuovaDistribuzioneDaFile"));
        jButtonEditSelectedDistribution.setText(testi.getString("ManagerDistribuzioni.ModificaDistribuzione"));
        jButtonDeleteSelectedDistributions.setText(testi.getString("ManagerDistribuzioni.EliminaDistribuzione"));
        jButtonDeleteAllDistributions.setText(testi.getString("ManagerDistribuzioni.EliminaTutteDistribuzioni"));
        jButtonDeleteUnusedDistributions.setText(testi.getString("ManagerDistribuzioni.EliminaDistribuzioniInutilizzate"));
        jButtonExportSelectedDistributions.setText(testi.getString("ManagerDistribuzioni.EspotaSelezionate"));
        jButtonExportAllDistributions.setText(testi.getString("ManagerDistribuzioni.EspotaTutte"));
        jLabelPickDistributionToAssign.setText(testi.getString("ManagerDistribuzioni.DistribuzioneDaAssegnare"));
        jButtonAssignDistribution.setText(testi.getString("ManagerDistribuzioni.Assegna"));
        jButtonAssignDistributionPeak.setText(testi.getString("ManagerDistribuzioni.AssegnaPeak"));
        jButtonAssignDistributionOffPeak.setText(testi.getString("ManagerDistribuzioni.AssegnaOffPeak"));
        jLabelOnPeakTitle.setText(testi.getString("ManagerDistribuzioni.OnPeak"));
        jLabelOffPeakTitle.setText(testi.getString("ManagerDistribuzioni.OffPeak"));
        jButtonDeleteAllOnPeak.setText(testi.getString("ManagerDistribuzioni.Clear"));
        jButtonDeleteAllOffPeak.setText(testi.getString("ManagerDistribuzioni.Clear"));
        jLabelTrainsList.setText(testi.getString("Distribuzioni.listaTreni"));
        jLabelCostruttoreGruppiStazioni.setText(testi.getString("Distribuzioni.costruttoreGruppiStazioni"));
        jLabelCostruttoreGruppiTreni.setText(testi.getString("Distribuzioni.costruttoreGruppiTreni"));
        // Added first, so index 0 of the distribution combo is always the real distribution.
        jComboBoxDistributions.addItem(testi.getString("ManagerDistribuzioni.DistribuzioneReale"));
        jLabelMediaVarianza.setText(testi.getString("Distribuzioni.NessunaDistribuzioneSelezionata"));
        jLabelArrotondamento.setText(testi.getString("Distribuzioni.step"));
        jButtonCutAllSelectedCustom.setText(testi.getString("TaglioDistribuzioni.tagliaTutte"));
        jButtonGenerateFromReal.setText(testi.getString("Distribuzioni.generaCustomDaReal"));
        jButtonRemoveAssignments.setText(testi.getString("Distribuzioni.rimuoviAssegnazioniSelezionate"));
        jButtonAddCopy.setText(testi.getString("Distribuzioni.aggiungiCopiaDistribuzione"));
        jButtonReplaceWithFittedDistributions.setText(testi.getString("ManagerDistribuzioni.sostituisciDistribuzioniConFit"));

        // popolo i valori di default
        if (dati.get("OraInizio") != null)
            jTextOraInizio.setText(dati.get("OraInizio").toString());
        if (dati.get("Durata") != null)
            jTextDurata.setText(dati.get("Durata").toString());
        // Each saved setting is read only if present; a value of the wrong type is ignored and the
        // field keeps its default (null, or ARROTONDAMENTO_DEFAULT for the step).
        if (dati.get("TaglioCode") != null) {
            try {
                this.tailCut = (Integer) dati.get("TaglioCode");
            } catch (Exception cce) {
            }
        }
        if (dati.get("Weekdays") != null) {
            try {
                this.weekdays = (List<Boolean>) dati.get("Weekdays");
            } catch (Exception cce) {
            }
        }
        if (dati.get("CircolatoDa") != null) {
            try {
                this.dateFrom = (Date) dati.get("CircolatoDa");
            } catch (Exception cce) {
            }
        }
        if (dati.get("CircolatoA") != null) {
            try {
                this.dateTo = (Date) dati.get("CircolatoA");
            } catch (Exception cce) {
            }
        }
        if (dati.get("SogliaRitardoMax") != null) {
            try {
                this.delayThrTop = (Integer) dati.get("SogliaRitardoMax");
            } catch (Exception cce) {
            }
        }
        if (dati.get("SogliaRitardoMin") != null) {
            try {
                this.delayThrBottom = (Integer) dati.get("SogliaRitardoMin");
            } catch (Exception cce) {
            }
        }
        if (dati.get("TaglioFermate") != null) {
            try {
                this.cutStopsMinTime = (Boolean) dati.get("TaglioFermate");
            } catch (Exception cce) {
            }
        }
        if (dati.get("Step") != null) {
            try {
                this.arrotondamento = (Integer) dati.get("Step");
            } catch (Exception cce) {
            }
        }
        // Shows the step actually in use, that is the saved one or the default of 30.
        jTextFieldArrotondamento.setText("" + arrotondamento);

        // apro alla stessa locazione
        WindowPlacement.restoreWindow(this, dati);

        // inizializza i colori
        delayColors = new HashMap<>();
        // The same color map is shared by the tree renderer and the table model, so colors added
        // to it later show up in both without resetting either.
        distribuzioniTreeCellRenderer = new DistribuzioniTreeCellRenderer(delayColors);
        jTreeIniziale.setCellRenderer(distribuzioniTreeCellRenderer);

        // inizializza la tabella
        gruppiTreniTM = new GruppiTreniTableModel(this, testi, delayColors);
        jTableGruppiTreni.setModel(gruppiTreniTM);
        jTableGruppiTreni.setDefaultRenderer(Color.class, new ColorCellRenderer(true));

        // mappa di corrispondenza tra treno e nodo dell'albero
        mapTreni = new HashMap<>();
        mapTreniInversa = new HashMap<>();

        // popola lista set simulazione
        listaSetSim = con.leggiAreeSimulazione();

        ArrayList<String> aree = new ArrayList<>();
        // Case-insensitive keys: two areas whose descriptions differ only by case share one entry,
        // and the last area read wins, while the visible list still shows both.
        corrispondenzeSetSim = new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);
        for (AreaSimulazione as : listaSetSim.values()) {
            aree.add(as.descrizione);
            corrispondenzeSetSim.put(as.descrizione, as.idArea);
        }
        // Sorted alphabetically for display; the id is found again through corrispondenzeSetSim by
        // description, not by list position.
        Collections.sort(aree);

        jListSetSimulazione.removeAll();
        jListSetSimulazione.setListData(aree.toArray(new String[aree.size()]));

        jTabbedPaneDistributions.setEnabled(false);

        // carica le corrispondenze tra tipi di codice
        jComboBoxTipiCodice.removeAllItems();
        boolean found = false;
        for (IDatiTipoCodice c : interfacciaOrario.getArchivio().getTipiCodice().getLista()) {
            jComboBoxTipiCodice.addItem(c.getDescrizione());
            if (c.equals(tipoCodice)) {
                jComboBoxTipiCodice.setSelectedItem(c.getDescrizione());
                found = true;
            }
        }

        // aggiorna la lista dei gruppi treni del gestore distribuzioni
        updateAssignTM();

        // abilita il drag
        jTreeIniziale.setDragEnabled(true);
        jTreeIniziale.setDropMode(DropMode.ON_OR_INSERT);
        // The transfer handler gets the same train/node maps, so moves made by drag and drop keep
        // both maps in step with the tree.
        DistribuzioniTreeTransferHandler transferHandler = new DistribuzioniTreeTransferHandler(jTreeIniziale, interfacciaOrario, mapTreni, mapTreniInversa);
        jTreeIniziale.setTransferHandler(transferHandler);
        // Allows selecting several non-adjacent trains or groups at once.
        jTreeIniziale.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);

        jListSetSimulazione.setCellRenderer(new ListRendererLabel());

        // Any error here is ignored; with an empty area list nothing ends up selected.
        try {
            jListSetSimulazione.setSelectedIndex(0); // seleziona il primo
        } catch (Exception e1) {
        }

        // indico che tutto e' pronto
        inizializzato = true;

        // aggiorna in base al tipo codice selezionato
        jComboBoxTipiCodiceItemStateChanged(null);

        // installa l'ascoltatore della tabella
        jTableDistributionsManager.getSelectionModel().addListSelectionListener(handler);

        // imposta il sorter
        TableRowSorter sorter = new TableRowSorter<>(managerTM);
        sorter.setComparator(0, String.CASE_INSENSITIVE_ORDER);
        sorter.setComparator(1, String.CASE_INSENSITIVE_ORDER);
        jTableDistributionsManager.setRowSorter(sorter);

        // dimensiona la finestra
        setBounds(getLocation().x, getLocation().y, 800, 700);
    }
}
