/*
 * Builds a Swing window that analyses train passages through a station, through an edge with its
 * opposite edge, or through every edge of a corridor. It splits a time window into fixed-length
 * buckets and shows the result per station as a bar chart above a table. The constructor loads
 * localized texts, indexes stations, edges and corridors by description, restores saved settings
 * and only then fills the element list. The capacity or headway button refills the shared
 * distribuzione map and localitaOrdinate list. reloadTable turns them into the table dataset and
 * calls reloadGraph, which builds the chart dataset from the same map, keeping only the selected
 * direction and the visible stations.
 */
package com.cymelia.diagrammaUtilizzo;

import com.michaelbaranov.microba.calendar.DatePicker;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.localita.StationStop;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.DateRangeVetoPolicy;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiCorridoio;
import com.cymelia.strutture.DatiCorridoioArco;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiCorridoio;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TimeInterval;
import com.cymelia.strutture.TipoPassaggio;

import java.awt.Color;
import java.beans.PropertyVetoException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * Acts both as the analysis frame and as an AscoltatoreDati whose two callbacks do nothing. All
 * results live in fields (distribuzione, localitaOrdinate, timeInterval, interval) that the
 * calculate methods overwrite and the reload methods read. A direction or visibility change
 * therefore reuses the last computation without querying the timetable again.
 */
public class TrainInterval extends BaseFrame implements AscoltatoreDati {

    /**
     * Nome di questo modulo interno.
     */
    private static final String NOME_MODULO = "TrainInterval";
    /**
     * Interfaccia DataAccessor.
     */
    private InterfacciaOrario dataAccessor;
    /**
     * Interfaccia al treno base.
     */
    private MainWindowController trenoBase;
    /**
     * Oggetto gestore dei testi localizzati.
     */
    private ResourceBundle testi;
    /**
     * CategoryDataset del grafico.
     */
    private DefaultCategoryDataset datasetGrafico;
    /**
     * CategoryDataset della tabella.
     */
    private DefaultCategoryDataset datasetTabella;
    /**
     * ChartPanel che ospiterà il grafico.
     */
    private ChartPanel chartPanel;
    /**
     * Grafico rappresentante l'intervallo tra i treni.
     */
    private JFreeChart graficoIntervalloTreni;
    /**
     * Tipi codice nella finestra.
     */
    private TipoCodiceComboBox tipoCodiceModel;
    /**
     * Indica se si è in fase di inizializzazione.
     */
    private boolean init = true;
    /**
     * Mappa di coppie tipo codice & mappa di coppie descrizione località & oggetto
     * DatiLocalita. La mappa è costruita specificatamente in maniera da
     * permettere di ottenere velocemente i la DatiLocalita associato a coppia
     * tipo codice e descrizione.
     */
    protected Map<IDatiTipoCodice, TreeMap<String, DatiLocalita>> mapTipoCodiceDescrizioneLocalita = new HashMap<>();
    /**
     * Mappa di coppie tipo codice & mappa di coppie descrizione arco & oggetto
     * DatiArco. La mappa è costruita specificatamente in maniera da
     * permettere di ottenere velocemente il DatiArco associato a coppia
     * tipo codice e descrizione.
     */
    protected Map<IDatiTipoCodice, TreeMap<String, DatiArco>> mapTipoCodiceDescrizioneArco = new HashMap<>();
    /**
     * Mappa di coppie nome corridoio & oggetto DatiCorridoio. La mappa è
     * costruita specificatamente in maniera da permettere di ottenere
     * velocemente il DatiCorridoio associato al nome corridoio.
     */
    protected TreeMap<String, DatiCorridoio> mapTipoCodiceDescrizioneCorridoio = new TreeMap<>();
    /**
     * Mappa linee.
     */
    private Map<Integer, DatiLinea> mapLinee;
    /**
     * Formattatore delle date.
     */
    private final Intervallo.MyTimeFormat dateFormatStart = new Intervallo.MyTimeFormat("D HH:mm");
    /**
     * Formattatore delle date.
     */
    private final Intervallo.MyTimeFormat dateFormatEnd = new Intervallo.MyTimeFormat("HH:mm");
    /**
     * Modello della tabella.
     */
    private JTableTrainIntervalModel jTableModel;
    /**
     * Associa il nome del codice stazione con il nome della sua stazione.
     */
    private Map<String, String> nomiLocalita;
    /**
     * Set contenente le stazioni le cui informazioni sono nascoste da non
     * visualizzare sul grafico.
     */
    private Set<String> localitaNascoste;
    /**
     * Associa a ogni chiave di distribuzione il valore calcolato (numero di
     * passaggi oppure headway).
     */
    private Map<ChiaveDistribuzione, Integer> distribuzione;
    /**
     * Elenco delle stazioni presenti nell'analisi, ordinate in ordine di
     * percorso.
     */
    private ArrayList<DatiLocalita> localitaOrdinate;
    /**
     * Questo TimeInterval e' quello di confronto, per il controllo dei passaggi
     * da inserire nella distribuzione.
     */
    private TimeInterval timeInterval;
    /**
     * Intervallo tra ogni singola analisi fatta dal grafico.
     */
    private int interval;
    /**
     * Span del timeInterval.
     */
    private int timeSpan;
    /**
     * Button Group dei RadioButton di selezione del tipo di elemento.
     */
    private ButtonGroup buttonGroup1;
    /**
     * Button Group dei RadioButton di selezione del verso di marcia.
     */
    private ButtonGroup buttonGroup2;
    /**
     * Date picker.
     */
    private DatePicker datePicker1;
    /**
     * Button, non visualizzato.
     */
    private JButton jButton1;
    /**
     * Button che causa l'analisi tramite il metodo della capacità.
     */
    private JButton jButtonCalculateCapacity;
    /**
     * Button che causa l'analisi tramite il metodo del headway.
     */
    private JButton jButtonCalculateHeadway;
    /**
     * CheckBox di inclusione dei treni di transito.
     */
    private JCheckBox jCheckBoxIncludePassing;
    /**
     * ComboBox di selezione dell'elemento.
     */
    private JComboBox<String> jComboBoxElement;
    /**
     * ComboBox di selezione del tipo codice.
     */
    private JComboBox<String> jComboBoxTipoCodice;
    /**
     * Label del tipo di selezione corrente: stazione, arco o corridoio.
     */
    private JLabel jLabelElementSelection;
    /**
     * Label della direzione di marcia.
     */
    private JLabel jLabelDirection;
    /**
     * Label del tipo codice.
     */
    private JLabel jLabelTypeName;
    /**
     * Label dell'intervallo orario.
     */
    private JLabel jLabelInterval;
    /**
     * Label della durata.
     */
    private JLabel jLabelTimespan;
    /**
     * Label dell'inizio.
     */
    private JLabel jLabelBegining;
    /**
     * Label della data.
     */
    private JLabel jLabelDate;
    /**
     * Pannello del grafico.
     */
    private JPanel jPanelGraph;
    /**
     * Pannello di controllo.
     */
    private JPanel jPanel2;
    /**
     * RadioButton di selezione del corridoio.
     */
    private JRadioButton jRadioButtonCorridor;
    /**
     * RadioButton di selezione dell'arco.
     */
    private JRadioButton jRadioButtonEdge;
    /**
     * RadioButton di selezione della direzione.
     */
    private JRadioButton jRadioButtonForward;
    /**
     * RadioButton di selezione della direzione opposta.
     */
    private JRadioButton jRadioButtonBackward;
    /**
     * RadioButton di selezione della stazione.
     */
    private JRadioButton jRadioButtonStation;
    /**
     * ScrollPane contenitore della tabella.
     */
    private JScrollPane jScrollPane1;
    /**
     * SplitPane principale.
     */
    private JSplitPane jSplitPane1;
    /**
     * Tabella dei tempi tra ogni treno.
     */
    private JTable jTableData;
    /**
     * TextField di scelta dell'ora di inizio.
     */
    private JTextField jTextFieldBeginHour;
    /**
     * TextField di scelta dell'intervallo orario.
     */
    private JTextField jTextFieldHourlyInterval;
    /**
     * TextField di scelta della durata.
     */
    private JTextField jTextFieldTimeSpan;

    /**
     * Costruttore senza parametri.
     */
    public TrainInterval() {
        // Builds only the Swing components; none of the data fields, maps, datasets or texts that
        // the main constructor prepares are set here.
        initComponents();
    }

