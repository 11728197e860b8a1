/*
 * Swing window that computes the gaps between successive trains at one station of a railway
 * corridor and plots their distribution as a JFreeChart bar histogram, with a text report,
 * threshold fields and CSV or distribution-file exports. The constructor precomputes the train
 * numbers running each way over the corridor, restores saved options, lists the stations and
 * starts a first calculation. HeadwaysCalculator receives the selected trains and day indices and
 * reports back through calcoloHeadwayEffettuato or erroreCalcoloHeadway. createDataset then picks
 * the map for the chosen station and headway type, buckets it by step and redraws bars, subtitles
 * and markers. Option handlers record choices in valoriSalvati.
 */
package com.cymelia.circolato.analisiHeadway;

import com.cymelia.editor.MainWindowController;
import com.cymelia.editor.TrainsListener;
import com.cymelia.database.DateUtils2;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.TimetableFactory;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.circolato.TimeIntervalSource;
import com.cymelia.fondamentali.DistributionFile;
import com.cymelia.fondamentali.DistributionConverter;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.dialogs.LoadingDialog;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.circulation.SeparationTimes;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiCorridoioArco;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.data.xy.XYBarDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.HorizontalAlignment;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.TextAnchor;
import org.jfree.ui.VerticalAlignment;

/**
 *
 * Finestra per il calcolo dell'istogramma degli headways di un corridoio
 *
 */
public class AnalisiHeadway extends BaseFrame implements TrainsListener, AscoltatoreDati  {
	
    /**
     * Supplies the inclusive first and last day indices of the analysed period; calculateHeadways
     * walks that range to build the day set, and the dates subtitle turns both ends into calendar
     * dates.
     */
    private final TimeIntervalSource timeIntervalSource;	
    /**
     * Created once by the first createDataset call and handed to createChart, so the chart stays
     * bound to this object; later redraws only swap the series inside seriesDataset and change the
     * bar width.
     */
    private IntervalXYDataset dataset;
    /**
     * Holds exactly one series after each createDataset run: the old series is removed before the
     * new one is added, which makes the chart repaint with fresh bars.
     */
    private XYSeriesCollection seriesDataset;
    private String titolo;
    private JFreeChart jfreechart;
    /**
     * Passed unchanged to HeadwaysCalculator so it can resolve the corridor's stations.
     */
    private int corridorId;
    /**
     * Ordered list of corridor edges; defineCorridor turns edge i into station i of the list (its
     * origin), plus the last edge's destination, so the list holds size()+1 stations.
     */
    private List<DatiCorridoioArco> corridorEdges;
    /**
     * Locality ids kept in the same order as listModel, one per displayed station.
     */
    private List<Integer> corridorStations;
    /**
     * Sorted train numbers of trains that run over any corridor edge (idArco) or a parallel edge;
     * built once in the constructor, so later timetable changes are not reflected until the window
     * is reopened.
     */
    private Set<String> numeriTrenoDiretti;
    /**
     * Same as numeriTrenoDiretti but built from each edge's idArcoInverso, i.e. trains running the
     * corridor the other way.
     */
    private Set<String> numeriTrenoInversi;
    private MainWindowController trenoBase;    
    private ResourceBundle testi;
    /**
     * Resolves where each train departs after a given edge; getTrainsListOnEdgeOrParallel queries
     * it for every train, and dataRefreshed resets it when the train selection changes.
     */
    private SeparationTimes trainPathResolver;
    /**
     * Train number passed in at opening, or null; it drives the initial direction, the
     * single-train field and the preselected station.
     */
    private String initialTrain;
    /**
     * Reused set of train numbers for the multiple-trains tab; refreshMultipleTrains allocates it
     * on first use and clears it afterwards.
     */
    private Set<String> multipleTrains = null;
    private DefaultListModel<String> listModel;
    /**
     * Raw result for the selected station and headway type: key is a headway in seconds, value is
     * how many train pairs had that headway. Replaced on every createDataset run and read by the
     * report and all three exports.
     */
    Map<Integer,Integer> headwayNonArrotondati;
    /**
     * Turns the raw map into bucketed, cumulative or percentage maps and computes the average,
     * median, report text and threshold results.
     */
    private HeadwayHelper headwayHelper;
    /**
     * Key into each locality's mappaDescrizioni that selects which description is shown for a
     * station.
     */
    private int idTipoCodice;
    /**
     * Timetable access obtained from TimetableFactory for this window; used for infrastructure,
     * train lookups and the calculator.
     */
    private final InterfacciaOrario interfacciaOrario;
    /**
     * Fallback bucket width used when no saved "Step" option exists; 60 matches one minute on the
     * chart's minute axis.
     */
    private static int DEFAULT_STEP = 60;
    /**
     * Bucket width in seconds; headway keys are grouped by it and the chart bar width is derived
     * from it (step 60 gives one-minute bars).
     */
    private int step = DEFAULT_STEP;
    /**
     * The very map stored in TrenoMain.defaultData.sections under "AnalisiHeadway", so every put
     * here is immediately visible to other code reading that section.
     */
    private Map<String, Object> valoriSalvati;
    /**
     * Loading dialog shown while a calculation is running; hidden by the completion and error
     * callbacks.
     */
    private LoadingDialog dialogCaricamento;
    /**
     * Runs the headway calculation and calls back calcoloHeadwayEffettuato on success or
     * erroreCalcoloHeadway on failure.
     */
    private HeadwaysCalculator calcolatore;
    /**
     * True between the start of a calculation and its completion or error callback;
     * calculateHeadways checks it after starting the calculator so the loading dialog is opened
     * only if no callback has already arrived.
     */
    private boolean calcoloIniziato = false;


    /**
     * Creates new form AnalisiHeadway
     */
    public AnalisiHeadway(
    		MainWindowController trenoBase, 
    		int idTipoCodice, 
    		int corridorId, 
    		boolean[] weekdays, 
    		List<DatiCorridoioArco> corridorEdges, 
    		String initialTrain, 
    		TimeIntervalSource timeIntervalSource,
    		InterfacciaOrario timetable) {
    	
    	// The window takes its timetable from TimetableFactory keyed by the main controller and
    	// this window, not from the timetable argument; everything below uses this field.
    	interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);
        this.idTipoCodice = idTipoCodice;
        this.timeIntervalSource = timeIntervalSource;
        this.corridorId = corridorId;
        this.trenoBase = trenoBase;
        // Built on the same timetable so path lookups and train data agree.
        this.trainPathResolver = new SeparationTimes(interfacciaOrario, trenoBase);
        
        // Creating the section on first use guarantees that valoriSalvati is non-null and that the
        // export handlers' get("AnalisiHeadway") calls find a map.
        if (TrenoMain.defaultData.sections.get("AnalisiHeadway") == null) {
        	TrenoMain.defaultData.sections.put("AnalisiHeadway", new HashMap<String, Object>());
        }        
        valoriSalvati = TrenoMain.defaultData.sections.get("AnalisiHeadway");
        
        this.corridorEdges = corridorEdges;
        this.initialTrain = initialTrain;
        
        // Must exist before createDataset, which calls arrotonda on it even for the empty first
        // dataset.
        headwayHelper = new HeadwayHelper();
        
