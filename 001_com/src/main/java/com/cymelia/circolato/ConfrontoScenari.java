/*
 * Provides a Swing window for setting up a comparison of one to nine scenarios and then opening
 * one of three result forms: by corridor, by a single locality, or over a set of checked stations.
 * The left pane holds the code type combo, the analysis tabs, delay thresholds and statistic tabs.
 * The right pane holds one PanelDatiScenario tab per scenario. The handlers share tipoCodice,
 * mapCorridoi, corridoioSelezionato, stazioniCheckBoxMap and localitaSelezionate, the locality id
 * list that the analysis handlers compile before a run. The inizializzato flag makes several
 * handlers return early while the constructor or a list rebuild is running. Settings are read from
 * the "ConfrontoScenari" scenario data map in the constructor and written back when the window
 * closes.
 */
package com.cymelia.circolato;

import com.cymelia.editor.TrainsListener;
import com.cymelia.editor.MainWindowController;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.TimetableFactory;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.SearchField;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.stato.ModelloTabellaLocalita;
import com.cymelia.fondamentali.CheckBoxList;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiCorridoioArco;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiTipoCodice;
import com.cymelia.strutture.IDatiCorridoio;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;

import org.jfree.chart.plot.DefaultDrawingSupplier;
import org.jfree.chart.plot.DrawingSupplier;

/**
 * Besides being the frame, the class does three other jobs. As a TrainsListener it forwards train
 * lists to the scenario tab in front. As an AscoltatoreDati it reloads its corridor list when a
 * refresh reports changed corridors. As a DocumentHandle it maps save to the comparison save
 * dialog and close to the window-closing routine.
 */
public class ConfrontoScenari extends BaseFrame implements TrainsListener, AscoltatoreDati, DocumentHandle {
    protected MainWindowController trenoBase;
    protected ResourceBundle testi;
    /**
     * Number of scenario tabs requested. It is read from the spinner each time the scenario tabs
     * are rebuilt, and the spinner model limits it to 1..9.
     */
    protected int numeroScenari;                                                                  
    /**
     * Database access bound to the main window's connection and the current scenario's id, created
     * once in the full constructor.
     */
    protected DBConnector con;

    /**
     * Maps corridor id to corridor data and is reloaded from the network whenever the corridor
     * list is rebuilt. The list itself shows only names, so a selection is mapped back to an id by
     * searching this map by name.
     */
    private Map<Integer, IDatiCorridoio> mapCorridoi = null;
    /**
     * Arcs of the corridor last picked in the list, in corridor order. It stays null until a
     * corridor is picked. While it is null the corridor analysis refuses to run and
     * compilaListaArchiTab1 leaves the locality list empty.
     */
    private List<DatiCorridoioArco> corridoioSelezionato = null;
    /**
     * Locality ids compiled for the current analysis type. Each compiling method clears it first,
     * so it holds only the latest compile: from the corridor table, the locality combo or the
     * checked stations.
     */
    protected List<Integer> localitaSelezionate;
    /**
     * Maps locality id to the checkbox shown for it in the station list. Checkboxes are replaced
     * on each rebuild, but a new checkbox takes over the checked state of the one it replaces. The
     * station list files are read into and written from this map.
     */
    private HashMap<Integer, JCheckBox> stazioniCheckBoxMap;

    /**
     * Result forms, created on the first run of their analysis type and reused for later runs.
     */
    protected ConfrontoScenariFormCorridoi confrontoScenariFormCorridoi;
    protected ConfrontoScenariFormLocalita confrontoScenariFormLocalita;
    protected ConfrontoScenariFormRete confrontoScenariFormRete;

    /**
     * Code type used to turn each locality into a description for the lists, combos and table
     * rows. The constructor restores it from settings or falls back to the registry default, and
     * the code type combo updates it afterwards.
     */
    protected IDatiTipoCodice tipoCodice = null;
    /**
     * False while the constructor fills the controls and while the code type handler rebuilds the
     * locality lists. The code type, locality combo and analysis tab handlers return at once while
     * it is false, so they cannot run on half-built lists or re-enter each other.
     */
    private boolean inizializzato = false;
    /**
     * Table column under the last mouse click. A right-click outside the three flag columns sets
     * it to -1, and the popup menu actions then do nothing.
     */
    private int jTable1SelectedColumn = -1;
    /**
     * Model of the corridor's locality table, one row per locality with arrival, departure and
     * stop flags. aggiornaListaLocalitaCorridoio fills it, and it is read when locality ids and
     * query codes are compiled.
     */
    protected ModelloTabellaLocalita tableModelSelezioneStatisticheLocalita;

    protected InterfacciaOrario interfacciaOrario;
    private ButtonGroup buttonGroupAPS;
    private ButtonGroup buttonGroupMedia;
    private ButtonGroup buttonGroupTitle;
    private JButton jButtonAggiornaNumeroScenari;
    private JButton jButtonCarica;
    private JButton jButtonGo;
    private JButton jButtonLeggiListaStaz;
    private JButton jButtonMoveLeft;
    private JButton jButtonMoveRight;
    private JButton jButtonSalva;
    private JButton jButtonSalvaListaStaz;
    protected JComboBox<String> jComboBoxLocalita;
    protected JComboBox<String> jComboBoxTipiCodice;
    private JLabel jLabelArriviSosteBottom;
    private JLabel jLabelArriviSosteTop;
    private JLabel jLabelCorridoi;
    private JLabel jLabelDivisione;
    private JLabel jLabelDurata;
    private JLabel jLabelIndicatoreI;
    private JLabel jLabelIndicatoreM;
    private JLabel jLabelLocalitaCorridoio;
    private JLabel jLabelNumeroScenariDaConfrontare;
    private JLabel jLabelOraInizio;
    private JLabel jLabelStazioni;
    private JLabel jLabelTipoCodice;
    private JLabel jLabelTitle;
    protected JList<String> jListCorridoi;
    protected JList<JCheckBox> jListStazioni;
    private JMenuItem jMenuItemExisting;
    private JMenuItem jMenuItemNotExisting;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JPanel jPanel7;
    private JPanel jPanel8;
    private JPanel jPanelF;
    private JPanel jPanelI;
    private JPanel jPanelM;
    private JPanel jPanelScenari;
    private JPanel jPanelSum;
    private JPopupMenu jPopupMenuEx;
    protected JRadioButton jRadioButtonArrivo;
    protected JRadioButton jRadioButtonMedia;
    protected JRadioButton jRadioButtonMediaNN;
    protected JRadioButton jRadioButtonPartenza;
    protected JRadioButton jRadioButtonSosta;
    private JRadioButton jRadioButtonTitleCorridorName;
    private JRadioButton jRadioButtonTitleCustom;
    private JRadioButton jRadioButtonTitleStandard;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane3;
    private JScrollPane jScrollPane4;
    private JSpinner jSpinnerNumeroScenari;
    private JSplitPane jSplitPane1;
    protected JTabbedPane jTabbedScenari;
    protected JTabbedPane jTabbedTipoAnalisi;
    protected JTabbedPane jTabbedTipoStatistica;
    protected JTable jTable1;
    protected JTextField jTextArriviSosteBottom;
    protected JTextField jTextArriviSosteTop;
    protected JTextField jTextDivisione;
    protected JTextField jTextDurata;
    private JTextField jTextFieldCustomTitle;
    protected JTextField jTextIndicatoreI;
    protected JTextField jTextIndicatoriI;
    protected JTextField jTextOraInizio;
    private SearchField searchFieldFiltroStazione;

    /**
     * Builds only the Swing components, without loading texts, the timetable interface, settings
     * or the collections the handlers use.
     */
    public ConfrontoScenari() {
        initComponents();
    }
    
    public ConfrontoScenari(MainWindowController trenoBase) { 
        // The timetable interface is obtained first because its code type model and network feed
        // every combo and list built below. formWindowClosing later passes this window to
        // TimetableFactory.unregisterWindow.
        interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);
        this.trenoBase = trenoBase;
        