    /**
     * Costruttore.
     *
     * @param trenoBase la finestra principale da cui questa finestra dipende.
     */
    public TrainInterval(MainWindowController trenoBase) {
        // The accessor comes first because every later step, from the line map to code types and
        // infrastructure maps, is read through it.
        this.dataAccessor = TimetableFactory.getInstance(trenoBase, this);
        this.trenoBase = trenoBase;
        // Line map used below to name edges that have no description of their own.
        this.mapLinee = dataAccessor.getInfrastruttura().getMapLinee();
        try {
            // If the bundle cannot be found, or its VersioneProgramma text differs from the
            // running program version, System.exit terminates the whole JVM, not just this window.
            testi = ResourceBundle.getBundle("com.cymelia.diagrammaUtilizzo.testi",
                    TrenoMain.lingua);
            if (!testi.getString("VersioneProgramma").equals(
                    TrenoMain.versioneProgramma)) {
                System.exit(0);
            }
        } catch (MissingResourceException mre) {
            System.exit(0);
        }
        // Per-module settings map; formWindowClosing writes into the map returned for the same
        // module name, so the values saved on close are the ones read back here.
        Map<String, Object> settings = trenoBase.getScenarioData(NOME_MODULO);
        // Both datasets and the code-type model must exist before initComponents, because the
        // chart panel is built around datasetGrafico and the code-type combo installs
        // tipoCodiceModel as its model. testi is loaded above for the same reason: the chart reads
        // its axis labels from it during initComponents.
        this.datasetGrafico = new DefaultCategoryDataset();
        this.datasetTabella = new DefaultCategoryDataset();
        this.tipoCodiceModel = new TipoCodiceComboBox(dataAccessor.getAnagrafica().getTipiCodice());
        // As a TreeMap, distribuzione finds keys through their own comparison, so counting with
        // merge adds up whenever two ChiaveDistribuzione keys compare equal.
        this.distribuzione = new TreeMap<>();
        this.localitaOrdinate = new ArrayList<>();
        this.initComponents();
        this.nomiLocalita = new HashMap<>();
        this.localitaNascoste = new HashSet<>();
        // The table model receives datasetTabella and nomiLocalita; reloadTable clears and refills
        // these same objects rather than replacing them, so the model keeps seeing current data.
        this.jTableModel = new JTableTrainIntervalModel(this.testi, this.datasetTabella, this.nomiLocalita,
                this);
        this.jTableData.setModel(this.jTableModel);
        // The cast holds because initComponents created jPanelGraph as a ChartPanel.
        this.chartPanel = (ChartPanel) this.jPanelGraph;
        //metiamo questi valori per riuscire a ingrandire a piacere senza problemi
        this.chartPanel.setMinimumDrawWidth(0);
        this.chartPanel.setMinimumDrawHeight(0);
        this.chartPanel.setMaximumDrawWidth(7680);
        this.chartPanel.setMaximumDrawHeight(4320);
        //imposto la data e il formato della data del picker
        datePicker1.setDateFormat(new SimpleDateFormat("dd/MM/yyyy"));
        datePicker1.setShowNoneButton(false);
        // The veto policy limits selectable dates to the range between the scenario's start and
        // end dates.
        datePicker1.setVetoPolicy(new DateRangeVetoPolicy(this.trenoBase.scenario.dataInizio, this.trenoBase.scenario.dataFine));
        //titolo della finestra
        this.setTitle(testi.getString("TrainInterval.title"));
        //jlabel
        this.jLabelTypeName.setText(testi.getString("DiagrammaUtilizzo.tipoCodice"));
        this.jRadioButtonStation.setText(testi.getString("DiagrammaUtilizzo.localita"));
        this.jRadioButtonEdge.setText(testi.getString("DiagrammaUtilizzo.archi"));
        this.jLabelElementSelection.setText(testi.getString("TrainInterval.elemento"));
        this.jLabelDate.setText(testi.getString("DiagrammaUtilizzo.data"));
        this.jLabelBegining.setText(testi.getString("DiagrammaUtilizzo.inizio"));
        this.jLabelTimespan.setText(testi.getString("DiagrammaUtilizzo.durata"));
        this.jLabelInterval.setText(testi.getString("DiagrammaUtilizzo.intervalloOrario"));
        this.jButtonCalculateCapacity.setText(testi.getString("TrainInterval.calcolaCapacita"));
        this.jButtonCalculateHeadway.setText(testi.getString("TrainInterval.calcolaHeadway"));
        this.jRadioButtonForward.setText(testi.getString("DiagrammaUtilizzo.andata"));
        this.jRadioButtonBackward.setText(testi.getString("DiagrammaUtilizzo.ritorno"));
        this.jLabelDirection.setText(testi.getString("TrainInterval.direzione"));
        this.jRadioButtonCorridor.setText(testi.getString("TrainInterval.corridoi"));
        this.jCheckBoxIncludePassing.setText(testi.getString("TrainInterval.includiTreniDiPassaggio"));
        //importo tutte le stazioni sotto forma di mappa
        for (IDatiTipoCodice tipoCodice : dataAccessor.getAnagrafica().getTipiCodice()) {
            TreeMap<String, DatiLocalita> mappaLocalita = new TreeMap<>();
            for (DatiLocalita localita : dataAccessor.getInfrastruttura().getLocalita().values()) {
                if (localita.getDescrizione(tipoCodice) != null) {
                    mappaLocalita.put(localita.getDescrizione(tipoCodice), localita);
                }
            }
            this.mapTipoCodiceDescrizioneLocalita.put(tipoCodice, mappaLocalita);
            TreeMap<String, DatiArco> mappaArchi = new TreeMap<>();
            for (DatiArco arco : dataAccessor.getInfrastruttura().getArchi().values()) {
                if (arco.getDescrizione(tipoCodice) != null) {
                    mappaArchi.put(arco.getDescrizione(tipoCodice), arco);
                } else {
                    //senza descrizione propria l'arco prende il nome dalle località e dalla linea
                    if (arco.idLinea != null && this.mapLinee.containsKey(arco.idLinea)) {
                        DatiLinea linea = this.mapLinee.get(arco.idLinea);
                        if (linea.getDescrizione(tipoCodice) != null) {
                            DatiLocalita localitaPartenza = dataAccessor.getInfrastruttura().getLocalita().get(arco.idLocalitaProvenienza);
                            DatiLocalita localitaArrivo = dataAccessor.getInfrastruttura().getLocalita().get(arco.idLocalitaDestinazione);
                            String nomePartenza = "-"; //$NON-NLS-1$
                            String nomeArrivo = "-"; //$NON-NLS-1$
                            if (localitaPartenza.getDescrizione(tipoCodice) != null) {
                                nomePartenza = localitaPartenza.getDescrizione(tipoCodice);
                            }
                            if (localitaArrivo.getDescrizione(tipoCodice) != null) {
                                nomeArrivo = localitaArrivo.getDescrizione(tipoCodice);
                            }
                            mappaArchi.put(nomePartenza + "\u2192" + nomeArrivo + " - " //$NON-NLS-1$ //$NON-NLS-2$
                                    + linea.getDescrizione(tipoCodice), arco);
                        }
                    }
                }
            }
            this.mapTipoCodiceDescrizioneArco.put(tipoCodice, mappaArchi);
        }
        //importo tutti i corridoi
        for (IDatiCorridoio datiCorridoio : this.dataAccessor.getInfrastruttura().getCorridoi().values()) {
            if (datiCorridoio.getNomeCorridoio() != null) {
                this.mapTipoCodiceDescrizioneCorridoio.put(datiCorridoio.getNomeCorridoio(),
                        (DatiCorridoio) datiCorridoio);
            }
        }

        // Restored values fall back to defaults: passing trains included, a 3600 second interval,
        // and an empty begin hour and time span, which must be filled in before a calculation can
        // parse them.
        this.jCheckBoxIncludePassing.setSelected((boolean) settings.getOrDefault("IncludePassing", true)); //$NON-NLS-1$
        this.jTextFieldHourlyInterval.setText(settings.getOrDefault("HourlyInterval", "3600").toString()); //$NON-NLS-1$ //$NON-NLS-2$
        this.jTextFieldBeginHour.setText(settings.getOrDefault("BeginHour", "").toString()); //$NON-NLS-1$ //$NON-NLS-2$
        this.jTextFieldTimeSpan.setText(settings.getOrDefault("TimeSpan", "").toString()); //$NON-NLS-1$ //$NON-NLS-2$
        // CodeType holds the id saved by formWindowClosing; when it is absent no selection is
        // forced here.
        Integer codiceTipo = (Integer) settings.get("CodeType"); //$NON-NLS-1$
        if (codiceTipo != null) {
            tipoCodiceModel.selectById(codiceTipo);
        }
        // A saved date string is parsed back with the pattern used to save it; without one, the
        // scenario start date is used. A vetoed or unparsable date is ignored, and the picker
        // keeps the date it already had.
        String strDate = (String) settings.get("Data"); //$NON-NLS-1$
        try {
            if (strDate != null) {
                datePicker1.setDate(new SimpleDateFormat("dd/MM/yyyy").parse(strDate)); //$NON-NLS-1$
            } else {
                datePicker1.setDate(trenoBase.scenario.dataInizio);
            }
        } catch (PropertyVetoException | ParseException pv) {

        }

        // Window bounds are restored from the same settings map that saveWindowState writes on
        // close.
        WindowPlacement.restoreWindow(this, settings);

        // init is cleared only now because updateElementsList returns at once while init is true.
        // Combo events fired during setup, such as those from selectById above, therefore cannot
        // rebuild the element list before the maps and settings are in place.
        this.init = false;

        // First real fill of the element list, for the element type selected by default in
        // initComponents (corridors).
        this.updateElementsList();
    }