        // The text bundle must be loaded before createDataset and initComponents, which both read
        // translated strings from testi.
        try {
    		testi = ResourceBundle.getBundle("com.cymelia.circolato.analisiHeadway.testi",	TrenoMain.lingua);
    		// If the bundle's VersioneProgramma entry differs from TrenoMain.versioneProgramma, or
    		// the bundle cannot be found, the whole JVM exits with status 0.
    		if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
    			System.exit(0);
    		}
    	} catch (MissingResourceException mre) {
    		System.exit(0);	
    	}					
        
        // The calculator holds a reference to this window so it can deliver results through
        // calcoloHeadwayEffettuato and erroreCalcoloHeadway.
        calcolatore = new HeadwaysCalculator(this, trenoBase, interfacciaOrario);
        
        // Carico il dataset temporaneamente vuoto
        createDataset(null); 
        // initComponents builds the ChartPanel from the dataset created just above, so the call
        // order createDataset then initComponents is required; createDataset returned early
        // because jTabbedPaneTrains was still null.
        initComponents();
        
        // Setto la qualità della copia da salvare
        ((ChartPanel) jPanelHistogram).setMaximumDrawWidth(7680);
        ((ChartPanel) jPanelHistogram).setMaximumDrawHeight(4320);

        // Preparo la lista dei numeri treno che si muovono sul corridoio in direzione diretta e inversa
        // (serve per la procedura di bottone per l'aggiornamento dell'elenco multiplo)
        numeriTrenoDiretti = new HashSet<String>();
        // For each corridor edge, collects trains on that edge or any parallel edge and adds their
        // numbers; the set removes numbers shared by several edges. Each call scans every edge and
        // every train, so opening cost grows with corridor length times timetable size.
        for (int i = 0; i < this.corridorEdges.size(); i++) {
        	numeriTrenoDiretti.addAll(getTrainNumbersFromIDTreno(getTrainsListOnEdgeOrParallel(this.corridorEdges.get(i).idArco)));
		}
        
        
        numeriTrenoInversi = new HashSet<String>();
        // Same scan over the inverse edges, giving the numbers for the opposite direction.
        for (int i = 0; i < this.corridorEdges.size(); i++) {
        	numeriTrenoInversi.addAll(getTrainNumbersFromIDTreno(getTrainsListOnEdgeOrParallel(this.corridorEdges.get(i).idArcoInverso)));
		}
        
        
        // Both sets must be built before this line; the normal-direction radio stays selected (its
        // initComponents default) unless the initial train appears among the inverse-direction
        // numbers.
        jRadioButtonInverseDirection.setSelected(
        		this.initialTrain != null &&  // Se ci passano un treno iniziale
        		numeriTrenoInversi.contains(this.initialTrain)); // Lo seleziono solo se questo passa per la direzione inversa
        
        // Restores the saved window bounds from the shared option map.
        WindowPlacement.restoreWindow(this, this.valoriSalvati);
        // Shows the current step; caricaDati overwrites it below with the saved value.
        jTextStepSize.setText(""+step);

        // Pre-fills the single-train tab so the first calculation uses the initial train when one
        // is given.
        jTextFieldSelectedTrainNumber.setText((this.initialTrain == null) ? "" : this.initialTrain);
        
        // impostazione delle traduzioni
        this.setTitle(testi.getString("AnalisiHeadway.titolo"));
        jLabelCorridor.setText(testi.getString("AnalisiHeadway.corridoio"));
        // The refresh button text is a pattern whose placeholder is filled with the single-train
        // word here; refreshMultipleTrains later overwrites it with the train count.
        jButtonRefreshHistogram.setText(MessageFormat.format(testi.getString("AnalisiHeadway.aggiorna"), testi.getString("AnalisiHeadway.aggiornaSingolo")));
        jButtonEsportaCSV.setText(testi.getString("AnalisiHeadway.esportaCSV"));
        jButtonEsportaDistributionCSV.setText(testi.getString("AnalisiHeadway.esportaDistribuzioneCSV"));
        jButtonExportDistribution.setText(testi.getString("AnalisiHeadway.esportaDistribuzione"));
        // The label names the direction selected at this moment; the two direction radio handlers
        // rebuild it when the user switches.
        jButtonUpdateTrainsList.setText(MessageFormat.format(testi.getString("AnalisiHeadway.treniNodo"), jRadioButtonNormalDirection.isSelected() ? testi.getString("AnalisiHeadway.direzioneDiretta") : testi.getString("AnalisiHeadway.direzioneInversa")));
        jLabelHeadwayThresholds.setText(testi.getString("AnalisiHeadway.soglieHeadway"));
        jLabelPercentages.setText(testi.getString("AnalisiHeadway.percentuali"));
        // Results stay blank until the first refresh button press fills them.
        jTextHeadwayThresholdsResult.setText("");
        jTextPercentagesResult.setText("");
        jLabelDirection.setText(testi.getString("AnalisiHeadway.direzione"));
        jRadioButtonInverseDirection.setText(testi.getString("AnalisiHeadway.direzioneSu"));
        jRadioButtonNormalDirection.setText(testi.getString("AnalisiHeadway.direzioneGiu"));
        jCheckBoxAverage.setText(testi.getString("AnalisiHeadway.mostraMedia"));
        jCheckBoxMedian.setText(testi.getString("AnalisiHeadway.mostraMediana"));
        jLabelStepSize.setText(testi.getString("AnalisiHeadway.arrotondamento"));
        jCheckBoxMonday.setText(testi.getString("AnalisiHeadway.lunedi"));
        jCheckBoxTuesday.setText(testi.getString("AnalisiHeadway.martedi"));
        jCheckBoxWednesday.setText(testi.getString("AnalisiHeadway.mercoledi"));
        jCheckBoxThursday.setText(testi.getString("AnalisiHeadway.giovedi"));
        jCheckBoxFriday.setText(testi.getString("AnalisiHeadway.venerdi"));
        jCheckBoxSaturday.setText(testi.getString("AnalisiHeadway.sabato"));
        jCheckBoxSunday.setText(testi.getString("AnalisiHeadway.domenica"));
        jRadioButtonAbsoluteHistogram.setText(testi.getString("AnalisiHeadway.assoluto"));
        jRadioButtonPercentageHistogram.setText(testi.getString("AnalisiHeadway.percentuale"));
        jRadioButtonCumulativeHistogram.setText(testi.getString("AnalisiHeadway.cumulativo"));
        jLabelTrainsList.setText(testi.getString("AnalisiHeadway.listaTreni"));
        jLabelReport.setText(testi.getString("AnalisiHeadway.report"));
        jLabelHeadwaysType.setText(testi.getString("AnalisiHeadway.headwaysType"));
        jRadioButtonArrivalVsArrival.setText(testi.getString("AnalisiHeadway.AA"));
        jRadioButtonArrivalVsDeparture.setText(testi.getString("AnalisiHeadway.AD"));
        jRadioButtonDepartureVsArrival.setText(testi.getString("AnalisiHeadway.DA"));
        jRadioButtonDepartureVsDeparture.setText(testi.getString("AnalisiHeadway.DD"));
        jLabelWeekDays.setText(testi.getString("AnalisiHeadway.weekdays"));
        jLabelDisplayOptions.setText(testi.getString("AnalisiHeadway.displayOptions"));
        
        
        // Carico le opzioni salvate e i giorni della settimana, prima del corridoio e del treno selezionato
        caricaDati(weekdays);
        
        // The list model and station list are created only now, after caricaDati, and before
        // defineCorridor fills them.
        listModel = new DefaultListModel<String>();
        corridorStations = new ArrayList<Integer>();
        jListCorridor.setModel(listModel);
        
        // Fills the station list; getIndicePrimoPassaggioTrenoSuCorridoio below returns indices
        // into it.
        defineCorridor();
        // Fills the multiple-trains text area from the direction chosen above.
        refreshMultipleTrains();
        
        // nel caso in cui ci viene passato un treno all'apertura della finestra
        // seleziono nella lista del corridoio il suo primo passaggio sul corridoio
        if (this.initialTrain != null) {
        	// Preselects the corridor station where the initial train first meets the corridor; 0
        	// is selected when it is not found.
        	jListCorridor.setSelectedIndex(getIndicePrimoPassaggioTrenoSuCorridoio(this.initialTrain));
        }
        // Scrolls to the selection; with no train given nothing is selected and the index is -1.
        jListCorridor.ensureIndexIsVisible(jListCorridor.getSelectedIndex());

        // traduzione dei titoli dei tabbedPane
        jTabbedPaneTrains.setTitleAt(0, testi.getString("AnalisiHeadway.singleTrain"));
        // The tab order matters: calculateHeadways and the subtitle code treat tab index 0 as
        // single train and any other index as the multiple list.
        jTabbedPaneTrains.setTitleAt(1, testi.getString("AnalisiHeadway.multipleTrains"));
        jLabelSingleTrainNumber.setText(testi.getString("AnalisiHeadway.trainNumber"));
        jLabelHistogramType.setText(testi.getString("AnalisiHeadway.histogramType"));        
                
        // calcolo iniziale degli headways
        calculateHeadways();
        
    }
    
    /**
     * Ritorna l'indice nella lista del corridoio del primo passaggio del treno sul corridoio,
     * 0 se il treno o il passaggio non vengono trovati
     */
	private int getIndicePrimoPassaggioTrenoSuCorridoio(String numeroTreno) {
		// A number unknown to the timetable yields index 0, the first station.
		TrenoRiferimento t = interfacciaOrario.getTrainData().findTrainByNumber(numeroTreno);
		
		if (t == null) {
			return 0;
		}
		
		// Walks the train's route in order so the first matching edge is its first corridor
		// passage.
		List <DatiPercorsoLocalita> percorso = interfacciaOrario.getTrainData().getPercorso(t);
		
		// Stays null until an edge on the route is found where the train appears among the trains
		// on that edge or its parallels.
		Integer idArco = null;
		outer:
		for (DatiPercorsoLocalita dpl : percorso) {
			// Reuses the parallel-edge scan, so a train matches an edge with the same endpoints
			// even if its own edge id differs.
			Set<TrenoRiferimento> treni = this.getTrainsListOnEdgeOrParallel(dpl.datiPercorsoArco.idArco);
			if (treni.contains(t)) {
				idArco = dpl.datiPercorsoArco.idArco;
				break outer;
			}			
		}
		
		// The train never touches any route edge reported by the scan: fall back to index 0.
		if (idArco == null) {
			return 0;
		}
		
		// Matches the found edge against either orientation of each corridor edge; the first hit
		// wins.
		for (int i = 0 ; i < this.corridorEdges.size(); i++) {			
			if (this.corridorEdges.get(i).idArco == idArco || 
				this.corridorEdges.get(i).idArcoInverso == idArco) {
				
				// In inverse direction the result is shifted by one; e.g. a match on corridor edge
				// 2 selects station 2 normally and station 3 in inverse direction, which is the
				// edge's other end in the station list.
				return i + (jRadioButtonInverseDirection.isSelected() ? 1 : 0);
			}
		}
		
		// The route edge is not part of this corridor.
		return 0;
	}
    
    /**
     * Recupera l'intero dal JTextField. Se il campo è vuoto ritorna null quando null è permesso,
     * altrimenti imposta il valore di default nel JTextField e lo ritorna.
     * Se il valore è numericamente scorretto imposta il valore di default nel JTextField.
     * 
     * @param jtf             Il JTextField dal quale recuperare il valore
     * @param defaultValue    Il valore di default da mettere in caso di errore
     * @param allowNull       Se true, un campo vuoto restituisce null
     * @return Il valore letto, o il valore di default
     */
    private Integer getTextIntValueAndUpdateField(JTextField jtf, Integer defaultValue, boolean allowNull) {
    	// Empty text: null when allowed, otherwise the default is written back and returned.
    	if (jtf.getText().isEmpty()) {
    		if (allowNull) {
    			return null;
    		} else {
    			// A null default leaves the field empty and returns null.
    			jtf.setText(""+(defaultValue == null ? "" : defaultValue));
    			return defaultValue;
    		}    		
    	}    	
    	
    	// Starts from the default so a parse failure returns it unchanged.
    	Integer intValue = defaultValue;

    	try {
    		// Any integer is accepted, including zero and negatives. Example: text "90" with
    		// default 60 returns 90; text "abc" returns 60 and resets the field to "60".
    		intValue = Integer.parseInt(jtf.getText());
    	} catch (NumberFormatException numberFormatException) {
    		// Restores the field to the default text so the widget and the returned value agree.
    		jtf.setText("" + (intValue == null ? "" : intValue));
    	}
    	
    	return intValue;
    }
    
    /**
     * Esegue il calcolo degli headways per il corridoio dato
     */
    private void calculateHeadways() {
    	
    	// Trains are resolved from the visible tab: the single-number field on tab 0, the
    	// free-text list otherwise.
    	Set<TrenoRiferimento> idSelezionati = new HashSet<TrenoRiferimento>();
    	
    	// Ricavo i treni dal caso di occorrenza singola
    	if (jTabbedPaneTrains.getSelectedIndex() == 0) {
    		// The glob lookup may return several trains for one number pattern; all of them enter
    		// the set.
    		idSelezionati.addAll(interfacciaOrario.getTrainData().getIDTrenoDaNumeroGlob(jTextFieldSelectedTrainNumber.getText()));
    	} else {
    	// Ricavo i treni dal caso di occorrenze multiple
    		idSelezionati.addAll(interfacciaOrario.getTrainData().getIDTrenoDaNumeroGlobMultiplo(jTextAreaTrainsList.getText()));      			
    	}
    	
    	// Despite the name, the set holds day indices of the period, not weekday numbers. Example:
    	// period days 0..13 with only Monday checked yields the two indices falling on Mondays.
    	Set<Integer> weekdays = new HashSet<Integer>();
    	// Both bounds are inclusive.
    	for (int i = timeIntervalSource.getGiornoInizioCircolato(); i <= timeIntervalSource.getGiornoFineCircolato(); i++) {
    		if (isGiornataInclusa(i)) {
        		weekdays.add(i);
    		}
    	}    	

    	// Set before starting so a callback arriving during the call can clear it.
    	calcoloIniziato = true;
    	// The fourth argument is the number of stations in the list, one more than the number of
    	// corridor edges; the last flag selects the normal direction.
    	calcolatore.calculateHeadways(
    			idSelezionati,
    			weekdays,
    			corridorId,
    			corridorEdges.size() + 1,
    			jRadioButtonNormalDirection.isSelected()
    			);
    	
    	// Only opens the loading dialog if no completion or error callback has cleared the flag
    	// while the calculator was starting.
    	if (calcoloIniziato) {
        	dialogCaricamento = new LoadingDialog(this, true);
        	dialogCaricamento.setVisible(true);
    	}
    }
    
    /**
     * Inizializza il dataset
     */
    private void createDataset(CorridorHeadways corridorHeadways) {
    	
    	// First call only: builds the collection and wraps it in a bar dataset whose initial width
    	// is replaced at every later run.
    	if (dataset == null) {	
        	seriesDataset = new XYSeriesCollection();
        	dataset = new XYBarDataset(seriesDataset, 1.0d/3.0d);
    	}
    	
    	// didascalia già tradotta
    	XYSeries xyseries = new XYSeries(testi.getString("AnalisiHeadway.didascalia"));
    	
    	// Reset to empty so, when no result is given, the chart shows no bars and the exports work
    	// on an empty map.
    	headwayNonArrotondati = new HashMap<Integer, Integer>();    	    	
    	
    	// During construction this runs before initComponents; the widgets are still null, so only
    	// the empty dataset is prepared.
    	if (jTabbedPaneTrains == null) {
    		return;
    	}
    	
    	// With a null result, headwayNonArrotondati stays the empty map set above.
    	if (corridorHeadways != null) {
        	if (jRadioButtonArrivalVsArrival.isSelected()) {
        		// AA, AD and DA read the station at selected index + 1; with no selection that is
        		// index 0.
        		headwayNonArrotondati = corridorHeadways.getHeadwaysAA(jListCorridor.getSelectedIndex()+1).getHeadways();
        	} else if (jRadioButtonArrivalVsDeparture.isSelected()) {
        		headwayNonArrotondati = corridorHeadways.getHeadwaysAD(jListCorridor.getSelectedIndex()+1).getHeadways();
        	} else if (jRadioButtonDepartureVsArrival.isSelected()) {
        		headwayNonArrotondati = corridorHeadways.getHeadwaysDA(jListCorridor.getSelectedIndex()+1).getHeadways();
        	} else {
        		// DD adds 1 only in normal direction; in inverse direction it reads the selected
        		// index itself.
        		headwayNonArrotondati = corridorHeadways.getHeadwaysDD(
        				jListCorridor.getSelectedIndex()+(jRadioButtonNormalDirection.isSelected() ? 1 : 0)).getHeadways();
        	}
    	}
    	
    	// Groups the raw seconds-to-count map into buckets of step seconds; the keys stay in
    	// seconds.
    	Map<Integer, Number> headwayArrotondati = headwayHelper.arrotonda(headwayNonArrotondati, step, Integer.MAX_VALUE);

    	// Imposto etichetta dell'asse e tooltip in base al tipo di istogramma
    	if (jRadioButtonCumulativeHistogram != null && jRadioButtonCumulativeHistogram.isSelected()) {
    		// Cumulative mode replaces each bucket count with a running total before plotting.
    		headwayArrotondati = headwayHelper.cumulativo(headwayArrotondati, step);
    		// Any exception while relabelling the axis or tooltip is swallowed so the series
    		// update below still runs.
    		try {
	    		((XYPlot) jfreechart.getPlot()).getRangeAxis().setLabel(testi.getString("AnalisiHeadway.cumulativaTreni"));
	    		jfreechart.getXYPlot().getRenderer().setBaseToolTipGenerator(
	    				new StandardXYToolTipGenerator(testi.getString("AnalisiHeadway.commentoBarra2"), new DecimalFormat(), new DecimalFormat("0")));
	    	} catch (Exception e) {}
    	} else if (jRadioButtonPercentageHistogram != null && jRadioButtonPercentageHistogram.isSelected()) {
    		// Percentage mode converts counts into shares of the total.
    		headwayArrotondati = headwayHelper.percentuale(headwayArrotondati);
    		try {
	    		((XYPlot) jfreechart.getPlot()).getRangeAxis().setLabel(testi.getString("AnalisiHeadway.percentualeTreni"));
	    		jfreechart.getXYPlot().getRenderer().setBaseToolTipGenerator(
	    				new StandardXYToolTipGenerator(testi.getString("AnalisiHeadway.commentoBarra3"), new DecimalFormat(), new DecimalFormat("0")));
	
    		} catch (Exception e) {}
    	} else {
    		// Absolute mode keeps plain counts and restores the axis label and tooltip set by
    		// createChart.
    		try {
	    		((XYPlot) jfreechart.getPlot()).getRangeAxis().setLabel(testi.getString("AnalisiHeadway.treni"));
	    		jfreechart.getXYPlot().getRenderer().setBaseToolTipGenerator(
	    				new StandardXYToolTipGenerator(testi.getString("AnalisiHeadway.commentoBarra1"), new DecimalFormat(), new DecimalFormat("0")));
    		} catch (Exception e) {}
    	}

    	// Keys are seconds; dividing by 60 places each bar on the minute axis, e.g. key 150 plots
    	// at 2.5.
    	for (Integer k : headwayArrotondati.keySet()) {
    		Number headw = headwayArrotondati.get(k);
    		// Only Integer and Double values are plotted; any other Number type is skipped.
    		if (headw instanceof Integer) {
    			xyseries.add((double)k / 60, headw.intValue());
    		}
    		if (headw instanceof Double) {
    			xyseries.add((double)k / 60, headw.doubleValue());
    		}
        }    	
    	
    	// Removing before adding keeps the collection at one series, so old bars disappear.
    	seriesDataset.removeAllSeries();
    	seriesDataset.addSeries(xyseries);

    	// The title is rebuilt on every run; subtitles are cleared and re-added below according to
    	// the checkboxes.
    	titolo = testi.getString("AnalisiHeadway.headways");
    	
    	// Null only while the chart has not been built yet.
    	if (jfreechart != null) {
    		
    		jfreechart.setTitle(titolo);
    		// Clearing first prevents subtitles from piling up across redraws.
    		jfreechart.clearSubtitles();
    		
    		// Each checked day appends " | XXX" in Sunday-first order; the first two characters
    		// are then dropped. Example: Sunday and Monday give " | SUN | MON", shown as " SUN |
    		// MON"; no checked days give an empty subtitle.
    		if (jCheckBoxSubtitleShowDOW.isSelected()) {

    			StringBuilder dataInizioFine = new StringBuilder();
    			if (jCheckBoxSunday.isSelected())
					dataInizioFine.append(" | SUN");
    			if (jCheckBoxMonday.isSelected())
					dataInizioFine.append(" | MON");
    			if (jCheckBoxTuesday.isSelected())
					dataInizioFine.append(" | TUE");
    			if (jCheckBoxWednesday.isSelected())
					dataInizioFine.append(" | WED");
    			if (jCheckBoxThursday.isSelected())
					dataInizioFine.append(" | THR");
    			if (jCheckBoxFriday.isSelected())
					dataInizioFine.append(" | FRI");
    			if (jCheckBoxSaturday.isSelected())
					dataInizioFine.append(" | SAT");
   			   				
 	            jfreechart.addSubtitle(new TextTitle(dataInizioFine.length() >= 3 ? dataInizioFine.substring(2) : dataInizioFine.toString(), 
 	            		new Font("Tahoma", Font.PLAIN, 12), 
 	            		Color.GRAY, 
 	            		RectangleEdge.TOP, 
 	            		HorizontalAlignment.CENTER,
 	            		VerticalAlignment.TOP,
 	            		RectangleInsets.ZERO_INSETS));
    		}
    		
    		if (jCheckBoxSubtitleShowDates.isSelected()) {
    			StringBuilder dataInizioFine = new StringBuilder();
    			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy"); 
    			
    			// Day indices are offsets from the scenario start date; the subtitle shows both
    			// ends as dd/MM/yyyy.
    			dataInizioFine.append(sdf.format(DateUtils2.addDays(
    					trenoBase.scenario.dataInizio, 
    					timeIntervalSource.getGiornoInizioCircolato())));
    			dataInizioFine.append(" - ");
    			dataInizioFine.append(sdf.format(DateUtils2.addDays(
    					trenoBase.scenario.dataInizio, 
    					timeIntervalSource.getGiornoFineCircolato())));    			

 	            jfreechart.addSubtitle(new TextTitle(dataInizioFine.toString(), 
 	            		new Font("Tahoma", Font.PLAIN, 12), 
 	            		Color.GRAY, 
 	            		RectangleEdge.TOP, 
 	            		HorizontalAlignment.CENTER,
 	            		VerticalAlignment.TOP,
 	            		RectangleInsets.ZERO_INSETS));
    		}
    		
    		// The train list subtitle shows the text of the visible tab, with line breaks replaced
    		// by commas.
    		if (jCheckBoxSubtitleShowTrains.isSelected()) {    			    
    			
    			String listaTreni = (jTabbedPaneTrains.getSelectedIndex() == 0 ? jTextFieldSelectedTrainNumber.getText() : jTextAreaTrainsList.getText()).replaceAll("\n", ",");
    			
 	            jfreechart.addSubtitle(new TextTitle("Train(s): " + listaTreni, 
 	            		new Font("Tahoma", Font.PLAIN, 10), 
 	            		Color.GRAY, 
 	            		RectangleEdge.TOP, 
 	            		HorizontalAlignment.CENTER,
 	            		VerticalAlignment.TOP,
 	            		RectangleInsets.ZERO_INSETS));
    			
    		}    	
    		
    	}
    	
    	((XYBarDataset) dataset).setBarWidth((double) step / 30);
    	
    	// The bar width set just above is step/30 minutes; the renderer margin of 0.5 from
    	// createChart halves the drawn bar, so step 60 gives a drawn bar one minute wide.
    	if (jfreechart != null) {
    		
    		// Domain markers are cleared and redrawn so toggling the average or median checkbox
    		// takes effect on the next redraw.
    		XYPlot xyplot = jfreechart.getXYPlot();

    		// tolgo tutte le linee preesistenti
    		xyplot.clearDomainMarkers();
    		
    		// add a marker at zero
    		Marker marker = new ValueMarker(0);
    		marker.setPaint(Color.BLACK);
    		marker.setLabel("");
    		marker.setLabelFont(new Font("Tahoma", Font.PLAIN, 14));
    		marker.setLabelTextAnchor(TextAnchor.TOP_CENTER); 
    		marker.setStroke(new BasicStroke(1.5f));
    		// A black line marks zero headway.
    		xyplot.addDomainMarker(marker);

    		// The average comes from headwayHelper and is divided by 60 like the bar keys so it
    		// lands on the minute axis.
    		if (jCheckBoxAverage.isSelected()) {
        		// add a marker for the average headway
        		Marker markerMedia = new ValueMarker(headwayHelper.media() / 60);
        		markerMedia.setPaint(Color.RED);
        		markerMedia.setLabel("");
        		markerMedia.setLabelFont(new Font("Tahoma", Font.PLAIN, 14));
        		markerMedia.setLabelTextAnchor(TextAnchor.TOP_CENTER); 
        		markerMedia.setStroke(new BasicStroke(2.5f));
        		xyplot.addDomainMarker(markerMedia);
    		}
    		
    		// The median line is drawn green, matching the median checkbox colour.
    		if (jCheckBoxMedian.isSelected()) {
        		// add a marker for the median headway
        		Marker markerMediana = new ValueMarker(headwayHelper.mediana() / 60);
        		markerMediana.setPaint(Color.green);
        		markerMediana.setLabel("");
        		markerMediana.setLabelFont(new Font("Tahoma", Font.PLAIN, 14));
        		markerMediana.setLabelTextAnchor(TextAnchor.TOP_CENTER); 
        		markerMediana.setStroke(new BasicStroke(2.5f));        		
        		xyplot.addDomainMarker(markerMediana);
    		}

    	}
    	
    }

    /**
     * Metodo che aggiorna l'istogramma quando richiesto
     * @param corridorHeadways L'oggetto che contiene gli headways di corridoio
     */
    void calcoloHeadwayEffettuato(CorridorHeadways corridorHeadways) {
    	
    	// Clearing the flag tells calculateHeadways, if it is still running, not to open the
    	// loading dialog.
    	calcoloIniziato = false;

    	// Null when the result arrives before any dialog was created.
    	if (dialogCaricamento != null)
    		dialogCaricamento.setVisible(false);
    	
    	// Rebuilds the chart from the new result; the maps and markers depend on the current
    	// station, type and step widgets.
    	createDataset(corridorHeadways);    	    	
    	
    }
    
	/**
	 * Controlla se la giornata n-esima è inclusa tra quelle indicate
	 * 
	 * @param giornata La giornata da controllare
	 * @return true se la giornata è inclusa
	 */
	private boolean isGiornataInclusa(int giornata) {

		// Maps the day index to a real date of the scenario and reads its weekday in the default
		// calendar.
		Date giorno = trenoBase.scenario.dataDaGiornata(giornata);
		Calendar cal = new GregorianCalendar();
		cal.setTime(giorno);

		// Each weekday returns the state of its checkbox; a day whose checkbox is cleared is
		// dropped from the calculation.
		switch (cal.get(Calendar.DAY_OF_WEEK)) {
		case Calendar.SUNDAY:
			return jCheckBoxSunday.isSelected();
		case Calendar.MONDAY:
			return jCheckBoxMonday.isSelected();
		case Calendar.TUESDAY:
			return jCheckBoxTuesday.isSelected();
		case Calendar.WEDNESDAY:
			return jCheckBoxWednesday.isSelected();
		case Calendar.THURSDAY:
			return jCheckBoxThursday.isSelected();
		case Calendar.FRIDAY:
			return jCheckBoxFriday.isSelected();
		case Calendar.SATURDAY:
			return jCheckBoxSaturday.isSelected();
		// Not reachable for a valid Calendar weekday; treated as excluded.
		default:
			return false;
		}
		
	}

    /**
     * Crea il grafico a barre dell'istogramma
     */
    private JFreeChart createChart(IntervalXYDataset dataset) {
    	
        // Built with legend, tooltips and URLs off; a tooltip generator is attached to the
        // renderer right after.
        jfreechart = ChartFactory.createXYBarChart(
        		titolo,           // #chart 
	            testi.getString("AnalisiHeadway.minuti"),	    // #domainAxisLabel 
                false,            // #dateAxis  Se i dati sono espressi in forma di data/tempo
                testi.getString("AnalisiHeadway.treni"),    // #rangeAxisLabel
                dataset,          // #dataset 
                PlotOrientation.VERTICAL, // #orientation 
                false,            // #legend 
                false,            // #tooltips 
                false             // #urls 
                );

        jfreechart.setBackgroundPaint(Color.white);

        // The tooltip pattern set here is the absolute-mode one; createDataset swaps it for the
        // cumulative or percentage pattern.
        XYPlot xyplot = jfreechart.getXYPlot();

        // Imposto il template per il tooltip delle barre
        xyplot.getRenderer().setBaseToolTipGenerator(new StandardXYToolTipGenerator(
        		testi.getString("AnalisiHeadway.commentoBarra1"), 
        		new DecimalFormat(), 
        		new DecimalFormat("0")));
       
        // The cast relies on createXYBarChart installing an XYBarRenderer.
        XYBarRenderer xybarrenderer = (XYBarRenderer) xyplot.getRenderer();
        // Trims half of each bar's width, so the drawn bar equals one step on the minute axis
        // together with the width step/30 set in createDataset.
        xybarrenderer.setMargin(0.5d);
        xyplot.setBackgroundPaint(Color.white);
        xyplot.setRangeGridlinePaint(Color.lightGray);
        // Flat bars without outlines, painted by the standard painter instead of the gradient
        // default.
        xybarrenderer.setDrawBarOutline(false);
        xybarrenderer.setBarPainter(new StandardXYBarPainter());
                
        return jfreechart;
    }
    
    /**
     * Builds all widgets and layouts; must run after createDataset has created the dataset,
     * because the histogram panel is a ChartPanel wrapping createChart(dataset).
     */
    private void initComponents() {

        buttonGroupHeadwaysType = new javax.swing.ButtonGroup();
        buttonGroupHistogramType = new javax.swing.ButtonGroup();
        buttonGroupCompareWith = new javax.swing.ButtonGroup();
        buttonGroupCompareSingleWith = new javax.swing.ButtonGroup();
        buttonGroupDirection = new javax.swing.ButtonGroup();
        jLabelHeadwayThresholds = new javax.swing.JLabel();
        jLabelPercentages = new javax.swing.JLabel();
        jTextDelayThresholds = new javax.swing.JTextField();
        jTextHeadwayThresholdsResult = new javax.swing.JTextField();
        jTextPercentages = new javax.swing.JTextField();
        jTextPercentagesResult = new javax.swing.JTextField();
        jSplitPane1 = new javax.swing.JSplitPane();
        // The chart is created here, which also assigns jfreechart as a side effect of
        // createChart.
        jPanelHistogram = new ChartPanel(createChart(dataset));
        jSplitPaneTrainsReport = new javax.swing.JSplitPane();
        jTabbedPaneTrains = new javax.swing.JTabbedPane();
        jPanelSingleTrain = new javax.swing.JPanel();
        jTextFieldSelectedTrainNumber = new javax.swing.JTextField();
        jLabelSingleTrainNumber = new javax.swing.JLabel();
        jPanelMultipleTrains = new javax.swing.JPanel();
        jLabelTrainsList = new javax.swing.JLabel();
        jScrollPaneMultipleTrainsList = new javax.swing.JScrollPane();
        jTextAreaTrainsList = new javax.swing.JTextArea();
        jButtonUpdateTrainsList = new javax.swing.JButton();
        jPanelReport = new javax.swing.JPanel();
        jLabelReport = new javax.swing.JLabel();
        jScrollPaneReport = new javax.swing.JScrollPane();
        jTextReport = new javax.swing.JTextArea();
        jScrollPane1 = new javax.swing.JScrollPane();
        jPanelOptionsInner = new javax.swing.JPanel();
        jRadioButtonAbsoluteHistogram = new javax.swing.JRadioButton();
        jRadioButtonPercentageHistogram = new javax.swing.JRadioButton();
        jRadioButtonCumulativeHistogram = new javax.swing.JRadioButton();
        jCheckBoxAverage = new javax.swing.JCheckBox();
        jButtonExportDistribution = new javax.swing.JButton();
        jCheckBoxSunday = new javax.swing.JCheckBox();
        jCheckBoxMedian = new javax.swing.JCheckBox();
        jButtonRefreshHistogram = new javax.swing.JButton();
        jButtonEsportaDistributionCSV = new javax.swing.JButton();
        jRadioButtonArrivalVsArrival = new javax.swing.JRadioButton();
        jRadioButtonArrivalVsDeparture = new javax.swing.JRadioButton();
        jRadioButtonDepartureVsArrival = new javax.swing.JRadioButton();
        jRadioButtonDepartureVsDeparture = new javax.swing.JRadioButton();
        jLabelHeadwaysType = new javax.swing.JLabel();
        jLabelStepSize = new javax.swing.JLabel();
        jButtonEsportaCSV = new javax.swing.JButton();
        jLabelWeekDays = new javax.swing.JLabel();
        jTextStepSize = new javax.swing.JTextField();
        jLabelDisplayOptions = new javax.swing.JLabel();
        jCheckBoxSubtitleShowTrains = new javax.swing.JCheckBox();
        jCheckBoxSubtitleShowDates = new javax.swing.JCheckBox();
        jCheckBoxMonday = new javax.swing.JCheckBox();
        jCheckBoxSubtitleShowDOW = new javax.swing.JCheckBox();
        jCheckBoxTuesday = new javax.swing.JCheckBox();
        jLabelSubtitles = new javax.swing.JLabel();
        jCheckBoxWednesday = new javax.swing.JCheckBox();
        jCheckBoxThursday = new javax.swing.JCheckBox();
        jCheckBoxFriday = new javax.swing.JCheckBox();
        jCheckBoxSaturday = new javax.swing.JCheckBox();
        jScrollPaneCorridor = new javax.swing.JScrollPane();
        jListCorridor = new javax.swing.JList<String>();
        jLabelCorridor = new javax.swing.JLabel();
        jLabelHistogramType = new javax.swing.JLabel();
        jRadioButtonNormalDirection = new javax.swing.JRadioButton();
        jRadioButtonInverseDirection = new javax.swing.JRadioButton();
        jLabelDirection = new javax.swing.JLabel();

        // Closing disposes the window after formWindowClosing has saved options and bounds.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        // Routes window closing to formWindowClosing so options and window state are saved.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        // Placeholder texts on labels and buttons are replaced by translations in the constructor.
        jLabelHeadwayThresholds.setText("del tholds");

        jLabelPercentages.setText("percentages");

        // Default threshold list passed as text to headwayHelper.calcolaSoglia on refresh.
        jTextDelayThresholds.setText("60,120,240,480,600");

        jTextHeadwayThresholdsResult.setEditable(false);
        jTextHeadwayThresholdsResult.setText("jTextField1");

        // Default percentage list passed as text to headwayHelper.calcolaPercentualiRitardo on
        // refresh.
        jTextPercentages.setText("5,25,50,85,95");

        jTextPercentagesResult.setEditable(false);
        jTextPercentagesResult.setText("jTextField1");

        jSplitPane1.setDividerLocation(400);
        jSplitPane1.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);

        jPanelHistogram.setPreferredSize(new java.awt.Dimension(680, 425));

        javax.swing.GroupLayout jPanelHistogramLayout = new javax.swing.GroupLayout(jPanelHistogram);
        jPanelHistogram.setLayout(jPanelHistogramLayout);
        jPanelHistogramLayout.setHorizontalGroup(
            jPanelHistogramLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        jPanelHistogramLayout.setVerticalGroup(
            jPanelHistogramLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 399, Short.MAX_VALUE)
        );

        jSplitPane1.setTopComponent(jPanelHistogram);

        jSplitPaneTrainsReport.setDividerLocation(360);

        // Showing the single-train tab switches the refresh button to its single-train wording.
        jPanelSingleTrain.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentShown(java.awt.event.ComponentEvent evt) {
                jPanelSingleTrainComponentShown(evt);
            }
        });

        jLabelSingleTrainNumber.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabelSingleTrainNumber.setText("sel");

        javax.swing.GroupLayout jPanelSingleTrainLayout = new javax.swing.GroupLayout(jPanelSingleTrain);
        jPanelSingleTrain.setLayout(jPanelSingleTrainLayout);
        jPanelSingleTrainLayout.setHorizontalGroup(
            jPanelSingleTrainLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelSingleTrainLayout.createSequentialGroup()
                .addContainerGap(101, Short.MAX_VALUE)
                .addComponent(jLabelSingleTrainNumber)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jTextFieldSelectedTrainNumber, javax.swing.GroupLayout.PREFERRED_SIZE, 100, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(130, Short.MAX_VALUE))
        );
        jPanelSingleTrainLayout.setVerticalGroup(
            jPanelSingleTrainLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelSingleTrainLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelSingleTrainLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextFieldSelectedTrainNumber, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelSingleTrainNumber))
                .addContainerGap(118, Short.MAX_VALUE))
        );

        // Tab index 0; calculateHeadways and the subtitle code test this index.
        jTabbedPaneTrains.addTab("single", jPanelSingleTrain);

        // Showing the multiple-trains tab switches the refresh button to its multiple-trains
        // wording.
        jPanelMultipleTrains.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentShown(java.awt.event.ComponentEvent evt) {
                jPanelMultipleTrainsComponentShown(evt);
            }
        });

        jLabelTrainsList.setText("t list");

        jScrollPaneMultipleTrainsList.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jScrollPaneMultipleTrainsList.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        jTextAreaTrainsList.setColumns(20);
        jTextAreaTrainsList.setLineWrap(true);
        jTextAreaTrainsList.setRows(1);
        jTextAreaTrainsList.setTabSize(4);
        jTextAreaTrainsList.setWrapStyleWord(true);
        jScrollPaneMultipleTrainsList.setViewportView(jTextAreaTrainsList);

        jButtonUpdateTrainsList.setText("agg lista treni");
        jButtonUpdateTrainsList.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonUpdateTrainsListActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanelMultipleTrainsLayout = new javax.swing.GroupLayout(jPanelMultipleTrains);
        jPanelMultipleTrains.setLayout(jPanelMultipleTrainsLayout);
        jPanelMultipleTrainsLayout.setHorizontalGroup(
            jPanelMultipleTrainsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelMultipleTrainsLayout.createSequentialGroup()
                .addGap(8, 8, 8)
                .addGroup(jPanelMultipleTrainsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPaneMultipleTrainsList, javax.swing.GroupLayout.DEFAULT_SIZE, 336, Short.MAX_VALUE)
                    .addGroup(jPanelMultipleTrainsLayout.createSequentialGroup()
                        .addComponent(jLabelTrainsList)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
            .addGroup(jPanelMultipleTrainsLayout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jButtonUpdateTrainsList)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanelMultipleTrainsLayout.setVerticalGroup(
            jPanelMultipleTrainsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelMultipleTrainsLayout.createSequentialGroup()
                .addGap(8, 8, 8)
                .addComponent(jLabelTrainsList)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPaneMultipleTrainsList, javax.swing.GroupLayout.DEFAULT_SIZE, 81, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonUpdateTrainsList)
                .addContainerGap())
        );

        // Tab index 1, the free-text train list.
        jTabbedPaneTrains.addTab("multiple", jPanelMultipleTrains);

        jSplitPaneTrainsReport.setLeftComponent(jTabbedPaneTrains);

        jLabelReport.setText("report");

        jScrollPaneReport.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        jTextReport.setEditable(false);
        jTextReport.setColumns(20);
        jTextReport.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        jTextReport.setRows(5);
        jScrollPaneReport.setViewportView(jTextReport);

        javax.swing.GroupLayout jPanelReportLayout = new javax.swing.GroupLayout(jPanelReport);
        jPanelReport.setLayout(jPanelReportLayout);
        jPanelReportLayout.setHorizontalGroup(
            jPanelReportLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelReportLayout.createSequentialGroup()
                .addGap(8, 8, 8)
                .addComponent(jScrollPaneReport, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                .addGap(8, 8, 8))
            .addGroup(jPanelReportLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelReport)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanelReportLayout.setVerticalGroup(
            jPanelReportLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelReportLayout.createSequentialGroup()
                .addGap(8, 8, 8)
                .addComponent(jLabelReport)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPaneReport, javax.swing.GroupLayout.DEFAULT_SIZE, 141, Short.MAX_VALUE)
                .addGap(8, 8, 8))
        );

        jSplitPaneTrainsReport.setRightComponent(jPanelReport);

        jSplitPane1.setRightComponent(jSplitPaneTrainsReport);

        // The three histogram modes share one group so exactly one is selected; createDataset
        // reads them in the order cumulative, percentage, absolute.
        buttonGroupHistogramType.add(jRadioButtonAbsoluteHistogram);
        jRadioButtonAbsoluteHistogram.setSelected(true);
        jRadioButtonAbsoluteHistogram.setText("abs");
        jRadioButtonAbsoluteHistogram.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonAbsoluteHistogramActionPerformed(evt);
            }
        });

        buttonGroupHistogramType.add(jRadioButtonPercentageHistogram);
        jRadioButtonPercentageHistogram.setText("pct");
        jRadioButtonPercentageHistogram.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonPercentageHistogramActionPerformed(evt);
            }
        });

        buttonGroupHistogramType.add(jRadioButtonCumulativeHistogram);
        jRadioButtonCumulativeHistogram.setText("cumul");
        jRadioButtonCumulativeHistogram.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonCumulativeHistogramActionPerformed(evt);
            }
        });

        jCheckBoxAverage.setForeground(new java.awt.Color(255, 0, 0));
        jCheckBoxAverage.setText("jCheckBox1");
        jCheckBoxAverage.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxAverageActionPerformed(evt);
            }
        });

        jButtonExportDistribution.setText("Distr");
        jButtonExportDistribution.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonExportDistributionActionPerformed(evt);
            }
        });

        // All weekdays start checked; caricaDati replaces them when the caller passes seven
        // weekday flags.
        jCheckBoxSunday.setSelected(true);
        jCheckBoxSunday.setText("jCheckBox1");
        jCheckBoxSunday.setHorizontalAlignment(2);

        jCheckBoxMedian.setForeground(new java.awt.Color(0, 204, 0));
        jCheckBoxMedian.setText("jCheckBox1");
        jCheckBoxMedian.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxMedianActionPerformed(evt);
            }
        });

        jButtonRefreshHistogram.setText("Aggiorna");
        jButtonRefreshHistogram.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonRefreshHistogramActionPerformed(evt);
            }
        });

        jButtonEsportaDistributionCSV.setText("Distribuzione CSV");
        jButtonEsportaDistributionCSV.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonEsportaDistributionCSVActionPerformed(evt);
            }
        });

        buttonGroupHeadwaysType.add(jRadioButtonArrivalVsArrival);
        jRadioButtonArrivalVsArrival.setText("A vs A");
        jRadioButtonArrivalVsArrival.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonArrivalVsArrivalActionPerformed(evt);
            }
        });

        buttonGroupHeadwaysType.add(jRadioButtonArrivalVsDeparture);
        jRadioButtonArrivalVsDeparture.setText("A vs D");
        jRadioButtonArrivalVsDeparture.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonArrivalVsDepartureActionPerformed(evt);
            }
        });

        buttonGroupHeadwaysType.add(jRadioButtonDepartureVsArrival);
        jRadioButtonDepartureVsArrival.setText("D vs A");
        jRadioButtonDepartureVsArrival.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonDepartureVsArrivalActionPerformed(evt);
            }
        });

        buttonGroupHeadwaysType.add(jRadioButtonDepartureVsDeparture);
        // Departure versus departure is the initial headway type; caricaDati may select another
        // from saved options.
        jRadioButtonDepartureVsDeparture.setSelected(true);
        jRadioButtonDepartureVsDeparture.setText("D vs D");
        jRadioButtonDepartureVsDeparture.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonDepartureVsDepartureActionPerformed(evt);
            }
        });

        jLabelHeadwaysType.setText("headways type (train vs preceding)");

        jLabelStepSize.setText("int width");

        jButtonEsportaCSV.setText("CSV");
        jButtonEsportaCSV.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonEsportaCSVActionPerformed(evt);
            }
        });

        jLabelWeekDays.setText("weekdays");

        // The step is re-read only when the field loses focus, not on each keystroke.
        jTextStepSize.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                jTextStepSizeFocusLost(evt);
            }
        });

        jLabelDisplayOptions.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        jLabelDisplayOptions.setText("display options");

        // These subtitle defaults are overwritten by caricaDati, whose saved-option fallback is
        // false.
        jCheckBoxSubtitleShowTrains.setSelected(true);
        jCheckBoxSubtitleShowTrains.setText("Train list");
        jCheckBoxSubtitleShowTrains.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxSubtitleShowTrainsActionPerformed(evt);
            }
        });

        jCheckBoxSubtitleShowDates.setSelected(true);
        jCheckBoxSubtitleShowDates.setText("Dates");
        jCheckBoxSubtitleShowDates.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxSubtitleShowDatesActionPerformed(evt);
            }
        });

        jCheckBoxMonday.setSelected(true);
        jCheckBoxMonday.setText("jCheckBox1");

        jCheckBoxSubtitleShowDOW.setSelected(true);
        jCheckBoxSubtitleShowDOW.setText("Days of week");
        jCheckBoxSubtitleShowDOW.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxSubtitleShowDOWActionPerformed(evt);
            }
        });

        jCheckBoxTuesday.setSelected(true);
        jCheckBoxTuesday.setText("jCheckBox1");

        jLabelSubtitles.setText("Subtitles");

        jCheckBoxWednesday.setSelected(true);
        jCheckBoxWednesday.setText("jCheckBox1");

        jCheckBoxThursday.setSelected(true);
        jCheckBoxThursday.setText("jCheckBox1");

        jCheckBoxFriday.setSelected(true);
        jCheckBoxFriday.setText("jCheckBox1");
        jCheckBoxFriday.setHorizontalAlignment(2);

        jCheckBoxSaturday.setSelected(true);
        jCheckBoxSaturday.setText("jCheckBox1");
        jCheckBoxSaturday.setHorizontalAlignment(2);

        jScrollPaneCorridor.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jScrollPaneCorridor.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPaneCorridor.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        // Single selection: createDataset reads one index to choose the station.
        jListCorridor.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jListCorridor.setAutoscrolls(false);
        jListCorridor.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        jListCorridor.setMinimumSize(new java.awt.Dimension(0, 140));
        jScrollPaneCorridor.setViewportView(jListCorridor);

        jLabelCorridor.setText("corridor stations");

        jLabelHistogramType.setText("hist type");

        buttonGroupDirection.add(jRadioButtonNormalDirection);
        // Normal direction is the initial choice; the constructor may switch to inverse for the
        // initial train.
        jRadioButtonNormalDirection.setSelected(true);
        jRadioButtonNormalDirection.setText("norm");
        jRadioButtonNormalDirection.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonNormalDirectionActionPerformed(evt);
            }
        });

        buttonGroupDirection.add(jRadioButtonInverseDirection);
        jRadioButtonInverseDirection.setText("inv");
        jRadioButtonInverseDirection.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonInverseDirectionActionPerformed(evt);
            }
        });

        jLabelDirection.setText("dir:");

        javax.swing.GroupLayout jPanelOptionsInnerLayout = new javax.swing.GroupLayout(jPanelOptionsInner);
        jPanelOptionsInner.setLayout(jPanelOptionsInnerLayout);
        jPanelOptionsInnerLayout.setHorizontalGroup(
            jPanelOptionsInnerLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelOptionsInnerLayout.createSequentialGroup()
                .addGap(8, 8, 8)
                .addGroup(jPanelOptionsInnerLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelOptionsInnerLayout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addComponent(jLabelDirection)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jRadioButtonNormalDirection)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jRadioButtonInverseDirection))
                    .addGroup(jPanelOptionsInnerLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                        .addComponent(jButtonRefreshHistogram, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(javax.swing.GroupLayout.Alignment.LEADING, jPanelOptionsInnerLayout.createSequentialGroup()
                            .addGap(2, 2, 2)
                            .addComponent(jScrollPaneCorridor, javax.swing.GroupLayout.PREFERRED_SIZE, 250, javax.swing.GroupLayout.PREFERRED_SIZE)))
                    .addComponent(jLabelWeekDays)
                    .addComponent(jLabelDisplayOptions)
                    .addComponent(jLabelSubtitles)
                    .addComponent(jCheckBoxSubtitleShowDOW, javax.swing.GroupLayout.PREFERRED_SIZE, 221, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jCheckBoxSubtitleShowTrains)
                    .addComponent(jCheckBoxSubtitleShowDates)
                    .addComponent(jCheckBoxThursday, javax.swing.GroupLayout.PREFERRED_SIZE, 125, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jRadioButtonCumulativeHistogram)
                    .addGroup(jPanelOptionsInnerLayout.createSequentialGroup()
                        .addGroup(jPanelOptionsInnerLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(jCheckBoxWednesday, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jCheckBoxMonday, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jCheckBoxTuesday, javax.swing.GroupLayout.PREFERRED_SIZE, 125, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jPanelOptionsInnerLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(jCheckBoxSaturday, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jCheckBoxFriday, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jCheckBoxSunday, javax.swing.GroupLayout.PREFERRED_SIZE, 125, javax.swing.GroupLayout.PREFERRED_SIZE)))
                    .addGroup(jPanelOptionsInnerLayout.createSequentialGroup()
                        .addComponent(jCheckBoxAverage)
                        .addGap(18, 18, 18)
                        .addComponent(jCheckBoxMedian))
                    .addComponent(jLabelHeadwaysType)
                    .addComponent(jLabelCorridor)
                    .addComponent(jLabelHistogramType)
                    .addComponent(jRadioButtonDepartureVsDeparture)
                    .addComponent(jRadioButtonDepartureVsArrival)
                    .addComponent(jRadioButtonArrivalVsDeparture)
                    .addComponent(jRadioButtonArrivalVsArrival)
                    .addComponent(jRadioButtonAbsoluteHistogram)
                    .addComponent(jRadioButtonPercentageHistogram)
                    .addGroup(jPanelOptionsInnerLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                        .addComponent(jButtonExportDistribution, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonEsportaDistributionCSV, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 252, Short.MAX_VALUE)
                        .addComponent(jButtonEsportaCSV, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(jPanelOptionsInnerLayout.createSequentialGroup()
                        .addComponent(jLabelStepSize)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTextStepSize, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        jPanelOptionsInnerLayout.setVerticalGroup(
            jPanelOptionsInnerLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelOptionsInnerLayout.createSequentialGroup()
                .addGap(8, 8, 8)
                .addComponent(jButtonRefreshHistogram)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelOptionsInnerLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButtonNormalDirection)
                    .addComponent(jRadioButtonInverseDirection)
                    .addComponent(jLabelDirection))
                .addGap(18, 18, 18)
                .addComponent(jLabelCorridor)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPaneCorridor)
                .addGap(18, 18, 18)
                .addGroup(jPanelOptionsInnerLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelStepSize)
                    .addComponent(jTextStepSize, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(jLabelHeadwaysType)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonDepartureVsDeparture)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonDepartureVsArrival)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonArrivalVsDeparture)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonArrivalVsArrival)
                .addGap(18, 18, 18)
                .addComponent(jLabelWeekDays)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanelOptionsInnerLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxMonday)
                    .addComponent(jCheckBoxFriday))
                .addGroup(jPanelOptionsInnerLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxTuesday)
                    .addComponent(jCheckBoxSaturday))
                .addGroup(jPanelOptionsInnerLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxWednesday)
                    .addComponent(jCheckBoxSunday))
                .addComponent(jCheckBoxThursday)
                .addGap(18, 18, 18)
                .addComponent(jLabelDisplayOptions)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanelOptionsInnerLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(jCheckBoxMedian, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jCheckBoxAverage, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGap(18, 18, 18)
                .addComponent(jLabelHistogramType)
                .addGap(5, 5, 5)
                .addComponent(jRadioButtonAbsoluteHistogram)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonPercentageHistogram)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonCumulativeHistogram)
                .addGap(18, 18, 18)
                .addComponent(jLabelSubtitles)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxSubtitleShowDOW)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxSubtitleShowDates)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxSubtitleShowTrains)
                .addGap(18, 18, 18)
                .addComponent(jButtonEsportaCSV)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonEsportaDistributionCSV)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonExportDistribution)
                .addContainerGap())
        );

        jScrollPane1.setViewportView(jPanelOptionsInner);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(8, 8, 8)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(jLabelPercentages, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jLabelHeadwayThresholds, javax.swing.GroupLayout.PREFERRED_SIZE, 128, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jTextPercentages, javax.swing.GroupLayout.PREFERRED_SIZE, 275, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTextPercentagesResult, javax.swing.GroupLayout.DEFAULT_SIZE, 571, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jTextDelayThresholds, javax.swing.GroupLayout.PREFERRED_SIZE, 275, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTextHeadwayThresholdsResult)))
                .addGap(8, 8, 8))
            .addGroup(layout.createSequentialGroup()
                .addComponent(jSplitPane1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 290, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jSplitPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 585, Short.MAX_VALUE)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextHeadwayThresholdsResult, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jTextDelayThresholds, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelHeadwayThresholds))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextPercentages, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jTextPercentagesResult, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelPercentages))
                .addGap(8, 8, 8))
        );

        // Sizes the window to the preferred layout; WindowPlacement.restoreWindow in the
        // constructor then applies saved bounds.
        pack();
    }

    ////////////////////////////////////////////////
    // Qui ci sono tutti gli handler degli eventi //
    ////////////////////////////////////////////////
    
    final void formWindowClosing(java.awt.event.WindowEvent evt) {
        
        // imposto le opzioni
    	TrenoMain.defaultData.sections.get("AnalisiHeadway").putAll(this.valoriSalvati);
    	

        // valoriSalvati is the section map itself, so options are already stored there; this adds
        // the window bounds to it.
        WindowPlacement.saveWindowState(this, this.valoriSalvati);
        // Passes this window to TimetableFactory on closing, the same window used to obtain the
        // timetable in the constructor.
        TimetableFactory.isEditable(this);   
        // Hides the window; the DISPOSE_ON_CLOSE default then disposes it.
        this.setVisible(false);
    }    
    
    
    /**
     * Rebuilds the multiple-trains text from the precomputed numbers for the current direction,
     * discarding manual edits.
     */
    final void jButtonUpdateTrainsListActionPerformed(java.awt.event.ActionEvent evt) {
    	this.refreshMultipleTrains();
    }
    
    final void jTextStepSizeFocusLost(java.awt.event.FocusEvent evt) {
    	// Keeps the current step if the field is empty or not numeric; the chart picks up a new
    	// step on the next redraw.
    	step = getTextIntValueAndUpdateField(jTextStepSize, step, false);
    	// Stored as an Integer so caricaDati can cast it back to int on the next opening.
    	this.valoriSalvati.put("Step", this.step);
    }
    
    /**
     * Writes every raw headway as one line, repeated once per occurrence, in ascending order.
     */
    final void jButtonEsportaCSVActionPerformed(java.awt.event.ActionEvent evt) {

    	
    	JFileChooser fileChooser = new JFileChooser();
		// Only .csv files are offered in the chooser.
		fileChooser.setAcceptAllFileFilterUsed(false);
		fileChooser.setDialogTitle(testi.getString("AnalisiHeadway.finestraEsportaCSV"));
		fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
		fileChooser.setMultiSelectionEnabled(false);
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileChooser.setFileFilter(new SimpleFileFilter(".csv"));

		// Starts in the directory of the previous export, kept in the shared option section.
		if (TrenoMain.defaultData.sections.get("AnalisiHeadway").get("Directory") != null) {
			fileChooser.setCurrentDirectory((File) TrenoMain.defaultData.sections.get("AnalisiHeadway").get("Directory"));
		}
		
    	
		if (fileChooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}

		// A missing .csv extension is appended, so "out" is saved as "out.csv".
		String filePath = fileChooser.getSelectedFile().getPath();

		if (!filePath.endsWith(".csv")) {
			filePath += ".csv";
		}

		// An existing file is overwritten only after the user confirms.
		if (new File(filePath).exists()) {
			if (Dialogs.askYesNo(
				this,
				testi.getString("AnalisiHeadway.confermaSovrascrivi"),
				testi.getString("AnalisiHeadway.fileEsistente"),
				Dialogs.INPUT_TYPE) != Dialogs.OK_RESULT) {
				
				return;
			}
		}
		
		// Remembers the chosen directory before writing, even if the write then fails.
		TrenoMain.defaultData.sections.get("AnalisiHeadway").put("Directory", fileChooser.getSelectedFile().getParentFile());
		
		try {
			
			// The stream is closed only on the success path below.
			PrintStream ps = new PrintStream(
				new BufferedOutputStream(
					new FileOutputStream(filePath)));
			
			ps.println(testi.getString("AnalisiHeadway.intestazioneCsv"));
			
			// Copying into a TreeMap sorts by headway. Example: {120:2, 60:1} writes 60, 120, 120.
			for (Map.Entry<Integer, Integer> entry : new TreeMap<Integer, Integer>(headwayNonArrotondati).entrySet()) {
				int headwayInSeconds = entry.getKey();
				int trenoHeadwayInQuestione = entry.getValue();
				
				// The count is the number of times this headway occurred, so each occurrence gets
				// its own line.
				for (int i = 0; i < trenoHeadwayInQuestione; i++) {
					ps.printf("%d\n", headwayInSeconds);
				}
				
			}
			
			// Closing flushes the buffered stream to disk.
			ps.close();
			
		} catch (IOException e) {
			// Failure to open the file shows an error and skips the completion message.
			Dialogs.showMessageWithType(
				this,
				testi.getString("AnalisiHeadway.erroreScritturaSuFile"),
				testi.getString("AnalisiHeadway.errore"),
				Dialogs.ERROR_MESSAGE_TYPE);
			
			return;
		}		
		
		Dialogs.showMessageWithType(
			this,
			testi.getString("AnalisiHeadway.exportCompletato"),
			testi.getString("AnalisiHeadway.completato"),
			Dialogs.INFORMATION_MESSAGE_TYPE);    	
    }

    /**
     * Writes one "headway;count" line per bucket, sorted by headway; with step of 1 or less the
     * raw map is used.
     */
    final void jButtonEsportaDistributionCSVActionPerformed(java.awt.event.ActionEvent evt) {
    	
    	
    	JFileChooser fileChooser = new JFileChooser();
		fileChooser.setAcceptAllFileFilterUsed(false);
		fileChooser.setDialogTitle(testi.getString("AnalisiHeadway.finestraEsportaCSV"));
		fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
		fileChooser.setMultiSelectionEnabled(false);
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileChooser.setFileFilter(new SimpleFileFilter(".csv"));

		if (TrenoMain.defaultData.sections.get("AnalisiHeadway").get("Directory") != null) {
			fileChooser.setCurrentDirectory((File) TrenoMain.defaultData.sections.get("AnalisiHeadway").get("Directory"));
		}
		
    	
		if (fileChooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}

		String filePath = fileChooser.getSelectedFile().getPath();

		if (!filePath.endsWith(".csv")) {
			filePath += ".csv";
		}

		if (new File(filePath).exists()) {
			if (Dialogs.askYesNo(
				this,
				testi.getString("AnalisiHeadway.confermaSovrascrivi"),
				testi.getString("AnalisiHeadway.fileEsistente"),
				Dialogs.INPUT_TYPE) != Dialogs.OK_RESULT) {
				
				return;
			}
		}
		
		TrenoMain.defaultData.sections.get("AnalisiHeadway").put("Directory", fileChooser.getSelectedFile().getParentFile());
		
		try {
			
			PrintStream ps = new PrintStream(
				new BufferedOutputStream(
					new FileOutputStream(filePath)));
			
			// Header line from the bundle, followed by the data lines.
			ps.println(testi.getString("AnalisiHeadway.intestazioneCsvDistribuzioni"));
			
			TreeMap<Integer, Number> hw;
			
			// A step of 1 or less skips bucketing and exports the raw counts.
			if (step <= 1) {
				hw = new TreeMap<Integer, Number>(headwayNonArrotondati);
			} else {
				hw = new TreeMap<Integer, Number>(headwayHelper.arrotonda(headwayNonArrotondati, step, Integer.MAX_VALUE));
			}
			
			// TreeMap iteration gives ascending headways.
			for (Iterator<Integer> iterator = hw.keySet().iterator(); iterator.hasNext();) {
				int headwayInSeconds = iterator.next();
								
				// Example: a bucket key of 120 seconds holding 7 trains produces the line "120;7".
				ps.println(Math.round(headwayInSeconds) + ";" + hw.get(headwayInSeconds));
			}
			
			ps.close();
			
		} catch (IOException e) {
			Dialogs.showMessageWithType(
				this,
				testi.getString("AnalisiHeadway.erroreScritturaSuFile"),
				testi.getString("AnalisiHeadway.errore"),
				Dialogs.ERROR_MESSAGE_TYPE);
			
			return;
		}
		
		Dialogs.showMessageWithType(
			this,
			testi.getString("AnalisiHeadway.exportCompletato"),
			testi.getString("AnalisiHeadway.completato"),
			Dialogs.INFORMATION_MESSAGE_TYPE);    	
    	
    }

    /**
     * Checks that the chosen trains include a corridor train in the chosen direction, starts the
     * calculation, then fills the report and threshold fields.
     */
    final void jButtonRefreshHistogramActionPerformed(java.awt.event.ActionEvent evt) {

    	
    	// Without any train of the corridor in the selected direction the calculation is not
    	// started and an error names the direction.
    	if (!this.isQualcheTrenoSelezionatoInDirezioneSelezionata()) {
    		Dialogs.showMessageWithType(
    				this, 
    				MessageFormat.format(testi.getString("AnalisiHeadway.nessunTrenoInDirezioneSpecificata"), jRadioButtonNormalDirection.isSelected() ? testi.getString("AnalisiHeadway.direzioneDiretta") : testi.getString("AnalisiHeadway.direzioneInversa")), 
    				testi.getString("AnalisiHeadway.errore"), 
    				Dialogs.ERROR_MESSAGE_TYPE);
    		return;
    	}
    	
		// Starts the calculation and may show the loading dialog.
		this.calculateHeadways();
		
		// The report, thresholds and percentages are computed from headwayNonArrotondati as last
		// stored by createDataset.
		if (headwayNonArrotondati != null) {
			// Report
			jTextReport.setText(headwayHelper.statisticheHeadway(headwayNonArrotondati, testi));
			// Aggiorno le soglie di ritardo
			jTextHeadwayThresholdsResult.setText(headwayHelper.calcolaSoglia(headwayNonArrotondati, jTextDelayThresholds.getText()));
			// Aggiorno le percentuali relative
			jTextPercentagesResult.setText(headwayHelper.calcolaPercentualiRitardo(headwayNonArrotondati, jTextPercentages.getText()));
		}
    }

    /**
     * Saves the current distribution under a user-given name into an XML distribution file,
     * replacing any distribution of the same name in an existing file.
     */
    final void jButtonExportDistributionActionPerformed(java.awt.event.ActionEvent evt) {

    	boolean exportCompletato = false;
    	
    	
    	JFileChooser fileChooser = new JFileChooser();
		fileChooser.setAcceptAllFileFilterUsed(false);
		fileChooser.setDialogTitle(testi.getString("AnalisiHeadway.finestraEsportaDistribuzione"));
		fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
		fileChooser.setMultiSelectionEnabled(false);
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		// Only .xml files are offered.
		fileChooser.setFileFilter(new SimpleFileFilter(".xml"));

		if (TrenoMain.defaultData.sections.get("AnalisiHeadway").get("Directory") != null) {
			fileChooser.setCurrentDirectory((File) TrenoMain.defaultData.sections.get("AnalisiHeadway").get("Directory"));
		}
		
    	
		if (fileChooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}

		String filePath = fileChooser.getSelectedFile().getPath();

		// A missing .xml extension is appended.
		if (!filePath.endsWith(".xml")) {
			filePath += ".xml";
		}

		
		// The directory is remembered even if the user then cancels the name prompt.
		TrenoMain.defaultData.sections.get("AnalisiHeadway").put("Directory", fileChooser.getSelectedFile().getParentFile());
		
		// Starts empty; a null result means the prompt was cancelled.
		String nome = Dialogs.promptTextWithInitial(this, testi.getString("AnalisiHeadway.nomeDistribuzione"), "");
		
		if (nome == null) {
			return;
		}		
		
		// The distribution file object is tied to the main controller.
		DistributionFile distributionFile = new DistributionFile(trenoBase);

		// An existing file is opened and only the entry with this name is removed, so other stored
		// distributions are kept; no overwrite confirmation is asked.
		if (new File(filePath).exists()) {
			
			distributionFile.apriFileDistribuzioni(filePath);
			distributionFile.rimuoviDistribuzione(nome);
		
		} else {
			// A new file starts from an empty distribution set.
			distributionFile.creaFileDistribuzioni();
		}
		
		// Counts as integers: rounded values are truncated with intValue, e.g. a bucket value 3.0
		// becomes 3.
		Map<Integer,Integer> hw = new HashMap<Integer, Integer>();
				
		// As in the distribution CSV export, a step of 1 or less keeps raw seconds.
		if (step <= 1) {
			for (java.util.Map.Entry<Integer, Integer> entry : headwayNonArrotondati.entrySet()) {
				hw.put(entry.getKey(), entry.getValue());
			}
		} else {
			// Bucketed with the current step, the same grouping used for the chart.
			for (java.util.Map.Entry<Integer, Number> entry : headwayHelper.arrotonda(headwayNonArrotondati, step, Integer.MAX_VALUE).entrySet()) {
				hw.put(entry.getKey(), entry.getValue().intValue());
			}			
		}
		
		// The distribution is stored with its step so the bucket width travels with the data.
		distributionFile.aggiungiDistribuzione(nome, DistributionConverter.convert(hw, 1), step);
		// The outcome of salva decides which message is shown.
		exportCompletato = distributionFile.salva(filePath);
		
		if (exportCompletato) {
			Dialogs.showMessageWithType(
					this,
					testi.getString("AnalisiHeadway.exportCompletato"),
					testi.getString("AnalisiHeadway.completato"),
					Dialogs.INFORMATION_MESSAGE_TYPE);    			
		} else {
			Dialogs.showMessageWithType(
					this,
					testi.getString("AnalisiHeadway.erroreScritturaSuFile"),
					testi.getString("AnalisiHeadway.errore"),
					Dialogs.ERROR_MESSAGE_TYPE);			
		}
		
    }

    /**
     * Tab switching only changes the button wording; the counted label set by
     * refreshMultipleTrains is replaced here.
     */
    final void jPanelSingleTrainComponentShown(java.awt.event.ComponentEvent evt) {
    	jButtonRefreshHistogram.setText(MessageFormat.format(testi.getString("AnalisiHeadway.aggiorna"), testi.getString("AnalisiHeadway.aggiornaSingolo")));
    }
    
    /**
     * Shows the multiple-trains wording when that tab becomes visible.
     */
    final void jPanelMultipleTrainsComponentShown(java.awt.event.ComponentEvent evt) {
    	jButtonRefreshHistogram.setText(MessageFormat.format(testi.getString("AnalisiHeadway.aggiorna"), testi.getString("AnalisiHeadway.aggiornaMultipli")));
    }   
    
    /**
     * Only relabels the train-list button; the train list itself changes when that button is
     * pressed.
     */
    final void jRadioButtonNormalDirectionActionPerformed(java.awt.event.ActionEvent evt) {
    	this.jButtonUpdateTrainsList.setText(
    			MessageFormat.format(
    					testi.getString("AnalisiHeadway.treniNodo"), 
    					jRadioButtonNormalDirection.isSelected() ? testi.getString("AnalisiHeadway.direzioneDiretta") : testi.getString("AnalisiHeadway.direzioneInversa")));    	
    }

    /**
     * Same relabelling for the inverse direction; both handlers read the normal radio so they
     * agree.
     */
    final void jRadioButtonInverseDirectionActionPerformed(java.awt.event.ActionEvent evt) {
    	jButtonUpdateTrainsList.setText(
    			MessageFormat.format(
    					testi.getString("AnalisiHeadway.treniNodo"), 
    					jRadioButtonNormalDirection.isSelected() ? testi.getString("AnalisiHeadway.direzioneDiretta") : testi.getString("AnalisiHeadway.direzioneInversa")));    	    	
    }

    /**
     * The headway type options only update the saved map; the chart changes on the next refresh.
     */
    final void jRadioButtonDepartureVsDepartureActionPerformed(java.awt.event.ActionEvent evt) {
    	// Scrivo il dato nelle opzioni salvate
    	this.valoriSalvati.put("HeadwaysType", "DD");    	
    }

    /**
     * Saves the DA choice for caricaDati on the next opening.
     */
    final void jRadioButtonDepartureVsArrivalActionPerformed(java.awt.event.ActionEvent evt) {
    	// Scrivo il dato nelle opzioni salvate
    	this.valoriSalvati.put("HeadwaysType", "DA");    	
    }

    /**
     * Saves the AD choice for caricaDati on the next opening.
     */
    final void jRadioButtonArrivalVsDepartureActionPerformed(java.awt.event.ActionEvent evt) {
    	// Scrivo il dato nelle opzioni salvate
    	this.valoriSalvati.put("HeadwaysType", "AD");    	
    }

    /**
     * Saves the AA choice for caricaDati on the next opening.
     */
    final void jRadioButtonArrivalVsArrivalActionPerformed(java.awt.event.ActionEvent evt) {
    	// Scrivo il dato nelle opzioni salvate
    	this.valoriSalvati.put("HeadwaysType", "AA");    	
    }

    /**
     * Stored as a Boolean, which caricaDati casts back to boolean.
     */
    final void jCheckBoxAverageActionPerformed(java.awt.event.ActionEvent evt) {
    	// Scrivo il dato nelle opzioni salvate
    	this.valoriSalvati.put("DisplayAverage", jCheckBoxAverage.isSelected());    	
    }

    /**
     * Stored as a Boolean, which caricaDati casts back to boolean.
     */
    final void jCheckBoxMedianActionPerformed(java.awt.event.ActionEvent evt) {
    	// Scrivo il dato nelle opzioni salvate
    	this.valoriSalvati.put("DisplayMedian", jCheckBoxMedian.isSelected());    	
    }

    /**
     * The display type strings must match the cases in caricaDati exactly.
     */
    final void jRadioButtonAbsoluteHistogramActionPerformed(java.awt.event.ActionEvent evt) {
    	// Scrivo il dato nelle opzioni salvate
    	this.valoriSalvati.put("DisplayType", "Absolute");    	
    }

    /**
     * Saves "Percentage", matched by caricaDati on the next opening.
     */
    final void jRadioButtonPercentageHistogramActionPerformed(java.awt.event.ActionEvent evt) {
    	// Scrivo il dato nelle opzioni salvate
    	this.valoriSalvati.put("DisplayType", "Percentage");    	
    }
    
    /**
     * Saves "Cumulative", matched by caricaDati on the next opening.
     */
    final void jRadioButtonCumulativeHistogramActionPerformed(java.awt.event.ActionEvent evt) {
    	// Scrivo il dato nelle opzioni salvate
    	this.valoriSalvati.put("DisplayType", "Cumulative");    	
    }

    /**
     * Subtitle options take effect on the next chart redraw.
     */
    final void jCheckBoxSubtitleShowDOWActionPerformed(java.awt.event.ActionEvent evt) {
    	// Scrivo il dato nelle opzioni salvate
    	this.valoriSalvati.put("DisplayDayOfWeek", jCheckBoxSubtitleShowDOW.isSelected());    	
    }

    /**
     * Saves the dates subtitle choice as a Boolean.
     */
    final void jCheckBoxSubtitleShowDatesActionPerformed(java.awt.event.ActionEvent evt) {
    	// Scrivo il dato nelle opzioni salvate
    	this.valoriSalvati.put("DisplayDates", jCheckBoxSubtitleShowDates.isSelected());    	    	
    }

    /**
     * Saves the train list subtitle choice as a Boolean.
     */
    final void jCheckBoxSubtitleShowTrainsActionPerformed(java.awt.event.ActionEvent evt) {
    	// Scrivo il dato nelle opzioni salvate
    	this.valoriSalvati.put("DisplayTrainsList", jCheckBoxSubtitleShowTrains.isSelected());    	    	    	
    }

    ///////////////////////////////////////
    // Qui finiscono gli handler di eventi
    ///////////////////////////////////////

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private ButtonGroup buttonGroupCompareSingleWith;
    private ButtonGroup buttonGroupCompareWith;
    /**
     * Keeps the normal and inverse direction radios mutually exclusive.
     */
    private ButtonGroup buttonGroupDirection;
    private ButtonGroup buttonGroupHeadwaysType;
    private ButtonGroup buttonGroupHistogramType;
    private JButton jButtonEsportaCSV;
    private JButton jButtonEsportaDistributionCSV;
    private JButton jButtonExportDistribution;
    private JButton jButtonRefreshHistogram;
    private JButton jButtonUpdateTrainsList;
    private JCheckBox jCheckBoxAverage;
    private JCheckBox jCheckBoxFriday;
    private JCheckBox jCheckBoxMedian;
    private JCheckBox jCheckBoxMonday;
    private JCheckBox jCheckBoxSaturday;
    private JCheckBox jCheckBoxSubtitleShowDOW;
    private JCheckBox jCheckBoxSubtitleShowDates;
    private JCheckBox jCheckBoxSubtitleShowTrains;
    private JCheckBox jCheckBoxSunday;
    private JCheckBox jCheckBoxThursday;
    private JCheckBox jCheckBoxTuesday;
    private JCheckBox jCheckBoxWednesday;
    private JLabel jLabelCorridor;
    private JLabel jLabelDirection;
    private JLabel jLabelDisplayOptions;
    private JLabel jLabelHeadwayThresholds;
    private JLabel jLabelHeadwaysType;
    private JLabel jLabelHistogramType;
    private JLabel jLabelPercentages;
    private JLabel jLabelReport;
    private JLabel jLabelSingleTrainNumber;
    private JLabel jLabelStepSize;
    private JLabel jLabelSubtitles;
    private JLabel jLabelTrainsList;
    private JLabel jLabelWeekDays;
    /**
     * Holds one entry per corridor station; its selected index chooses which station's headways
     * are plotted.
     */
    private JList<String> jListCorridor;
    private JPanel jPanelHistogram;
    private JPanel jPanelMultipleTrains;
    private JPanel jPanelOptionsInner;
    private JPanel jPanelReport;
    private JPanel jPanelSingleTrain;
    private JRadioButton jRadioButtonAbsoluteHistogram;
    private JRadioButton jRadioButtonArrivalVsArrival;
    private JRadioButton jRadioButtonArrivalVsDeparture;
    private JRadioButton jRadioButtonCumulativeHistogram;
    private JRadioButton jRadioButtonDepartureVsArrival;
    private JRadioButton jRadioButtonDepartureVsDeparture;
    private JRadioButton jRadioButtonInverseDirection;
    private JRadioButton jRadioButtonNormalDirection;
    private JRadioButton jRadioButtonPercentageHistogram;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPaneCorridor;
    private JScrollPane jScrollPaneMultipleTrainsList;
    private JScrollPane jScrollPaneReport;
    private JSplitPane jSplitPane1;
    private JSplitPane jSplitPaneTrainsReport;
    /**
     * Selected tab index decides whether trains come from the single field or the multiple list.
     */
    private JTabbedPane jTabbedPaneTrains;
    private JTextArea jTextAreaTrainsList;
    private JTextField jTextDelayThresholds;
    private JTextField jTextFieldSelectedTrainNumber;
    private JTextField jTextHeadwayThresholdsResult;
    private JTextField jTextPercentages;
    private JTextField jTextPercentagesResult;
    private JTextArea jTextReport;
    private JTextField jTextStepSize;
    // End of variables declaration//GEN-END:variables
    
    /**
     * Popola la lista delle stazioni del corridoio: la provenienza di ogni arco e
     * la destinazione dell'ultimo
     */
    private void defineCorridor() {
        
	    // Clears the visible list; corridorStations is only appended to, so each call adds further
	    // ids.
	    listModel.clear();
	    
        Iterator<DatiCorridoioArco> iterator = corridorEdges.iterator();
        // Starts as a fresh non-null object so the last-station block runs; with no edges its
        // idArco would be looked up.
        DatiCorridoioArco arco = new DatiCorridoioArco();
    	
        // Each edge contributes its origin station, so n edges give n entries here.
        while (iterator.hasNext()) {
            arco = iterator.next();
            // Reads the edge's origin locality from the infrastructure map.
            int idLocalita = interfacciaOrario.getInfrastructure().getArchi().
                    get(arco.idArco).idLocalitaProvenienza;
            String station = interfacciaOrario.getInfrastructure().getLocalita().
                    get(idLocalita).mappaDescrizioni.get(this.idTipoCodice);
            listModel.addElement(station);
            corridorStations.add(idLocalita);
        }
        
        // aggiungo l'ultima stazione
        if (arco != null) {
        	// The last edge's destination closes the list, giving n+1 stations for n edges, the
        	// count passed to the calculator.
        	int idLocalita =  interfacciaOrario.getInfrastructure().getArchi().
                    get(arco.idArco).idLocalitaDestinazione;
            String station = interfacciaOrario.getInfrastructure().getLocalita().
                    get(idLocalita).mappaDescrizioni.get(this.idTipoCodice);
            listModel.addElement(station);
            corridorStations.add(idLocalita);       	
        }        
        
        
    }

    /**
     * Restores saved options into the widgets; must run after initComponents because it sets
     * widget states directly.
     */
    private void caricaDati(boolean[] weekDays) {

    	// No saved section: widgets keep their initComponents defaults.
    	if (valoriSalvati == null) {
    		return;
    	}
    	
        // The cast expects an Integer; a stored value of another type throws ClassCastException.
        this.step = (int) valoriSalvati.getOrDefault("Step", DEFAULT_STEP);
        
        jTextStepSize.setText(""+this.step);
        
        // Missing option falls back to DD; an unknown string leaves the current selection
        // unchanged.
        switch ((String) valoriSalvati.getOrDefault("HeadwaysType", "DD")) {
		case "DD":
			jRadioButtonDepartureVsDeparture.setSelected(true);
			break;
		case "AD":
			jRadioButtonArrivalVsDeparture.setSelected(true);
			break;
		case "DA":
			jRadioButtonDepartureVsArrival.setSelected(true);
			break;
		case "AA":
			jRadioButtonArrivalVsArrival.setSelected(true);
			break;
		default:
			break;
		}


        // Missing display flags fall back to false, overriding the checked defaults from
        // initComponents.
        jCheckBoxAverage.setSelected((boolean) valoriSalvati.getOrDefault("DisplayAverage", false));
        jCheckBoxMedian.setSelected((boolean) valoriSalvati.getOrDefault("DisplayMedian", false));
        
        // Missing display type falls back to Absolute; unknown strings leave the current
        // selection.
        switch ((String) valoriSalvati.getOrDefault("DisplayType", "Absolute")) {
		case "Absolute":
			jRadioButtonAbsoluteHistogram.setSelected(true);
			break;
		case "Cumulative":
			jRadioButtonCumulativeHistogram.setSelected(true);
			break;
		case "Percentage":
			jRadioButtonPercentageHistogram.setSelected(true);
			break;
		default:
			break;
		}
        
        
        // Subtitle flags default to off when no option was saved.
        jCheckBoxSubtitleShowDOW.setSelected((boolean) valoriSalvati.getOrDefault("DisplayDayOfWeek", false));
        jCheckBoxSubtitleShowDates.setSelected((boolean) valoriSalvati.getOrDefault("DisplayDates", false));
        jCheckBoxSubtitleShowTrains.setSelected((boolean) valoriSalvati.getOrDefault("DisplayTrainsList", false));

        // Weekday flags are applied only for an array of exactly seven, ordered Monday to Sunday;
        // any other length keeps the current checkboxes.
        if (weekDays.length == 7) {
	        jCheckBoxMonday.setSelected(weekDays[0]);
	        jCheckBoxTuesday.setSelected(weekDays[1]);
	        jCheckBoxWednesday.setSelected(weekDays[2]);
	        jCheckBoxThursday.setSelected(weekDays[3]);
	        jCheckBoxFriday.setSelected(weekDays[4]);
	        jCheckBoxSaturday.setSelected(weekDays[5]);
	        jCheckBoxSunday.setSelected(weekDays[6]);
        }
        
    }

    /**
     * Called when the train data is refreshed; the filter's selections decide whether the path
     * resolver is reset.
     */
    @Override
    public void dataRefreshed(FiltroTreni filtro) {

		// Resets only when the filter carries at least one selected id or train; null or empty
		// selections leave the resolver as it is.
		if (( filtro.idSelezionati != null && !filtro.idSelezionati.isEmpty()) ||
			( filtro.treniSelezionati != null && !filtro.treniSelezionati.isEmpty()) ) {
			this.trainPathResolver.reset();
		}
    }
    
	/**
	 * Implemented with an empty body; the callback has no effect on this window.
	 */
	@Override
	public void aggiornaBottoneSalva() {
	}
    
	/**
	 * Recupera tutti i treni sullo stesso nodo dell'arco selezionato.
	 * Rappresenta una sorta di analisi di quelli paralleli per nodo termine
	 * 
	 * @param idArco0
	 * @return Set dei treni sullo stesso nodo di idArco0
	 */
    private Set<TrenoRiferimento> getTrainsListOnEdgeOrParallel(int idArco0) {
    	
		// Returned empty when the edge id is unknown.
		Set<TrenoRiferimento> trenoList = new HashSet<TrenoRiferimento>();
    	
    	// Ids of every edge with the same origin and destination as idArco0, including idArco0
    	// itself.
    	Set<Integer> archiUguali = new HashSet<Integer>();

    	Map<Integer,DatiArco> tuttiGliArchi = interfacciaOrario.getInfrastructure().getArchi();
    	
    	DatiArco arco0 = tuttiGliArchi.get(idArco0);
    	
    	// An unknown edge id yields no trains.
    	if (arco0 == null) {
    		return trenoList;
    	}
    	
    	// Full scan of the infrastructure edges to find parallels.
    	for (Integer idArco : tuttiGliArchi.keySet()) {
			DatiArco arco = tuttiGliArchi.get(idArco);
			// Skips null entries of the edge map.
			if (arco == null) {
				continue;
			}
			
			// Parallel means the same origin and destination localities; edges joining the same
			// pair in the opposite order are not included.
			if (arco.idLocalitaProvenienza == arco0.idLocalitaProvenienza &&
				arco.idLocalitaDestinazione ==	arco0.idLocalitaDestinazione) {
				archiUguali.add(idArco);
			}
		}
    	
    	
    	// For every parallel edge every train is checked, so cost is parallels times trains.
    	for (Integer idArco : archiUguali) {
        	for (TrenoRiferimento t : interfacciaOrario.getTrainData().getAllTrains()) {
            	// A train counts as using the edge when the resolver finds a departure after it.
            	if (this.trainPathResolver.getDepartureAfterArc(t, true, idArco) != null) {
            		trenoList.add(t);
                }        		
			}
		}
    	
    	
    	// Set semantics drop trains found on several parallel edges.
    	return trenoList;
    }

    /**
     * Ritorna la lista ordinata dei numeri treno a partire dalla lista dei TrenoRiferimento 
     * 
     * @param trenoRiferimentoTreniList
     */
    private List<String> getTrainNumbersFromIDTreno(Set<TrenoRiferimento> trenoRiferimentoTreniList) {
    	
    	// Duplicate numbers from different trains are kept here; callers add them to sets.
    	List<String> trenoNumberTreniList = new ArrayList<String>();
    	
    	for (TrenoRiferimento t : trenoRiferimentoTreniList) {
    		// Converts each train reference to its displayed number.
    		trenoNumberTreniList.add(interfacciaOrario.getTrainData().getNumeroTreno(t));
    	}
    	
    	// Sorted in string order, so "10" sorts before "9".
    	Collections.sort(trenoNumberTreniList);
		return trenoNumberTreniList;
    	
    }
    
    /**
     * Joins the list with ", ". Example: ["101", "205"] gives "101, 205"; an empty list gives "".
     */
    private String getCommaSeparatedStringFromList(List<String> listaTreni) {
    	
    	String commaSeparatedString = "";
    	
    	for (String s : listaTreni) {
    		// The separator is added before every element but the first.
    		if (!commaSeparatedString.isEmpty()) {
    			commaSeparatedString += ", ";
    		}
    		commaSeparatedString += s;
		}
    	
    	
    	return commaSeparatedString;
    }

    
    /**
     * Replaces the multiple-trains text with the precomputed numbers for the selected direction
     * and shows their count on the refresh button.
     */
    private void refreshMultipleTrains() {
    	
    	// Lazily created on first use, cleared on later calls.
    	if (this.multipleTrains == null) {
    		multipleTrains = new HashSet<String>();
    	} else {
    		multipleTrains.clear();
    	}
    	
        // Uses the sets built in the constructor, not a new scan.
        if (jRadioButtonNormalDirection.isSelected()) {
        	multipleTrains.addAll(this.numeriTrenoDiretti);
        } else {
        	multipleTrains.addAll(this.numeriTrenoInversi);
        }
    	
    	// Sorted as strings for a stable display order.
    	ArrayList<String> listaTreni = new ArrayList<String>(multipleTrains);
    	Collections.sort(listaTreni);
    	this.jTextAreaTrainsList.setText(getCommaSeparatedStringFromList(listaTreni));
    	// The button pattern's placeholder is filled with the count, e.g. 12 trains in the list.
    	jButtonRefreshHistogram.setText(MessageFormat.format(testi.getString("AnalisiHeadway.aggiorna"), multipleTrains.size()));
    	
    }
    
    /**
     * Returns true when at least one corridor train of the selected direction is among the trains
     * named in the visible tab.
     */
    private boolean isQualcheTrenoSelezionatoInDirezioneSelezionata() {
    	
    	/* Per controllare se QUALCHE treno è selezionato, ne controllo 2:
    	 * 	1, l'insieme dei treni in ingresso (che sono tutti del corridoio)
    	 * 	2, l'insieme di treni selezionati per il calcolo dell'istogramma
    	 * 
    	 * Se l'intersezione è non nulla c'è almeno un treno in esso, pertanto va bene.
    	 * 
    	 * Considera la direzione selezionata
    	 */
    	
    	Set<TrenoRiferimento> treniSelezionati;
    	
    	// Builds the selection the same way calculateHeadways does, so the check matches what
    	// would be calculated.
    	if (jTabbedPaneTrains.getSelectedIndex() == 0) {
    		treniSelezionati = new HashSet<TrenoRiferimento>(interfacciaOrario.getTrainData().getIDTrenoDaNumeroGlob(jTextFieldSelectedTrainNumber.getText()));
    	} else {
    		treniSelezionati = new HashSet<TrenoRiferimento>(interfacciaOrario.getTrainData().getIDTrenoDaNumeroGlobMultiplo(jTextAreaTrainsList.getText()));
    	}
    	
    	// Corridor numbers of the chosen direction from the constructor's precomputation.
    	Set<String> treniDelCorridoio = jRadioButtonNormalDirection.isSelected() ? numeriTrenoDiretti : numeriTrenoInversi;
    			
    	
		// Each corridor number is mapped back to a train; the first one found in the selection
		// ends the search. A number the timetable no longer knows maps to null and matches only a
		// selection that contains null.
		for (String numeroTreno : treniDelCorridoio) {
			if (treniSelezionati.contains(interfacciaOrario.getTrainData().findTrainByNumber(numeroTreno))) {
				return true;
			}
		}
		
		// nessun treno del corridoio è selezionato
		return false;
	}

	/**
	 * Error callback from the calculator: clears the running flag so calculateHeadways will not
	 * open the dialog, reports the error and hides any open loading dialog.
	 */
	void erroreCalcoloHeadway() {
		// Cleared before showing the message so a still-running calculateHeadways skips the
		// loading dialog.
		calcoloIniziato = false;
		Dialogs.showMessageWithType(
				this,
				testi.getString("AnalisiHeadway.erroreCalcoloHeadway"),
				testi.getString("AnalisiHeadway.errore"),
				Dialogs.ERROR_MESSAGE_TYPE);
		// Null when the error arrives before any dialog was created.
		if (dialogCaricamento != null)
			dialogCaricamento.setVisible(false);
	}

	@Override
	public void updateTrainsList(String listaTreni) {
		// Replaces the multiple-trains text with the given list; the count on the refresh button
		// is not updated here.
		this.jTextAreaTrainsList.setText(listaTreni);		
	}
	
}