        try {
            // The bundle is loaded for the program's language, and its VersioneProgramma entry
            // must equal the running program's version. A mismatch or a missing bundle ends the
            // whole JVM with status 0 before any component is built.
            this.testi = ResourceBundle.getBundle("com.cymelia.circolato.testi", TrenoMain.lingua);
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma))
                System.exit(0);
        } catch (MissingResourceException ex) { 
            System.exit(0);
        }
        con = new DBConnector(trenoBase.trenoMain.connection, trenoBase.scenario.idScenario);
        
        // These collections and the table model below must exist before initComponents runs. That
        // method installs the model on jTable1 and wires the listeners whose handlers use these
        // collections.
        stazioniCheckBoxMap = new HashMap<>();
        localitaSelezionate = new LinkedList<>();
        
        tableModelSelezioneStatisticheLocalita = new ModelloTabellaLocalita();
        
        initComponents();

        // Replaces the placeholder texts that initComponents puts on labels, buttons and tabs with
        // localized ones. The tab indices used here follow the order in which initComponents adds
        // the tabs.
        setTitle(testi.getString("ConfrontoScenari.titolo"));
        jLabelCorridoi.setText(testi.getString("ConfrontoScenari.corridoi"));
        jLabelLocalitaCorridoio.setText(testi.getString("ConfrontoScenari.corridoio"));
        jLabelNumeroScenariDaConfrontare.setText(testi.getString("ConfrontoScenari.nScenariDaConfrontare"));
        jButtonAggiornaNumeroScenari.setText(testi.getString("ConfrontoScenari.aggiornaNScenari"));
        jLabelArriviSosteBottom.setText(testi.getString("ConfrontoScenari.sogliaRitardoPerStimaBottom"));
        jLabelArriviSosteTop.setText(testi.getString("ConfrontoScenari.sogliaRitardoPerStimaTop"));
        jTabbedTipoStatistica.setTitleAt(0, testi.getString("ConfrontoScenari.I"));
        jTabbedTipoStatistica.setTitleAt(1, testi.getString("ConfrontoScenari.M"));
        jTabbedTipoStatistica.setTitleAt(2, testi.getString("ConfrontoScenari.Sum"));
        jTabbedTipoStatistica.setTitleAt(3, testi.getString("ConfrontoScenari.F"));
        jLabelIndicatoreI.setText(testi.getString("ConfrontoScenari.indicatoreI"));
        jLabelIndicatoreM.setText(testi.getString("ConfrontoScenari.indicatoreM"));
        jRadioButtonMedia.setText(testi.getString("ConfrontoScenari.media"));
        jRadioButtonMediaNN.setText(testi.getString("ConfrontoScenari.mediaNN"));
        jButtonGo.setText(testi.getString("ConfrontoScenari.aggiorna"));
        jLabelTipoCodice.setText(testi.getString("Generic.tipoCodice"));
        jTabbedTipoAnalisi.setTitleAt(0, testi.getString("ConfrontoScenari.analisiPerCorridoio"));
        jTabbedTipoAnalisi.setTitleAt(1, testi.getString("ConfrontoScenari.analisiPerLocalita"));
        jTabbedTipoAnalisi.setTitleAt(2, testi.getString("ConfrontoScenari.analisiPerRete"));
        jLabelStazioni.setText(testi.getString("ConfrontoScenari.corridoio"));
        jButtonLeggiListaStaz.setText(testi.getString("ConfrontoScenari.leggiStaz"));
        jButtonSalvaListaStaz.setText(testi.getString("ConfrontoScenari.salvaStaz"));
        jLabelDivisione.setText(testi.getString("ConfrontoScenari.divisione"));
        jLabelOraInizio.setText(testi.getString("PanelDatiScenario.oraInizio"));
        jLabelDurata.setText(testi.getString("PanelDatiScenario.durata"));
        jRadioButtonArrivo.setText(testi.getString("ConfrontoScenari.arrivo"));
        jRadioButtonPartenza.setText(testi.getString("ConfrontoScenari.partenza"));
        jRadioButtonSosta.setText(testi.getString("ConfrontoScenari.sosta"));
        jButtonCarica.setText(testi.getString("ConfrontoScenari.carica"));
        jButtonSalva.setText(testi.getString("ConfrontoScenari.salva"));
        
        jLabelTitle.setText(testi.getString("ConfrontoScenari.titoloGraficoCorridoi"));
        jRadioButtonTitleCorridorName.setText(testi.getString("ConfrontoScenari.titoloNomeCorridoio"));
        jRadioButtonTitleStandard.setText(testi.getString("ConfrontoScenari.titoloStandard"));
        jRadioButtonTitleCustom.setText(testi.getString("ConfrontoScenari.titoloCustom"));
        
        jMenuItemExisting.setText(testi.getString("ConfrontoScenari.esistente"));
        jMenuItemNotExisting.setText(testi.getString("ConfrontoScenari.nonEsistente"));

        // A mutable map kept per scenario under this key, assumed non-null. The constructor reads
        // window placement, code type and title choices from it, the file dialogs keep their last
        // folder under "Directory", and formWindowClosing writes the values back.
        Map settings = trenoBase.getScenarioData("ConfrontoScenari");
        
        WindowPlacement.restoreWindow(this, settings);

        // The code type is stored by id. Converting through toString and parseInt accepts it
        // whether it was stored as a number or as text, so a stored 7 and a stored "7" both give
        // 7. A missing entry leaves the position null and skips the search.
        final Integer oldTipoCodicePos = 
                      ((settings.get("TipoCodice") != null) ? 
                           Integer.parseInt(settings.get("TipoCodice").toString()) :
                           null);

        // The label lets a match leave the block from inside the loop. If no code type in the
        // model has the saved id, tipoCodice stays null and the registry default is used below.
        find: 
        if (oldTipoCodicePos != null) { 
            for (IDatiTipoCodice dati : interfacciaOrario.getCodeTypeModel().getTipiCodice()) { 
                if (dati.getID() == oldTipoCodicePos) {
                    tipoCodice = dati;
                    break find;
                }
            }
        }
        if (this.tipoCodice == null)
            tipoCodice = interfacciaOrario.getCodeTypeModel().getRegistroTipiCodice().getTipoCodiceDefault();

        
        // The three title flags are tested in a fixed order and the first true one wins. If none
        // is true, for example on a first opening with all three absent, the corridor-name button
        // selected in initComponents stays selected.
        Boolean isTitleCorridorName = (Boolean)settings.get("IsTitleCorridorName");
        Boolean isTitleStandard = (Boolean)settings.get("IsTitleStandard");
        Boolean isTitleCustom = (Boolean)settings.get("IsTitleCustom");
        if (Boolean.TRUE.equals(isTitleCorridorName))
            jRadioButtonTitleCorridorName.setSelected(true);
        else if (Boolean.TRUE.equals(isTitleStandard))
            jRadioButtonTitleStandard.setSelected(true);
        else if (Boolean.TRUE.equals(isTitleCustom))
            jRadioButtonTitleCustom.setSelected(true);

        // The custom title text is restored even when another title option is chosen, so it is
        // already there if the user switches to the custom option.
        String customTitle = (String)settings.get("CustomTitle");
        if (customTitle != null)
            jTextFieldCustomTitle.setText(customTitle);

        
        // Each code type description is added in model order, and the one equal to tipoCodice
        // becomes the selection. inizializzato is still false here, so
        // jComboBoxTipiCodiceItemStateChanged returns at once if these changes reach it.
        for (IDatiTipoCodice dati : interfacciaOrario.getCodeTypeModel().getTipiCodice()) {
            jComboBoxTipiCodice.addItem(dati.getDescrizione());
            if (dati.equals(tipoCodice))
                jComboBoxTipiCodice.setSelectedItem(dati.getDescrizione());
        }
        
        // The corridor list needs the timetable network and the filter field, both of which exist
        // by now.
        aggiornaListaCorridoi();
        
        // The flag is raised before the code type handler is called by hand, because that handler
        // returns at once while the flag is false. The call with a null event fills the locality
        // combo and the station checkboxes for the chosen code type.
        inizializzato = true;
        jComboBoxTipiCodiceItemStateChanged(null);
        
        // Called with a null event to create the first scenario tabs from the spinner value. There
        // are no tabs yet, so nothing is restored and the method returns right after building
        // them.
        jButtonAggiornaNumeroScenariActionPerformed(null);
        
        // The filter field's document listener is added last, once the corridor map and list it
        // filters exist.
        searchFieldFiltroStazione.getDocument().addDocumentListener(new ConfrontoScenariClosure(this));
    }

    
    
    
    /**
     * The cast expects the selected scenario tab to hold a PanelDatiScenario. The train list goes
     * only to the tab in front, and the other tabs keep theirs.
     */
    @Override
    public void updateTrainsList(String listaTreni) {
        ((PanelDatiScenario)jTabbedScenari.getSelectedComponent()).updateTrainsList(listaTreni);
    }
    
    /**
     * Reloads the corridor map, keeps the corridors that pass the station filter and shows their
     * names sorted without regard to case. For example, "bari", "Ancona" and "Como" become
     * "Ancona", "bari", "Como". Only names go into the list, so the selection code looks the id up
     * again in mapCorridoi.
     */
    final void aggiornaListaCorridoi() {
        mapCorridoi = interfacciaOrario.getNetwork().getCorridoi();
        jListCorridoi.removeAll();

        List<String> corridoi = 
                mapCorridoi.values().
                stream().
                filter((c) -> corridoioSoddisfaFiltroStazioni(c.getID())).
                map((c) -> c.getNomeCorridoio()).
                collect(Collectors.toList());

        Collections.sort(corridoi, String.CASE_INSENSITIVE_ORDER);
        String[] items = corridoi.toArray(new String[corridoi.size()]);
        jListCorridoi.setListData(items);
    }

    /**
     * Matches the filter as a case-insensitive substring of the locality's description in the
     * current code type. A locality with no description in that code type returns false. For
     * example, "Roma Termini" matches the filter "TERM" but not "ostia". The id must exist in the
     * network's locality map.
     */
    private boolean localitaSoddisfaFiltro(int idLocalita, String filtro) {
        final DatiLocalita localita = interfacciaOrario.getNetwork().getLocalita().get(idLocalita);
        
        String desc = localita.getDescrizione(tipoCodice);
        
        if (desc == null)
            return false;
        
        return desc.toLowerCase().contains(filtro.toLowerCase());
    }

    /**
     * An empty or all-blank filter accepts every corridor. Otherwise a corridor passes if one of
     * its localities matches, tested as the origin of the first arc and then the destination of
     * each arc. For arcs A→B and B→C that tests A, B and C once each. Once a filter is typed, a
     * corridor with no arcs is rejected.
     */
    private boolean corridoioSoddisfaFiltroStazioni(int corridoio) {
        String filtro = searchFieldFiltroStazione.getText().trim();
        
        if (filtro.isEmpty())
            return true;
        
        Map<Integer, DatiArco> archi = interfacciaOrario.getNetwork().getArchi();
        LinkedList<DatiCorridoioArco> corridoioArchi = mapCorridoi.get(corridoio).getDatiCorridoioArchi();
        
        if (corridoioArchi.isEmpty())
            return false;
        
        if (localitaSoddisfaFiltro(archi.get(corridoioArchi.get(0).idArco).idLocalitaProvenienza, filtro))
            return true;
        
        for (DatiCorridoioArco corridoioArco : corridoioArchi) {
            if (localitaSoddisfaFiltro(archi.get(corridoioArco.idArco).idLocalitaDestinazione, filtro))
                return true;
        }
        
        return false;
    }

    /**
     * Builds and lays out the components, registering each listener as a separate closure object
     * that receives this window. The texts set here are placeholders that the full constructor
     * overwrites. The split pane holds the analysis settings on the left and the scenario tabs
     * with their buttons on the right.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        buttonGroupMedia = new javax.swing.ButtonGroup();
        buttonGroupAPS = new javax.swing.ButtonGroup();
        buttonGroupTitle = new javax.swing.ButtonGroup();
        jPopupMenuEx = new javax.swing.JPopupMenu();
        jMenuItemExisting = new javax.swing.JMenuItem();
        jMenuItemNotExisting = new javax.swing.JMenuItem();
        jSplitPane1 = new javax.swing.JSplitPane();
        jPanel5 = new javax.swing.JPanel();
        jTabbedTipoStatistica = new javax.swing.JTabbedPane();
        jPanelI = new javax.swing.JPanel();
        jLabelIndicatoreI = new javax.swing.JLabel();
        jTextIndicatoreI = new javax.swing.JTextField();
        jTextIndicatoriI = new javax.swing.JTextField();
        jPanelM = new javax.swing.JPanel();
        jLabelIndicatoreM = new javax.swing.JLabel();
        jRadioButtonMedia = new javax.swing.JRadioButton();
        jRadioButtonMediaNN = new javax.swing.JRadioButton();
        jPanelSum = new javax.swing.JPanel();
        jPanelF = new javax.swing.JPanel();
        jTabbedTipoAnalisi = new javax.swing.JTabbedPane();
        jPanel1 = new javax.swing.JPanel();
        jPanel6 = new javax.swing.JPanel();
        jPanel7 = new javax.swing.JPanel();
        jLabelCorridoi = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jListCorridoi = new javax.swing.JList<>();
        searchFieldFiltroStazione = new SearchField();
        jPanel8 = new javax.swing.JPanel();
        jLabelLocalitaCorridoio = new javax.swing.JLabel();
        jScrollPane4 = new javax.swing.JScrollPane();
        jTable1 = new javax.swing.JTable();
        jLabelTitle = new javax.swing.JLabel();
        jRadioButtonTitleCorridorName = new javax.swing.JRadioButton();
        jRadioButtonTitleStandard = new javax.swing.JRadioButton();
        jRadioButtonTitleCustom = new javax.swing.JRadioButton();
        jTextFieldCustomTitle = new javax.swing.JTextField();
        jPanel2 = new javax.swing.JPanel();
        jComboBoxLocalita = new javax.swing.JComboBox<>();
        jPanel3 = new javax.swing.JPanel();
        jScrollPane3 = new javax.swing.JScrollPane();
        jListStazioni = new CheckBoxList();
        jLabelStazioni = new javax.swing.JLabel();
        jTextDivisione = new javax.swing.JTextField();
        jTextOraInizio = new javax.swing.JTextField();
        jLabelDivisione = new javax.swing.JLabel();
        jLabelOraInizio = new javax.swing.JLabel();
        jRadioButtonArrivo = new javax.swing.JRadioButton();
        jRadioButtonPartenza = new javax.swing.JRadioButton();
        jRadioButtonSosta = new javax.swing.JRadioButton();
        jButtonLeggiListaStaz = new javax.swing.JButton();
        jButtonSalvaListaStaz = new javax.swing.JButton();
        jTextDurata = new javax.swing.JTextField();
        jLabelDurata = new javax.swing.JLabel();
        jComboBoxTipiCodice = new javax.swing.JComboBox<>();
        jLabelTipoCodice = new javax.swing.JLabel();
        jLabelArriviSosteBottom = new javax.swing.JLabel();
        jTextArriviSosteBottom = new javax.swing.JTextField();
        jTextArriviSosteTop = new javax.swing.JTextField();
        jLabelArriviSosteTop = new javax.swing.JLabel();
        jPanelScenari = new javax.swing.JPanel();
        jLabelNumeroScenariDaConfrontare = new javax.swing.JLabel();
        jSpinnerNumeroScenari = new javax.swing.JSpinner();
        jButtonAggiornaNumeroScenari = new javax.swing.JButton();
        jTabbedScenari = new javax.swing.JTabbedPane();
        jButtonCarica = new javax.swing.JButton();
        jButtonSalva = new javax.swing.JButton();
        jButtonGo = new javax.swing.JButton();
        jButtonMoveLeft = new javax.swing.JButton();
        jButtonMoveRight = new javax.swing.JButton();

        // Both popup items get placeholder text here. jTable1MouseClicked shows their popup after
        // a right-click on a flag column of the locality table.
        jMenuItemExisting.setText("jMenuItem1");
        jMenuItemExisting.addActionListener(new ConfrontoScenariClosure2(this));

        jPopupMenuEx.add(jMenuItemExisting);

        jMenuItemNotExisting.setText("jMenuItem1");
        jMenuItemNotExisting.addActionListener(new ConfrontoScenariClosure3(this));

        jPopupMenuEx.add(jMenuItemNotExisting);

        // Closing the window disposes it, and the window listener added next receives the closing
        // event.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        addWindowListener(new ConfrontoScenariClosure4(this));

        jSplitPane1.setDividerLocation(300);

        jLabelIndicatoreI.setText("jLabel1");

        // Default indicator values. getI reads the single value as seconds, so 300 becomes "5"
        // through secondsToTime.
        jTextIndicatoreI.setText("300");

        jTextIndicatoriI.setText("300,600,900");

        javax.swing.GroupLayout jPanelILayout = new javax.swing.GroupLayout(jPanelI);
        jPanelI.setLayout(jPanelILayout);
        jPanelILayout.setHorizontalGroup(
            jPanelILayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelILayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelILayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelILayout.createSequentialGroup()
                        .addComponent(jTextIndicatoreI, javax.swing.GroupLayout.PREFERRED_SIZE, 72, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(jTextIndicatoriI, javax.swing.GroupLayout.DEFAULT_SIZE, 160, Short.MAX_VALUE))
                    .addComponent(jLabelIndicatoreI, javax.swing.GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanelILayout.setVerticalGroup(
            jPanelILayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelILayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelIndicatoreI)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelILayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextIndicatoreI, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jTextIndicatoriI, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The statistic tabs are added as indices 0 to 3. The constructor retitles them by index,
        // and imposta selects one by the stored index.
        jTabbedTipoStatistica.addTab("tab1", jPanelI);

        jLabelIndicatoreM.setText("jLabel1");

        // The two averaging options share a button group, so only one can be on, and the first is
        // selected by default.
        buttonGroupMedia.add(jRadioButtonMedia);
        jRadioButtonMedia.setSelected(true);
        jRadioButtonMedia.setText("Media");

        buttonGroupMedia.add(jRadioButtonMediaNN);
        jRadioButtonMediaNN.setText("Media non negativa");

        javax.swing.GroupLayout jPanelMLayout = new javax.swing.GroupLayout(jPanelM);
        jPanelM.setLayout(jPanelMLayout);
        jPanelMLayout.setHorizontalGroup(
            jPanelMLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelMLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelMLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelMLayout.createSequentialGroup()
                        .addComponent(jRadioButtonMedia)
                        .addGap(18, 18, 18)
                        .addComponent(jRadioButtonMediaNN))
                    .addComponent(jLabelIndicatoreM, javax.swing.GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanelMLayout.setVerticalGroup(
            jPanelMLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelMLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelIndicatoreM)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelMLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButtonMedia)
                    .addComponent(jRadioButtonMediaNN))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jTabbedTipoStatistica.addTab("tab2", jPanelM);

        javax.swing.GroupLayout jPanelSumLayout = new javax.swing.GroupLayout(jPanelSum);
        jPanelSum.setLayout(jPanelSumLayout);
        jPanelSumLayout.setHorizontalGroup(
            jPanelSumLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 262, Short.MAX_VALUE)
        );
        jPanelSumLayout.setVerticalGroup(
            jPanelSumLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 70, Short.MAX_VALUE)
        );

        jTabbedTipoStatistica.addTab("tab3", jPanelSum);

        javax.swing.GroupLayout jPanelFLayout = new javax.swing.GroupLayout(jPanelF);
        jPanelF.setLayout(jPanelFLayout);
        jPanelFLayout.setHorizontalGroup(
            jPanelFLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 262, Short.MAX_VALUE)
        );
        jPanelFLayout.setVerticalGroup(
            jPanelFLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 70, Short.MAX_VALUE)
        );

        jTabbedTipoStatistica.addTab("tab3", jPanelF);

        // The listener is registered before the tabs are added. Any change events that adding them
        // fires are ignored by jTabbedTipoAnalisiStateChanged while inizializzato is false, if
        // they reach it.
        jTabbedTipoAnalisi.addChangeListener(new ConfrontoScenariClosure5(this));

        jPanel6.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        jPanel6.setLayout(new java.awt.GridLayout(0, 1));

        jLabelCorridoi.setText("jLabel1");

        jScrollPane1.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        jListCorridoi.addListSelectionListener(new ConfrontoScenariClosure6(this));

        jScrollPane1.setViewportView(jListCorridoi);

        javax.swing.GroupLayout jPanel7Layout = new javax.swing.GroupLayout(jPanel7);
        jPanel7.setLayout(jPanel7Layout);
        jPanel7Layout.setHorizontalGroup(
            jPanel7Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel7Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel7Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel7Layout.createSequentialGroup()
                        .addComponent(jLabelCorridoi)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 248, Short.MAX_VALUE)
                    .addComponent(searchFieldFiltroStazione, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanel7Layout.setVerticalGroup(
            jPanel7Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel7Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelCorridoi)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 123, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(searchFieldFiltroStazione, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        );

        jPanel6.add(jPanel7);

        jLabelLocalitaCorridoio.setText("jLabel1");

        jScrollPane4.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        // The model created in the full constructor is installed here, so it must already exist
        // when initComponents runs.
        jTable1.setModel(tableModelSelezioneStatisticheLocalita);
        jTable1.addFocusListener(new ConfrontoScenariClosure7(this));
        jTable1.addMouseListener(new ConfrontoScenariClosure8(this));

        jScrollPane4.setViewportView(jTable1);

        javax.swing.GroupLayout jPanel8Layout = new javax.swing.GroupLayout(jPanel8);
        jPanel8.setLayout(jPanel8Layout);
        jPanel8Layout.setHorizontalGroup(
            jPanel8Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel8Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel8Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel8Layout.createSequentialGroup()
                        .addComponent(jLabelLocalitaCorridoio)
                        .addGap(0, 206, Short.MAX_VALUE))
                    .addComponent(jScrollPane4, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanel8Layout.setVerticalGroup(
            jPanel8Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel8Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelLocalitaCorridoio)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane4, javax.swing.GroupLayout.DEFAULT_SIZE, 149, Short.MAX_VALUE))
        );

        jPanel6.add(jPanel8);

        jLabelTitle.setText("tt");

        // The three title options share one group, with the corridor name preselected. The custom
        // title field starts disabled until the custom option's item listener enables it.
        buttonGroupTitle.add(jRadioButtonTitleCorridorName);
        jRadioButtonTitleCorridorName.setSelected(true);
        jRadioButtonTitleCorridorName.setText("corr name");

        buttonGroupTitle.add(jRadioButtonTitleStandard);
        jRadioButtonTitleStandard.setText("std");

        buttonGroupTitle.add(jRadioButtonTitleCustom);
        jRadioButtonTitleCustom.setText("cust");
        jRadioButtonTitleCustom.addItemListener(new ConfrontoScenariClosure9(this));

        jTextFieldCustomTitle.setEnabled(false);

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanel6, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelTitle)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jRadioButtonTitleCustom)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jTextFieldCustomTitle))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jRadioButtonTitleStandard)
                            .addComponent(jRadioButtonTitleCorridorName))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addComponent(jPanel6, javax.swing.GroupLayout.DEFAULT_SIZE, 363, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelTitle)
                    .addComponent(jRadioButtonTitleCorridorName))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonTitleStandard)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButtonTitleCustom)
                    .addComponent(jTextFieldCustomTitle, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        // Analysis tabs are added in the order corridor (0), locality (1), network (2).
        // jButtonGoActionPerformed and jTabbedTipoAnalisiStateChanged switch on these indices.
        jTabbedTipoAnalisi.addTab("Corridoio", jPanel1);

        // Placeholder items, which the code type handler clears before adding the locality
        // descriptions.
        jComboBoxLocalita.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        jComboBoxLocalita.addActionListener(new ConfrontoScenariClosure10(this));

        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jComboBoxLocalita, 0, 250, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jComboBoxLocalita, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(413, Short.MAX_VALUE))
        );

        jTabbedTipoAnalisi.addTab("Staz", jPanel2);

        jScrollPane3.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jScrollPane3.setViewportView(jListStazioni);

        jLabelStazioni.setText("jLabel1");

        // Default time division 60, start 0 and duration 0, all kept as text and restored as text
        // by imposta.
        jTextDivisione.setText("60");

        jTextOraInizio.setText("0");

        jLabelDivisione.setText("jLabel1");

        jLabelOraInizio.setText("jLabel2");

        // Arrival, departure and stop share one group, so only one can be on, with arrival
        // selected by default.
        buttonGroupAPS.add(jRadioButtonArrivo);
        jRadioButtonArrivo.setSelected(true);
        jRadioButtonArrivo.setText("jRadioButton1");

        buttonGroupAPS.add(jRadioButtonPartenza);
        jRadioButtonPartenza.setText("jRadioButton2");

        buttonGroupAPS.add(jRadioButtonSosta);
        jRadioButtonSosta.setText("jRadioButton3");

        jButtonLeggiListaStaz.setText("jButton1");
        jButtonLeggiListaStaz.addActionListener(new ConfrontoScenariClosure11(this));

        jButtonSalvaListaStaz.setText("jButton2");
        jButtonSalvaListaStaz.addActionListener(new ConfrontoScenariClosure12(this));

        jTextDurata.setText("0");

        jLabelDurata.setText("jLabel1");

        javax.swing.GroupLayout jPanel3Layout = new javax.swing.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane3, javax.swing.GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE)
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addComponent(jButtonLeggiListaStaz)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonSalvaListaStaz))
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addComponent(jLabelDivisione)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jTextDivisione, javax.swing.GroupLayout.PREFERRED_SIZE, 71, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                        .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelOraInizio)
                            .addComponent(jLabelDurata))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(jTextDurata, javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(jTextOraInizio, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 71, Short.MAX_VALUE)))
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelStazioni)
                            .addComponent(jRadioButtonArrivo)
                            .addComponent(jRadioButtonPartenza)
                            .addComponent(jRadioButtonSosta))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelStazioni)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane3, javax.swing.GroupLayout.DEFAULT_SIZE, 223, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonLeggiListaStaz)
                    .addComponent(jButtonSalvaListaStaz))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextDivisione, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelDivisione))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextOraInizio, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelOraInizio))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextDurata, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelDurata))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jRadioButtonArrivo)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonPartenza)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonSosta)
                .addContainerGap())
        );

        jTabbedTipoAnalisi.addTab("Rete", jPanel3);

        jComboBoxTipiCodice.addItemListener(new ConfrontoScenariClosure13(this));

        jLabelTipoCodice.setText("jLabel1");

        jLabelArriviSosteBottom.setText("jLabel1");

        jLabelArriviSosteTop.setText("jLabel2");

        javax.swing.GroupLayout jPanel5Layout = new javax.swing.GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(
            jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addGroup(jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel5Layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jTabbedTipoAnalisi, javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(jTabbedTipoStatistica, javax.swing.GroupLayout.Alignment.TRAILING)
                            .addGroup(jPanel5Layout.createSequentialGroup()
                                .addComponent(jComboBoxTipiCodice, javax.swing.GroupLayout.PREFERRED_SIZE, 154, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabelTipoCodice)
                                .addGap(0, 0, Short.MAX_VALUE))))
                    .addGroup(jPanel5Layout.createSequentialGroup()
                        .addGap(20, 20, 20)
                        .addGroup(jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelArriviSosteBottom)
                            .addComponent(jLabelArriviSosteTop))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jTextArriviSosteTop, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jTextArriviSosteBottom, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE))))
                .addContainerGap())
        );
        jPanel5Layout.setVerticalGroup(
            jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel5Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxTipiCodice, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelTipoCodice))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jTabbedTipoAnalisi)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelArriviSosteBottom)
                    .addComponent(jTextArriviSosteBottom, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextArriviSosteTop, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelArriviSosteTop))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jTabbedTipoStatistica, javax.swing.GroupLayout.PREFERRED_SIZE, 100, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18))
        );

        jSplitPane1.setLeftComponent(jPanel5);

        jLabelNumeroScenariDaConfrontare.setText("jLabel1");

        // The spinner is bounded to 1..9 in steps of 1, which bounds numeroScenari.
        jSpinnerNumeroScenari.setModel(new javax.swing.SpinnerNumberModel(1, 1, 9, 1));

        jButtonAggiornaNumeroScenari.setText("jButton1");
        jButtonAggiornaNumeroScenari.addActionListener(new ConfrontoScenariClosure14(this));

        jButtonCarica.setText("jButtonCarica");
        jButtonCarica.addActionListener(new ConfrontoScenariClosure15(this));

        jButtonSalva.setText("jButtonSalva");
        jButtonSalva.addActionListener(new ConfrontoScenariClosure16(this));

        jButtonGo.setText("jButton1");
        jButtonGo.addActionListener(new ConfrontoScenariClosure17(this));

        // Small margins keep the "<" and ">" buttons narrow next to the spinner.
        jButtonMoveLeft.setText("<");
        jButtonMoveLeft.setMargin(new java.awt.Insets(2, 6, 2, 6));
        jButtonMoveLeft.addActionListener(new ConfrontoScenariClosure18(this));

        jButtonMoveRight.setText(">");
        jButtonMoveRight.setMargin(new java.awt.Insets(2, 6, 2, 6));
        jButtonMoveRight.setMinimumSize(new java.awt.Dimension(0, 0));
        jButtonMoveRight.addActionListener(new ConfrontoScenariClosure19(this));

        javax.swing.GroupLayout jPanelScenariLayout = new javax.swing.GroupLayout(jPanelScenari);
        jPanelScenari.setLayout(jPanelScenariLayout);
        jPanelScenariLayout.setHorizontalGroup(
            jPanelScenariLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanelScenariLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelScenariLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jTabbedScenari)
                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, jPanelScenariLayout.createSequentialGroup()
                        .addComponent(jButtonCarica, javax.swing.GroupLayout.DEFAULT_SIZE, 169, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonSalva, javax.swing.GroupLayout.DEFAULT_SIZE, 169, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonGo, javax.swing.GroupLayout.DEFAULT_SIZE, 159, Short.MAX_VALUE))
                    .addGroup(jPanelScenariLayout.createSequentialGroup()
                        .addComponent(jLabelNumeroScenariDaConfrontare)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jSpinnerNumeroScenari, javax.swing.GroupLayout.PREFERRED_SIZE, 44, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonMoveLeft)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonMoveRight, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonAggiornaNumeroScenari)))
                .addContainerGap())
        );
        jPanelScenariLayout.setVerticalGroup(
            jPanelScenariLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanelScenariLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelScenariLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonAggiornaNumeroScenari)
                    .addComponent(jSpinnerNumeroScenari, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelNumeroScenariDaConfrontare)
                    .addComponent(jButtonMoveLeft)
                    .addComponent(jButtonMoveRight, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jTabbedScenari, javax.swing.GroupLayout.DEFAULT_SIZE, 639, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelScenariLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonGo)
                    .addComponent(jButtonSalva)
                    .addComponent(jButtonCarica))
                .addContainerGap())
        );

        jSplitPane1.setRightComponent(jPanelScenari);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jSplitPane1)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jSplitPane1)
        );

        pack();
    }//GEN-END:initComponents

    /**
     * Rebuilds the scenario tabs to match the spinner while keeping what the user typed. Each
     * tab's fields are copied into parallel lists, every tab is replaced with a fresh panel, and
     * tab i then gets snapshot i. Tabs beyond the old count copy the last old tab, except for
     * colour and label. Shrinking keeps the first tabs. For example, going from 2 to 4 tabs, tabs
     * 3 and 4 copy tab 2's days, times, file and train numbers.
     */
    final void jButtonAggiornaNumeroScenariActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonAggiornaNumeroScenariActionPerformed
        try {
            // A new supplier is created on every call, so the chart library's default paint
            // sequence restarts each time.
            final DrawingSupplier drawingSupplier = new DefaultDrawingSupplier();
            
            // The spinner value is parsed from its text. A NumberFormatException is caught at the
            // end of the method and only printed.
            numeroScenari = Integer.parseInt(jSpinnerNumeroScenari.getValue().toString());

            LinkedList<Boolean> checkLunediEsistenti = new LinkedList<>();
            LinkedList<Boolean> checkMartediEsistenti = new LinkedList<>();
            LinkedList<Boolean> checkMercolediEsistenti = new LinkedList<>();
            LinkedList<Boolean> checkGiovediEsistenti = new LinkedList<>();
            LinkedList<Boolean> checkVenerdiEsistenti = new LinkedList<>();
            LinkedList<Boolean> checkSabatiEsistenti = new LinkedList<>();
            LinkedList<Boolean> checkDomenicheEsistenti = new LinkedList<>();
            LinkedList<Integer> valoreGiornoDaEsistenti = new LinkedList<>();
            LinkedList<Integer> valoreGiornoAEsistenti = new LinkedList<>();
            LinkedList<String> valoreOraInizioEsistenti = new LinkedList<>();
            LinkedList<String> valoreDurataEsistenti = new LinkedList<>();
            LinkedList<Boolean> seUsareFileEsiste = new LinkedList<>();
            LinkedList<String> valoreNomeFileEsistenti = new LinkedList<>();
            LinkedList<String> valoreTaglioCodeEsistenti = new LinkedList<>();
            LinkedList<Color> colorScenarioEsistenti = new LinkedList<>();
            LinkedList<String> valoreNumeriTrenoEsistenti = new LinkedList<>();
            LinkedList<String> valoreEtichetteScenariEsistenti = new LinkedList<>();
            LinkedList<Graphics2D> strokeScenariEsistenti = new LinkedList<>();

            //preservo la situazione già visualizzata, compreso il numero (minore) di scenari esistenti
            for (int i = 0; i < jTabbedScenari.getComponentCount(); i++) {
                // Each tab is cast to PanelDatiScenario and seventeen values are read from it, one
                // list per field, so index i of every list describes tab i.
                PanelDatiScenario componenteScenario = (PanelDatiScenario) jTabbedScenari.getComponentAt(i);
                checkLunediEsistenti.addLast(componenteScenario.jCheckLunedi.isSelected());
                checkMartediEsistenti.addLast(componenteScenario.jCheckMartedi.isSelected());
                checkMercolediEsistenti.addLast(componenteScenario.jCheckMercoledi.isSelected());
                checkGiovediEsistenti.addLast(componenteScenario.jCheckGiovedi.isSelected());
                checkVenerdiEsistenti.addLast(componenteScenario.jCheckVenerdi.isSelected());
                checkSabatiEsistenti.addLast(componenteScenario.jCheckSabato.isSelected());
                checkDomenicheEsistenti.addLast(componenteScenario.jCheckDomenica.isSelected());
                valoreGiornoDaEsistenti.addLast(componenteScenario.getGiornoCircolatoDa());
                valoreGiornoAEsistenti.addLast(componenteScenario.getGiornoCircolatoA());
                valoreOraInizioEsistenti.addLast(componenteScenario.jTextOraInizio.getText());
                valoreDurataEsistenti.addLast(componenteScenario.jTextDurata.getText());
                seUsareFileEsiste.addLast(componenteScenario.isUsaFile());
                valoreNomeFileEsistenti.addLast(componenteScenario.jTextNomeFile.getText());
                valoreTaglioCodeEsistenti.addLast(componenteScenario.jTextTaglioCode.getText());
                colorScenarioEsistenti.addLast(componenteScenario.coloreScenario.getColor());
                valoreNumeriTrenoEsistenti.addLast(componenteScenario.getNumeriTrenoInTextArea());
                valoreEtichetteScenariEsistenti.addLast(componenteScenario.jTextEtichetta.getText());
            }

            // The old panels are discarded and numeroScenari new ones are built with the current
            // code type. Each is titled with the localized scenario word and a number counted from
            // 1.
            jTabbedScenari.removeAll();
            for (int i = 0; i < numeroScenari; i++) {
                final PanelDatiScenario panelDatiScenario = new PanelDatiScenario(this.testi, this.trenoBase, this, tipoCodice);
                jTabbedScenari.add(this.testi.getString("ConfrontoScenari.scenario") + " " + (i + 1), panelDatiScenario);
            }

            if (checkLunediEsistenti.isEmpty()) {
                return; //all'inizio ci sono 0 scenari, chiaramente non posso riempire nulla
            }

            //se il numero di scenari è maggiore di quelli già presenti, clono l'ultimo scenario per i nuovi
            //se è inferiore a quelli già presenti, riempio il maggior numero possibile relativo al nuovo numero
            for (int i = 0; i < jTabbedScenari.getComponentCount(); i++) {
                PanelDatiScenario componenteScenario = (PanelDatiScenario) jTabbedScenari.getComponentAt(i);
                // Each field follows the same rule: value i if the old tabs had one, otherwise the
                // last old value.
                componenteScenario.jCheckLunedi.setSelected(i < checkLunediEsistenti.size() ? checkLunediEsistenti.get(i) : checkLunediEsistenti.getLast());
                componenteScenario.jCheckMartedi.setSelected(i < checkMartediEsistenti.size() ? checkMartediEsistenti.get(i) : checkMartediEsistenti.getLast());
                componenteScenario.jCheckMercoledi.setSelected(i < checkMercolediEsistenti.size() ? checkMercolediEsistenti.get(i) : checkMercolediEsistenti.getLast());
                componenteScenario.jCheckGiovedi.setSelected(i < checkGiovediEsistenti.size() ? checkGiovediEsistenti.get(i) : checkGiovediEsistenti.getLast());
                componenteScenario.jCheckVenerdi.setSelected(i < checkVenerdiEsistenti.size() ? checkVenerdiEsistenti.get(i) : checkVenerdiEsistenti.getLast());
                componenteScenario.jCheckSabato.setSelected(i < checkSabatiEsistenti.size() ? checkSabatiEsistenti.get(i) : checkSabatiEsistenti.getLast());
                componenteScenario.jCheckDomenica.setSelected(i < checkDomenicheEsistenti.size() ? checkDomenicheEsistenti.get(i) : checkDomenicheEsistenti.getLast());
                // The day range and the file flag are applied together. If the panel rejects them
                // with an IllegalArgumentException, the message goes to standard error and the
                // tab's remaining fields are still restored.
                try {
                    componenteScenario.setGiornateCircolato(
                            i < valoreGiornoDaEsistenti.size() ? valoreGiornoDaEsistenti.get(i) : valoreGiornoDaEsistenti.getLast(),
                            i < valoreGiornoAEsistenti.size() ? valoreGiornoAEsistenti.get(i) : valoreGiornoAEsistenti.getLast(),
                            i < seUsareFileEsiste.size() ? seUsareFileEsiste.get(i) : seUsareFileEsiste.getLast());
                } catch (IllegalArgumentException c) {
                    System.err.println(c.getMessage());
                }
                componenteScenario.jTextOraInizio.setText(i < valoreOraInizioEsistenti.size() ? valoreOraInizioEsistenti.get(i) : valoreOraInizioEsistenti.getLast());
                componenteScenario.jTextDurata.setText(i < valoreDurataEsistenti.size() ? valoreDurataEsistenti.get(i) : valoreDurataEsistenti.getLast());
                componenteScenario.jTextNomeFile.setText(i < valoreNomeFileEsistenti.size() ? valoreNomeFileEsistenti.get(i) : valoreNomeFileEsistenti.getLast());
                componenteScenario.jTextTaglioCode.setText(i < valoreTaglioCodeEsistenti.size() ? valoreTaglioCodeEsistenti.get(i) : valoreTaglioCodeEsistenti.getLast());
                // A paint is fetched on every pass, kept tabs included, so a new tab at position p
                // (counted from 1) receives the p-th paint of the sequence. Growing from 2 to 3
                // tabs, for example, gives tab 3 the third paint.
                final Color nextPaint = (Color) drawingSupplier.getNextPaint();
                componenteScenario.coloreScenario.setColor(i < colorScenarioEsistenti.size() ? colorScenarioEsistenti.get(i) : nextPaint);
                componenteScenario.setNumeriTreno(i < valoreNumeriTrenoEsistenti.size() ? valoreNumeriTrenoEsistenti.get(i) : valoreNumeriTrenoEsistenti.getLast());
                // A label is copied only to a tab that existed before, so new tabs start
                // unlabelled.
                componenteScenario.jTextEtichetta.setText(i < valoreEtichetteScenariEsistenti.size() ? valoreEtichetteScenariEsistenti.get(i) : "");
                // This runs after every field of the tab is set, so the enabled state follows the
                // restored file flag.
                componenteScenario.checkUsaFile(); //faccio il check per abilitare o disabilitare i vari campi di nome file, colore, numeri treno
            }
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        } 
    }//GEN-LAST:event_jButtonAggiornaNumeroScenariActionPerformed

    /**
     * Maps the selected name back to a corridor id by scanning mapCorridoi; if two corridors share
     * a name, the last one met wins. A cleared selection, or a name no longer in the map, returns
     * and keeps the previous corridor. Otherwise the corridor's arcs become corridoioSelezionato
     * and the locality table is rebuilt, which drops the flags ticked for the former corridor.
     */
    final void jListCorridoiValueChanged(ListSelectionEvent evt) {                                           
        String corridoioScelto = jListCorridoi.getSelectedValue();
        //mi scorro tutti i corridoi alla ricerca di quello che mi corrisponde
        Integer idCorridoioSelezionato = null;

        if (corridoioScelto == null)
            return;
        
        for (IDatiCorridoio c : mapCorridoi.values()) { 
            if (c.getNomeCorridoio().equals(corridoioScelto)) {
                idCorridoioSelezionato = c.getID();
            }
        }

        if (idCorridoioSelezionato == null)
           return;
        
        corridoioSelezionato = mapCorridoi.get(idCorridoioSelezionato).getDatiCorridoioArchi();
        aggiornaListaLocalitaCorridoio();
    }                                          

    /**
     * Builds one table row per locality along the corridor: the origin of each arc, then the
     * destination of the last arc, so arcs A→B and B→C give rows A, B, C. Each row holds the
     * description, three false flags for arrival, departure and stop, and the locality id last. A
     * corridor without arcs leaves dcArco null and sets an empty table. The popup writes to
     * columns 1 to 3, the flag columns.
     */
    private void aggiornaListaLocalitaCorridoio() { 
        DatiCorridoioArco dcArco = null;
        Iterator<DatiCorridoioArco> iteratoreCorridoioArchi = corridoioSelezionato.iterator();
        LinkedList<LinkedList> dataArray = new LinkedList<LinkedList>();
        //inserisco la località di partenza dell'arco
        while (iteratoreCorridoioArchi.hasNext()) {
            dcArco = iteratoreCorridoioArchi.next();
            int idLocalitaPartenza = interfacciaOrario.getNetwork().getArchi().get(dcArco.idArco).idLocalitaProvenienza;
            String desc = interfacciaOrario.getNetwork().getLocalita().get(idLocalitaPartenza).getDescrizione(tipoCodice);
            LinkedList tupla = new LinkedList<>();
            tupla.addLast(desc);
            tupla.addLast(false);
            tupla.addLast(false);
            tupla.addLast(false);
            tupla.addLast(idLocalitaPartenza);
            dataArray.addLast(tupla);
        }

        //faccio l'ultima volta e inserisco la località di arrivo dell'arco
        if (dcArco != null) {
            // After the loop dcArco still holds the last arc, and that arc supplies the corridor's
            // end point.
            int idLocalitaArrivo = interfacciaOrario.getNetwork().getArchi().get(dcArco.idArco).idLocalitaDestinazione;
            String desc = interfacciaOrario.getNetwork().getLocalita().get(idLocalitaArrivo).getDescrizione(tipoCodice);
            LinkedList tupla = new LinkedList<>();
            tupla.addLast(desc);
            tupla.addLast(false);
            tupla.addLast(false);
            tupla.addLast(false);
            tupla.addLast(idLocalitaArrivo);
            dataArray.addLast(tupla);
        }
        
        //ora proviamo ad inserire nella tabella
        tableModelSelezioneStatisticheLocalita.setRows(dataArray);
    }

    /**
     * The standard option returns the fixed localized title. The corridor-name option fills the
     * localized pattern with the selected corridor name through MessageFormat, and a null
     * selection is formatted as "null". Any other choice returns the custom field text as typed,
     * even when it is empty.
     */
    private String getCorridorGraphTitle() {
        if (this.jRadioButtonTitleStandard.isSelected())
            return this.testi.getString("ConfrontoScenariForm.graficoCorridoio");
        else if (this.jRadioButtonTitleCorridorName.isSelected())
            return MessageFormat.format(this.testi.getString("ConfrontoScenariForm.graficoCorridoioNome"), jListCorridoi.getSelectedValue());
        else
            return this.jTextFieldCustomTitle.getText();
    }
    
    /**
     * Runs the chosen analysis. The file checks come first and cover every scenario tab. The
     * warnings name the scenario by its trimmed label, and the missing-file warning also names the
     * path. The first failure stops the run before any form is touched. After that the selected
     * analysis tab decides which result form is built or reused and then filled.
     */
    final void jButtonGoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonGoActionPerformed

        //innanzitutto se qualche scenario ha il pulsante Importa da file selezionato
        //eseguo alcuni controlli di integrità
        for (int indiceScenario = 0; indiceScenario < jTabbedScenari.getTabCount(); indiceScenario++) {
            PanelDatiScenario ps = (PanelDatiScenario)jTabbedScenari.getComponentAt(indiceScenario);
            if (ps.isUsaFile()) {
                //primo controllo: il campo del nome file dev'essere riempito
                if (ps.jTextNomeFile.getText().trim().isEmpty()) {
                    Dialogs.showMessage(this,
                            MessageFormat.format(this.testi.getString("ConfrontiScenari.nomeFileVuoto"), ps.jTextEtichetta.getText().trim()
                            ),
                            JOptionPane.WARNING_MESSAGE
                    );
                    return;
                }
                //secondo controllo: il file indicato deve esistere nel filesystem
                if (!new File(ps.jTextNomeFile.getText().trim()).exists()) {
                    Dialogs.showMessage(this,
                            MessageFormat.format(this.testi.getString("ConfrontiScenari.fileNonEsistente"), ps.jTextNomeFile.getText().trim(), ps.jTextEtichetta.getText().trim()
                            ),
                            JOptionPane.WARNING_MESSAGE
                    );
                    return;
                }
            }
        }
        
        // The corridor analysis needs a picked corridor. The locality list is then recompiled from
        // the table model, so it matches the table as it is now.
        if (jTabbedTipoAnalisi.getSelectedIndex() == 0) {
            //mi aspetto un corridoio, ricordandomi di confrontare in base alle località prese nella lista
            //per ogni scenario

            if (this.corridoioSelezionato == null) {
                Dialogs.showMessageWithType(this,
                        testi.getString("ConfrontoScenari.nessunCorridoioSelezionato"),
                        testi.getString("ConfrontoScenari.errore"),
                        JOptionPane.WARNING_MESSAGE
                );
                return;
            }
            
            compilaListaArchiTab1();

            if (this.confrontoScenariFormCorridoi == null)
                this.confrontoScenariFormCorridoi = new ConfrontoScenariFormCorridoi(this);
            
            // The title is set before createDatasets fills the form, and the colours are updated
            // whether the form ends up shown or hidden.
            this.confrontoScenariFormCorridoi.setGraphTitle(this.getCorridorGraphTitle()); //sets title
            this.confrontoScenariFormCorridoi.setVisible(this.confrontoScenariFormCorridoi.createDatasets()); // shown only if the datasets were created
            this.confrontoScenariFormCorridoi.updateColors(); //sets colors
        }
        // The locality analysis uses localitaSelezionate as jComboBoxLocalitaActionPerformed last
        // set it, holding one id.
        if (jTabbedTipoAnalisi.getSelectedIndex() == 1) {
            if (this.confrontoScenariFormLocalita == null)
                this.confrontoScenariFormLocalita = new ConfrontoScenariFormLocalita(this);
            this.confrontoScenariFormLocalita.setVisible(this.confrontoScenariFormLocalita.createDatasets()); // shown only if the datasets were created
            this.confrontoScenariFormLocalita.updateColors(); //sets colors
        }
        // The network analysis does not recompile here. It uses localitaSelezionate as the last
        // compile left it, for example from compilaListaArchiTab3.
        if (jTabbedTipoAnalisi.getSelectedIndex() == 2) {
            if (this.confrontoScenariFormRete == null)
                this.confrontoScenariFormRete = new ConfrontoScenariFormRete(this);
            this.confrontoScenariFormRete.setVisible(this.confrontoScenariFormRete.createDatasets());
            this.confrontoScenariFormRete.updateColors(); //sets colors
        }
    }//GEN-LAST:event_jButtonGoActionPerformed

    /**
     * Handles a new code type. inizializzato is cleared for the whole rebuild, so handlers guarded
     * by it return at once while the locality combo is cleared and refilled. tipoCodice is then
     * taken from the combo, and the locality combo and station checklist are rebuilt with
     * descriptions in that code type. Localities without a description in it are left out.
     */
    final void jComboBoxTipiCodiceItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_jComboBoxTipiCodiceItemStateChanged
        if (!inizializzato)
            return;
        inizializzato = false;

        //se è stata selezionata una riga aggiorno la lista di localita del corridoio
        if (this.corridoioSelezionato != null) {
            aggiornaListaLocalitaCorridoio();
        }

        //cerco il tipo codice selezionato nella combo
        for (IDatiTipoCodice tipoCodice : this.interfacciaOrario.getCodeTypeModel().getTipiCodice()) {
            if (tipoCodice.getDescrizione().equals((String) jComboBoxTipiCodice.getSelectedItem()))
                this.tipoCodice = tipoCodice;
        }
        
        // l collects the descriptions to sort and show, and m maps each description to its
        // locality id. If two localities share a description, m keeps the id of the later one.
        LinkedList<String> l = new LinkedList<>();
        HashMap<String, Integer> m = new HashMap<>();
        for (DatiLocalita localita : interfacciaOrario.getNetwork().getLocalita().values()) {
            String desc = localita.getDescrizione(tipoCodice);
            if (desc != null) {
                l.add(desc);
                m.put(desc, localita.idLocalita);
            }
        }
        
        // Sorting ignores case, the same order as the corridor list.
        Collections.sort(l, String.CASE_INSENSITIVE_ORDER);
        
        jComboBoxLocalita.removeAllItems();

        // Each station gets a new checkbox that starts checked if the old checkbox for the same id
        // was checked. A station ticked under one code type therefore stays ticked after switching
        // to another. The map entry is then replaced with the new checkbox.
        LinkedList<JCheckBox> lista = new LinkedList<>();
        
        for (String desc : l) {
            jComboBoxLocalita.addItem(desc);

            JCheckBox cb = new JCheckBox();
            Integer ID = m.get(desc);

            JCheckBox cbPrecedente = stazioniCheckBoxMap.get(ID);
            if (cbPrecedente != null && cbPrecedente.isSelected())
                cb.setSelected(true);
            cb.setText(desc);
            cb.addItemListener(new ConfrontoScenariClosure20(this));
            lista.add(cb);
            stazioniCheckBoxMap.put(ID, cb);
        }
        // The array is sized to the number of descriptions, which equals the number of checkboxes
        // built.
        jListStazioni.setListData(lista.toArray(new JCheckBox[l.size()]));
        
        inizializzato = true;
    }//GEN-LAST:event_jComboBoxTipiCodiceItemStateChanged

    /**
     * Recompiles localitaSelezionate for the newly chosen analysis tab. The corridor tab rebuilds
     * it from the table, the locality tab from the combo selection, and the network tab leaves it
     * as it is. The method returns at once before initialisation ends, for a null event, or when
     * the source is not a tabbed pane. Past that guard the event is non-null, so its source is the
     * pane that is read.
     */
    final void jTabbedTipoAnalisiStateChanged(ChangeEvent evt) {//GEN-FIRST:event_jTabbedTipoAnalisiStateChanged
        
        //al cambio di tab aggiorno la lista delle località selezionate
        if (!inizializzato || evt == null || evt != null && !(evt.getSource() instanceof JTabbedPane))
            return;
        final JTabbedPane jtp = evt != null ? (JTabbedPane) evt.getSource() : this.jTabbedTipoAnalisi;
        switch (jtp.getSelectedIndex()) {
            case 0: {
                compilaListaArchiTab1();
            }
            break;
            case 1: {
                jComboBoxLocalitaActionPerformed(null);
            }
            break;
            default:
                break;
        }

    }//GEN-LAST:event_jTabbedTipoAnalisiStateChanged

    /**
     * Saves the comparison set-up through ConfrontoScenariFile.salva to a .csdata file. The
     * chooser opens in the last folder kept in settings, and the extension is appended when
     * missing, so "prova" becomes "prova.csdata". The chosen folder is stored for the next dialog.
     * Cancelling does nothing.
     */
    final void jButtonSalvaActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonSalvaActionPerformed
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.setDialogTitle(this.testi.getString("ConfrontoScenari.finestraImportaDati"));
        fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
        fileChooser.setMultiSelectionEnabled(false);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

        SimpleFileFilter filesDati = new SimpleFileFilter(".csdata");

        fileChooser.setFileFilter(filesDati);
        
        final Map settings = trenoBase.getScenarioData("ConfrontoScenari");
        if (settings.get("Directory") != null) {
            final File oldDir = (File)settings.get("Directory");
            fileChooser.setCurrentDirectory(oldDir);
        }
        final int riposta = fileChooser.showSaveDialog(this);
        if (riposta == JFileChooser.APPROVE_OPTION) { // JFileChooser.APPROVE_OPTION = 0
            String nomeFileSelezionato = fileChooser.getSelectedFile().getPath();
            if (!nomeFileSelezionato.endsWith(".csdata")) {
                nomeFileSelezionato += ".csdata";
            }
            settings.put("Directory", fileChooser.getSelectedFile().getParentFile());

            //ora salvo i vari panels
            ConfrontoScenariFile.salva(this, nomeFileSelezionato, trenoBase.scenario);
        }

    }//GEN-LAST:event_jButtonSalvaActionPerformed

    /**
     * Loads a .csdata set-up through ConfrontoScenariFile.carica, passing this window, the main
     * controller and the current code type. As when saving, the extension is appended to the
     * chosen path when missing, and the folder is remembered in settings.
     */
    final void jButtonCaricaActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCaricaActionPerformed
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.setDialogTitle(this.testi.getString("ConfrontoScenari.finestraImportaDati"));
        fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
        fileChooser.setMultiSelectionEnabled(false);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

        SimpleFileFilter filesDati = new SimpleFileFilter(".csdata");

        fileChooser.setFileFilter(filesDati);

        final Map settings = trenoBase.getScenarioData("ConfrontoScenari");
        if (settings.get("Directory") != null) {
            final File oldDir = (File)settings.get("Directory");
            fileChooser.setCurrentDirectory(oldDir);
        }
        final int riposta = fileChooser.showOpenDialog(this);
        if (riposta == JFileChooser.APPROVE_OPTION) { // JFileChooser.APPROVE_OPTION = 0
            String nomeFileSelezionato = fileChooser.getSelectedFile().getPath();
            if (!nomeFileSelezionato.endsWith(".csdata")) {
                nomeFileSelezionato += ".csdata";
            }           
            settings.put("Directory", fileChooser.getSelectedFile().getParentFile());

            ConfrontoScenariFile.carica(this, nomeFileSelezionato, this.trenoBase, this, tipoCodice);
        }
    }//GEN-LAST:event_jButtonCaricaActionPerformed

    /**
     * Persists the code type id, the three title flags and the custom title under the keys the
     * constructor reads. It then saves the window placement, unregisters the window from
     * TimetableFactory and disposes it. close() also reaches this method, with a null event.
     * tipoCodice must be non-null here.
     */
    final void formWindowClosing(WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        final Map settings = trenoBase.getScenarioData("ConfrontoScenari");
        settings.put("TipoCodice", this.tipoCodice.getID());
        settings.put("IsTitleCorridorName", this.jRadioButtonTitleCorridorName.isSelected());
        settings.put("IsTitleStandard", this.jRadioButtonTitleStandard.isSelected());
        settings.put("IsTitleCustom", this.jRadioButtonTitleCustom.isSelected());
        settings.put("CustomTitle", this.jTextFieldCustomTitle.getText());
        
        WindowPlacement.saveWindowState(this, settings);
        TimetableFactory.unregisterWindow(this);
        dispose();
    }//GEN-LAST:event_formWindowClosing

    /**
     * Compiles the single-locality list. It clears the list and adds the id of the locality whose
     * description in the current code type equals the combo text. If several match the last one
     * wins, and if none matches the id 0 is added. It returns at once while inizializzato is
     * false.
     */
    final void jComboBoxLocalitaActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jComboBoxLocalitaActionPerformed
        if (!inizializzato) 
            return;
        
        localitaSelezionate.clear();
        final String tmp = jComboBoxLocalita.getSelectedItem().toString();

        int s = 0;
        for (DatiLocalita localita : interfacciaOrario.getNetwork().getLocalita().values()) {
            String desc = localita.getDescrizione(tipoCodice);
            if (desc != null && tmp.equals(desc)) {
                s = localita.idLocalita;
            }
        }
        localitaSelezionate.add(s);
    }//GEN-LAST:event_jComboBoxLocalitaActionPerformed

    /**
     * Loads a .staz station list, in which each line holding an integer is one locality id. Other
     * lines, including numbers with spaces around them, are skipped, and repeats collapse in a
     * set, so "12", "abc", "12", "40" give {12, 40}. Each checkbox in the map is then checked
     * exactly when its id is in the set. An IOException is caught, leaving the checkboxes as they
     * were, and the folder is remembered either way.
     */
    final void jButtonLeggiListaStazActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonLeggiListaStazActionPerformed
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setAcceptAllFileFilterUsed(true);
        fileChooser.setDialogTitle(this.testi.getString("ConfrontoScenari.apriFile"));
        fileChooser.setMultiSelectionEnabled(false);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

        SimpleFileFilter filesUsoRisorse = new SimpleFileFilter(".staz");

        fileChooser.setFileFilter(filesUsoRisorse);
        final Map settings = trenoBase.getScenarioData("ConfrontoScenari");

        if (settings.get("Directory") != null) {
            final File oldDir = (File)settings.get("Directory");
            fileChooser.setCurrentDirectory(oldDir);
        }
        final int riposta = fileChooser.showOpenDialog(this);
        if (riposta == JFileChooser.APPROVE_OPTION) { // JFileChooser.APPROVE_OPTION = 0
            final File file = fileChooser.getSelectedFile();

            BufferedReader data = null;

            try {
                final Set<Integer> uniciElementi = new HashSet<>();
                data = new BufferedReader(new InputStreamReader(new FileInputStream(file)));

                String linea = data.readLine();

                while (linea != null) {
                    try {
                        uniciElementi.add(Integer.parseInt(linea));
                    } catch (NumberFormatException e) {
                    }
                    linea = data.readLine();
                }
                // The reader is closed before the checkboxes are updated.
                data.close();
                //questo mi rende tutto dis/selezionato
                for (Map.Entry<Integer, JCheckBox> tmp : stazioniCheckBoxMap.entrySet()) {
                    final JCheckBox enumeratore = tmp.getValue();
                
                    if (uniciElementi.contains(tmp.getKey())) {
                        enumeratore.setSelected(true);
                    } else {
                        enumeratore.setSelected(false);
                    }
                }
                // The list draws the checkbox states, so it is repainted after they change.
                jListStazioni.repaint();
            } catch (IOException ioe) {
            }

            settings.put("Directory", fileChooser.getSelectedFile().getParentFile());
        } 
    }//GEN-LAST:event_jButtonLeggiListaStazActionPerformed

    /**
     * Writes one locality id per line for each checked station, in the map's iteration order, to a
     * .staz file. The extension is appended when missing. jButtonLeggiListaStazActionPerformed
     * reads the same format back. If opening the file throws, the exception is caught and nothing
     * is written.
     */
    final void jButtonSalvaListaStazActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonSalvaListaStazActionPerformed
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.setDialogTitle(this.testi.getString("ConfrontoScenari.salvaFile"));
        fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
        fileChooser.setMultiSelectionEnabled(false);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

        SimpleFileFilter filesUsoRisorse = new SimpleFileFilter(".staz");

        fileChooser.setFileFilter(filesUsoRisorse);
        
        final Map settings = trenoBase.getScenarioData("ConfrontoScenari");                   
                
        if (settings.get("Directory") != null) {
            final File oldDir = (File)settings.get("Directory");
            fileChooser.setCurrentDirectory(oldDir);
        }
        final int riposta = fileChooser.showSaveDialog(this);
        if (riposta == JFileChooser.APPROVE_OPTION) { // JFileChooser.APPROVE_OPTION = 0
            String nomeFileSelezionato = fileChooser.getSelectedFile().getPath();
            if (!nomeFileSelezionato.endsWith(".staz")) {
                nomeFileSelezionato = nomeFileSelezionato + ".staz";
            }
            PrintStream resultFile;
            try {
                resultFile = new PrintStream(new FileOutputStream(nomeFileSelezionato));

                for (Map.Entry<Integer, JCheckBox> tmp : stazioniCheckBoxMap.entrySet()) {
                    final JCheckBox isSelezionato = tmp.getValue();
                    if (isSelezionato != null && isSelezionato.isSelected()) {
                        resultFile.println(tmp.getKey());
                    }
                }
                resultFile.close();

            } catch (IOException ex) {
            }

            settings.put("Directory", fileChooser.getSelectedFile().getParentFile());
        }
    }//GEN-LAST:event_jButtonSalvaListaStazActionPerformed

    /**
     * Leaving the table recompiles the corridor locality list from the table model.
     */
    final void jTable1FocusLost(FocusEvent evt) {//GEN-FIRST:event_jTable1FocusLost
        compilaListaArchiTab1();
    }//GEN-LAST:event_jTable1FocusLost

    /**
     * Moves the selected scenario tab one place left, so the first tab stays where it is. For
     * example, with the third tab selected, switchTabs(2, true) swaps tabs 1 and 2 and selects
     * index 1.
     */
    final void jButtonMoveLeftActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonMoveLeftActionPerformed
        if (jTabbedScenari.getTabCount() > 0 && jTabbedScenari.getSelectedIndex() > 0) {
            this.switchTabs(jTabbedScenari.getSelectedIndex(), true);
        }
    }//GEN-LAST:event_jButtonMoveLeftActionPerformed

    /**
     * Moves the selected tab one place right by swapping it with its right neighbour, so the last
     * tab stays where it is. With three tabs and the first selected, switchTabs(1, false) swaps
     * tabs 0 and 1 and selects index 1.
     */
    final void jButtonMoveRightActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonMoveRightActionPerformed
        if (jTabbedScenari.getTabCount() > 0 && jTabbedScenari.getSelectedIndex() < jTabbedScenari.getTabCount() - 1) {
            this.switchTabs(jTabbedScenari.getSelectedIndex() + 1, false);
        }
    }//GEN-LAST:event_jButtonMoveRightActionPerformed

    /**
     * The custom title field is editable only while the custom option is selected.
     */
    final void jRadioButtonTitleCustomItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_jRadioButtonTitleCustomItemStateChanged
        this.jTextFieldCustomTitle.setEnabled(this.jRadioButtonTitleCustom.isSelected());
    }//GEN-LAST:event_jRadioButtonTitleCustomItemStateChanged

    /**
     * Sets the clicked flag column to true in every selected row.
     */
    final void jMenuItemExistingActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemExistingActionPerformed
        setSelectedColumnsValuesFromPopup(this.jTable1, true);
    }//GEN-LAST:event_jMenuItemExistingActionPerformed

    /**
     * Every click hides the popup and records the column under the pointer. A right-click on
     * column 1, 2 or 3 (arrival, departure, stop) shows the popup at the click's screen position.
     * A right-click elsewhere resets the column to -1, so the popup actions then return without
     * change.
     */
    final void jTable1MouseClicked(MouseEvent evt) {//GEN-FIRST:event_jTable1MouseClicked
        hidePopupMenus();
        this.jTable1SelectedColumn = this.jTable1.columnAtPoint(evt.getPoint());

        //right click
        if (evt.getButton() == MouseEvent.BUTTON3) {
            switch (jTable1SelectedColumn) {
                case 1:
                case 2:
                case 3:
                     //mostro popup esistenza
                    this.jPopupMenuEx.setVisible(true);
                    this.jPopupMenuEx.setLocation(evt.getLocationOnScreen());
                    break;
                default: 
                    this.jTable1SelectedColumn = -1;
            }
               
        }
    }//GEN-LAST:event_jTable1MouseClicked

    /**
     * Sets the clicked flag column to false in every selected row.
     */
    final void jMenuItemNotExistingActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemNotExistingActionPerformed
        setSelectedColumnsValuesFromPopup(this.jTable1, false);
    }//GEN-LAST:event_jMenuItemNotExistingActionPerformed

    /**
     * Hides the popup, then writes value into the remembered column of each selected row. Nothing
     * is written when no row is selected or the column is out of range, for example -1 after a
     * right-click on the description column. updateUI makes the table redraw.
     */
    private void setSelectedColumnsValuesFromPopup(final JTable table, final Object value) {

        this.hidePopupMenus();
        int[] selectedRow = table.getSelectedRows();
        if (selectedRow == null || selectedRow.length == 0) {
            return;
        }

        if ( this.jTable1SelectedColumn < 0 || this.jTable1SelectedColumn >= table.getColumnCount() ) {
            return;
        }
        for (int r : selectedRow) { 
            table.setValueAt(value, r, this.jTable1SelectedColumn);
        }
        table.updateUI();
    }

    private void hidePopupMenus() {
        this.jPopupMenuEx.setVisible(false);
    }

    /**
     * Swaps the tabs at indice - 1 and indice. All panels and titles are copied into lists with
     * those two exchanged, every tab is removed and the tabs are added back in the new order, so
     * each title moves with its panel. The selection then follows the moved tab: indice - 1 for a
     * move left (a_destra true), indice for a move right. Callers keep indice between 1 and the
     * last index.
     */
    private void switchTabs(int indice, boolean a_destra) {

        List<Component> componenti = new ArrayList<>();
        List<String> etichette = new ArrayList<>();
        for (int i = 0; i < jTabbedScenari.getTabCount(); i++) {
            if (i == indice) {
                componenti.add(jTabbedScenari.getComponentAt(indice - 1));
                etichette.add(jTabbedScenari.getTitleAt(indice - 1));
            } else if (i == indice - 1){
                componenti.add(jTabbedScenari.getComponentAt(indice));
                etichette.add(jTabbedScenari.getTitleAt(indice));
            } else {
                componenti.add(jTabbedScenari.getComponentAt(i));
                etichette.add(jTabbedScenari.getTitleAt(i));
            }
        }
        
        jTabbedScenari.removeAll();

        for (int i = 0; i < componenti.size(); i++) {
            jTabbedScenari.add(componenti.get(i));
            jTabbedScenari.setTitleAt(i, etichette.get(i));
        }
        
        jTabbedScenari.setSelectedIndex(indice - (a_destra ? 1 : 0));
    }

    /**
     * Rebuilds localitaSelezionate for the corridor analysis in corridor order: the origin of each
     * arc, then the end of the last arc. Each id is added only if the table model holds that
     * locality. Without a picked corridor the list stays empty.
     */
    private void compilaListaArchiTab1() {
        localitaSelezionate.clear();
        if (corridoioSelezionato == null) {
            return;
        }
        DatiCorridoioArco dcArco = null;
        Iterator<DatiCorridoioArco> iteratoreLocalitaSelezionate = corridoioSelezionato.iterator();
        while (iteratoreLocalitaSelezionate.hasNext()) {
            dcArco = iteratoreLocalitaSelezionate.next();
            final int idLocalita = interfacciaOrario.getNetwork().getArchi().get(dcArco.idArco).idLocalitaProvenienza;
            //verifico se tra tutte le localita ho questa corrispondenza
            if (tableModelSelezioneStatisticheLocalita.containsLocalita(idLocalita)) {
                localitaSelezionate.add(idLocalita);
            }
        }

        if (dcArco != null) {
            //aggiungo anche il punto di arrivo della mia tratta
            final int idLocalita = interfacciaOrario.getNetwork().getArchi().get(dcArco.idArco).idLocalitaDestinazione;
            //verifico se tra tutte le localita ho questa corrispondenza
            if (tableModelSelezioneStatisticheLocalita.containsLocalita(idLocalita)) {
                localitaSelezionate.add(idLocalita);
            }
        }
    }

    /**
     * Rebuilds localitaSelezionate from the station checklist, one id per checked box, in the
     * map's iteration order.
     */
    final void compilaListaArchiTab3() {
        localitaSelezionate.clear();
        for (HashMap.Entry<Integer, JCheckBox> tmp : stazioniCheckBoxMap.entrySet()) {
            final JCheckBox isSelezionato = tmp.getValue();
            if (isSelezionato.isSelected()) {
                localitaSelezionate.add(tmp.getKey());
            }
        }
    }


    /**
     * Builds one query code per selected locality, in the order of localitaSelezionate, by joining
     * A for arrival, D for departure and S for stop from that locality's table flags. Arrival plus
     * stop gives "AS", and no flag gives "". The array is sized by the model's query count.
     */
    String[] getTipiQuery() {
        String[] tpi = new String[tableModelSelezioneStatisticheLocalita.getQueryCount()];
        int localitaConsiderata = 0;
        for (Integer l : localitaSelezionate) {
            final boolean isArrivo = tableModelSelezioneStatisticheLocalita.isArrivo(l);
            final boolean isPartenza = tableModelSelezioneStatisticheLocalita.isPartenza(l);
            final boolean isFermata = tableModelSelezioneStatisticheLocalita.isFermata(l);            
            String tipoQuery = (isArrivo ? "A" : "") + (isPartenza ? "D" : "") + (isFermata ? "S" : ""); 
            tpi[localitaConsiderata++] = tipoQuery;
        }
        return tpi;
    }

    /**
     * Questa routine riceve come input un oggetto di tipo ImpostazioniConfrontoScenari
     * e lo utilizza per rappresentare le impostazioni sulla UI.
     *
     * @param loadedSettings impostazioni lette dal file
     */
    void imposta(ImpostazioniConfrontoScenari loadedSettings) {

        // If the file's code type description is not among the current code types, the method
        // returns and none of the file's settings are applied.
        boolean exist = false;
        for (IDatiTipoCodice tc : interfacciaOrario.getCodeTypeModel().getTipiCodice()) {
            if (tc.getDescrizione().equals(loadedSettings.tipoCodice)) {
                exist = true;
                break;
            }
        }
        
        if (!exist) { //il tipo di codice proveniente dal file caricato non esiste nella base dati attuale
            return;
        }
        
        // The code type is selected by description, and the analysis and statistic tabs by their
        // stored indices, which follow the order fixed in initComponents.
        jComboBoxTipiCodice.setSelectedItem(loadedSettings.tipoCodice);
        jTabbedTipoAnalisi.setSelectedIndex(loadedSettings.indiceTipoAnalisi);
        jTabbedTipoStatistica.setSelectedIndex(loadedSettings.indiceTipoStatistica);


        // Corridors are matched by name against the entries the list shows now, so a stored name
        // that is not listed, for example one hidden by the station filter, is skipped.
        LinkedList<Integer> indiciSelezionato = new LinkedList<>();
        for (int i = 0; i < jListCorridoi.getModel().getSize(); i++) {
            if (loadedSettings.corridoiSelezionati.contains(jListCorridoi.getModel().getElementAt(i))) {
                indiciSelezionato.addLast(i);
            }
        }

        final int[] indici = new int[indiciSelezionato.size()];
        for (int i = 0; i < indiciSelezionato.size(); i++) {
            indici[i] = indiciSelezionato.get(i);
        }

        jListCorridoi.setSelectedIndices(indici);

        for (int i = 0; i < tableModelSelezioneStatisticheLocalita.getLocalitaCount(); i++) {
            String localita = (String) tableModelSelezioneStatisticheLocalita.getValueAt(i+1, 0);
            tableModelSelezioneStatisticheLocalita.setValueAt(loadedSettings.arriviSelezionati.contains(localita), i+1, 1);
            tableModelSelezioneStatisticheLocalita.setValueAt(loadedSettings.partenzeSelezionate.contains(localita), i+1, 2);
            tableModelSelezioneStatisticheLocalita.setValueAt(loadedSettings.fermateSelezionate.contains(localita), i+1, 3);
        }
        tableModelSelezioneStatisticheLocalita.fireTableDataChanged();
        
        // The corridor-name flag takes precedence over the standard one. The custom flag is tested
        // separately: when set, it selects the custom option and restores its text, otherwise the
        // custom text is cleared.
        if (loadedSettings.isTitoloCorridoioNome) {
            this.jRadioButtonTitleCorridorName.setSelected(true);
        } else if (loadedSettings.isTitoloCorridoioStandard) {
            this.jRadioButtonTitleStandard.setSelected(true);
        }
        if (loadedSettings.isTitoloCorridoioCustom) {
            this.jRadioButtonTitleCustom.setSelected(true);
            this.jTextFieldCustomTitle.setText(loadedSettings.titoloCorridoioCustom);
        } else {
            this.jTextFieldCustomTitle.setText("");
        }



        jTextArriviSosteBottom.setText(loadedSettings.minArrDelay);
        jTextArriviSosteTop.setText(loadedSettings.maxArrDelay);


        jComboBoxLocalita.setSelectedItem(loadedSettings.localitaSelezionata);

        // Rebuilds the station checkboxes with the checked state from the file, matched by
        // description, and replaces each map entry with its new checkbox. compilaListaArchiTab3
        // then turns the checked boxes into localitaSelezionate.
        LinkedList<JCheckBox> lista = new LinkedList<>();

        LinkedList<String> l = new LinkedList<>();
        HashMap<String, Integer> m = new HashMap<>();
        

        for (DatiLocalita localita : interfacciaOrario.getNetwork().getLocalita().values()) {
            String desc = localita.getDescrizione(tipoCodice);
            if (desc != null) {
                l.add(desc);
                m.put(desc, localita.idLocalita);
            }
        }

        Collections.sort(l, String.CASE_INSENSITIVE_ORDER);
        
        for (String desc : l) {
            jComboBoxLocalita.addItem(desc);
            JCheckBox cb = new JCheckBox();
            int idLocalita = m.get(desc);

            cb.setSelected(loadedSettings.localitaSelezionate.contains(desc));
            
            cb.setText(desc);
            cb.addItemListener(new ConfrontoScenariClosure21(this));
            lista.add(cb);
            stazioniCheckBoxMap.put(idLocalita, cb);
        }
        compilaListaArchiTab3();
        jListStazioni.setListData(lista.toArray(new JCheckBox[l.size()]));

        // Division, start and duration are restored as the stored strings, without any check.
        jTextDivisione.setText(loadedSettings.timeDivision);
        jTextOraInizio.setText(loadedSettings.begin);
        jTextDurata.setText(loadedSettings.timeSpan);

        // These buttons share a group, and a grouped button set to false does not deselect itself.
        // So a false flag leaves the current choice in place, and only a true flag moves the
        // selection.
        jRadioButtonArrivo.setSelected(loadedSettings.isArrival);
        jRadioButtonPartenza.setSelected(loadedSettings.isDeparture);
        jRadioButtonSosta.setSelected(loadedSettings.isStop);

        jTextArriviSosteBottom.setText(loadedSettings.minArrDelay);
        jTextArriviSosteTop.setText(loadedSettings.maxArrDelay);

        jTextIndicatoreI.setText(loadedSettings.indicatoreI);
        jTextIndicatoriI.setText(loadedSettings.indicatoriI);
        // The same group rule applies to the two averaging options.
        jRadioButtonMedia.setSelected(loadedSettings.isMean);
        jRadioButtonMediaNN.setSelected(loadedSettings.isNotNegativeMean);

        this.jTabbedTipoAnalisiStateChanged(null);
    }
    
    /**
     * Printing does nothing for this window.
     */
    @Override
    public void print() {
    }

    /**
     * Saving the document opens the comparison save dialog.
     */
    @Override
    public void save() {
        this.jButtonSalvaActionPerformed(null);
    }

    /**
     * Closing the document runs the same routine as closing the window, with a null event, so
     * settings are persisted and the window is disposed.
     */
    @Override
    public void close() {
        this.formWindowClosing(null);
    }

    /**
     * Only a refresh that carries changed corridors reloads the corridors. Other refreshes leave
     * the list as it is.
     */
    @Override
    public void dataRefreshed(FiltroTreni fc) {
        if (fc.corridoiModificati == null || fc.corridoiModificati.isEmpty()) {
            return;
        }
        
        mapCorridoi = interfacciaOrario.getNetwork().getCorridoi();
        aggiornaListaCorridoi();
    }
    
    @Override
    public void aggiornaBottoneSalva() {
    }
    
    public String getI() {
        return secondsToTime(this.jTextIndicatoreI.getText());
    }
    
    /**
     * Whole minutes give the minute count alone, otherwise minutes and two-digit seconds. For
     * example, 300 gives "5", 330 gives "5:30", 65 gives "1:05" and 0 gives "0". Text with spaces
     * around the number makes parseInt throw.
     */
    public static String secondsToTime(String arg) {
        
        int seconds = Integer.parseInt(arg);
        
        if (seconds % 60 == 0)
            return String.valueOf(seconds / 60);
        
        int minutes = seconds / 60;
        seconds = seconds % 60;
        
        return String.format("%d:%02d", minutes, seconds);
    }

    /**
     * Each returns whether its corridor title option is currently selected.
     */
    boolean isTitoloCorridoioNome() {
        return jRadioButtonTitleCorridorName.isSelected();
    }

    boolean isTitoloCorridoioStandard() {
        return jRadioButtonTitleStandard.isSelected();
    }

    /**
     * Returns the custom title text only while the custom option is selected, and null otherwise.
     */
    String getTitoloCorridoioCustomSeSelezionato() {
        return jRadioButtonTitleCustom.isSelected() ? jTextFieldCustomTitle.getText() : null;
    }
}