    /**
     * Inizializza i vari componenti.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        this.jButton1 = new JButton();
        this.buttonGroup1 = new ButtonGroup();
        this.buttonGroup2 = new ButtonGroup();
        this.jPanel2 = new JPanel();
        this.jComboBoxTipoCodice = new JComboBox<String>();
        this.jLabelTypeName = new JLabel();
        this.jRadioButtonStation = new JRadioButton();
        this.jRadioButtonEdge = new JRadioButton();
        this.jRadioButtonCorridor = new JRadioButton();
        this.jLabelElementSelection = new JLabel();
        this.jComboBoxElement = new JComboBox<String>();
        this.jTextFieldBeginHour = new JTextField();
        this.jLabelBegining = new JLabel();
        this.jLabelTimespan = new JLabel();
        this.jTextFieldTimeSpan = new JTextField();
        this.jTextFieldHourlyInterval = new JTextField();
        this.jLabelInterval = new JLabel();
        this.jButtonCalculateCapacity = new JButton();
        this.datePicker1 = new DatePicker();
        this.jLabelDate = new JLabel();
        this.jLabelDirection = new JLabel();
        this.jRadioButtonForward = new JRadioButton();
        this.jRadioButtonBackward = new JRadioButton();
        this.jCheckBoxIncludePassing = new JCheckBox();
        this.jButtonCalculateHeadway = new JButton();
        this.jSplitPane1 = new JSplitPane();
        this.jScrollPane1 = new JScrollPane();
        this.jTableData = new JTable();
        // Creating the chart also stores it in graficoIntervalloTreni, which the calculate methods
        // later read to retitle the chart and relabel its range axis.
        this.jPanelGraph = new ChartPanel(creaGraficoTreniCorridoio(this.datasetGrafico));

        jButton1.setText("jButton1"); //$NON-NLS-1$

        // With DO_NOTHING_ON_CLOSE, Swing itself neither hides nor disposes the frame;
        // formWindowClosing is the method here that saves settings and disposes the window.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new TrainIntervalClosure(this));

        this.jPanel2.setBorder(BorderFactory.createEtchedBorder());
        this.jPanel2.setMaximumSize(new java.awt.Dimension(100, 32767));

        // The double cast through the raw ComboBoxModel type lets the code-type model be installed
        // on a JComboBox<String>. The listener added next rebuilds the element list whenever the
        // code type changes.
        this.jComboBoxTipoCodice.setModel((ComboBoxModel<String>) (ComboBoxModel) this.tipoCodiceModel);
        this.jComboBoxTipoCodice.addActionListener(new TrainIntervalClosure2(this));

        this.jLabelTypeName.setText("Type name1"); //$NON-NLS-1$

        // Station, edge and corridor buttons share buttonGroup1, so exactly one element type is
        // chosen at a time. Selecting one also fires a deselection item event on the button that
        // was selected before.
        this.buttonGroup1.add(this.jRadioButtonStation);
        this.jRadioButtonStation.setText("Stations1"); //$NON-NLS-1$
        this.jRadioButtonStation.addItemListener(new TrainIntervalClosure3(this));
        this.jRadioButtonStation.addActionListener(new TrainIntervalClosure4(this));

        this.buttonGroup1.add(this.jRadioButtonEdge);
        this.jRadioButtonEdge.setText("Edges1"); //$NON-NLS-1$
        this.jRadioButtonEdge.addItemListener(new TrainIntervalClosure5(this));

        this.buttonGroup1.add(this.jRadioButtonCorridor);
        // Corridor is selected before its item listener is added, so this default selection
        // triggers no list update during construction.
        this.jRadioButtonCorridor.setSelected(true);
        this.jRadioButtonCorridor.setText("Corridors1"); //$NON-NLS-1$
        this.jRadioButtonCorridor.addItemListener(new TrainIntervalClosure6(this));
        this.jRadioButtonCorridor.addActionListener(new TrainIntervalClosure7(this));

        this.jLabelElementSelection.setText("Station/edge/corridor1"); //$NON-NLS-1$

        this.jLabelBegining.setText("Begin [Hour] 1"); //$NON-NLS-1$

        this.jLabelTimespan.setText("Time span [Hour] 1"); //$NON-NLS-1$

        this.jLabelInterval.setText("Interval [s] 1"); //$NON-NLS-1$

        this.jButtonCalculateCapacity.setText("Calculate1"); //$NON-NLS-1$
        this.jButtonCalculateCapacity.addActionListener(new TrainIntervalClosure8(this));

        this.jLabelDate.setText("Data1 [gg/mm/aaaa]"); //$NON-NLS-1$

        this.jLabelDirection.setText("Direction1"); //$NON-NLS-1$

        // Direction buttons share buttonGroup2; forward is the default, which makes the reload
        // methods show PARTENZA entries.
        this.buttonGroup2.add(this.jRadioButtonForward);
        this.jRadioButtonForward.setSelected(true);
        this.jRadioButtonForward.setText("Forward1"); //$NON-NLS-1$
        this.jRadioButtonForward.addActionListener(new TrainIntervalClosure9(this));

        this.buttonGroup2.add(this.jRadioButtonBackward);
        this.jRadioButtonBackward.setText("Backward1"); //$NON-NLS-1$
        this.jRadioButtonBackward.addActionListener(new TrainIntervalClosure10(this));

        this.jCheckBoxIncludePassing.setSelected(true);
        this.jCheckBoxIncludePassing.setText("Include passing trains1"); //$NON-NLS-1$
        this.jCheckBoxIncludePassing.addActionListener(new TrainIntervalClosure11(this));

        this.jButtonCalculateHeadway.setText("CalculateHeadway1"); //$NON-NLS-1$
        this.jButtonCalculateHeadway.addActionListener(new TrainIntervalClosure12(this));

        // Control panel layout: a single column of controls, each text field beside its label,
        // with both calculate buttons stretched to the panel width.
        GroupLayout jPanel2Layout = new GroupLayout(this.jPanel2);
        this.jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jButtonCalculateCapacity, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jComboBoxElement, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(jPanel2Layout.createSequentialGroup()
                            .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(jPanel2Layout.createSequentialGroup()
                                    .addComponent(jLabelDirection)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(jRadioButtonForward)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(jRadioButtonBackward))
                                .addComponent(jCheckBoxIncludePassing))
                            .addGap(0, 0, Short.MAX_VALUE))
                        .addGroup(jPanel2Layout.createSequentialGroup()
                            .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(jPanel2Layout.createSequentialGroup()
                                    .addComponent(datePicker1, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(jLabelDate, GroupLayout.DEFAULT_SIZE, 152, Short.MAX_VALUE))
                                .addGroup(jPanel2Layout.createSequentialGroup()
                                    .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(jPanel2Layout.createSequentialGroup()
                                            .addComponent(jTextFieldBeginHour, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                            .addComponent(jLabelBegining))
                                        .addGroup(jPanel2Layout.createSequentialGroup()
                                            .addComponent(jTextFieldTimeSpan, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                            .addComponent(jLabelTimespan))
                                        .addGroup(jPanel2Layout.createSequentialGroup()
                                            .addComponent(jComboBoxTipoCodice, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                            .addComponent(jLabelTypeName))
                                        .addComponent(jRadioButtonStation)
                                        .addComponent(jRadioButtonEdge)
                                        .addComponent(jRadioButtonCorridor)
                                        .addComponent(jLabelElementSelection)
                                        .addGroup(jPanel2Layout.createSequentialGroup()
                                            .addComponent(jTextFieldHourlyInterval, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                            .addComponent(jLabelInterval)))
                                    .addGap(0, 0, Short.MAX_VALUE))
                                .addComponent(jButtonCalculateHeadway, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                            .addContainerGap())))
        );
        // Vertical order is code type, element type buttons, element combo, date, begin hour, time
        // span, interval, passing-trains box, direction, then the two calculate buttons.
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jComboBoxTipoCodice, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabelTypeName))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jRadioButtonStation)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jRadioButtonEdge)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jRadioButtonCorridor)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addComponent(jLabelElementSelection)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jComboBoxElement, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                        .addComponent(jLabelDate, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(datePicker1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jTextFieldBeginHour, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabelBegining))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jTextFieldTimeSpan, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabelTimespan))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jTextFieldHourlyInterval, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabelInterval))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jCheckBoxIncludePassing)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabelDirection)
                        .addComponent(jRadioButtonForward)
                        .addComponent(jRadioButtonBackward))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addComponent(jButtonCalculateCapacity)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addComponent(jButtonCalculateHeadway)
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Vertical split with the divider 500 pixels from the top. In a vertical split the left
        // component is the upper one, so the chart sits above the table.
        this.jSplitPane1.setBorder(BorderFactory.createEtchedBorder());
        this.jSplitPane1.setDividerLocation(500);
        this.jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);

        // Placeholder four by four model; the main constructor replaces it with jTableModel right
        // after initComponents returns.
        this.jTableData.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][]{
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
        },
                new String[]{
                "Title 1", "Title 2", "Title 3", "Title 4" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        }
        )
        );
        this.jScrollPane1.setViewportView(this.jTableData);

        this.jSplitPane1.setBottomComponent(this.jScrollPane1);

        // The chart panel gets its own GroupLayout with only gaps, which gives it a preferred size
        // of 562 by 498 while letting it grow without limit.
        GroupLayout jPanelGraphLayout = new GroupLayout(this.jPanelGraph);
        this.jPanelGraph.setLayout(jPanelGraphLayout);
        jPanelGraphLayout.setHorizontalGroup(
            jPanelGraphLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 562, Short.MAX_VALUE)
        );
        jPanelGraphLayout.setVerticalGroup(
            jPanelGraphLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 498, Short.MAX_VALUE)
        );

        this.jSplitPane1.setLeftComponent(this.jPanelGraph);

        // Content layout puts the split pane on the left, taking the spare width, and the control
        // panel on the right at its preferred width after an 18 pixel gap. pack then sizes the
        // frame to these preferred sizes.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addComponent(this.jSplitPane1)
                    .addGap(18, 18, 18)
                    .addComponent(this.jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(this.jSplitPane1, GroupLayout.DEFAULT_SIZE, 679, Short.MAX_VALUE)
                .addComponent(this.jPanel2, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        pack();
    }//GEN-END:initComponents

    /**
     * Viene chiamato quando l'utente decide di chiudere la finestra.
     *
     * @param evt L'evento che ha azionato questa funzione.
     */
    final void formWindowClosing(final java.awt.event.WindowEvent evt) {
        // Writes each control back under the key the constructor reads: the checkbox as a Boolean,
        // the three text fields as raw strings, the selected code-type id, and the date as
        // dd/MM/yyyy. The constructor casts IncludePassing to boolean, CodeType to Integer and
        // Data to String, so the value types written here must stay compatible with those casts.
        Map<String, Object> settings = trenoBase.getScenarioData(NOME_MODULO);
        settings.put("IncludePassing", this.jCheckBoxIncludePassing.isSelected()); //$NON-NLS-1$
        settings.put("HourlyInterval", this.jTextFieldHourlyInterval.getText()); //$NON-NLS-1$
        settings.put("BeginHour", this.jTextFieldBeginHour.getText()); //$NON-NLS-1$
        settings.put("TimeSpan", jTextFieldTimeSpan.getText()); //$NON-NLS-1$
        settings.put("CodeType", tipoCodiceModel.getSelectedId()); //$NON-NLS-1$
        settings.put("Data", new SimpleDateFormat("dd/MM/yyyy").format(datePicker1.getDate())); //$NON-NLS-1$
        // Window bounds go into the same map and are read back by restoreWindow in the
        // constructor.
        WindowPlacement.saveWindowState(this, settings);
        TimetableFactory.isEditable(this);
        // The window is disposed explicitly because its default close operation does nothing.
        this.dispose();
    }

    /**
     * Modifica la lista degli elementi mantenendo la stessa selezione.
     *
     * @param evt L'evento che ha azionato questa funzione.
     */
    final void jComboBoxTipoCodiceActionPerformed(final java.awt.event.ActionEvent evt) {
        // Passing true keeps the selected element's position when the new code type's list is long
        // enough; see updateElementsList.
        this.updateElementsList(true);
    }

    /**
     * Aggiorna la lista degli elementi tra i quali scegliere.
     */
    private void updateElementsList() {
        // Refresh used after an element-type change. The previous position is not restored,
        // because positions in a list of a different element type do not correspond.
        updateElementsList(false);
    }

    /**
     * Aggiorna la lista degli elementi tra i quali scegliere. Possibilità di
     * mantenere la stessa selezione.
     *
     * @param forceKeepSelection Indica se si vuole mantenere la selezione
     * attuale oppure non farlo.
     */
    private void updateElementsList(final boolean forceKeepSelection) {
        // Returns during construction so that listener events cannot fill the combo before the
        // description maps exist and the settings are restored.
        if (this.init) {
            return;
        }
        // The position is read before removeAllItems, which clears the selection.
        int selectedIndex = this.jComboBoxElement.getSelectedIndex();
        this.jComboBoxElement.removeAllItems();
        // The station and edge lists depend on the selected code type; the corridor list does not.
        if (this.jRadioButtonStation.isSelected()) {
            for (String descrizione : this.mapTipoCodiceDescrizioneLocalita.get(this.getTipoCodiceSelezionato()).keySet()) {
                this.jComboBoxElement.addItem(descrizione);
            }
        } else if (this.jRadioButtonEdge.isSelected()) {
            for (String descrizione : this.mapTipoCodiceDescrizioneArco.get(this.getTipoCodiceSelezionato()).keySet()) {
                this.jComboBoxElement.addItem(descrizione);
            }
        } else {
            for (String descrizione : this.mapTipoCodiceDescrizioneCorridoio.keySet()) {
                this.jComboBoxElement.addItem(descrizione);
            }
        }
        // Adding items to an emptied default combo model selects the first one, so position 0
        // needs no restoring. Any other saved position is reapplied only when asked for and still
        // in range. Example: with position 3 selected, switching to a code type whose list has 5
        // items reselects position 3, while a list of 2 items leaves the first item selected.
        if (selectedIndex > 0 && forceKeepSelection && selectedIndex < this.jComboBoxElement.getItemCount()) {
            this.jComboBoxElement.setSelectedIndex(selectedIndex);
        }
    }

    /**
     * Restituisce il tipo codice attualmente selezionato tra quelli disponibili
     * nello scenario.
     *
     * @return Il tipo codice selezionato.
     */
    private IDatiTipoCodice getTipoCodiceSelezionato() {
        return this.tipoCodiceModel.getSelectedItem();
    }

    /**
     * Non fa nulla: l'aggiornamento avviene in jRadioButtonStationItemStateChanged.
     *
     * @param evt L'evento associato a questa funzione.
     */
    final void jRadioButtonStationActionPerformed(final java.awt.event.ActionEvent evt) {

    }

    /**
     * Attualmente non viene usata.
     *
     * @param evt L'evento associato a questa funzione.
     */
    final void jRadioButtonCorridorActionPerformed(final java.awt.event.ActionEvent evt) {

    }

    /**
     * Aggiorna il tipo di elementi dentro alla finestra.
     *
     * @param evt L'evento associato a questa funzione.
     */
    final void jRadioButtonStationItemStateChanged(final java.awt.event.ItemEvent evt) {
        // State change 1 is ItemEvent.SELECTED, so only the newly selected button refreshes the
        // list; the deselected one does nothing. For stations the direction buttons are relabelled
        // as departure and arrival, because a station analysis stores PARTENZA for departures and
        // ARRIVO for arrivals at the station itself.
        if (evt.getStateChange() == 1) {
            this.updateElementsList();
            this.jRadioButtonForward.setText(this.testi.getString("TrainInterval.partenza"));
            this.jRadioButtonBackward.setText(this.testi.getString("TrainInterval.arrivo"));
        }
    }

    /**
     * Aggiorna il tipo di elementi dentro alla finestra.
     *
     * @param evt L'evento associato a questa funzione.
     */
    final void jRadioButtonEdgeItemStateChanged(final java.awt.event.ItemEvent evt) {
        // Edges use outbound and return labels: PARTENZA entries count trains leaving along the
        // chosen edge, and ARRIVO entries count trains leaving along its opposite edge.
        if (evt.getStateChange() == 1) {
            this.updateElementsList();
            this.jRadioButtonForward.setText(this.testi.getString("DiagrammaUtilizzo.andata"));
            this.jRadioButtonBackward.setText(this.testi.getString("DiagrammaUtilizzo.ritorno"));
        }
    }

    /**
     * Aggiorna il tipo di elementi dentro alla finestra.
     *
     * @param evt L'evento associato a questa funzione.
     */
    final void jRadioButtonCorridorItemStateChanged(final java.awt.event.ItemEvent evt) {
        // Corridors use the same outbound and return labels as edges, with PARTENZA standing for
        // the corridor edges and ARRIVO for their inverse edges.
        if (evt.getStateChange() == 1) {
            this.updateElementsList();
            this.jRadioButtonForward.setText(this.testi.getString("DiagrammaUtilizzo.andata"));
            this.jRadioButtonBackward.setText(this.testi.getString("DiagrammaUtilizzo.ritorno"));
        }
    }

    /**
     * Viene chiamata quando si vuole fare un'analisi tramite il metodo della
     * capacità.
     *
     * @param evt L'evento che ha azionato questa funzione.
     */
    final void jButtonCalculateCapacityActionPerformed(final java.awt.event.ActionEvent evt) {
        this.calculateCapacity();
    }

    /**
     * Eseguita quando si clicca il {@link JCheckBox} per inserire i treni di
     * passaggio nell'analisi. Non fa nulla.
     *
     * @param evt L'evento che ha azionato questa funzione.
     */
    final void jCheckBoxIncludePassingActionPerformed(final java.awt.event.ActionEvent evt) {
    }

    /**
     * Aggiorna la tabella a seguito del cambiamento del direzione di marcia.
     *
     * @param evt L'evento che ha azionato questa funzione.
     */
    final void jRadioButtonBackwardActionPerformed(final java.awt.event.ActionEvent evt) {
        // A direction change only refilters the last computed distribution through reloadTable,
        // which also refreshes the chart; nothing is recalculated.
        this.reloadTable();
    }

    /**
     * Aggiorna la tabella a seguito del cambiamento del direzione di marcia.
     *
     * @param evt L'evento che ha azionato questa funzione.
     */
    final void jRadioButtonForwardActionPerformed(final java.awt.event.ActionEvent evt) {
        this.reloadTable();
    }

    /**
     * Viene chiamata quando si vuole fare un'analisi tramite il metodo
     * dell'headway.
     *
     * @param evt L'evento che ha azionato questa funzione.
     */
    final void jButtonCalculateHeadwayActionPerformed(final java.awt.event.ActionEvent evt) {
        this.calculateHeadway();
    }

    /**
     * Esegue l'analisi, usando il metodo della capacità.
     */
    private void calculateCapacity() {
        // Counts passages per station and per time bucket. The window comes from the date picker
        // plus the begin hour and time span texts, and the bucket length from the interval field
        // in seconds. Each branch below counts a passage by merging 1 into distribuzione, under a
        // key made of the passage, passage type, station and bucket index. A NumberFormatException
        // from any parse is printed and ends the calculation.
        try {
            /**
             * Contiene i dati sulla posizione degli orari di inizio e di fine
             * dell'analisi.
             */
            this.timeInterval = trenoBase.scenario.timeIntervalForDateAndHours(this.datePicker1.getDate(),
                    this.jTextFieldBeginHour.getText(), this.jTextFieldTimeSpan.getText());
            /**
             * Intervallo tra due analisi.
             */
            this.interval = Integer.parseInt(this.jTextFieldHourlyInterval.getText());
            // A zero or negative interval stops the calculation here, before the previous results
            // are cleared. The check is also needed because valoreToIndiceIntervallo would loop
            // forever with a step of zero or less, and the reload methods divide by this value.
            if (this.interval <= 0) {
                return;
            }
            // Ids of the active collections; every branch drops passages of trains whose
            // collection is not in this set.
            Set<Integer> collezioniAttive = this.dataAccessor.getCompositionStore().getCollections().values().stream()
                    .filter(c -> c.attivo)
                    .map(c -> c.idCollezione)
                    .collect(Collectors.toSet());
            //pulisco i dati
            this.localitaOrdinate.clear();
            //località già inserite in localitaOrdinate
            Map<Integer, Boolean> found = new HashMap<>();
            // Both result holders are read by the reload methods, so they are emptied before
            // refilling. found remembers the station ids already added to localitaOrdinate, so
            // each station is listed once, in the order it is first met.
            this.distribuzione.clear();
            //<<<stazione>>>
            if (this.jRadioButtonStation.isSelected()) {
                /**
                 * Stazione di interesse.
                 */
                DatiLocalita localitaScelta = this.mapTipoCodiceDescrizioneLocalita.get(this.getTipoCodiceSelezionato()).get(
                        (String) this.jComboBoxElement.getSelectedItem());
                // For a station, localitaOrdinate holds just that station. Passages are requested
                // for every edge that starts or ends there, then narrowed to those recorded at the
                // station itself.
                final int idLocalitaScelta = localitaScelta.idLocalita;
                this.localitaOrdinate.add(localitaScelta);
                Set<Integer> idArchi = this.dataAccessor.getInfrastruttura().getArchi()
                        .values().stream()
                        .filter(t -> t.idLocalitaDestinazione == idLocalitaScelta || t.idLocalitaProvenienza == idLocalitaScelta)
                        .map(d -> d.idArco)
                        .collect(Collectors.toSet());
                // Each remaining passage can count twice: once in its arrival bucket if the
                // arrival falls within the window, and once in its departure bucket if the
                // departure does. Both window bounds are inclusive, and a null arrival or
                // departure is not counted. Transit passages count only while the passing-trains
                // box is ticked.
                this.dataAccessor.getPassaggi().findPassages(this.timeInterval, idArchi)
                        .stream()
                        .filter(p -> collezioniAttive.contains(dataAccessor.getTreni().getCollezioneTreno(p.train)))
                        .filter(p -> p.station == localitaScelta.idLocalita)
                        .forEach(p -> {
                            int idLocalita = p.station;
                            if (this.jCheckBoxIncludePassing.isSelected()
                                    || !TipoPassaggio.TRANSITO.equals(p.passageType)) {
                                //arrivo
                                if (p.absoluteArrival != null && p.absoluteArrival >= this.timeInterval.getTempoInizio()
                                        && p.absoluteArrival <= this.timeInterval.getTempoFine()) {
                                    // Example: with a window starting at 3600 and a 900 second
                                    // interval, an arrival at 4800 gets bucket index 1 and adds 1
                                    // to the ARRIVO entry under that key.
                                    ChiaveDistribuzione mDistribuzione = new ChiaveDistribuzione(p, TipoPassaggio.ARRIVO,
                                            idLocalita, this.valoreToIndiceIntervallo(this.timeInterval.
                                                    getTempoInizio(), this.interval, p.absoluteArrival));
                                    this.distribuzione.merge(mDistribuzione, 1, (a, b) -> (a + b));
                                }
                                //partenza
                                if (p.absoluteDeparture != null && p.absoluteDeparture >= this.timeInterval.getTempoInizio()
                                        && p.absoluteDeparture <= this.timeInterval.getTempoFine()) {
                                    ChiaveDistribuzione mDistribuzione = new ChiaveDistribuzione(p, TipoPassaggio.PARTENZA,
                                            idLocalita, this.valoreToIndiceIntervallo(this.timeInterval.
                                                    getTempoInizio(), this.interval, p.absoluteDeparture));
                                    this.distribuzione.merge(mDistribuzione, 1, (a, b) -> (a + b));
                                }
                            }
                        });
            } //<<<arco>>>
            else if (this.jRadioButtonEdge.isSelected()) {
                /**
                 * Arco scelto come riferimento.
                 */
                DatiArco arcoScelto = this.mapTipoCodiceDescrizioneArco.get(this.getTipoCodiceSelezionato()).get(
                        (String) this.jComboBoxElement.getSelectedItem());
                // The opposite edge is the first edge on the same line whose two ends are swapped;
                // Objects.equals also lets two edges with no line match each other. When one
                // exists, passages on both edges are requested so that both running directions can
                // be counted.
                DatiArco arcoCoincidente = this.dataAccessor.getInfrastruttura().getArchi()
                        .values().stream()
                        .filter(t -> Objects.equals(t.idLinea, arcoScelto.idLinea)
                        && (t.idLocalitaDestinazione == arcoScelto.idLocalitaProvenienza)
                        && (t.idLocalitaProvenienza == arcoScelto.idLocalitaDestinazione))
                        .findFirst().orElse(null);
                this.dataAccessor.getPassaggi().findPassages(this.timeInterval,
                        (arcoCoincidente == null)
                        ? Collections.singleton(arcoScelto.idArco)
                        : Arrays.asList(arcoScelto.idArco, arcoCoincidente.idArco))
                        .stream()
                        .filter(p -> collezioniAttive.contains(dataAccessor.getTreni().getCollezioneTreno(p.train)))
                        .filter(p -> p.station == arcoScelto.idLocalitaDestinazione || p.station == arcoScelto.idLocalitaProvenienza)
                        .filter(p -> p.absoluteDeparture != null)
                        .filter(p -> p.arc != null)
                        .forEach(p -> {
                            // The departure time is used for both directions, because only
                            // departures onto an edge are counted; the filters above guarantee it
                            // is not null.
                            int idLocalita = p.station;
                            int uscita = p.absoluteDeparture;
                            // Each station met at either end is appended once, before the time
                            // check, so it is listed even when none of its passages falls inside
                            // the window. The inner stream scans every station of the
                            // infrastructure for each passage.
                            this.localitaOrdinate.addAll(
                                    this.dataAccessor.getInfrastruttura().getLocalita().values().stream()
                                    .filter((DatiLocalita sta) -> {
                                        boolean outcome = (sta.idLocalita == p.station && !found.getOrDefault(sta.idLocalita, false));
                                        if (outcome) {
                                            found.put(sta.idLocalita, true);
                                        }
                                        return outcome;
                                    }).collect(Collectors.toList())
                            );
                            // Departures outside the inclusive window add nothing further.
                            if (uscita > this.timeInterval.getTempoFine() || uscita < this.timeInterval.getTempoInizio()) {
                                return;
                            }
                            /**-
                             * Se è selezionata l'opzione di ignorare i treni di transito, questi
                             * passaggi non vengono contati.
                             */
                            if (this.jCheckBoxIncludePassing.isSelected()
                                    || !TipoPassaggio.TRANSITO.equals(p.passageType)) {
                                // A departure from the chosen edge's origin along that edge counts
                                // as PARTENZA and is shown with the forward button. A departure
                                // from the opposite edge's origin along the opposite edge counts
                                // as ARRIVO and is shown with the backward button. Passages at an
                                // edge end that leave along neither edge are not counted.
                                if (p.station == arcoScelto.idLocalitaProvenienza
                                        && p.arc == arcoScelto.idArco) {
                                    ChiaveDistribuzione mDistribuzione = new ChiaveDistribuzione(p, TipoPassaggio.PARTENZA,
                                            idLocalita, this.valoreToIndiceIntervallo(this.timeInterval.
                                                    getTempoInizio(), this.interval, uscita));
                                    this.distribuzione.merge(mDistribuzione, 1, (a, b) -> (a + b));
                                }
                                if (arcoCoincidente != null) {
                                    if (p.station == arcoCoincidente.idLocalitaProvenienza
                                            && p.arc == arcoCoincidente.idArco) {
                                        ChiaveDistribuzione mDistribuzione = new ChiaveDistribuzione(p, TipoPassaggio.ARRIVO,
                                                idLocalita, this.valoreToIndiceIntervallo(this.timeInterval.
                                                        getTempoInizio(), this.interval, uscita));
                                        this.distribuzione.merge(mDistribuzione, 1, (a, b) -> (a + b));
                                    }
                                }
                            }
                        });
            } //<<<corridoio>>>
            else {
                // With no corridor selected there is nothing to analyse; this return happens after
                // the previous results were already cleared.
                if (this.jComboBoxElement.getSelectedItem() == null) {
                    return;
                }
                // Each corridor edge is processed like a single edge, except that its return edge
                // is the one named by idArcoInverso rather than one searched by line and ends.
                // found is shared across all corridor edges, so a station common to two edges is
                // listed once.
                this.mapTipoCodiceDescrizioneCorridoio.get((String) this.jComboBoxElement.getSelectedItem()).
                        getDatiCorridoioArchi().forEach(cA -> {
                            DatiArco arcoAndata = this.dataAccessor.getInfrastruttura().getArchi().values().stream()
                            .filter(t -> t.idArco == cA.idArco).findFirst().get();
                            DatiArco arcoRitorno = this.dataAccessor.getInfrastruttura().getArchi().values().stream()
                            .filter(t -> t.idArco == cA.idArcoInverso).findFirst().orElse(null);
                            // Requests passages on the corridor edge and, when present, its
                            // inverse edge, narrowed to those at either end of the corridor edge.
                            this.dataAccessor.getPassaggi().findPassages(this.timeInterval,
                                    (arcoRitorno == null)
                                    ? Collections.singleton(arcoAndata.idArco) : Arrays.asList(arcoAndata.idArco,
                                            arcoRitorno.idArco))
                                    .stream()
                                    .filter(p -> collezioniAttive.contains(dataAccessor.getTreni().getCollezioneTreno(p.train)))
                                    .filter(p -> p.station == arcoAndata.idLocalitaDestinazione
                                    || p.station == arcoAndata.idLocalitaProvenienza)
                                    .filter(p -> p.absoluteDeparture != null)
                                    .filter(p -> p.arc != null)
                                    .forEach(p -> {
                                        int idLocalita = p.station;
                                        int uscita = p.absoluteDeparture;
                                        // Applies the same single-insertion rule for stations as
                                        // the edge branch, across the whole corridor.
                                        this.localitaOrdinate.addAll(
                                                this.dataAccessor.getInfrastruttura().getLocalita().values().stream()
                                                .filter((DatiLocalita sta) -> {
                                                    boolean outcome = (sta.idLocalita == p.station && !found.getOrDefault(sta.idLocalita, false));
                                                    if (outcome) {
                                                        found.put(sta.idLocalita, true);
                                                    }
                                                    return outcome;
                                                }).collect(Collectors.toList())
                                        );
                                        if (uscita > this.timeInterval.getTempoFine() || uscita < this.timeInterval.getTempoInizio()) {
                                            return;
                                        }
                                        /**-
                                         * Se è selezionata l'opzione di ignorare i treni di transito, questi
                                         * passaggi non vengono contati.
                                         */
                                        if (this.jCheckBoxIncludePassing.isSelected()
                                                || !TipoPassaggio.TRANSITO.equals(p.passageType)) {
                                            // Departures along the corridor edge count as PARTENZA
                                            // and departures along its inverse edge as ARRIVO,
                                            // both bucketed by departure time.
                                            if (p.station == arcoAndata.idLocalitaProvenienza
                                                    && p.arc == arcoAndata.idArco) {
                                                ChiaveDistribuzione mDistribuzione = new ChiaveDistribuzione(p,
                                                        TipoPassaggio.PARTENZA,
                                                        idLocalita, this.valoreToIndiceIntervallo(this.timeInterval.
                                                                getTempoInizio(), this.interval, uscita));
                                                this.distribuzione.merge(mDistribuzione, 1, (a, b) -> (a + b));
                                            }
                                            if (arcoRitorno != null) {
                                                if (p.station == arcoRitorno.idLocalitaProvenienza
                                                        && p.arc == arcoRitorno.idArco) {
                                                    ChiaveDistribuzione mDistribuzione = new ChiaveDistribuzione(p,
                                                            TipoPassaggio.ARRIVO,
                                                            idLocalita, this.valoreToIndiceIntervallo(this.timeInterval.
                                                                    getTempoInizio(), this.interval, uscita));
                                                    this.distribuzione.merge(mDistribuzione, 1, (a, b) -> (a + b));
                                                }
                                            }
                                        }
                                    });
                        });
            }
            /**
             * Durata dell'analisi in ore.
             */
            this.timeSpan = Integer.parseInt(this.jTextFieldTimeSpan.getText().trim());
            // timeSpan is parsed only after the counting, from the trimmed text. reloadTable
            // rebuilds the table dataset and then the chart.
            this.reloadTable();
            // A zero item margin makes the bars of different stations within one bucket touch; the
            // plot background becomes light grey.
            CategoryPlot plot = (CategoryPlot) this.graficoIntervalloTreni.getPlot();
            ((BarRenderer) plot.getRenderer()).setItemMargin(0.0);
            plot.setBackgroundPaint(new Color(240, 240, 240));
            // The title becomes the element name followed by the capacity label, and the range
            // axis gets the capacity label, replacing whatever a headway run had set.
            this.chartPanel.getChart().setTitle(this.jComboBoxElement.getSelectedItem().toString() + " - " //$NON-NLS-1$
                    + this.testi.getString("TrainInterval.capacita")); //$NON-NLS-1$
            plot.getRangeAxis().setLabel(this.testi.getString("TrainInterval.nomeAsseOrdinateGrafico")); //$NON-NLS-1$
        } catch (NumberFormatException nfe) {
            // Reached when a text field does not hold an integer; the message goes only to
            // standard output, and the window shows no error.
            System.out.println("NFE: Some number was not inserted or is not valid!"); //$NON-NLS-1$
        }
    }

    /**
     * Esegue l'analisi, usando il metodo del headway.
     */
    private void calculateHeadway() {
        // Measures headways instead of counts. Passages go to two HeadwayHelper objects instead of
        // being merged into distribuzione, and loadHeadWayDataIntoDistribuzione then writes
        // per-bucket values into distribuzione for the reload methods. Unlike calculateCapacity,
        // the begin hour and time span are parsed as integers before the window is built, so an
        // invalid value there stops the calculation before timeInterval changes.
        try {
            /**
             * Inizio dell'intervallo di tempo da studiare.
             */
            final int beginHour = Integer.parseInt(this.jTextFieldBeginHour.getText());
            /**
             * Lunghezza dell'intervallo da studiare.
             */
            this.timeSpan = Integer.parseInt(this.jTextFieldTimeSpan.getText());
            /**
             * TimeInterval di confronto, contiene i dati sulla posizione degli orari
             * di inizio e di fine dell'analisi.
             */
            this.timeInterval = trenoBase.scenario.timeIntervalForDateAndHours(this.datePicker1.getDate(),
                    beginHour, this.timeSpan);
            /**
             * TimeInterval usato per inserire i dati appropriati nella
             * distribuzione: lo stesso timeInterval da cui contano le etichette
             * degli intervalli.
             */
            TimeInterval ti = this.timeInterval;
            this.interval = Integer.parseInt(this.jTextFieldHourlyInterval.getText());
            // Same guard as in calculateCapacity: a non-positive interval stops before clearing,
            // and valoreToIndiceIntervallo needs a positive step.
            if (this.interval <= 0) {
                return;
            }
            // Active collection ids, used to drop passages of inactive collections exactly as in
            // the capacity analysis.
            Set<Integer> collezioniAttive = this.dataAccessor.getCompositionStore().getCollections().values().stream()
                    .filter(c -> c.attivo)
                    .map(c -> c.idCollezione)
                    .collect(Collectors.toSet());
            // Results are cleared before refilling; found again keeps each station listed once.
            this.localitaOrdinate.clear();
            //località già inserite in localitaOrdinate
            Map<Integer, Boolean> found = new HashMap<>();
            this.distribuzione.clear();
            //<<<headway>>>
            //corrispondono a due headway distinti, la partenza e l'arrivo
            HeadwayHelper firstHew = new HeadwayHelper(this);
            HeadwayHelper secondHew = new HeadwayHelper(this);
            //<<<stazione>>>
            if (this.jRadioButtonStation.isSelected()) {
                /**
                 * Stazione di interesse.
                 */
                DatiLocalita localitaCorrente = this.mapTipoCodiceDescrizioneLocalita.get(this.getTipoCodiceSelezionato()).get(
                        (String) this.jComboBoxElement.getSelectedItem());
                // Station selection works as in calculateCapacity: the station alone is listed,
                // and passages on its edges are narrowed to those at the station.
                int idLocalitaCorrente = localitaCorrente.idLocalita;
                this.localitaOrdinate.add(localitaCorrente);
                Set<Integer> idArcoSet = this.dataAccessor.getInfrastruttura().getArchi()
                        .values().stream()
                        .filter(t -> t.idLocalitaDestinazione == idLocalitaCorrente
                        || t.idLocalitaProvenienza == idLocalitaCorrente)
                        .map(d -> d.idArco)
                        .collect(Collectors.toSet());
                this.dataAccessor.getPassaggi().findPassages(ti, idArcoSet)
                        .stream()
                        .filter(p -> collezioniAttive.contains(dataAccessor.getTreni().getCollezioneTreno(p.train)))
                        .filter(p -> p.station == localitaCorrente.idLocalita)
                        .forEach(p -> {
                            int idLocalita = p.station;
                            if (this.jCheckBoxIncludePassing.isSelected()
                                    || !TipoPassaggio.TRANSITO.equals(p.passageType)) {
                                //arrivo
                                if (p.absoluteArrival != null && p.absoluteArrival >= ti.getTempoInizio()
                                        && p.absoluteArrival <= ti.getTempoFine()) {
                                    // Arrivals inside the inclusive window go to firstHew and
                                    // departures to secondHew, each with its bucket index. These
                                    // addData calls pass the passage type again as a fifth
                                    // argument.
                                    firstHew.addData(p, TipoPassaggio.ARRIVO, idLocalita,
                                            this.valoreToIndiceIntervallo(ti.getTempoInizio(), this.interval, p.absoluteArrival),
                                            TipoPassaggio.ARRIVO);
                                }
                                //partenza
                                if (p.absoluteDeparture != null && p.absoluteDeparture >= ti.getTempoInizio()
                                        && p.absoluteDeparture <= ti.getTempoFine()) {
                                    secondHew.addData(p, TipoPassaggio.PARTENZA, idLocalita,
                                            this.valoreToIndiceIntervallo(ti.getTempoInizio(), this.interval, p.absoluteDeparture),
                                            TipoPassaggio.PARTENZA);
                                }
                            }
                        });
            } //<<<arco>>>
            else if (this.jRadioButtonEdge.isSelected()) {
                /**
                 * Arco scelto come riferimento.
                 */
                DatiArco arcoCorrente = this.mapTipoCodiceDescrizioneArco.get(this.getTipoCodiceSelezionato()).get(
                        (String) this.jComboBoxElement.getSelectedItem());
                // The opposite edge is found as in calculateCapacity, and passages on both edges
                // are requested when it exists.
                DatiArco arcoCoincidente = this.dataAccessor.getInfrastruttura().getArchi()
                        .values().stream()
                        .filter(t -> Objects.equals(t.idLinea, arcoCorrente.idLinea)
                        && (t.idLocalitaDestinazione == arcoCorrente.idLocalitaProvenienza)
                        && (t.idLocalitaProvenienza == arcoCorrente.idLocalitaDestinazione))
                        .findFirst().orElse(null);
                this.dataAccessor.getPassaggi().findPassages(ti,
                        (arcoCoincidente == null)
                        ? Collections.singleton(arcoCorrente.idArco) : Arrays.asList(arcoCorrente.idArco,
                                arcoCoincidente.idArco))
                        .stream()
                        .filter(p -> collezioniAttive.contains(dataAccessor.getTreni().getCollezioneTreno(p.train)))
                        .filter(p -> p.station == arcoCorrente.idLocalitaDestinazione || p.station == arcoCorrente.idLocalitaProvenienza)
                        .filter(p -> p.absoluteDeparture != null)
                        .filter(p -> p.arc != null)
                        .forEach(p -> {
                            int idLocalita = p.station;
                            int uscita = p.absoluteDeparture;
                            // Stations are listed once each, before the window check, as in the
                            // capacity analysis.
                            this.localitaOrdinate.addAll(
                                    this.dataAccessor.getInfrastruttura().getLocalita().values().stream()
                                    .filter((DatiLocalita sta) -> {
                                        boolean outcome = (sta.idLocalita == p.station && !found.getOrDefault(sta.idLocalita, false));
                                        if (outcome) {
                                            found.put(sta.idLocalita, true);
                                        }
                                        return outcome;
                                    }).collect(Collectors.toList())
                            );
                            if (uscita > ti.getTempoFine() || uscita < ti.getTempoInizio()) {
                                return;
                            }
                            /**-
                             * Se è selezionata l'opzione di ignorare i treni di transito, questi
                             * passaggi non vengono contati.
                             */
                            if (this.jCheckBoxIncludePassing.isSelected()
                                    || !TipoPassaggio.TRANSITO.equals(p.passageType)) {
                                // Departures along the chosen edge enter firstHew as PARTENZA and
                                // departures along the opposite edge as ARRIVO, both bucketed by
                                // departure time.
                                if (p.station == arcoCorrente.idLocalitaProvenienza
                                        && p.arc == arcoCorrente.idArco) {
                                    firstHew.addData(p, TipoPassaggio.PARTENZA, idLocalita,
                                            this.valoreToIndiceIntervallo(ti.getTempoInizio(), this.interval, uscita));
                                }
                                if (arcoCoincidente != null) {
                                    if (p.station == arcoCoincidente.idLocalitaProvenienza
                                            && p.arc == arcoCoincidente.idArco) {
                                        firstHew.addData(p, TipoPassaggio.ARRIVO, idLocalita,
                                                this.valoreToIndiceIntervallo(ti.getTempoInizio(), this.interval, uscita));
                                    }
                                }
                            }
                        });
            } //<<<corridoio>>>
            else {
                if (this.jComboBoxElement.getSelectedItem() == null) {
                    return;
                }
                // Corridor edges are handled one by one as in calculateCapacity, but feed firstHew
                // only.
                this.mapTipoCodiceDescrizioneCorridoio.get((String) this.jComboBoxElement.getSelectedItem()).
                        getDatiCorridoioArchi().forEach((DatiCorridoioArco cA) -> {
                            DatiArco arcoAndata = this.dataAccessor.getInfrastruttura().getArchi().values().stream()
                            .filter(t -> t.idArco == cA.idArco).findFirst().get();
                            DatiArco arcoRitorno = this.dataAccessor.getInfrastruttura().getArchi().values().stream()
                            .filter(t -> t.idArco == cA.idArcoInverso).findFirst().orElse(null);
                            this.dataAccessor.getPassaggi().findPassages(ti, (arcoRitorno == null) ? Collections.singleton(arcoAndata.idArco)
                                    : Arrays.asList(arcoAndata.idArco, arcoRitorno.idArco))
                                    .stream()
                                    .filter(p -> collezioniAttive.contains(dataAccessor.getTreni().getCollezioneTreno(p.train)))
                                    .filter(p -> p.station == arcoAndata.idLocalitaDestinazione
                                    || p.station == arcoAndata.idLocalitaProvenienza)
                                    .filter(p -> p.absoluteDeparture != null)
                                    .filter(p -> p.arc != null)
                                    .forEach(p -> {
                                        int idLocalita = p.station;
                                        int uscita = p.absoluteDeparture;
                                        this.localitaOrdinate.addAll(
                                                this.dataAccessor.getInfrastruttura().getLocalita().values().stream()
                                                .filter((DatiLocalita sta) -> {
                                                    boolean outcome = (sta.idLocalita == p.station && !found.getOrDefault(sta.idLocalita, false));
                                                    if (outcome) {
                                                        found.put(sta.idLocalita, true);
                                                    }
                                                    return outcome;
                                                }).collect(Collectors.toList())
                                        );
                                        if (uscita > ti.getTempoFine() || uscita < ti.getTempoInizio()) {
                                            return;
                                        }
                                        /**-
                                         * Se è selezionata l'opzione di ignorare i treni di transito, questi
                                         * passaggi non vengono contati.
                                         */
                                        if (this.jCheckBoxIncludePassing.isSelected()
                                                || !TipoPassaggio.TRANSITO.equals(p.passageType)) {
                                            if (p.station == arcoAndata.idLocalitaProvenienza
                                                    && p.arc == arcoAndata.idArco) {
                                                firstHew.addData(p, TipoPassaggio.PARTENZA, idLocalita,
                                                        this.valoreToIndiceIntervallo(ti.getTempoInizio(), this.interval, uscita));
                                            }
                                            if (arcoRitorno != null) {
                                                if (p.station == arcoRitorno.idLocalitaProvenienza
                                                        && p.arc == arcoRitorno.idArco) {
                                                    firstHew.addData(p, TipoPassaggio.ARRIVO, idLocalita,
                                                            this.valoreToIndiceIntervallo(ti.getTempoInizio(), this.interval, uscita));
                                                }
                                            }
                                        }
                                    });
                        });
            }
            // Turns the helpers' per-station data into distribuzione entries. It must run after
            // all passages are added and before reloadTable reads distribuzione.
            this.loadHeadWayDataIntoDistribuzione(firstHew, secondHew);
            this.reloadTable();

            // Applies the same chart styling as the capacity analysis, with the headway title
            // suffix and axis label.
            CategoryPlot plot = (CategoryPlot) this.graficoIntervalloTreni.getPlot();
            ((BarRenderer) plot.getRenderer()).setItemMargin(0.0);
            plot.setBackgroundPaint(new Color(240, 240, 240));
            this.chartPanel.getChart().setTitle(this.jComboBoxElement.getSelectedItem().toString() + " - " //$NON-NLS-1$
                    + this.testi.getString("TrainInterval.headway")); //$NON-NLS-1$
            plot.getRangeAxis().setLabel(this.testi.getString("TrainInterval.nomeAsseOrdinateGraficoHeadway")); //$NON-NLS-1$
        } catch (NumberFormatException nfe) {
            System.out.println("NFE: Some number was not inserted or is not valid!"); //$NON-NLS-1$
        }
    }

    /**
     * Loads HeadwayHelper's data into principal distribuzione in a way that can
     * be better loaded into the graph.
     *
     * @param firstHew The first headway helper to be used.
     * @param secondHew The second headway helper to be used.
     */
    public void loadHeadWayDataIntoDistribuzione(HeadwayHelper firstHew, HeadwayHelper secondHew) {
        // For edge and corridor analyses only firstHew was filled, so it stands in for secondHew
        // and both passage types are read from it.
        if (!this.jRadioButtonStation.isSelected()) {
            secondHew = firstHew;
        }
        // Stations are visited in localitaOrdinate order. A station gets entries only when one of
        // the helpers has HeadwayData for it, looked up first in firstHew and then in secondHew.
        for (DatiLocalita localitaCorrente : this.localitaOrdinate) {
            HeadwayHelper.HeadwayData localitaHew = firstHew.getStationHeadwayData(localitaCorrente.idLocalita);
            localitaHew = (localitaHew == null) ? secondHew.getStationHeadwayData(localitaCorrente.idLocalita) : localitaHew;
            if (localitaHew == null) {
                continue;
            }
            // Each bucket gets one PARTENZA entry valued from secondHew and one ARRIVO entry
            // valued from firstHew, written with put so they replace rather than add. Integer
            // division sets the bucket count: a duration of 7000 seconds with a 1800 second
            // interval gives buckets 0 to 2, and the trailing 1600 seconds get no bucket.
            for (int index = 0; index < (this.timeInterval.getSecondiDurata() / this.interval); index++) {
                ChiaveDistribuzione mapKey = new ChiaveDistribuzione(localitaHew.datiPercorso, TipoPassaggio.PARTENZA,
                        localitaHew.idLocalita, index);
                this.distribuzione.put(mapKey, secondHew.getStationHeadway(localitaCorrente.idLocalita, index, TipoPassaggio.PARTENZA));
                mapKey = new ChiaveDistribuzione(localitaHew.datiPercorso, TipoPassaggio.ARRIVO,
                        localitaHew.idLocalita, index);
                this.distribuzione.put(mapKey, firstHew.getStationHeadway(localitaCorrente.idLocalita, index, TipoPassaggio.ARRIVO));
            }
        }
    }

    /**
     * Restituisce se la stazione è nascosta nel grafico.
     *
     * @param nomeStazione Il nome della stazione da controllare.
     * @return True se la stazione è nascosta, false altrimenti.
     */
    public boolean isStationHidden(final String nomeStazione) {
        // Keys are the station id in string form, as built in reloadGraph from p.station, not
        // station descriptions.
        return this.localitaNascoste.contains(nomeStazione);
    }

    /**
     * Ottiene il numero di stazioni nascoste nel grafico.
     *
     * @return intero con il numero delle stazioni nascoste.
     */
    public int getHiddenStationsSize() {
        return this.localitaNascoste.size();
    }

    /**
     * Mostra o nasconde una stazione dentro al grafico.
     *
     * @param stationCode il codice numerico della stazione da mostrare.
     * @param show Boolean che indica se la stazione sarà mostrata.
     * @param reload Se si vuole ricaricare il grafico dopo il cambiamento A
     * livello grafico.
     */
    public void showStationOnGraph(final String stationCode, final boolean show, boolean reload) {
        // Hiding an already hidden station, or showing a visible one, leaves the set unchanged.
        // Only the chart honours this set; reloadTable still lists hidden stations.
        if (show) {
            this.localitaNascoste.remove(stationCode);
        } else {
            this.localitaNascoste.add(stationCode);
        }
        // Callers changing several stations can pass false and reload once at the end.
        if (reload) {
            this.reloadGraph();
        }
    }

    /**
     * Mostra o nasconde una stazione dentro al grafico.
     *
     * @param stationCode il codice numerico della stazione da mostrare.
     * @param show Boolean che indica se la stazione sarà mostrata.
     */
    public void showStationOnGraph(final String stationCode, final boolean show) {
        this.showStationOnGraph(stationCode, show, true);
    }

    /**
     * Ricarica il grafico. Da chiamarsi dopo una {@code calculate} ad esempio.
     */
    public void reloadGraph() {
        // interval is 0 until a calculation has run, and stays non-positive after one rejected by
        // the interval check; returning here avoids dividing by it below.
        if (this.interval <= 0) {
            return;
        }
        this.datasetGrafico.clear();
        // The first loop finds the first station in localitaOrdinate with a visible entry and adds
        // a zero for it in every bucket. DefaultCategoryDataset orders columns by first insertion,
        // so this fixes the buckets in time order and includes empty ones. One series of zeros is
        // enough because all series share the same columns.
        boolean first = false;
        for (DatiLocalita localitaCorrente : this.localitaOrdinate) {
            List<Entry<ChiaveDistribuzione, Integer>> list = this.distribuzione.entrySet()
                    .stream()
                    .filter(l -> l.getKey().getClassifica() == localitaCorrente.idLocalita)
                    .collect(Collectors.toList());
            //decido quali valori a 0 disegnare
            for (Entry<ChiaveDistribuzione, Integer> e : list) {
                StationStop p = e.getKey().getDatiPercorso();
                // A hidden station's entries are skipped, so a later entry or station provides the
                // zero row.
                if (this.localitaNascoste.contains(p.station + "")) { //$NON-NLS-1$
                    continue;
                }
                for (int index = 0; index < (this.timeInterval.getSecondiDurata() / this.interval); index++) {
                    this.datasetGrafico.addValue(0,
                            this.getDescrizioneLocalita(p.station),
                            new Intervallo(index, this.interval, this.timeInterval.getTempoInizio(), this.dateFormatEnd));
                }
                first = true;
                break;
            }
            if (first) {
                break;
            }
        }
        // The second loop writes the real values. Entries whose bucket index reaches the bucket
        // count are skipped. Only PARTENZA entries with forward selected, or ARRIVO entries with
        // backward selected, are drawn. addValue replaces the cell for the same station name and
        // bucket, overwriting the seeded zero.
        for (DatiLocalita localitaCorrente : this.localitaOrdinate) {
            List<Entry<ChiaveDistribuzione, Integer>> list = this.distribuzione.entrySet()
                    .stream()
                    .filter(l -> l.getKey().getClassifica() == localitaCorrente.idLocalita)
                    .collect(Collectors.toList());
            for (Entry<ChiaveDistribuzione, Integer> entry : list) {
                if (entry.getKey().getIndiceIntervallo() >= this.timeInterval.getSecondiDurata() / this.interval) {
                    continue;
                }
                int y = entry.getValue();
                TipoPassaggio d = entry.getKey().getTipoPassaggio();
                Intervallo x = new Intervallo(entry.getKey().getIndiceIntervallo(), this.interval,
                        this.timeInterval.getTempoInizio(), this.dateFormatEnd);
                StationStop p = entry.getKey().getDatiPercorso();
                if ((TipoPassaggio.PARTENZA.equals(d) && this.jRadioButtonForward.isSelected())
                        || (TipoPassaggio.ARRIVO.equals(d) && this.jRadioButtonBackward.isSelected())) {
                    // Chart series are keyed by the station description for the current code type,
                    // whereas the table uses the station id string.
                    String nomeStazione = this.getDescrizioneLocalita(p.station);
                    if (this.localitaNascoste.contains(p.station + "")) { //$NON-NLS-1$
                        continue;
                    }
                    this.datasetGrafico.addValue(y,
                            nomeStazione,
                            x);
                }
            }
        }
        // The table model is told its structure changed, because the bucket columns and station
        // rows may differ from the previous run.
        this.jTableModel.fireTableStructureChanged();
    }

    /**
     * Ricarica la tabella. Da chiamarsi dopo una {@code calculate} ad esempio.
     */
    public void reloadTable() {
        // Same guard as reloadGraph: no calculation has produced a usable interval yet.
        if (this.interval <= 0) {
            return;
        }
        // The table dataset and the id-to-name map are cleared and refilled in place, because
        // jTableModel received these very objects.
        this.datasetTabella.clear();
        this.nomiLocalita.clear();
        // Unlike reloadGraph, every listed station with entries gets a zero row across all
        // buckets. Each station therefore appears in the table even with no passages in the
        // selected direction, and hidden stations are not excluded. The inner loop runs again for
        // every entry of the station, setting the same zeros each time.
        for (DatiLocalita localitaCorrente : this.localitaOrdinate) {
            List<Entry<ChiaveDistribuzione, Integer>> list = this.distribuzione.entrySet()
                    .stream()
                    .filter(l -> l.getKey().getClassifica() == localitaCorrente.idLocalita)
                    .collect(Collectors.toList());
            //decido quali valori a 0 disegnare
            for (Entry<ChiaveDistribuzione, Integer> e : list) {
                StationStop p = e.getKey().getDatiPercorso();
                for (int index = 0; index < (this.timeInterval.getSecondiDurata() / this.interval); index++) {
                    this.datasetTabella.addValue(0,
                            p.station + "", //$NON-NLS-1$
                            new Intervallo(index, this.interval, this.timeInterval.getTempoInizio(), this.dateFormatEnd));
                    String nomeStazione = this.getDescrizioneLocalita(p.station);
                    this.nomiLocalita.put(p.station + "", nomeStazione); //$NON-NLS-1$
                }
            }
        }
        // Values are written as in reloadGraph but keyed by station id string. The station name is
        // recorded for every entry, whatever its direction.
        for (DatiLocalita localitaCorrente : this.localitaOrdinate) {
            List<Entry<ChiaveDistribuzione, Integer>> list = this.distribuzione.entrySet()
                    .stream()
                    .filter(l -> l.getKey().getClassifica() == localitaCorrente.idLocalita)
                    .collect(Collectors.toList());
            for (Entry<ChiaveDistribuzione, Integer> entry : list) {
                if (entry.getKey().getIndiceIntervallo() >= this.timeInterval.getSecondiDurata() / this.interval) {
                    continue;
                }
                int y = entry.getValue();
                TipoPassaggio d = entry.getKey().getTipoPassaggio();
                Intervallo x = new Intervallo(entry.getKey().getIndiceIntervallo(), this.interval,
                        this.timeInterval.getTempoInizio(), this.dateFormatEnd);
                StationStop p = entry.getKey().getDatiPercorso();
                if ((TipoPassaggio.PARTENZA.equals(d) && this.jRadioButtonForward.isSelected())
                        || (TipoPassaggio.ARRIVO.equals(d) && this.jRadioButtonBackward.isSelected())) {
                    this.datasetTabella.addValue(y,
                            p.station + "", //$NON-NLS-1$
                            x);

                }
                String nomeStazione = this.getDescrizioneLocalita(p.station);
                this.nomiLocalita.put(p.station + "", nomeStazione); //$NON-NLS-1$
            }
        }
        // The chart is rebuilt after the table data, so every table reload also refreshes the
        // chart.
        this.reloadGraph();
        // Only the first two columns are resized to fit their content.
        autoWidthColumns(0, 1);
    }

    /**
     * Ottiene la descrizione della località corrispondente a quell'id in base
     * al tipo codice selezionato in locale.
     *
     * @param idLocalita id della località
     * @return la descrizione della località
     */
    public String getDescrizioneLocalita(final int idLocalita) {
        // Uses the code type selected now, not the one active at calculation time, so a code-type
        // change renames stations at the next reload. The result is whatever getDescrizione
        // returns, which the constructor treats as possibly null.
        return this.dataAccessor.getInfrastruttura().getLocalita().get(idLocalita).
                getDescrizione(this.tipoCodiceModel.getSelectedItem());
    }

    /**
     *
     * Ottiene il numero del treno specificato.
     *
     * @param passaggio Passaggio generico contenente i dati del treno e della
     * fermata.
     * @return una stringa con il numero del treno.
     */
    public String getNumeroTreno(final StationStop passaggio) {
        return this.dataAccessor.getTreni().getNumeroTreno(passaggio.train);
    }

    /**
     * Corregge le colonne offrendo la possibilità di indicare quali colonne
     * autocorrggere la larghezza.
     *
     * @param cols gli indici delle colonne da autocorreggere.
     */
    public void autoWidthColumns(final int... cols) {
        for (int col : cols) {
            autoWidthColumn(col);
        }
    }

    /**
     * Dato un indice aumenta la dimensione della colonna in modo che riesca a
     * contenere tutti i dati senza limitare.
     *
     * @param columnIndex L'indice
     * (0->{@link com.cymelia.diagrammaUtilizzo.TrainInterval#jTableData tabella})
     * della colonna da considerare nella funzione.
     */
    private void autoWidthColumn(final int columnIndex) {
        // Starts from the column's minimum width and grows to the widest rendered cell plus the
        // horizontal intercell spacing, stopping early once the column's maximum width is reached.
        // Example: cells 40 and 85 pixels wide with spacing 1 give 86, provided the minimum is
        // below that and the maximum above it.
        TableColumn tableColumn = this.jTableData.getColumnModel().getColumn(columnIndex); //get Column
        int preferredWidth = tableColumn.getMinWidth(); //get Minimum witdth
        int maxWidth = tableColumn.getMaxWidth(); //get Maximum witdth
        for (int row = 0; row < this.jTableData.getRowCount(); row++) {
            TableCellRenderer cellRenderer = this.jTableData.getCellRenderer(row, columnIndex);
            int width = this.jTableData.prepareRenderer(cellRenderer, row, columnIndex).getPreferredSize().width
                    + this.jTableData.getIntercellSpacing().width;
            preferredWidth = Math.max(preferredWidth, width);
            //limitiamo
            if (preferredWidth >= maxWidth) {
                preferredWidth = maxWidth;
                break;
            }
        }
        // Column 0 ignores the measured width: its width is set to 30 and its maximum to 70. Every
        // other column gets the measured value as its minimum width, so it never shrinks below its
        // content.
        if (columnIndex == 0) {
            tableColumn.setWidth(30);
            tableColumn.setMaxWidth(70);
        } else {
            tableColumn.setMinWidth(preferredWidth);
        }
    }

    /**
     * Da un tempo ottiene il suo corrispondente indice di tempo.<br>
     * Un valore che cade esattamente sull'inizio di un intervallo viene
     * attribuito all'intervallo precedente.
     *
     * @param inizio Valore di tempo da cui iniziare a calcolare.
     * @param step Lunghezza di tempo di ogni singolo intervallo.
     * @param valore Il tempo da convertire.
     * @return Indice di tempo adeguato al tempo.
     * @see Intervallo
     */
    private static int valoreToIndiceIntervallo(final int inizio, final int step, int valore) {
        // Subtracts the step until the value drops below inizio, which gives (valore - inizio) /
        // step rounded down for a value at or after inizio, and 0 for any earlier value. Example
        // with inizio 3600 and step 900: 4499 gives 0, 4500 gives 1 and 5400 gives 2. The loop
        // runs once per step, and a step of zero or less would never end.
        int count = 0;
        while ((valore -= step) >= inizio) {
            count++;
        }
        return count;
    }

    /**
     * Non implementato perché non necessario.
     *
     * @param filtro il filtro dei treni.
     */
    @Override
    public void dataRefreshed(FiltroTreni filtro) {
        //non necessario
    }

    /**
     * Non implementato perché non necessario.
     */
    @Override
    public void aggiornaBottoneSalva() {
        //non necessario
    }

    /**
     * Creates a vertical bar chart with a placeholder title, localized axis labels, a legend and
     * tooltips, but no URLs; testi must already be loaded. The chart is kept in
     * graficoIntervalloTreni before returning, because the calculate methods reach the plot
     * through that field.
     */
    private JFreeChart creaGraficoTreniCorridoio(CategoryDataset dataset) {
        this.graficoIntervalloTreni = ChartFactory.createBarChart(
                "-", //$NON-NLS-1$
                this.testi.getString("TrainInterval.nomeAsseDominioGrafico"), //$NON-NLS-1$
                this.testi.getString("TrainInterval.nomeAsseOrdinateGrafico"), //$NON-NLS-1$
                dataset,
                PlotOrientation.VERTICAL,
                true, true,
                false
        );
        this.graficoIntervalloTreni.setBackgroundPaint(Color.white);
        final CategoryPlot plot = (CategoryPlot) this.graficoIntervalloTreni.getPlot();
        plot.setBackgroundPaint(Color.white);
        plot.setRangeGridlinePaint(Color.lightGray);
        // Integer tick units keep the range axis on whole numbers, matching the integer counts and
        // headways stored in distribuzione.
        NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
        rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        BarRenderer renderer = (BarRenderer) plot.getRenderer();
        renderer.setDrawBarOutline(false);
        // StandardBarPainter draws flat bars instead of the default gradient.
        renderer.setBarPainter(new StandardBarPainter());
        // Bucket labels are rotated 90 degrees so that many buckets fit along the category axis.
        plot.getDomainAxis().setCategoryLabelPositions(
                CategoryLabelPositions.UP_90
        );
        //serve per rendere evidente la linea dello 0.0
        plot.setRangeZeroBaselinePaint(Color.BLACK);
        plot.setRangeZeroBaselineStroke(new java.awt.BasicStroke(1.0f));
        plot.setRangeZeroBaselineVisible(true);
        return this.graficoIntervalloTreni;
    }
}
