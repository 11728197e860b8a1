/*
 * Builds a Swing window that turns per-train time deltas (the CSV header calls them "Delta
 * (seconds)") into a histogram for a chosen stretch of a route, read either through a file
 * interface or from a database plus the timetable. The constructor builds an empty dataset first,
 * then the components, then restores saved settings and fills the list of places, and that order
 * matters. Each later refresh runs createDataset, which reads the selected places, statistic type,
 * train list and cut-offs from the widgets and collects a raw map of delta seconds to counts in
 * circolatoNonArrotondato. It then rounds and transforms that map through CircolatoHelper and
 * pushes the result into the shared series, title, subtitles and markers. The update button
 * computes thresholds and reports from the raw map and stores the settings in a per-scenario map,
 * while the export buttons rerun createDataset and write the raw or rounded map to CSV, XML
 * distribution or custom distribution files.
 */
package com.cymelia.circolato;

import com.cymelia.database.DateUtils2;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.localita.StationStop;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editor.MainWindowController;
import com.cymelia.editor.TrainsListener;
import com.cymelia.fondamentali.DateCellRenderer;
import com.cymelia.fondamentali.DistributionConverter;
import com.cymelia.fondamentali.DistributionFile;
import com.cymelia.fondamentali.IntMultimap;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.TrainNumberComparator;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.interfacciaFile.InterfacciaFile;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiCorridoioArco;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TimeInterval;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.table.TableRowSorter;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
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
 * Frame per l'analisi del circolato
 *
 */
public class CircolatoMain extends BaseFrame implements TrainsListener, AscoltatoreDati {

    /**
     * Wraps seriesDataset as an XYBarDataset; the first createDataset call creates it, and that
     * call must come before initComponents because the chart panel is built from this field.
     */
    private IntervalXYDataset dataset;
    /**
     * Holds a single series; each createDataset removes all series and adds the newly built one,
     * so the chart only ever shows the latest refresh.
     */
    private XYSeriesCollection seriesDataset;
    /**
     * Chart title chosen from the statistic mode and the selected place names; it stays null until
     * createDataset runs with the place list present, and the train export writes it as the
     * distribution name.
     */
    private String titolo;
    /**
     * Set as a side effect of createChart during initComponents; createDataset tests it for null
     * because its first call happens before the chart exists.
     */
    private JFreeChart jfreechart;
    /**
     * Starts at 30 and is replaced only when the update button parses the rounding field, so the
     * exports use the last value parsed there rather than the text currently shown.
     */
    private int arrotondamento;                    // Arrotondamento dell'"asse X" [secondi]
    /**
     * Ordered arcs of the corridor; the place list has one more entry than there are arcs, index k
     * naming the origin of arc k and the last index naming the destination of the final arc.
     */
    private List<DatiCorridoioArco> percorso;
        
    /**
     * Reference train number; when it is null the two category radio buttons are hidden and the
     * list buttons apply no category filter.
     */
    private String numeroTreno;
    
    /**
     * Built in both modes from the main connection and the scenario id, but read only in the
     * database branch, where usaFile is false.
     */
    private DBConnector dbConnector;
    private MainWindowController trenoBase;
    private ResourceBundle testi;
    private InterfacciaFile interfacciaFile;
    /**
     * True exactly when a file interface was passed; it selects file reads or database reads in
     * createDataset, in both list buttons and in the date subtitle.
     */
    private boolean usaFile;
    private DefaultListModel<String> corridoioModel;
    /**
     * Scenario start date: circulation day offsets are added to it for the date subtitle, and its
     * weekday anchors the day mapping in selezioneGiornate.
     */
    private Date inizioScenario;
    /**
     * Raw delta (seconds) to count map from the most recent createDataset; the update button's
     * statistics and every export read it, so they always reflect the last refresh.
     */
    Map<Integer,Integer> circolatoNonArrotondato;
    /**
     * Shared helper for rounding, cumulative and percentage transforms, thresholds, reports, mean,
     * median and the train count written by the train export.
     */
    private CircolatoHelper circolatoHelper;
    private IDatiTipoCodice tipoCodice;
    /**
     * Source of places, arcs, passages, trains and categories for this window.
     */
    private final InterfacciaOrario interfacciaOrario;
    private final TimeIntervalSource timeIntervalSource;
    /**
     * One flag per weekday, index 0 for Monday through 6 for Sunday as getEnabledDaysDescription
     * reads them; all false until the constructor copies them from timeIntervalSource.
     */
    private boolean enabledDays[] = new boolean[7];
    /**
     * Per-train table shown in the data tab; reset at the start of each createDataset and filled
     * train by train as data is read.
     */
    private final HistogramDataTableModel tableModel;

    /**
     * Builds the window in a fixed order: dataset first, then the table model and components, then
     * localized texts, saved settings, weekday flags and the place list, finishing with the
     * selection of the first place. The process exits when the text bundle is missing or carries a
     * different version string.
     */
    public CircolatoMain(final MainWindowController trenoBase, final IDatiTipoCodice tipoCodice, List<DatiCorridoioArco> percorso, final String numeroTreno, final InterfacciaFile interfacciaFile, TimeIntervalSource timeIntervalSource, InterfacciaOrario timetable) {
        // The timetable comes from the factory for this window; the timetable argument of the
        // constructor is used only to build the table model in database mode.
        this.interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);
        final Map m;
        this.tipoCodice = tipoCodice;
        this.timeIntervalSource= timeIntervalSource;
        this.numeroTreno = numeroTreno;
        dbConnector = new DBConnector(trenoBase.trenoMain.connection,trenoBase.scenario.idScenario);
        this.trenoBase = trenoBase;
        // Scenario-level settings map for this window, shared by the window placement, caricaDati,
        // salvaDati and the directory remembered by the export dialogs.
        m = this.trenoBase.getScenarioData("CircolatoMain");
        
        this.percorso = percorso;

        // Default rounding of 30 seconds, kept until the update button parses the rounding field.
        arrotondamento = 30;
        
        this.interfacciaFile=interfacciaFile;
        usaFile = (this.interfacciaFile != null);
        
        this.inizioScenario = trenoBase.scenario.dataInizio;
        circolatoHelper = new CircolatoHelper();
        // The bundle version must equal the program version; a mismatch or a missing bundle ends
        // the process with System.exit(0) before any component is created.
        try {
            testi = ResourceBundle.getBundle("com.cymelia.circolato.testi",TrenoMain.lingua);
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma))
            System.exit(0);
        } catch (MissingResourceException mre) {
            System.exit(0);
        }
        
        // Here tableModel and every widget are still null, so createDataset takes its defaults:
        // mode 1, start and end 0, no train list, cut-offs left at their defaults through the
        // caught NullPointerException, and bar width 30 / 0.5 = 60. Its lasting effect is that
        // dataset exists for the chart built in initComponents.
        createDataset();
        // The table model reads from the file interface in file mode and from the timetable
        // argument otherwise.
        if (interfacciaFile != null)
            tableModel = new HistogramDataTableModel(trenoBase,interfacciaFile,testi);
        else
        	tableModel = new HistogramDataTableModel(trenoBase,timetable,testi);
        
        // Must follow createDataset, because the chart panel wraps createChart(dataset), and must
        // precede every widget access below.
        initComponents();

        // Restores position and size from the scenario map read above.
        WindowPlacement.restoreWindow(this, m);

        jTextAreaListaTreni.setText("");
        // Placeholder texts from initComponents are replaced by localized strings from the bundle.
        setTitle(testi.getString("CircolatoMain.titolo"));
        jRadioButtonPartenza.setText(testi.getString("CircolatoMain.partenza"));
        jRadioButtonArrivo.setText(testi.getString("CircolatoMain.arrivo"));
        jRadioButtonSosta.setText(testi.getString("CircolatoMain.sosta"));
        jRadioButtonPercorrenza.setText(testi.getString("CircolatoMain.percorrenza"));
        jRadioButtonSostaAssoluta.setText(testi.getString("CircolatoMain.sostaAssoluta"));
        jRadioButtonPercorrenzaAssoluta.setText(testi.getString("CircolatoMain.percorrenzaAssoluta"));
        jLabelCorridoio.setText(testi.getString("CircolatoMain.corridoio"));
        jButtonAggiorna.setText(testi.getString("CircolatoMain.aggiorna"));
        jButtonTrenoExport.setText(testi.getString("CircolatoMain.esportaCSVTreno"));
        jButtonEsportaCSV.setText(testi.getString("CircolatoMain.esportaCSV"));
        jButtonEsportaDistribuzioneCSV.setText(testi.getString("CircolatoMain.esportaDistribuzioneCSV"));
        jButtonEsportaDistribuzione.setText(testi.getString("CircolatoMain.esportaDistribuzione"));
        jButtonModificaListaTreni.setText(testi.getString("CircolatoMain.tuttiITreni"));
        jButtonModificaListaTreniNodo.setText(testi.getString("CircolatoMain.treniNodo"));
        jLabelSoglieRitardo.setText(testi.getString("CircolatoMain.soglieRitardo")+" [s]");
        jLabelPercentuali.setText(testi.getString("CircolatoMain.percentuali"));
        jTextSoglieRitardoUscita.setText("");
        jTextPercentualiUscita.setText("");
        jCheckDirezioneSu.setText(testi.getString("CircolatoMain.direzioneSu"));
        jCheckDirezioneGiu.setText(testi.getString("CircolatoMain.direzioneGiu"));
        jLabelData.setText(testi.getString("CircolatoMain.data"));
        jLabelOraInizioDurata.setText(testi.getString("CircolatoMain.oraInizioDurata"));
        jLabelHistogram.setText(testi.getString("CircolatoMain.histogram"));
        jLabelTimeUnit.setText(testi.getString("CircolatoMain.timeUnit"));
        jRadioButtonSeconds.setText(testi.getString("CircolatoMain.seconds"));
        jRadioButtonMinutes.setText(testi.getString("CircolatoMain.minutes"));
        // Tab 0 is the chart and tab 1 the data table, matching the order in which initComponents
        // adds them.
        jTabbedPaneGraphData.setTitleAt(0,testi.getString("CircolatoMain.titoloGrafico"));
        jTabbedPaneGraphData.setTitleAt(1,testi.getString("CircolatoMain.titoloDati"));
        jLabelUltimoGiorno.setText(testi.getString("CircolatoMain.dataInizioFine"));

        // In database mode column 1 of the table holds dates, shown as day/month/year.
        if (interfacciaFile  == null) {
        	// La tabella utilizza in questo caso una colonna di tipo Data, per la quale va definito
        	// un apposito Renderer
        	jTableData.getColumnModel().getColumn(1).setCellRenderer(new DateCellRenderer("dd/MM/yyyy"));        	
        }
        
        // Ordinamento delle righe della jTable
        TableRowSorter<HistogramDataTableModel> sorter =
        		new TableRowSorter<HistogramDataTableModel>(tableModel);
        // Column 0 holds train numbers, ordered with TrainNumberComparator instead of plain string
        // order.
        sorter.setComparator(0, new TrainNumberComparator());
        jTableData.setRowSorter(sorter);
        
        
        jCheckMedia.setText(testi.getString("CircolatoMain.mostraMedia"));
        jCheckMediana.setText(testi.getString("CircolatoMain.mostraMediana"));
        jLabelArrotondamento.setText(testi.getString("CircolatoMain.arrotondamento"));
        jLabelTaglioCode.setText(testi.getString("CircolatoMain.taglioCode"));
        jRadioButtonNormale.setText(testi.getString("CircolatoMain.normale"));
        jRadioButtonPercentuale.setText(testi.getString("CircolatoMain.percentuale"));
        jRadioButtonCumulativo.setText(testi.getString("CircolatoMain.cumulativo"));
        jLabelTaglioSosteMin.setText(testi.getString("CircolatoMain.taglioArriviMin"));
        jLabelTaglioSosteMax.setText(testi.getString("CircolatoMain.taglioArriviMax"));
        jLabelTrainsList.setText(testi.getString("CircolatoMain.listaTreni"));
        jLabelReport.setText(testi.getString("CircolatoMain.report"));
        
        // Categoria del treno corrente
        if (numeroTreno==null)
            jRadioButtonCategoriaCorrente.setText(MessageFormat.format(testi.getString("CircolatoMain.categoriaCorrente"),""));
        else {
        	// Category description of the reference train, inserted into the current-category
        	// label; it stays empty when no train matches.
        	String categoria="";
        	if (usaFile) {
	        	// A number can match several trains in the file; the loop keeps the description of
	        	// the last one visited.
	        	for (TrenoRiferimento treno: interfacciaFile.getIDTrenoDaNumeroGlob(numeroTreno)) {
	        		final int indiceCategoriaEsistente = interfacciaFile.getCategoriaTreno(treno);
	        		final IDatiCategoriaTreno categoriaEsistente = interfacciaOrario.getDatiGenerali().getCategorieTreno().getCategoria(indiceCategoriaEsistente);
	        		categoria = categoriaEsistente.getDescrizione(tipoCodice);
	        	}
        	}
        	else {
        		// In timetable mode a single train is looked up; a null result leaves the
        		// description empty.
        		TrenoRiferimento treno = interfacciaOrario.getTreni().getIDTrenoDaNumero(numeroTreno);
        		if (treno != null) {        			
        			int indiceCategoriaEsistente = interfacciaOrario.getTreni().getCategoriaTreno(treno);
        			IDatiCategoriaTreno categoriaEsistente = interfacciaOrario.getDatiGenerali().getCategorieTreno().getCategoria(indiceCategoriaEsistente);
        			categoria = categoriaEsistente.getDescrizione(tipoCodice);
        		}
        	}
            jRadioButtonCategoriaCorrente.setText(MessageFormat.format(testi.getString("CircolatoMain.categoriaCorrente"),categoria));
        }
        jRadioButtonTutteCategorie.setText(testi.getString("CircolatoMain.tutteCategorie"));

        // The min/max cut fields start disabled; controlloSoste enables them once a statistic
        // button is handled.
        jLabelTaglioSosteMin.setEnabled(false);
        jLabelTaglioSosteMax.setEnabled(false);
        jTextTaglioMin.setEnabled(false);
        jTextTaglioMax.setEnabled(false);
        
        // Restores selections and texts saved by salvaDati; it needs the components from
        // initComponents and also syncs lastTimeUnitStateToSeconds with the restored unit.
        caricaDati();
        
        // Weekday flags are copied only now, so the days label built next reflects them; the first
        // createDataset call saw all-false flags but never used them.
        enabledDays = timeIntervalSource.getEnabledDays();
        jLabelDaysDescription.setText(getEnabledDaysDescription());
        // The weekday label applies only to database reads, which filter days through
        // selezioneGiornate.
        jLabelDaysDescription.setVisible(!usaFile);
        
        if (numeroTreno == null) {
            jRadioButtonCategoriaCorrente.setVisible(false);
            jRadioButtonTutteCategorie.setVisible(false);
        }


        // Compilazione Corridoio
        corridoioModel = new DefaultListModel<String>();
        jListCorridoio.setModel(corridoioModel);
        // Fills the place list with percorso.size() + 1 entries.
        compilaCorridoio();
        // Start time and duration are shown read-only, as the time source reports them.
        placeHolderOraInizio.setText(timeIntervalSource.getOraInizio());
        placeHolderDurata.setText(timeIntervalSource.getDurata());
        
        jTextFieldDate.setText(new SimpleDateFormat("dd/MM/yyyy").format(timeIntervalSource.getData()));
        if (usaFile) {
        	// File mode shows circulation day numbers; database mode shows the matching start and
        	// end dates.
        	jTextFieldFirstDay.setText(String.valueOf(timeIntervalSource.getGiornoInizioCircolato()));
        	jTextFieldLastDay.setText(String.valueOf(timeIntervalSource.getGiornoFineCircolato()));
        }
        else {
         	jTextFieldFirstDay.setText(new SimpleDateFormat("dd/MM/yyyy").format(timeIntervalSource.getDataInizio()));
        	jTextFieldLastDay.setText(new SimpleDateFormat("dd/MM/yyyy").format(timeIntervalSource.getDataFine()));
        }
        
        // Selects the first place so createDataset finds a selected index; with a single selection
        // end stays 0 and only start is used.
        jListCorridoio.setSelectedIndex(0);
        
        // Registers this window in the main controller's list of open windows.
        this.trenoBase.addOpenWindow(this);

        // The settings panel scrolls 8 pixels per wheel unit.
        jScrollPane1.getVerticalScrollBar().setUnitIncrement(8);
    }

    /**
     * Rebuilds the histogram from the current widgets: resolves the start and end places, the
     * statistic mode and the trains, reads per-train deltas from the file or the database into
     * circolatoNonArrotondato, then rounds and transforms them for display and refreshes title,
     * subtitles, bar width and markers. Widget accesses are guarded or wrapped so that the first
     * call, made before the widgets exist, completes. Bar width is twice the rounding in seconds
     * (30 gives 60) and arrotondamento/60*2 in minutes (30 gives 1.0).
     */
    private void createDataset() {  
        // On the constructor call tableModel is still null.
        if (tableModel != null)
            tableModel.resetData();
        
        // Per train, the passage value at the start place and, when there is an end place, at the
        // end place; every read below is driven by these two maps.
        Map<TrenoRiferimento,Integer> startPassages = new HashMap<TrenoRiferimento,Integer>();
        Map<TrenoRiferimento,Integer> endPassages = new HashMap<TrenoRiferimento,Integer>();
        int GiornoInizioCircolato = timeIntervalSource.getGiornoInizioCircolato();
        int GiornoFineCircolato = timeIntervalSource.getGiornoFineCircolato();
        int start=0;
        int end=0;

        //*************************************************************************************************
        // Condizioni iniziali
        //*************************************************************************************************

        int mode=0;
        // Example with arcs A0 X→Y, A1 Y→Z, A2 Z→W and the list X, Y, Z, W: selecting Y..W gives
        // indices 1..3; the last index 3 equals percorso.size(), so end is the destination of A2
        // (W), and start is the origin of A1 (Y).
        if (jListCorridoio != null) {
            // The list allows a single contiguous interval, so the first and last indices bound
            // the stretch; at least one place must be selected, because indiceCorridoio[0] is read
            // below.
            int indiceCorridoio[] = jListCorridoio.getSelectedIndices();
            // With one selected place end stays 0, which the database branch reads as no end
            // place.
            if (indiceCorridoio.length > 1) {

                // Trattamento corridoio
                if (indiceCorridoio[indiceCorridoio.length-1] == percorso.size()) {
                    // Ultima località del corridoio
                    int idLocVert = percorso.get(indiceCorridoio[indiceCorridoio.length-1]-1).idArco;
                    end = interfacciaOrario.getRete().getArchi().get(idLocVert).idLocalitaDestinazione;
                }
                else {
                    end = interfacciaOrario.getRete().getArchi().get(percorso.get(indiceCorridoio[indiceCorridoio.length-1]).idArco).idLocalitaProvenienza;
                }
            }
            // An index equal to percorso.size() is the final place, which exists only as the
            // destination of the last arc.
            if (indiceCorridoio[0] <= percorso.size()) {
                if (indiceCorridoio[0] == percorso.size()) {
                    int idLocVert = percorso.get(indiceCorridoio[0]-1).idArco;
                    start = interfacciaOrario.getRete().getArchi().get(idLocVert).idLocalitaDestinazione;
                }
                else {
                    start = interfacciaOrario.getRete().getArchi().get(percorso.get(indiceCorridoio[0]).idArco).idLocalitaProvenienza;
                }
            }
        }

        // Trattamento tipo statistica
        if (jRadioButtonPartenza == null)
            mode = 1;
        else {
            // The six statistic buttons share one ButtonGroup, so at most one of these assignments
            // fires; mode 1 to 6 follows the order departure, arrival, stop, run, absolute stop,
            // absolute run given by the case labels below, and stays 0 if no button is selected.
            if ( jRadioButtonPartenza.isSelected()) {
                mode=1;
            }
            if ( jRadioButtonArrivo.isSelected()) {
                mode=2;
            }
            if ( jRadioButtonSosta.isSelected()) {
                mode=3;
            }
            if ( jRadioButtonPercorrenza.isSelected()) {
                mode=4;
            }
            if ( jRadioButtonSostaAssoluta.isSelected()) {
                mode=5;
            }
            if ( jRadioButtonPercorrenzaAssoluta.isSelected()) {
                mode=6;
            }
        }

        // Trattamento lista treni
        if (jTextAreaListaTreni != null) {
            // Train numbers are parsed from the text area, the same text the two list buttons
            // write, into train references through the active source.
            Collection<TrenoRiferimento> trainsTmp;
            // Database mode records only trains that have a passage at start, and reads an end
            // passage only when end is positive.
            if (!usaFile) {
                trainsTmp = interfacciaOrario.getTreni().getIDTrenoDaNumeroGlobMultiplo(jTextAreaListaTreni.getText());
                Integer tempoPassaggio;
                for (TrenoRiferimento t : trainsTmp) {
                    DatiPercorsoLocalita datiPassaggisuLocalita = interfacciaOrario.getPercorsi().cercaPassaggio(t, start);
                    tempoPassaggio = datiPassaggisuLocalita == null ? null : datiPassaggisuLocalita.passaggio;
                    if (tempoPassaggio != null)
                        startPassages.put(t, tempoPassaggio);
                    if (end > 0) {
                        datiPassaggisuLocalita = interfacciaOrario.getPercorsi().cercaPassaggio(t, end);
                        if (datiPassaggisuLocalita != null)
                            endPassages.put(t, datiPassaggisuLocalita.passaggio);
                    }
                }
            }
            else {
                // File mode stores whatever leggiPassaggio returns for both places, including a
                // read at end 0 when only one place is selected.
                trainsTmp = interfacciaFile.getIDTrenoDaNumeroGlobMultiplo(jTextAreaListaTreni.getText());
                for (TrenoRiferimento t : trainsTmp) {
                    startPassages.put(t, interfacciaFile.leggiPassaggio(t, start, 1));
                    endPassages.put(t, interfacciaFile.leggiPassaggio(t, end, 1));
                }
            }

            // Controllo treni inversi
            if (mode == 6 || mode == 4) {
                // For the two run-time modes, a train whose end passage value is below its start
                // passage value crosses the stretch the other way; finding any such train stops
                // the refresh with an error.
                Set<TrenoRiferimento> trainsInverse = startPassages.entrySet().stream()
                    .filter(e -> endPassages.get(e.getKey()) != null)
                    .filter(e -> endPassages.get(e.getKey()) < e.getValue())
                    .map(e -> e.getKey())
                    .collect(Collectors.toSet());
                if (!trainsInverse.isEmpty()) {
                    // The short text lists at most 10 numbers plus ", ..." (12 reversed trains
                    // show 10 and the ellipsis), while the detail text lists them all; the order
                    // follows the set's iteration.
                    String names1 = trainsInverse.stream().map(t -> getNumeroTreno(t, usaFile)).limit(10).collect(Collectors.joining(", "));
                    names1 += trainsInverse.size() > 10 ? ", ..." : "";
                    String names2 = trainsInverse.stream().map(t -> getNumeroTreno(t, usaFile)).collect(Collectors.joining(", "));
                    Dialogs.showMessageWithTitleAndText(
                        this,
                        MessageFormat.format(testi.getString("CircolatoMain.trenoInversoTrovato"),names1),
                        MessageFormat.format(testi.getString("CircolatoMain.trenoInversoTrovato"),names2),
                        "",
                        Dialogs.ERROR_MESSAGE_TYPE
                    );
                    // Returning here leaves the series and circolatoNonArrotondato as the previous
                    // call set them, while the table model was already reset above.
                    return;
                }
            }

            // An empty train list also stops the refresh with an error, checked after the
            // reversed-train test.
            if (trainsTmp.isEmpty()) {
                Dialogs.showMessageWithType(
                    this,
                    testi.getString("CircolatoMain.listaTreniVuota"),
                    "",
                    Dialogs.ERROR_MESSAGE_TYPE
                );
                return;
            }
        }

        // Created on the first call only; later calls reuse it and just swap the series.
        if (dataset == null) {
            seriesDataset = new XYSeriesCollection();
            // 1/3 is only an initial bar width, replaced further down in this method.
            dataset = new XYBarDataset(seriesDataset,1./3.);
        }
        
        XYSeries s = new XYSeries(testi.getString("CircolatoMain.didascalia"));
        // Reset for this run; the constructor call, with no train list, ends with an empty map.
        circolatoNonArrotondato = new HashMap<Integer,Integer>();
        
        // These defaults mean no cut: tail cut and min cut at Integer.MAX_VALUE, max cut at
        // Integer.MIN_VALUE.
        int taglioCoda = Integer.MAX_VALUE;
        int taglioCodeMin = Integer.MAX_VALUE;
        int taglioCodeMax= Integer.MIN_VALUE;
        // The outer catch covers the constructor call, when the text fields are null: the first
        // getText throws and all three defaults remain.
        try {
            try {
                // A blank or non-numeric field keeps the default; in minutes the value is
                // converted, so 5 becomes 300 seconds.
                taglioCoda = Integer.parseInt(jTextTaglioCode.getText());
                if (jRadioButtonMinutes.isSelected()) {
                    taglioCoda*= 60;
                }
            } catch (NumberFormatException ex) {}
            ;
            try {
                taglioCodeMin = Integer.parseInt(jTextTaglioMin.getText());
                if (jRadioButtonMinutes.isSelected()) {
                    taglioCodeMin*= 60;
                }
            } catch (NumberFormatException ex) {}
            ;
            try {
                taglioCodeMax = Integer.parseInt(jTextTaglioMax.getText());
                if (jRadioButtonMinutes.isSelected()) {
                    taglioCodeMax*= 60;
                }
            } catch (NumberFormatException ex) {}
            ;
        } catch (NullPointerException e) {}
        
        
        if (usaFile) {
            if (interfacciaFile != null) {
                // Lettura del circolato fra GiornoInizioCircolato e GiornoFineCircolato
                Map<TrenoRiferimento,IntMultimap> h = new HashMap<TrenoRiferimento,IntMultimap>();
                // Each file read returns one IntMultimap per train for the circulation days
                // between the first and last day, with the min and max cuts handed to the file
                // interface.
                switch (mode) {
                    case 1: // partenza
                        h = interfacciaFile.leggiCircolatoPerGiornata(startPassages, false, GiornoInizioCircolato, GiornoFineCircolato, taglioCodeMin, taglioCodeMax);
                        break ;
                    case 2: // arrivo
                        h = interfacciaFile.leggiCircolatoPerGiornata(startPassages, true, GiornoInizioCircolato, GiornoFineCircolato, taglioCodeMin, taglioCodeMax);
                        break ;
                    case 3: // sosta
                        h = interfacciaFile.leggiSostePerGiornata(startPassages, GiornoInizioCircolato, GiornoFineCircolato, taglioCodeMin, taglioCodeMax);
                        break ;
                    case 4: // percorrenza
                        // For the two run-time modes the max cut is passed before the min cut.
                        h =interfacciaFile.leggiPercorrenzaPerGiornata(startPassages, endPassages, GiornoInizioCircolato, GiornoFineCircolato, taglioCodeMax, taglioCodeMin);
                        break ;
                    case 5: // sosta assoluta
                        h = interfacciaFile.leggiSosteAssolutePerGiornata(startPassages, GiornoInizioCircolato, GiornoFineCircolato, taglioCodeMin, taglioCodeMax);
                        break ;
                    case 6: // percorrenza assoluta
                        h = interfacciaFile.leggiPercorrenzaAssolutaPerGiornata(startPassages, endPassages, GiornoInizioCircolato, GiornoFineCircolato, taglioCodeMax, taglioCodeMin);
                        break ;
                }
                
                // A TreeMap keeps the merged deltas sorted, so the raw CSV export writes them in
                // ascending order in file mode.
                circolatoNonArrotondato = new TreeMap<Integer,Integer>();
                for (Entry<TrenoRiferimento,IntMultimap> e : h.entrySet()) {
                    if (tableModel != null)
                        tableModel.addData(e.getKey(), e.getValue());
                    // Counts for the same delta are summed across trains: train A with {60:2,
                    // 120:1} and train B with {60:3} give {60:5, 120:1}.
                    for (Entry<Integer,Integer> e1 : e.getValue().countsPerKey().entrySet()) {
                        if (!circolatoNonArrotondato.containsKey(e1.getKey()))
                            circolatoNonArrotondato.put(e1.getKey(), e1.getValue());
                        else
                            circolatoNonArrotondato.put(e1.getKey(), circolatoNonArrotondato.getOrDefault(e1.getKey(), 0) + e1.getValue());
                    }
                }
                
                if (tableModel != null)
                    tableModel.refresh();
            }
        }
        else {
            if (dbConnector != null) {
                // One flag per day from GiornoInizioCircolato to GiornoFineCircolato, true when
                // that day's weekday is enabled.
                boolean[] enabledDaysTmp = selezioneGiornate(GiornoInizioCircolato,GiornoFineCircolato);
                if (enabledDaysTmp != null) {
                    circolatoNonArrotondato = leggiCircolato( startPassages, endPassages, mode, GiornoInizioCircolato, GiornoFineCircolato, enabledDaysTmp, taglioCodeMin, taglioCodeMax);
                }
            }
        }

        // Rounds the raw map to steps of arrotondamento seconds through the helper, with
        // taglioCoda as the tail cut; the raw map itself stays untouched for the statistics and
        // the exports.
        Map<Integer,Number> circolatoArrotondato = circolatoHelper.arrotonda(circolatoNonArrotondato, arrotondamento, taglioCoda);
        // Cumulative, percentage and normal modes each set the Y axis label and the tooltip
        // pattern, taking the minute variant of the pattern when minutes are selected; the catch
        // absorbs the failure when jfreechart does not exist yet.
        if (jRadioButtonCumulativo != null && jRadioButtonCumulativo.isSelected()) {
            circolatoArrotondato = circolatoHelper.cumulativo(circolatoArrotondato, arrotondamento);
            try {
                ((XYPlot)jfreechart.getPlot()).getRangeAxis().setLabel(testi.getString("CircolatoMain.cumulativaTreni"));
                // Settaggio Commenti per le barre
                XYItemRenderer renderer = jfreechart.getXYPlot().getRenderer();
                String comment=testi.getString("CircolatoMain.commentoBarra2");
                if (jRadioButtonMinutes!= null && jRadioButtonMinutes.isSelected()) {
                    comment=testi.getString("CircolatoMain.commentoMinutiBarra2");
                }
                StandardXYToolTipGenerator standardXYToolTipGenerator = new StandardXYToolTipGenerator(comment, new DecimalFormat(),
                        new DecimalFormat("0"));
                renderer.setBaseToolTipGenerator(standardXYToolTipGenerator);
            } catch (Exception e){}
        }
        else {
            // The percentage transform works on the rounded map, not on the raw one.
            if (jRadioButtonPercentuale != null && jRadioButtonPercentuale.isSelected()) {
                circolatoArrotondato = circolatoHelper.percentuale(circolatoArrotondato);
                try {
                    ((XYPlot)jfreechart.getPlot()).getRangeAxis().setLabel(testi.getString("CircolatoMain.percentualeTreni"));
                    // Settaggio Commenti per le barre
                    XYItemRenderer renderer = jfreechart.getXYPlot().getRenderer();
                    String comment=testi.getString("CircolatoMain.commentoBarra3");
                    if (jRadioButtonMinutes!= null && jRadioButtonMinutes.isSelected()) {
                        comment=testi.getString("CircolatoMain.commentoMinutiBarra3");
                    }
                    StandardXYToolTipGenerator standardXYToolTipGenerator = new StandardXYToolTipGenerator(comment, new DecimalFormat(),
                            new DecimalFormat("0"));
                    renderer.setBaseToolTipGenerator(standardXYToolTipGenerator);
                } catch (Exception e){}
            }
            else {
                // Settaggio Titolo per l'asse Y
                try {
                    ((XYPlot)jfreechart.getPlot()).getRangeAxis().setLabel(testi.getString("CircolatoMain.treni"));
                    // Settaggio Commenti per le barre
                    XYItemRenderer renderer = jfreechart.getXYPlot().getRenderer();
                    String comment=testi.getString("CircolatoMain.commentoBarra1");
                    if (jRadioButtonMinutes!= null && jRadioButtonMinutes.isSelected()) {
                        comment=testi.getString("CircolatoMain.commentoMinutiBarra1");
                    }
                    StandardXYToolTipGenerator standardXYToolTipGenerator = new StandardXYToolTipGenerator(comment, new DecimalFormat(),
                            new DecimalFormat("0"));
                    renderer.setBaseToolTipGenerator(standardXYToolTipGenerator);
                } catch (Exception e){}
            }
        }

        // Trasformo (per questioni di visualizzazione) la mappa in un Xy dataset

        for (Integer i : circolatoArrotondato.keySet()) {
            // Keys at or beyond the tail cut are dropped; in minutes each key is divided by 60, so
            // a 90-second key is plotted at 1.5. Values can be Integer or Double depending on the
            // transform, and each type is added as it is.
            if (i < taglioCoda) {
                Object o = circolatoArrotondato.get(i);
                if (o instanceof Integer) {
                    s.add(i.doubleValue()/(jRadioButtonMinutes.isSelected() ? 60 : 1), (Integer)o);
                }
                if (o instanceof Double) {
                    s.add(i.doubleValue()/(jRadioButtonMinutes.isSelected() ? 60 : 1), (Double)o);
                }
            }
        }
        
        // Replacing the series instead of adding one keeps a single series in the collection.
        seriesDataset.removeAllSeries();
        seriesDataset.addSeries(s);

        // Settaggio Titolo Grafico.
        if (jListCorridoio != null) {
            // Run modes name the first and the last selected place in the title; the other modes
            // name only the first.
            if (mode == 1)
                titolo=MessageFormat.format(testi.getString("CircolatoMain.distribuzioneRitardiPartenza"),jListCorridoio.getSelectedValue());
            if (mode == 2)
                titolo=MessageFormat.format(testi.getString("CircolatoMain.distribuzioneRitardiArrivo"),jListCorridoio.getSelectedValue());
            if (mode == 3)
                titolo=MessageFormat.format(testi.getString("CircolatoMain.distribuzioneRitardiSosta"), jListCorridoio.getSelectedValue());
            if (mode == 4)
                titolo=MessageFormat.format(testi.getString("CircolatoMain.distribuzioneRitardiPercorrenza"), jListCorridoio.getSelectedValue(),jListCorridoio.getSelectedValuesList().get(jListCorridoio.getSelectedIndices().length-1));
            if (mode == 5)
                titolo=MessageFormat.format(testi.getString("CircolatoMain.distribuzioneRitardiSostaAssoluta"), jListCorridoio.getSelectedValue());
            if (mode == 6)
                titolo=MessageFormat.format(testi.getString("CircolatoMain.distribuzioneRitardiPercorrenzaAssoluta"), jListCorridoio.getSelectedValue(),jListCorridoio.getSelectedValuesList().get(jListCorridoio.getSelectedIndices().length-1));
        }
        if (jfreechart != null) {
            jfreechart.setTitle(titolo);
            // Subtitles are rebuilt from scratch on each refresh, each one shown only when its
            // checkbox is ticked.
            jfreechart.clearSubtitles();
            if (jCheckBoxSubtitleShowDOW.isSelected()) {
                jfreechart.addSubtitle(new TextTitle(getEnabledDaysDescription(), new Font("Tahoma", Font.PLAIN, 12), Color.GRAY,
                        RectangleEdge.TOP, HorizontalAlignment.CENTER, VerticalAlignment.TOP,
                        RectangleInsets.ZERO_INSETS));
            }
            if (jCheckBoxSubtitleShowDates.isSelected()) {
            	// File mode names the source file; database mode shows the first and last
            	// circulation dates, each the scenario start plus its day offset, so offsets 2 and
            	// 8 give the dates two and eight days after the start.
            	if (usaFile)
                    jfreechart.addSubtitle(new TextTitle("File: "+interfacciaFile.getFileName(), new Font("Tahoma", Font.PLAIN, 12), Color.GRAY,
                            RectangleEdge.TOP, HorizontalAlignment.CENTER, VerticalAlignment.TOP,
                            RectangleInsets.ZERO_INSETS));
            	
            	else {
	                StringBuilder s1 = new StringBuilder();
	                SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
	                s1.append(df.format(DateUtils2.addDays(inizioScenario, GiornoInizioCircolato)));
	                s1.append(" - ");
	                s1.append(df.format(DateUtils2.addDays(inizioScenario, GiornoFineCircolato)));
	
	                jfreechart.addSubtitle(new TextTitle(s1.toString(), new Font("Tahoma", Font.PLAIN, 12), Color.GRAY,
	                        RectangleEdge.TOP, HorizontalAlignment.CENTER, VerticalAlignment.TOP,
	                        RectangleInsets.ZERO_INSETS));
            	}
            }
            if (jCheckBoxSubtitleShowTrains.isSelected()) {
                // Newlines in the train list become commas for the one-line subtitle.
                String trains = jTextAreaListaTreni.getText().replaceAll("\n", ",");
                jfreechart.addSubtitle(new TextTitle("Train(s): "+trains, new Font("Tahoma", Font.PLAIN, 10), Color.GRAY,
                        RectangleEdge.TOP, HorizontalAlignment.CENTER, VerticalAlignment.TOP,
                        RectangleInsets.ZERO_INSETS));
            }
        }

        // Settaggio larghezza barre
        if (jRadioButtonMinutes != null && jRadioButtonMinutes.isSelected()) {
            ((XYBarDataset)dataset).setBarWidth(((double)arrotondamento/60.0D)*2D);
        }
        else
            ((XYBarDataset)dataset).setBarWidth(((double)arrotondamento/0.5D));
        
        if (jfreechart != null) {
            XYPlot xy=jfreechart.getXYPlot();
            // Domain markers are cleared and re-added on each refresh: a black line at zero, then
            // optional mean (red) and median (green) lines.
            xy.clearDomainMarkers();
            // Settaggio Marcatore Tempo Nullo (partenza in orario)
            Marker m1 = new ValueMarker(0D);
            m1.setPaint(Color.BLACK);
            m1.setLabel("");
            m1.setLabelFont(new Font("Tahoma", Font.PLAIN, 14));
            m1.setLabelTextAnchor(TextAnchor.TOP_CENTER);
            m1.setStroke(new BasicStroke((float) 1.5));
            xy.addDomainMarker(m1);
            // Settaggio Marcatore Tempo Medio (solo se richiesto)
            if (jCheckMedia.isSelected()) {
                // media() and mediana() take no arguments, so their values come from state held in
                // circolatoHelper; in minutes they are divided by 60 with integer division, so 150
                // seconds gives a marker at 2 while the bars sit at 2.5.
                int media = circolatoHelper.media();
                if (jRadioButtonMinutes!= null && jRadioButtonMinutes.isSelected()) {
                    media = media/60;
                }
                Marker m2 = new ValueMarker(media);
                m2.setPaint(Color.RED);
                m2.setLabel("");
                m2.setLabelFont(new Font("Tahoma", Font.PLAIN, 14));
                m2.setLabelTextAnchor(TextAnchor.TOP_CENTER);
                m2.setStroke(new BasicStroke((float) 2.5));
                xy.addDomainMarker(m2);
            }
            // Settaggio Marcatore Mediana (solo se richiesto)
            if (jCheckMediana.isSelected()) {
                int mediana = circolatoHelper.mediana();
                if (jRadioButtonMinutes!= null && jRadioButtonMinutes.isSelected()) {
                    mediana = mediana/60;
                }
                Marker m2 = new ValueMarker(mediana);
                m2.setPaint(Color.green);
                m2.setLabel("");
                m2.setLabelFont(new Font("Tahoma", Font.PLAIN, 14));
                m2.setLabelTextAnchor(TextAnchor.TOP_CENTER);
                m2.setStroke(new BasicStroke((float) 2.5));
                xy.addDomainMarker(m2);
            }
            // The X axis label follows the selected time unit.
            xy.getDomainAxis().setLabel(jRadioButtonMinutes.isSelected()?testi.getString("CircolatoMain.minuti"):testi.getString("CircolatoMain.secondi"));
        }
        
    }

	/**
	 * Reads the printed train number from the file interface when u is true, otherwise from the
	 * timetable.
	 */
	private String getNumeroTreno(TrenoRiferimento t, boolean u) {
		return u ? interfacciaFile.getNumeroTreno(t) : interfacciaOrario.getTreni().getNumeroTreno(t);
	}
    
    /**
     * Produce la descrizione dei giorni della settimana abilitati ad essere
     * filtrati e analizzati
     */
    public String getEnabledDaysDescription() {
        // Each enabled day appends " | " and a three-letter code: Monday and Friday give " | MON |
        // FRI", returned as " MON | FRI"; with no enabled day the result is "".
        StringBuilder result = new StringBuilder();
        if (enabledDays[0])
            result.append(" | MON");
        if (enabledDays[1])
            result.append(" | TUE");
        if (enabledDays[2])
            result.append(" | WED");
        if (enabledDays[3])
            result.append(" | THR");
        if (enabledDays[4])
            result.append(" | FRI");
        if (enabledDays[5])
            result.append(" | SAT");
        if (enabledDays[6])
            result.append(" | SUN");
        // The length test separates the empty case; substring(2) drops the leading space and bar
        // of the first entry.
        if (result.length() > 1)
            return result.substring(2);
        else
            return "";
    }
    
    /**
     * Builds a bar chart with a numeric X axis and no legend, tooltips or URLs, stores it in
     * jfreechart as well as returning it, and styles it: white backgrounds, light gray range grid,
     * whole-number ticks on the Y axis, bar margin 0.5, no outline and flat bars. It runs inside
     * initComponents after jRadioButtonMinutes exists, which picks the X axis label.
     */
    private JFreeChart createChart(IntervalXYDataset dataset) {
        jfreechart = ChartFactory.createXYBarChart(
                titolo,
                jRadioButtonMinutes.isSelected() ? testi.getString("CircolatoMain.minuti") : testi.getString("CircolatoMain.secondi" ),
                false,
                testi.getString("CircolatoMain.treni"),
                dataset,
                PlotOrientation.VERTICAL,
                false,
                false,
                false
                );
        
        // Ripulisco l'immagine
        jfreechart.setBackgroundPaint(Color.white);
        
        // Settaggio dei comportamenti del grafico a barre
        XYPlot plot = jfreechart.getXYPlot();
        
        XYItemRenderer renderer = plot.getRenderer();
        // Tooltip pattern from the bundle, switched to the minute variant when minutes are
        // selected; createDataset replaces it on each refresh.
        String comment=testi.getString("CircolatoMain.commentoBarra1");
        if (jRadioButtonMinutes!= null && jRadioButtonMinutes.isSelected()) {
            comment=testi.getString("CircolatoMain.commentoMinutiBarra1");
        }
        StandardXYToolTipGenerator standardXYToolTipGenerator = new StandardXYToolTipGenerator(comment, new DecimalFormat(),
                new DecimalFormat("0"));
        renderer.setBaseToolTipGenerator(standardXYToolTipGenerator);

        // createXYBarChart builds its plot with an XYBarRenderer, so this cast holds.
        XYBarRenderer renderer1 = (XYBarRenderer)plot.getRenderer();
        renderer1.setMargin(0.5D);
        plot.setBackgroundPaint(Color.white);
        plot.setRangeGridlinePaint(Color.lightGray);
        // Y axis ticks are limited to whole numbers.
        plot.getRangeAxis().setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        renderer1.setDrawBarOutline(false);
        renderer1.setBarPainter(new StandardXYBarPainter());

        return jfreechart;
    }
    
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        // Generated layout: creates each widget, attaches listener objects built with this window
        // and arranges five panels; the placeholder texts set here are replaced by the constructor
        // and caricaDati.
        buttonTipoStatistica = new ButtonGroup();
        buttonGroupCategorie = new ButtonGroup();
        buttonGroupTipoGrafico = new ButtonGroup();
        buttonGroupTimeUnit = new ButtonGroup();
        jScrollPane2 = new JScrollPane();
        jTextReport = new JTextArea();
        jScrollPane3 = new JScrollPane();
        jListCorridoio = new JList<String>();
        jLabelCorridoio = new JLabel();
        jLabelSoglieRitardo = new JLabel();
        jLabelPercentuali = new JLabel();
        jTextSoglieRitardoIngresso = new JTextField();
        jTextSoglieRitardoUscita = new JTextField();
        jTextPercentualiIngresso = new JTextField();
        jTextPercentualiUscita = new JTextField();
        jScrollPane1 = new JScrollPane();
        jPanel1 = new JPanel();
        jLabelArrotondamento = new JLabel();
        jTextArrotondamento = new JTextField();
        jTextTaglioCode = new JTextField();
        jSeparator1 = new JSeparator();
        jRadioButtonPercorrenza = new JRadioButton();
        jRadioButtonSosta = new JRadioButton();
        jSeparator2 = new JSeparator();
        jRadioButtonNormale = new JRadioButton();
        jRadioButtonPercentuale = new JRadioButton();
        jRadioButtonCumulativo = new JRadioButton();
        jCheckMedia = new JCheckBox();
        jCheckMediana = new JCheckBox();
        jLabelTaglioSosteMin = new JLabel();
        jTextTaglioMin = new JTextField();
        jTextTaglioMax = new JTextField();
        jLabelTaglioCode = new JLabel();
        jRadioButtonPartenza = new JRadioButton();
        jRadioButtonArrivo = new JRadioButton();
        jLabelTaglioSosteMax = new JLabel();
        jRadioButtonSostaAssoluta = new JRadioButton();
        jRadioButtonPercorrenzaAssoluta = new JRadioButton();
        jPanel2 = new JPanel();
        jLabel1 = new JLabel();
        jCheckBoxSubtitleShowDOW = new JCheckBox();
        jCheckBoxSubtitleShowTrains = new JCheckBox();
        jCheckBoxSubtitleShowDates = new JCheckBox();
        jPanel3 = new JPanel();
        jLabelData = new JLabel();
        jLabelOraInizioDurata = new JLabel();
        placeHolderOraInizio = new JTextField();
        placeHolderDurata = new JTextField();
        jLabelHistogram = new JLabel();
        jLabelTimeUnit = new JLabel();
        jRadioButtonSeconds = new JRadioButton();
        jRadioButtonMinutes = new JRadioButton();
        jLabelUltimoGiorno = new JLabel();
        jLabelDaysDescription = new JLabel();
        jTextFieldFirstDay = new JTextField();
        jTextFieldLastDay = new JTextField();
        jTextFieldDate = new JTextField();
        jScrollPane4 = new JScrollPane();
        jTextAreaListaTreni = new JTextArea();
        jLabelReport = new JLabel();
        jLabelTrainsList = new JLabel();
        jPanel4 = new JPanel();
        jCheckDirezioneGiu = new JCheckBox();
        jCheckDirezioneSu = new JCheckBox();
        jButtonModificaListaTreni = new JButton();
        jButtonModificaListaTreniNodo = new JButton();
        jRadioButtonCategoriaCorrente = new JRadioButton();
        jRadioButtonTutteCategorie = new JRadioButton();
        jTabbedPaneGraphData = new JTabbedPane();
        // The chart panel wraps createChart(dataset), so dataset must already exist when this line
        // runs.
        jPanelGrafico = new ChartPanel(createChart(dataset));
        jPanelDati = new JPanel();
        jScrollPane5 = new JScrollPane();
        jTableData = new JTable();
        jPanel5 = new JPanel();
        jButtonTrenoExport = new JButton();
        jButtonEsportaCSV = new JButton();
        jButtonEsportaDistribuzioneCSV = new JButton();
        jButtonEsportaDistribuzione = new JButton();
        jButtonAggiorna = new JButton();

        // Closing the window disposes it.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        addWindowListener(new CircolatoMainClosure(this));

        jScrollPane2.setBorder(BorderFactory.createEtchedBorder());

        jTextReport.setEditable(false);
        jTextReport.setColumns(20);
        jTextReport.setFont(new Font("Tahoma", 0, 11)); // NOI18N
        jTextReport.setRows(5);
        jScrollPane2.setViewportView(jTextReport);

        jScrollPane3.setBorder(BorderFactory.createEtchedBorder());

        // Single-interval selection keeps the chosen places contiguous, which createDataset relies
        // on when it takes the first and last selected index as the ends of the stretch.
        jListCorridoio.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        jScrollPane3.setViewportView(jListCorridoio);

        jLabelCorridoio.setText("jLabel1");

        jLabelSoglieRitardo.setText("jLabel1");

        jLabelPercentuali.setText("jLabel2");

        // caricaDati overwrites this default, falling back to "10,60,180,300,600,900" when nothing
        // is saved.
        jTextSoglieRitardoIngresso.setText("1,3,5,15,30"); // NOI18N
        jTextSoglieRitardoIngresso.addKeyListener(new CircolatoMainClosure2(this));

        jTextSoglieRitardoUscita.setEditable(false);
        jTextSoglieRitardoUscita.setText("jTextField1");

        jTextPercentualiIngresso.setText("5,25,50,85,95"); // NOI18N

        jTextPercentualiUscita.setEditable(false);
        jTextPercentualiUscita.setText("jTextField1");

        jScrollPane1.setBorder(BorderFactory.createEtchedBorder());
        // Without a horizontal bar the settings panel scrolls only vertically.
        jScrollPane1.setHorizontalScrollBar(null);

        jPanel1.setMaximumSize(new Dimension(0, 0));
        jPanel1.setPreferredSize(new Dimension(200, 600));
        jPanel1.setRequestFocusEnabled(false);

        jLabelArrotondamento.setText("jLabel1");

        // Matches the default arrotondamento of 30 seconds.
        jTextArrotondamento.setText("30");

        // buttonTipoStatistica groups the six statistic buttons, buttonGroupTipoGrafico normal,
        // percentage and cumulative, buttonGroupTimeUnit seconds and minutes, and
        // buttonGroupCategorie the two category buttons.
        buttonTipoStatistica.add(jRadioButtonPercorrenza);
        jRadioButtonPercorrenza.setText("run");
        jRadioButtonPercorrenza.addItemListener(new CircolatoMainClosure3(this));

        buttonTipoStatistica.add(jRadioButtonSosta);
        jRadioButtonSosta.setText("stp");
        jRadioButtonSosta.addItemListener(new CircolatoMainClosure4(this));

        buttonGroupTipoGrafico.add(jRadioButtonNormale);
        // Normal histogram is the default chart type.
        jRadioButtonNormale.setSelected(true);
        jRadioButtonNormale.setText("jRadioButton1");

        buttonGroupTipoGrafico.add(jRadioButtonPercentuale);
        jRadioButtonPercentuale.setText("jRadioButton2");

        buttonGroupTipoGrafico.add(jRadioButtonCumulativo);
        jRadioButtonCumulativo.setText("jRadioButton3");

        jCheckMedia.setForeground(new Color(255, 0, 0));
        jCheckMedia.setText("jCheckBox1");

        jCheckMediana.setForeground(new Color(0, 204, 0));
        jCheckMediana.setText("jCheckBox1");

        jLabelTaglioSosteMin.setText("del min");

        jLabelTaglioCode.setText("Taglio code:");

        buttonTipoStatistica.add(jRadioButtonPartenza);
        jRadioButtonPartenza.setText("dep");
        jRadioButtonPartenza.addItemListener(new CircolatoMainClosure5(this));

        buttonTipoStatistica.add(jRadioButtonArrivo);
        jRadioButtonArrivo.setText("arr");
        jRadioButtonArrivo.addItemListener(new CircolatoMainClosure6(this));

        jLabelTaglioSosteMax.setText("del max");

        buttonTipoStatistica.add(jRadioButtonSostaAssoluta);
        jRadioButtonSostaAssoluta.setText("tot stp");
        jRadioButtonSostaAssoluta.addItemListener(new CircolatoMainClosure7(this));

        buttonTipoStatistica.add(jRadioButtonPercorrenzaAssoluta);
        jRadioButtonPercorrenzaAssoluta.setText("tot run");
        jRadioButtonPercorrenzaAssoluta.addItemListener(new CircolatoMainClosure8(this));

        jLabel1.setText("Subtitles");

        // All three subtitles start enabled.
        jCheckBoxSubtitleShowDOW.setSelected(true);
        jCheckBoxSubtitleShowDOW.setText("Days of week");

        jCheckBoxSubtitleShowTrains.setSelected(true);
        jCheckBoxSubtitleShowTrains.setText("Train list");

        jCheckBoxSubtitleShowDates.setSelected(true);
        jCheckBoxSubtitleShowDates.setText("Dates");

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel1)
                    .addComponent(jCheckBoxSubtitleShowDOW)
                    .addComponent(jCheckBoxSubtitleShowTrains)
                    .addComponent(jCheckBoxSubtitleShowDates))
                .addContainerGap(-1, Short.MAX_VALUE))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jCheckBoxSubtitleShowDOW)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jCheckBoxSubtitleShowDates)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jCheckBoxSubtitleShowTrains)
                .addContainerGap())
        );

        jPanel3.setLayout(new GridLayout(1, 0));

        jLabelData.setText("jLabel2");

        jLabelOraInizioDurata.setText("jLabel2");
        jLabelOraInizioDurata.setVerticalTextPosition(SwingConstants.BOTTOM);

        placeHolderOraInizio.setEnabled(false);

        placeHolderDurata.setEnabled(false);

        jLabelHistogram.setText("histogrm");

        jLabelTimeUnit.setText("timeUnit");

        buttonGroupTimeUnit.add(jRadioButtonSeconds);
        // Seconds is the default unit, matching the initial lastTimeUnitStateToSeconds = true.
        jRadioButtonSeconds.setSelected(true);
        jRadioButtonSeconds.setText("jRadioButton1");
        jRadioButtonSeconds.addActionListener(new CircolatoMainClosure9(this));

        buttonGroupTimeUnit.add(jRadioButtonMinutes);
        jRadioButtonMinutes.setText("jRadioButton2");
        jRadioButtonMinutes.addActionListener(new CircolatoMainClosure10(this));

        jLabelUltimoGiorno.setText("jLabel2");

        jLabelDaysDescription.setText("jLabelDaysDescription");
        jLabelDaysDescription.setEnabled(false);

        jTextFieldFirstDay.setText("jTextField1");
        // The day and date fields only display values from the time source, so they are disabled.
        jTextFieldFirstDay.setEnabled(false);

        jTextFieldLastDay.setText("jTextField1");
        jTextFieldLastDay.setEnabled(false);

        jTextFieldDate.setText("jTextField1");
        jTextFieldDate.setEnabled(false);

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(GroupLayout.Alignment.LEADING, jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                        .addComponent(jSeparator1, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                            .addGap(16, 16, 16)
                            .addComponent(jPanel3, GroupLayout.PREFERRED_SIZE, 220, GroupLayout.PREFERRED_SIZE)))
                    .addComponent(jPanel2, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addGroup(GroupLayout.Alignment.LEADING, jPanel1Layout.createSequentialGroup()
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(jPanel1Layout.createSequentialGroup()
                                        .addGap(2, 2, 2)
                                        .addComponent(jLabelTimeUnit))
                                    .addComponent(jRadioButtonSeconds)
                                    .addComponent(jRadioButtonMinutes)
                                    .addGroup(jPanel1Layout.createSequentialGroup()
                                        .addComponent(jCheckMedia)
                                        .addPreferredGap(ComponentPlacement.UNRELATED)
                                        .addComponent(jCheckMediana))
                                    .addComponent(jRadioButtonSosta)
                                    .addComponent(jRadioButtonArrivo)
                                    .addComponent(jRadioButtonPartenza)
                                    .addComponent(jRadioButtonPercorrenza)
                                    .addComponent(jRadioButtonSostaAssoluta)
                                    .addComponent(jRadioButtonPercorrenzaAssoluta)
                                    .addGroup(jPanel1Layout.createSequentialGroup()
                                        .addComponent(jLabelTaglioCode)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(jTextTaglioCode, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE))
                                    .addGroup(jPanel1Layout.createSequentialGroup()
                                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                            .addComponent(jLabelTaglioSosteMax)
                                            .addComponent(jLabelTaglioSosteMin))
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                            .addComponent(jTextTaglioMin, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(jTextTaglioMax, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE))))
                                .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jSeparator2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addGroup(GroupLayout.Alignment.LEADING, jPanel1Layout.createSequentialGroup()
                                .addComponent(placeHolderOraInizio, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(placeHolderDurata, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(jLabelOraInizioDurata, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                            .addGroup(GroupLayout.Alignment.LEADING, jPanel1Layout.createSequentialGroup()
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                    .addGroup(GroupLayout.Alignment.LEADING, jPanel1Layout.createSequentialGroup()
                                        .addComponent(jTextFieldFirstDay, GroupLayout.PREFERRED_SIZE, 84, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(jTextFieldLastDay, GroupLayout.PREFERRED_SIZE, 84, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(jLabelUltimoGiorno))
                                    .addComponent(jLabelDaysDescription, GroupLayout.Alignment.LEADING)
                                    .addGroup(GroupLayout.Alignment.LEADING, jPanel1Layout.createSequentialGroup()
                                        .addComponent(jTextFieldDate, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(jLabelData, GroupLayout.PREFERRED_SIZE, 63, GroupLayout.PREFERRED_SIZE))
                                    .addComponent(jRadioButtonNormale, GroupLayout.Alignment.LEADING)
                                    .addComponent(jRadioButtonCumulativo, GroupLayout.Alignment.LEADING)
                                    .addComponent(jRadioButtonPercentuale, GroupLayout.Alignment.LEADING)
                                    .addComponent(jLabelHistogram, GroupLayout.Alignment.LEADING)
                                    .addGroup(GroupLayout.Alignment.LEADING, jPanel1Layout.createSequentialGroup()
                                        .addComponent(jLabelArrotondamento)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(jTextArrotondamento, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)))
                                .addGap(0, 0, Short.MAX_VALUE)))))
                    .addGap(12, 12, 12))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jSeparator2, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                    .addGroup(GroupLayout.Alignment.LEADING, jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabelData, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jTextFieldDate, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(placeHolderOraInizio, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(placeHolderDurata, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addComponent(jLabelOraInizioDurata, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jTextFieldFirstDay, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jTextFieldLastDay, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabelUltimoGiorno, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jLabelDaysDescription, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jLabelHistogram)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jRadioButtonNormale)
                        .addGap(0, 0, 0)
                        .addComponent(jRadioButtonPercentuale)
                        .addGap(0, 0, 0)
                        .addComponent(jRadioButtonCumulativo)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabelArrotondamento)
                            .addComponent(jTextArrotondamento, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jRadioButtonPartenza)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jRadioButtonArrivo)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jRadioButtonSosta)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jRadioButtonPercorrenza)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jRadioButtonSostaAssoluta)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jRadioButtonPercorrenzaAssoluta)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabelTaglioSosteMax)
                            .addComponent(jTextTaglioMax, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabelTaglioSosteMin)
                            .addComponent(jTextTaglioMin, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jCheckMedia, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jCheckMediana))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabelTaglioCode)
                            .addComponent(jTextTaglioCode, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addComponent(jLabelTimeUnit)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jRadioButtonSeconds)
                        .addGap(0, 0, 0)
                        .addComponent(jRadioButtonMinutes)
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jScrollPane1.setViewportView(jPanel1);

        jScrollPane4.setBorder(BorderFactory.createEtchedBorder());
        jScrollPane4.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        jTextAreaListaTreni.setColumns(20);
        jTextAreaListaTreni.setLineWrap(true);
        jTextAreaListaTreni.setRows(5);
        jTextAreaListaTreni.setWrapStyleWord(true);
        jScrollPane4.setViewportView(jTextAreaListaTreni);

        jLabelReport.setText("report");

        jLabelTrainsList.setText("t list");

        jCheckDirezioneGiu.setSelected(true);
        jCheckDirezioneGiu.setText("jCheckBox1");

        jCheckDirezioneSu.setSelected(true);
        jCheckDirezioneSu.setText("jCheckBox2");

        jButtonModificaListaTreni.setText("treni");
        jButtonModificaListaTreni.addActionListener(new CircolatoMainClosure11(this));

        jButtonModificaListaTreniNodo.setText("treni staz");
        jButtonModificaListaTreniNodo.addActionListener(new CircolatoMainClosure12(this));

        buttonGroupCategorie.add(jRadioButtonCategoriaCorrente);
        jRadioButtonCategoriaCorrente.setText("categoria corrente");

        buttonGroupCategorie.add(jRadioButtonTutteCategorie);
        jRadioButtonTutteCategorie.setSelected(true);
        jRadioButtonTutteCategorie.setText("tutte categorie");

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addGap(6, 6, 6)
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel4Layout.createSequentialGroup()
                        .addComponent(jRadioButtonCategoriaCorrente)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jRadioButtonTutteCategorie)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(jPanel4Layout.createSequentialGroup()
                        .addComponent(jCheckDirezioneGiu, GroupLayout.PREFERRED_SIZE, 113, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, 0)
                        .addComponent(jCheckDirezioneSu, GroupLayout.PREFERRED_SIZE, 113, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap())
                    .addComponent(jButtonModificaListaTreniNodo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonModificaListaTreni, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        ));
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addGap(17, 17, 17)
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButtonCategoriaCorrente)
                    .addComponent(jRadioButtonTutteCategorie))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jCheckDirezioneGiu)
                    .addComponent(jCheckDirezioneSu))
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(jButtonModificaListaTreni)
                .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jButtonModificaListaTreniNodo)
                .addGap(0, 0, 0))
        );

        jPanelGrafico.setPreferredSize(new Dimension(680, 425));

        GroupLayout jPanelGraficoLayout = new GroupLayout(jPanelGrafico);
        jPanelGrafico.setLayout(jPanelGraficoLayout);
        jPanelGraficoLayout.setHorizontalGroup(
            jPanelGraficoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        jPanelGraficoLayout.setVerticalGroup(
            jPanelGraficoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 474, Short.MAX_VALUE)
        );

        // Added first, so it is tab 0 for setTitleAt in the constructor.
        jTabbedPaneGraphData.addTab("tab1", jPanelGrafico);

        // tableModel is assigned in the constructor before initComponents runs, so the table
        // receives the real model here.
        jTableData.setModel(tableModel);
        jScrollPane5.setViewportView(jTableData);

        GroupLayout jPanelDatiLayout = new GroupLayout(jPanelDati);
        jPanelDati.setLayout(jPanelDatiLayout);
        jPanelDatiLayout.setHorizontalGroup(
            jPanelDatiLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelDatiLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane5, GroupLayout.DEFAULT_SIZE, 562, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanelDatiLayout.setVerticalGroup(
            jPanelDatiLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelDatiLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane5, GroupLayout.DEFAULT_SIZE, 462, Short.MAX_VALUE)
                .addContainerGap())
        );

        // Added second, so it is tab 1.
        jTabbedPaneGraphData.addTab("tab2", jPanelDati);

        jButtonTrenoExport.setText("TR exp");
        jButtonTrenoExport.addActionListener(new CircolatoMainClosure13(this));

        jButtonEsportaCSV.setText("CSV");
        jButtonEsportaCSV.addActionListener(new CircolatoMainClosure14(this));

        jButtonEsportaDistribuzioneCSV.setText("Distribuzione CSV");
        jButtonEsportaDistribuzioneCSV.addActionListener(new CircolatoMainClosure15(this));

        jButtonEsportaDistribuzione.setText("Distr");
        jButtonEsportaDistribuzione.addActionListener(new CircolatoMainClosure16(this));

        GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(
            jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jButtonTrenoExport, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonEsportaCSV, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jPanel5Layout.createSequentialGroup()
                        .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jButtonEsportaDistribuzioneCSV, GroupLayout.PREFERRED_SIZE, 236, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jButtonEsportaDistribuzione, GroupLayout.PREFERRED_SIZE, 237, GroupLayout.PREFERRED_SIZE))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addGap(2, 2, 2))
        );
        jPanel5Layout.setVerticalGroup(
            jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jButtonTrenoExport)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jButtonEsportaCSV)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jButtonEsportaDistribuzioneCSV)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jButtonEsportaDistribuzione)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jButtonAggiorna.setText("Aggiorna");
        jButtonAggiorna.addActionListener(new CircolatoMainClosure17(this));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabelReport)
                        .addGap(764, 764, 764))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addComponent(jLabelSoglieRitardo, GroupLayout.DEFAULT_SIZE, 135, Short.MAX_VALUE)
                                    .addComponent(jLabelPercentuali, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jTextSoglieRitardoIngresso)
                                    .addComponent(jTextPercentualiIngresso))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jTextSoglieRitardoUscita)
                                    .addComponent(jTextPercentualiUscita)))
                            .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                .addComponent(jLabelTrainsList)
                                .addGap(0, 0, Short.MAX_VALUE))
                            .addComponent(jScrollPane4, GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jTabbedPaneGraphData, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jScrollPane3, GroupLayout.PREFERRED_SIZE, 212, GroupLayout.PREFERRED_SIZE)
                                    .addGroup(layout.createSequentialGroup()
                                        .addGap(5, 5, 5)
                                        .addComponent(jLabelCorridoio))))
                            .addComponent(jScrollPane2, GroupLayout.Alignment.LEADING))
                        .addPreferredGap(ComponentPlacement.RELATED)))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 272, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jPanel5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jPanel4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jButtonAggiorna, GroupLayout.PREFERRED_SIZE, 250, GroupLayout.PREFERRED_SIZE)
                        .addGap(16, 16, 16)))
        ));
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jButtonAggiorna))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jLabelCorridoio)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jScrollPane3))
                    .addComponent(jTabbedPaneGraphData))
                .addGap(8, 8, 8)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabelTrainsList)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jScrollPane4))
                    .addComponent(jPanel4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jLabelReport)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jScrollPane2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(10, 10, 10)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jTextSoglieRitardoUscita, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jTextSoglieRitardoIngresso, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabelSoglieRitardo)))
                    .addComponent(jPanel5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextPercentualiIngresso, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jTextPercentualiUscita, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelPercentuali))
                .addContainerGap())
        );

        // pack sizes the window to its preferred layout; the constructor then applies the saved
        // placement.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Fills the train list with trains on the corridor arcs within the time source's interval: the
     * forward arcs when the down box is ticked, the inverse arcs when the up box is ticked. With a
     * reference train and the current-category button selected, only trains of that category
     * remain; numbers are then sorted and joined with ", " into the text area, replacing its
     * content.
     */
    final void jButtonModificaListaTreniActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonModificaListaTreniActionPerformed
        TimeInterval timeInterval;
        timeInterval = timeIntervalSource.getTimeInterval();
        List<String> trainNumbers;
        List<Integer> idArco = new ArrayList<Integer>();
        List<Integer> idArcoInverso = new ArrayList<Integer>();
        // idArco and idArcoInverso are built in corridor order from each arc record.
        for (DatiCorridoioArco dca : percorso) {
            idArco.add(dca.idArco);
            idArcoInverso.add(dca.idArcoInverso);
        }
        trainNumbers = new ArrayList<String>();

        if (usaFile) {
            // Stops are collected in a set and their trains in ltrain, so a train seen on several
            // arcs is listed once.
            Set<StationStop> arriviPartenze = new HashSet<StationStop>();
            Set<TrenoRiferimento> ltrain = new HashSet<TrenoRiferimento>();
            if (jCheckDirezioneGiu.isSelected())
                arriviPartenze.addAll(interfacciaFile.leggiTreni(timeInterval.getSecondiInizio(), timeInterval.getSecondiFine(), idArco));
            if (jCheckDirezioneSu.isSelected())
                arriviPartenze.addAll(interfacciaFile.leggiTreni(timeInterval.getSecondiInizio(), timeInterval.getSecondiFine(), idArcoInverso));

            if (numeroTreno != null && jRadioButtonCategoriaCorrente.isSelected()) {
                // File mode collects the categories of every train sharing the reference number
                // and keeps stops whose train has any of them.
                Set<Integer> trainCategories = new HashSet<Integer>();
                for (TrenoRiferimento t : interfacciaFile.getIDTrenoDaNumeroGlob(numeroTreno)) {
                    int indiceCategoria = interfacciaFile.getCategoriaTreno(t);
                    trainCategories.add(indiceCategoria);
                }
                for (StationStop ip : arriviPartenze) {
                    int categoria = interfacciaFile.getCategoriaTreno(ip.train);
                    if (trainCategories.contains(categoria))
                        ltrain.add(ip.train);
                }
            }
            else {
                for (StationStop ip : arriviPartenze) {
                    ltrain.add(ip.train);
                }
            }
            for (TrenoRiferimento t : ltrain) {
                trainNumbers.add(interfacciaFile.getNumeroTreno(t));
            }
        }
        else {
            Set<TrenoRiferimento> arriviPartenze = new HashSet<TrenoRiferimento>();
            // Each checked direction adds the trains that filterTrainsNotStoppingInWindow returns
            // for its arc set within the interval.
            if (jCheckDirezioneGiu.isSelected())
                arriviPartenze.addAll(interfacciaOrario.getPercorsi().filterTrainsNotStoppingInWindow(new HashSet<Integer>(idArco), timeInterval.getSecondiInizio(), timeInterval.getSecondiFine()));
            if (jCheckDirezioneSu.isSelected())
                arriviPartenze.addAll(interfacciaOrario.getPercorsi().filterTrainsNotStoppingInWindow(new HashSet<Integer>(idArcoInverso), timeInterval.getSecondiInizio(), timeInterval.getSecondiFine()));

            if (numeroTreno != null && jRadioButtonCategoriaCorrente.isSelected()) {
                // Timetable mode filters by the single category of the reference train; when the
                // number is not found no filter is applied.
                TrenoRiferimento treno = interfacciaOrario.getTreni().getIDTrenoDaNumero(numeroTreno);
                if (treno != null) {
                    int categoriaCorrente = interfacciaOrario.getTreni().getCategoriaTreno(treno);
                    Iterator<TrenoRiferimento> itTreno = arriviPartenze.iterator();
                    while (itTreno.hasNext()) {
                        TrenoRiferimento t = itTreno.next();
                        if (interfacciaOrario.getTreni().getCategoriaTreno(t) != categoriaCorrente) {
                            itTreno.remove();                       
                        }
                    }
                }
            }

            for (TrenoRiferimento t : arriviPartenze) {
                String numero = interfacciaOrario.getTreni().getNumeroTreno(t);
                trainNumbers.add(numero);
            }
        }
        // TrainNumberComparator orders the numbers; the joined text is what createDataset parses
        // on the next refresh.
        Collections.sort(trainNumbers, new TrainNumberComparator());
        String listaTreni = "";
        for (Iterator<String> i = trainNumbers.iterator(); i.hasNext();) {
            listaTreni+=i.next();
            if (i.hasNext())
                listaTreni+=", ";
        }
        jTextAreaListaTreni.setText(listaTreni);
    }//GEN-LAST:event_jButtonModificaListaTreniActionPerformed

    /**
     * Saves the window placement into the scenario map that the constructor's restoreWindow reads,
     * passes this window to TimetableFactory.isEditable and hides the window.
     */
    final void formWindowClosing(WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        WindowPlacement.saveWindowState(this, trenoBase.getScenarioData("CircolatoMain"));
        TimetableFactory.isEditable(this);
        setVisible(false);
    }//GEN-LAST:event_formWindowClosing

    /**
     * Fills the train list with trains passing one place: the first selected index names the
     * place, and the arcs next to it define the two directions. With the list X, Y, Z, W and Y
     * selected (index 1) the place is the origin of arc 1 and the direct arcs are {1, 0};
     * selecting W (index 3, equal to percorso.size()) uses arc 2 only.
     */
    final void jButtonModificaListaTreniNodoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonModificaListaTreniNodoActionPerformed
        String listaTreni = "";
        int idLoc=-1;
        
        // A place must be selected: with nothing selected the index is -1 and percorso.get fails.
        final int i = jListCorridoio.getSelectedIndex();
        Set<Integer> arcoInverso = new HashSet<Integer>();
        Set<Integer> idArcoDiretto = new HashSet<Integer>();
        if (i <= percorso.size()) {
            if (i == percorso.size()) {
                int idArco1 = percorso.get(i-1).idArco;
                idLoc   = interfacciaOrario.getRete().getArchi().get(idArco1).idLocalitaDestinazione;
                arcoInverso.add(percorso.get(i-1).idArcoInverso);
                idArcoDiretto.add(percorso.get(i-1).idArco);
            }
            else {
                int idArco1 = percorso.get(i).idArco;
                DatiArco da = interfacciaOrario.getRete().getArchi().get(idArco1);
                idLoc   = da.idLocalitaProvenienza;
                arcoInverso.add(percorso.get(i).idArcoInverso);
                idArcoDiretto.add(percorso.get(i).idArco);
                // For an inner place both the arc leaving it and the arc entering it count, so
                // trains from either side are found; the first place has only its leaving arc.
                if (i > 0) {
                    arcoInverso.add(percorso.get(i-1).idArcoInverso);
                    idArcoDiretto.add(percorso.get(i-1).idArco);
                }
            }
        }

        List<String> trainNumbers = new ArrayList<String>();
        // File mode uses neither the direction boxes nor the arc sets: it asks the file interface
        // for trains of the allowed categories at the place, and the HashSet drops repeated
        // numbers.
        if (usaFile) {
            HashSet<String> itrain = new HashSet<String>();
            
            HashSet<Integer> trainCategories = new HashSet<Integer>();
            // Without a reference train, or with the all-categories button selected, every
            // category listed in the timetable's general data is allowed.
            if (numeroTreno != null && !jRadioButtonTutteCategorie.isSelected()) {
                for (TrenoRiferimento t : interfacciaFile.getIDTrenoDaNumeroGlob(numeroTreno)) {
                    int indiceCategoria = interfacciaFile.getCategoriaTreno(t);
                    trainCategories.add(indiceCategoria);
                }
            }
            else {
                for (IDatiCategoriaTreno ct : interfacciaOrario.getDatiGenerali().getCategorieTreno().getElencoCategorie()) {
                    trainCategories.add(ct.getID());
                }
            }
            TimeInterval timeInterval = timeIntervalSource.getTimeInterval();
            itrain.addAll(interfacciaFile.leggiTreniCategorie(timeInterval.getSecondiInizio(), timeInterval.getSecondiFine(), Collections.singleton(idLoc), trainCategories));
            trainNumbers.addAll(itrain);
        }
        else {
            Set<Integer> idLocalitaStaz = Collections.singleton(idLoc);
            // Timetable mode takes the passages in the interval at the place, keeps those that
            // filtraPassaggiLocalita returns, and assigns each to a direction by the arc recorded
            // with it; passages without an arc are skipped.
            Set<DatiPercorsoLocalita> passaggi = interfacciaOrario.getPercorsi().getPassaggiInIntervallo(timeIntervalSource.getTimeInterval(), idLocalitaStaz);
            passaggi = interfacciaOrario.getPercorsi().filtraPassaggiLocalita(passaggi, idLoc);
            Set<TrenoRiferimento> trainsTmp = new HashSet<TrenoRiferimento>();
            if (jCheckDirezioneGiu.isSelected()) {
                for (DatiPercorsoLocalita dpl : passaggi) {
                    if (dpl.datiPercorsoArco != null && idArcoDiretto.contains(dpl.datiPercorsoArco.idArco)) {
                        trainsTmp.add(dpl.idTreno);
                    }
                }
            }
            if (jCheckDirezioneSu.isSelected()) {
                for (DatiPercorsoLocalita dpl : passaggi) {
                    if (dpl.datiPercorsoArco != null && arcoInverso.contains(dpl.datiPercorsoArco.idArco)) {
                        trainsTmp.add(dpl.idTreno);
                    }
                }
            }
            // Same single-category filter as the corridor button.
            if (numeroTreno != null && jRadioButtonCategoriaCorrente.isSelected()) {
                TrenoRiferimento treno = interfacciaOrario.getTreni().getIDTrenoDaNumero(numeroTreno);
                if (treno != null) {
                    int categoriaCorrente = interfacciaOrario.getTreni().getCategoriaTreno(treno);
                    Iterator<TrenoRiferimento> itTreno = trainsTmp.iterator();
                    while (itTreno.hasNext()) {
                        TrenoRiferimento t1 = itTreno.next();
                        if (interfacciaOrario.getTreni().getCategoriaTreno(t1) != categoriaCorrente) {
                            itTreno.remove();
                        }
                    }
                }
            }

            for (TrenoRiferimento treno : trainsTmp) {
                trainNumbers.add(interfacciaOrario.getTreni().getNumeroTreno(treno));
            }
        }

        // Sorted and joined exactly as in the corridor button.
        Collections.sort(trainNumbers, new TrainNumberComparator());
        for (Iterator<String> i1 = trainNumbers.iterator(); i1.hasNext();) {
            listaTreni+=i1.next();
            if (i1.hasNext())
                listaTreni+=", ";
        }
        jTextAreaListaTreni.setText(listaTreni);
    }//GEN-LAST:event_jButtonModificaListaTreniNodoActionPerformed

    /**
     * Saves the current distribution into an XML distributions file under a name asked from the
     * user, only for departure, arrival, stop and absolute stop; for the run-time modes nothing is
     * written after the file choice. The chosen directory is remembered in the scenario map.
     */
    final void jButtonEsportaDistribuzioneActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonEsportaDistribuzioneActionPerformed
        JFileChooser chooser = new JFileChooser();
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setDialogTitle(testi.getString("CircolatoMain.finestraEsportaDistribuzione"));
        chooser.setDialogType(JFileChooser.SAVE_DIALOG);
        chooser.setMultiSelectionEnabled(false);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setFileFilter(new SimpleFileFilter(".xml"));
        // The dialog opens in the last directory used by any export of this window.
        if (trenoBase.getScenarioData("CircolatoMain").get("Directory") != null)
            chooser.setCurrentDirectory((File)trenoBase.getScenarioData("CircolatoMain").get("Directory"));
        int returnVal = chooser.showSaveDialog(this);
        if(returnVal == JFileChooser.APPROVE_OPTION) {
            String filename = chooser.getSelectedFile().getPath();
            // The extension is appended when the user typed a bare name.
            if (!filename.endsWith(".xml"))
                filename+=".xml";
            trenoBase.getScenarioData("CircolatoMain").put("Directory", chooser.getSelectedFile().getParentFile());

            if ( jRadioButtonPartenza.isSelected() || jRadioButtonArrivo.isSelected() || jRadioButtonSosta.isSelected() || jRadioButtonSostaAssoluta.isSelected()) {
                // Refreshes circolatoNonArrotondato from the current widgets before it is written.
                createDataset();
                // Richiesta nome per la distribuzione
                String nomeDist = Dialogs.promptTextWithInitial(this,testi.getString("CircolatoMain.nomeDistribuzione"),"");

                // A null name, from a cancelled prompt, writes nothing.
                if (nomeDist != null) {
                    // Si lavora solo con distribuzioni intere, arrotondate come richiesto (in secondi)
                    int taglioCoda = Integer.MAX_VALUE;
                    try {
                        // The tail cut is parsed again here and converted to seconds in minutes
                        // mode; a blank field means no cut.
                        taglioCoda = Integer.parseInt(jTextTaglioCode.getText());
                        if (jRadioButtonMinutes.isSelected()) {
                            taglioCoda*= 60;
                        }
                    } catch (NumberFormatException ex) {};

                    DistributionFile distr = new DistributionFile(trenoBase);
                    // An existing file is opened and any distribution of the same name removed, so
                    // saving under a used name replaces it.
                    if (new File(filename).exists()) {
                        distr.apriFileDistribuzioni(filename);
                        distr.rimuoviDistribuzione(nomeDist);
                    }
                    else
                        distr.creaFileDistribuzioni();

                    Map<Integer,Integer> circolatoArrotondato = new HashMap<Integer,Integer>();

                    // A rounding of 1 second or less copies the raw map; otherwise the rounded map
                    // is used with each value truncated by intValue, so 2.0 becomes 2. The
                    // rounding is arrotondamento, the last value parsed by the update button.
                    if (arrotondamento <= 1) {
                        // Se richiesta distribuzione con arrotondamento non attivo
                        for (Integer k : circolatoNonArrotondato.keySet()) {
                            circolatoArrotondato.put(k,circolatoNonArrotondato.get(k));
                        }
                    }
                    else {
                        Map<Integer,Number> circol = circolatoHelper.arrotonda(circolatoNonArrotondato, arrotondamento, taglioCoda);
                        for (Integer k : circol.keySet()) {
                            circolatoArrotondato.put(k,circol.get(k).intValue());
                        }
                    }
                    // The rounding step is stored together with the distribution.
                    distr.aggiungiDistribuzione(nomeDist, DistributionConverter.convert(circolatoArrotondato,1), arrotondamento);

                    distr.salva(filename);
                }
            }
        }
    }//GEN-LAST:event_jButtonEsportaDistribuzioneActionPerformed

    /**
     * Writes "delta;count" rows to a CSV for any of the six modes after refreshing with
     * createDataset: raw rows when arrotondamento is 1 or less, rounded rows otherwise.
     */
    final void jButtonEsportaDistribuzioneCSVActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonEsportaDistribuzioneCSVActionPerformed
        JFileChooser chooser = new JFileChooser();
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setDialogTitle(testi.getString("CircolatoMain.finestraEsportaCSV"));
        chooser.setDialogType(JFileChooser.SAVE_DIALOG);
        chooser.setMultiSelectionEnabled(false);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setFileFilter(new SimpleFileFilter(".csv"));
        if (trenoBase.getScenarioData("CircolatoMain").get("Directory") != null)
            chooser.setCurrentDirectory((File)trenoBase.getScenarioData("CircolatoMain").get("Directory"));
        int returnVal = chooser.showSaveDialog(this);
        if(returnVal == JFileChooser.APPROVE_OPTION) {
            String filename = chooser.getSelectedFile().getPath();
            if (!filename.endsWith(".csv"))
                filename+=".csv";
            trenoBase.getScenarioData("CircolatoMain").put("Directory", chooser.getSelectedFile().getParentFile());

            if ( jRadioButtonPartenza.isSelected() || jRadioButtonArrivo.isSelected() || jRadioButtonSosta.isSelected() || jRadioButtonPercorrenza.isSelected() || jRadioButtonSostaAssoluta.isSelected() || jRadioButtonPercorrenzaAssoluta.isSelected()) {
                createDataset();
                try {
                    PrintStream ps = new PrintStream(new BufferedOutputStream(new FileOutputStream(filename)));
                    ps.println("Delta (seconds);Occurrences");
                    Map<Integer,Number> circolatoArrotondato;
                    // Raw rows follow the map's iteration order, which is ascending only when the
                    // map is the TreeMap built in file mode.
                    if (arrotondamento <=1 ) {
                        for (Integer k : circolatoNonArrotondato.keySet()) {
                            String s = Math.round(k)+";";
                            ps.println(s+circolatoNonArrotondato.get(k));
                        }
                    }
                    else {
                        // Integer.MAX_VALUE here means the tail cut field does not apply to this
                        // export.
                        circolatoArrotondato = circolatoHelper.arrotonda(circolatoNonArrotondato, arrotondamento, Integer.MAX_VALUE);
                        for (Integer k : circolatoArrotondato.keySet()) {
                            String s = Math.round(k)+";";
                            ps.println(s+circolatoArrotondato.get(k).intValue());
                        }
                    }
                    ps.close();
                } catch (IOException ex) {
                    Dialogs.showMessageWithType(this,"Errore in scrittura file","Errore",Dialogs.ERROR_MESSAGE_TYPE);
                }
            }
        }
    }//GEN-LAST:event_jButtonEsportaDistribuzioneCSVActionPerformed

    /**
     * Writes one line per occurrence rather than per delta, after a refresh: the raw map is copied
     * into a TreeMap, so {-30:2, 60:1} produces -30, -30, 60 in that order under the header.
     */
    final void jButtonEsportaCSVActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonEsportaCSVActionPerformed
        JFileChooser chooser = new JFileChooser();
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setDialogTitle(testi.getString("CircolatoMain.finestraEsportaCSV"));
        chooser.setDialogType(JFileChooser.SAVE_DIALOG);
        chooser.setMultiSelectionEnabled(false);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setFileFilter(new SimpleFileFilter(".csv"));
        if (trenoBase.getScenarioData("CircolatoMain").get("Directory") != null)
            chooser.setCurrentDirectory((File)trenoBase.getScenarioData("CircolatoMain").get("Directory"));
        int returnVal = chooser.showSaveDialog(this);
        if(returnVal == JFileChooser.APPROVE_OPTION) {
            String filename = chooser.getSelectedFile().getPath();
            if (!filename.endsWith(".csv"))
                filename+=".csv";
            trenoBase.getScenarioData("CircolatoMain").put("Directory", chooser.getSelectedFile().getParentFile());

            if ( jRadioButtonPartenza.isSelected() || jRadioButtonArrivo.isSelected() || jRadioButtonSosta.isSelected() || jRadioButtonPercorrenza.isSelected() || jRadioButtonSostaAssoluta.isSelected() || jRadioButtonPercorrenzaAssoluta.isSelected()) {
                createDataset();
                try {
                    PrintStream ps = new PrintStream(new BufferedOutputStream(new FileOutputStream(filename)));
                    ps.println("Delta (seconds)");
                    TreeMap<Integer,Integer> tm = new TreeMap<Integer,Integer>(circolatoNonArrotondato);
                    for (Entry<Integer,Integer> e : tm.entrySet()) {
                        int n = e.getKey();
                        int c = e.getValue();
                        for (int i=0;i< c;i++)
                            ps.printf("%d\n",n);
                    }
                    ps.close();
                } catch (IOException ex) {
                    Dialogs.showMessageWithType(this,"Errore in scrittura file","Errore",Dialogs.ERROR_MESSAGE_TYPE);
                }
            }
        }
    }//GEN-LAST:event_jButtonEsportaCSVActionPerformed

    /**
     * Writes a ".trenodistr" text file after a refresh: a "distr;custom" line, the chart title as
     * name, the helper's numeroTreniVisualizzati as the measurement count, then one
     * "entry;delta;count" line per raw map entry in the map's iteration order.
     */
    final void jButtonTrenoExportActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonTrenoExportActionPerformed
        JFileChooser chooser = new JFileChooser();
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setDialogTitle(testi.getString("CircolatoMain.finestraEsportaCSVTreno"));
        chooser.setDialogType(JFileChooser.SAVE_DIALOG);
        chooser.setMultiSelectionEnabled(false);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setFileFilter(new SimpleFileFilter(".trenodistr"));
        if (trenoBase.getScenarioData("CircolatoMain").get("Directory") != null)
            chooser.setCurrentDirectory((File)trenoBase.getScenarioData("CircolatoMain").get("Directory"));
        int returnVal = chooser.showSaveDialog(this);
        if(returnVal == JFileChooser.APPROVE_OPTION) {
            String filename = chooser.getSelectedFile().getPath();
            if (!filename.endsWith(".trenodistr"))
                filename+=".trenodistr";
            trenoBase.getScenarioData("CircolatoMain").put("Directory", chooser.getSelectedFile().getParentFile());

            if ( jRadioButtonPartenza.isSelected() || jRadioButtonArrivo.isSelected() || jRadioButtonSosta.isSelected() || jRadioButtonPercorrenza.isSelected() || jRadioButtonSostaAssoluta.isSelected() || jRadioButtonPercorrenzaAssoluta.isSelected() ) {
                createDataset();
                try {
                    // try-with-resources closes the writer even when a write fails; the failure
                    // then reaches the outer catch and its error dialog.
                    try (BufferedWriter writer = new BufferedWriter(new FileWriter(filename))) {
                        writer.write("distr;custom");
                        writer.newLine();
                        writer.write("name;"+titolo);
                        writer.newLine();
                        writer.write("nMeasurements;"+circolatoHelper.numeroTreniVisualizzati);
                        writer.newLine();
                        for (Entry<Integer,Integer> e : circolatoNonArrotondato.entrySet()) {
                            writer.write("entry;"+e.getKey()+";"+e.getValue());
                            writer.newLine();
                        }
                    }
                } catch (IOException ex) {
                    Dialogs.showMessageWithType(this,"Errore in scrittura file","Errore",Dialogs.ERROR_MESSAGE_TYPE);
                }
            }
        }
    }//GEN-LAST:event_jButtonTrenoExportActionPerformed

    /**
     * Each statistic button's change handler relabels and enables the cut fields through
     * controlloSoste.
     */
    final void jRadioButtonPercorrenzaAssolutaItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_jRadioButtonPercorrenzaAssolutaItemStateChanged
        controlloSoste();
    }//GEN-LAST:event_jRadioButtonPercorrenzaAssolutaItemStateChanged

    final void jRadioButtonSostaAssolutaItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_jRadioButtonSostaAssolutaItemStateChanged
        controlloSoste();
    }//GEN-LAST:event_jRadioButtonSostaAssolutaItemStateChanged

    final void jRadioButtonSostaItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_jRadioButtonSostaItemStateChanged
        controlloSoste();
    }//GEN-LAST:event_jRadioButtonSostaItemStateChanged

    final void jRadioButtonPercorrenzaItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_jRadioButtonPercorrenzaItemStateChanged
        controlloSoste();
    }//GEN-LAST:event_jRadioButtonPercorrenzaItemStateChanged

    /**
     * Parses the rounding field (a non-number keeps the previous value), refreshes the chart when
     * a statistic is selected, fills thresholds, report and percentiles from the raw map in the
     * chosen unit, and saves the settings.
     */
    final void jButtonAggiornaActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonAggiornaActionPerformed
        try {
            arrotondamento = Integer.parseInt(jTextArrotondamento.getText());
        } catch (NumberFormatException ex) {
        }

        if ( jRadioButtonPartenza.isSelected() || jRadioButtonArrivo.isSelected() || jRadioButtonSosta.isSelected() || jRadioButtonPercorrenza.isSelected() || jRadioButtonSostaAssoluta.isSelected() || jRadioButtonPercorrenzaAssoluta.isSelected()) {
            createDataset();
        }
        
        // The minute and second variants differ only in the helper methods called; both receive
        // the raw map, whose keys are seconds.
        if (circolatoNonArrotondato != null) {
            if (jRadioButtonMinutes != null && jRadioButtonMinutes.isSelected()) {
                // Alimentazione soglie
                jTextSoglieRitardoUscita.setText(circolatoHelper.calcolaSogliaMinuti(circolatoNonArrotondato,jTextSoglieRitardoIngresso.getText()));

                // Alimentazione Report
                jTextReport.setText(circolatoHelper.statisticheMinuti(circolatoNonArrotondato,testi));
            }
            else {
                // Alimentazione soglie
                jTextSoglieRitardoUscita.setText(circolatoHelper.calcolaSoglia(circolatoNonArrotondato,jTextSoglieRitardoIngresso.getText()));

                // Alimentazione Report
                jTextReport.setText(circolatoHelper.statistiche(circolatoNonArrotondato,testi));
            }
            
            // Alimentazione percentuali
            jTextPercentualiUscita.setText(circolatoHelper.calcolaPercentualiRitardo(circolatoNonArrotondato, jTextPercentualiIngresso.getText()));
        }
        
        // salvaDati runs on every update, even when no statistic is selected and no refresh took
        // place.
        salvaDati();

    }//GEN-LAST:event_jButtonAggiornaActionPerformed

    /**
     * Threshold text as it was before the last unit conversion; the next conversion restores it
     * instead of converting back, so 10 seconds does not return as 10.2 after a round trip through
     * 0.17 minutes.
     */
    String lastThreshHold = null;

    // The following boolean variable is registering the previous state of time unit
    boolean lastTimeUnitStateToSeconds = true;
    
    private ButtonGroup buttonGroupCategorie;
    private ButtonGroup buttonGroupTimeUnit;
    private ButtonGroup buttonGroupTipoGrafico;
    private ButtonGroup buttonTipoStatistica;
    private JButton jButtonAggiorna;
    private JButton jButtonEsportaCSV;
    private JButton jButtonEsportaDistribuzione;
    private JButton jButtonEsportaDistribuzioneCSV;
    private JButton jButtonModificaListaTreni;
    private JButton jButtonModificaListaTreniNodo;
    private JButton jButtonTrenoExport;
    private JCheckBox jCheckBoxSubtitleShowDOW;
    private JCheckBox jCheckBoxSubtitleShowDates;
    private JCheckBox jCheckBoxSubtitleShowTrains;
    private JCheckBox jCheckDirezioneGiu;
    private JCheckBox jCheckDirezioneSu;
    private JCheckBox jCheckMedia;
    private JCheckBox jCheckMediana;
    private JLabel jLabel1;
    private JLabel jLabelArrotondamento;
    private JLabel jLabelCorridoio;
    private JLabel jLabelData;
    private JLabel jLabelDaysDescription;
    private JLabel jLabelHistogram;
    private JLabel jLabelOraInizioDurata;
    private JLabel jLabelPercentuali;
    private JLabel jLabelReport;
    private JLabel jLabelSoglieRitardo;
    private JLabel jLabelTaglioCode;
    private JLabel jLabelTaglioSosteMax;
    private JLabel jLabelTaglioSosteMin;
    private JLabel jLabelTimeUnit;
    private JLabel jLabelTrainsList;
    private JLabel jLabelUltimoGiorno;
    private JList<String> jListCorridoio;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanelDati;
    private JPanel jPanelGrafico;
    private JRadioButton jRadioButtonArrivo;
    private JRadioButton jRadioButtonCategoriaCorrente;
    private JRadioButton jRadioButtonCumulativo;
    private JRadioButton jRadioButtonMinutes;
    private JRadioButton jRadioButtonNormale;
    private JRadioButton jRadioButtonPartenza;
    private JRadioButton jRadioButtonPercentuale;
    private JRadioButton jRadioButtonPercorrenza;
    private JRadioButton jRadioButtonPercorrenzaAssoluta;
    private JRadioButton jRadioButtonSeconds;
    private JRadioButton jRadioButtonSosta;
    private JRadioButton jRadioButtonSostaAssoluta;
    private JRadioButton jRadioButtonTutteCategorie;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane3;
    private JScrollPane jScrollPane4;
    private JScrollPane jScrollPane5;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JTabbedPane jTabbedPaneGraphData;
    private JTable jTableData;
    private JTextArea jTextAreaListaTreni;
    private JTextField jTextArrotondamento;
    private JTextField jTextFieldDate;
    private JTextField jTextFieldFirstDay;
    private JTextField jTextFieldLastDay;
    private JTextField jTextPercentualiIngresso;
    private JTextField jTextPercentualiUscita;
    private JTextArea jTextReport;
    private JTextField jTextSoglieRitardoIngresso;
    private JTextField jTextSoglieRitardoUscita;
    private JTextField jTextTaglioCode;
    private JTextField jTextTaglioMax;
    private JTextField jTextTaglioMin;
    private JTextField placeHolderDurata;
    private JTextField placeHolderOraInizio;
    // End of variables declaration//GEN-END:variables

    final void jTextSoglieRitardoIngressoKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jTextSoglieRitardoIngressoKeyTyped
        // Typing in the thresholds field discards the saved text, so the next unit switch converts
        // what is shown now.
        lastThreshHold=null;
    }//GEN-LAST:event_jTextSoglieRitardoIngressoKeyTyped
    
    final void jRadioButtonPartenzaItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_jRadioButtonPartenzaItemStateChanged
        controlloSoste();
    }//GEN-LAST:event_jRadioButtonPartenzaItemStateChanged
    
    final void jRadioButtonArrivoItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_jRadioButtonArrivoItemStateChanged
        controlloSoste();
    }//GEN-LAST:event_jRadioButtonArrivoItemStateChanged
    
    /**
     * Both unit buttons first convert the thresholds, then relabel the cut fields for the new
     * unit.
     */
    final void jRadioButtonSecondsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonSecondsActionPerformed
        handleTimeUnitChange();
        controlloSoste();
    }//GEN-LAST:event_jRadioButtonSecondsActionPerformed
    
    final void jRadioButtonMinutesActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonMinutesActionPerformed
        handleTimeUnitChange();
        controlloSoste();
    }//GEN-LAST:event_jRadioButtonMinutesActionPerformed
    
    /**
     * Converts the thresholds field only when the unit really changed: the flag is compared with
     * the selected button, and the method returns when they agree, for example when the selected
     * button is clicked again. Going to minutes divides each number by 60 and rounds to 2
     * decimals, so "10,60,180" becomes "0.17, 1.0, 3.0"; going to seconds multiplies by 60.
     */
    private void handleTimeUnitChange() {
        if (lastTimeUnitStateToSeconds) {
            if (jRadioButtonSeconds == null || !jRadioButtonSeconds.isSelected()) {
                lastTimeUnitStateToSeconds=false;
            }
            else
                return;
        }
        else {
            if (jRadioButtonMinutes == null || !jRadioButtonMinutes.isSelected()) {
                lastTimeUnitStateToSeconds=true;
            }
            else
                return;
        }
        
        String measureDescription = "";
        String s = "";
        // Whitespace is removed before splitting on commas, and parts that are not numbers are
        // skipped.
        String ss = jTextSoglieRitardoIngresso.getText().replaceAll("\\s","");
        if (jRadioButtonMinutes!= null && jRadioButtonMinutes.isSelected()) {
            measureDescription=" [min]";
            for (String s1 : ss.split(",")) {
                Double d = toDouble(s1);
                if (d != null)
                    s+=round(d/60D,2)+", ";
            }
        }
        else {
            measureDescription=" [s]";
            for (String s1 : ss.split(",")) {
                Double d = toDouble(s1);
                if (d != null)
                    s+=round(d*60D,2)+", ";
            }
        }
        // The unit in the label changes even when no number could be converted.
        jLabelSoglieRitardo.setText(testi.getString("CircolatoMain.soglieRitardo")+measureDescription);
        boolean wasIdentical = lastThreshHold != null;
        // With no parsed number s is empty and both the field and lastThreshHold stay as they
        // were; otherwise the trailing ", " is cut off.
        if (s.length() > 1) {
            s = s.substring(0, s.length()-2);
            // Saved text is put back and forgotten; without it, the current text is saved and
            // replaced by the converted one.
            if (wasIdentical) {
                jTextSoglieRitardoIngresso.setText(lastThreshHold);
                lastThreshHold=null;
            }
            else {
                lastThreshHold = jTextSoglieRitardoIngresso.getText();
                jTextSoglieRitardoIngresso.setText(s);
            }
        }
    }
    
    /**
     * Returns null instead of throwing when s is not a number, including an empty part between
     * commas.
     */
    private Double toDouble(String s) {
        Double d = null;
        try {
            d = Double.valueOf(s);
        } catch (NumberFormatException ex) {}
        return d;
    }

    /**
     * Rounds to scale decimals through Math.round: 10/60 = 0.1666… with scale 2 becomes
     * round(16.67) / 100 = 0.17; a null input is returned as null.
     */
    private Double round(Double d, int scale) {
        if (d != null)
            return (double)Math.round(d*Math.pow(10, scale)) / Math.pow(10, scale);
        else
            return d;
    }
    
    /**
     * Picks label texts for the min/max and tail cut fields from the statistic and the unit: stop,
     * absolute stop and arrival use the taglioArrivi keys, run, absolute run and departure the
     * taglioPartenze keys, each with "Minuti" appended in minutes mode, e.g.
     * "CircolatoMain.taglioArriviMinMinuti". Either group enables the fields; with no statistic
     * selected they keep their state and only the tail cut label changes.
     */
    private void controlloSoste() {
        String min="";
        if (jRadioButtonMinutes.isSelected())
            min="Minuti";
        
        if (jRadioButtonSosta.isSelected() || jRadioButtonSostaAssoluta.isSelected() || jRadioButtonArrivo.isSelected()) {
            jLabelTaglioSosteMin.setText(testi.getString("CircolatoMain.taglioArriviMin"+min));
            jLabelTaglioSosteMax.setText(testi.getString("CircolatoMain.taglioArriviMax"+min));
            jLabelTaglioSosteMin.setEnabled(true);
            jLabelTaglioSosteMax.setEnabled(true);
            jTextTaglioMin.setEnabled(true);
            jTextTaglioMax.setEnabled(true);
        }
        else if (jRadioButtonPercorrenza.isSelected() ||jRadioButtonPercorrenzaAssoluta.isSelected()||jRadioButtonPartenza.isSelected()) {
            jLabelTaglioSosteMin.setText(testi.getString("CircolatoMain.taglioPartenzeMin"+min));
            jLabelTaglioSosteMax.setText(testi.getString("CircolatoMain.taglioPartenzeMax"+min));
            jLabelTaglioSosteMin.setEnabled(true);
            jLabelTaglioSosteMax.setEnabled(true);
            jTextTaglioMin.setEnabled(true);
            jTextTaglioMax.setEnabled(true);
        }
        
        jLabelTaglioCode.setText(testi.getString("CircolatoMain.taglioCode"+min));
    }
    
    /**
     * Fills the place list with the origin of each arc in order, then the destination of the last
     * arc, so arcs X→Y, Y→Z, Z→W give X, Y, Z, W; each description uses tipoCodice.
     */
    private void compilaCorridoio() {
        corridoioModel.clear();
        String desc;
        int id;
        DatiCorridoioArco dca = new DatiCorridoioArco();
        for (Iterator<DatiCorridoioArco> i = percorso.iterator();i.hasNext();) {
            dca = i.next();
            id = interfacciaOrario.getRete().getArchi().get(dca.idArco).idLocalitaProvenienza;
            desc = interfacciaOrario.getRete().getLocalita().get(id).getDescrizione(tipoCodice);
            corridoioModel.addElement(desc);
        }
        // After the loop dca holds the last arc, whose destination closes the list.
        if (dca != null) {
            id = interfacciaOrario.getRete().getArchi().get(dca.idArco).idLocalitaDestinazione;
            desc = interfacciaOrario.getRete().getLocalita().get(id).getDescrizione(tipoCodice);
            corridoioModel.addElement(desc);
        }
    }
    
    /**
     * Weekday of the scenario start in the default calendar and time zone, 1 for Sunday through 7
     * for Saturday.
     */
    private int giornataInizioScenario() {
        // 1 per DOMENICA e 7 per SABATO
        Calendar c = new GregorianCalendar();
        c.setTime(inizioScenario);
        return c.get(Calendar.DAY_OF_WEEK);
    }
    
    /**
     * Returns one flag per day offset from start to end inclusive, end - start + 1 entries, so end
     * below start - 1 gives a negative array size. Each flag is true when that day's weekday is
     * enabled in the time source, whose array is Monday-first.
     */
    private boolean[] selezioneGiornate(int start, int end) {
        /** nota per i giorni nei quali è possibile filtrare, il valore è l'effettivo valore dall'origine (non il numero di settimana) */
        boolean[] result = new boolean[end-start+1];
        
        boolean filtraGiorni[] = timeIntervalSource.getEnabledDays();
        // 0 MONDAY
        // 1 TUESDAY
        // 2 WEDNESDAY
        // 3 THURSDAY
        // 4 FRIDAY
        // 5 SATURDAY
        // 6 SUNDAY
        int giornoSettimana;
        int gs = giornataInizioScenario(); // 1 domenica e 7 sabato
        for (int i=0;i<end-start+1;i++) {
            // Offset d = start + i falls on weekday (gs + d - 1) % 7 + 1 in Calendar numbering: a
            // Wednesday start (gs 4) with d = 2 gives 5 % 7 + 1 = 6, Friday, which reads index 4.
            giornoSettimana = (gs + i + start - 1) % 7 + 1;
            switch (giornoSettimana) {
                case 1 : result[i] = filtraGiorni[6];
                break;
                case 2 : result[i] = filtraGiorni[0];
                break;
                case 3 : result[i] = filtraGiorni[1];
                break;
                case 4 : result[i] = filtraGiorni[2];
                break;
                case 5 : result[i] = filtraGiorni[3];
                break;
                case 6 : result[i] = filtraGiorni[4];
                break;
                case 7 : result[i] = filtraGiorni[5];
                break;
                default: result[i] = false;
            }
        }
        return result;
    }
    
        /**
         * Restores widgets from the scenario map, using defaults for missing keys: both directions
         * on, rounding "30", no tail cut, no statistic selected, no mean line, thresholds
         * "10,60,180,300,600,900", percentiles "5,25,50,85,95", seconds. Stored values are cast to
         * the types salvaDati wrote.
         */
        private void caricaDati() {
        Map<String,Object> m = trenoBase.getScenarioData("CircolatoMain");
        Object o;
        
        jCheckDirezioneGiu.setSelected((m.get("DirezioneGiu") != null)?(Boolean)m.get("DirezioneGiu"):true);
        jCheckDirezioneSu.setSelected((m.get("DirezioneSu") != null)?(Boolean)m.get("DirezioneSu"):true);
        o = m.get("Arrotondamento");
        jTextArrotondamento.setText((o!=null)?o.toString():"30");
        o = m.get("TaglioCode");
        jTextTaglioCode.setText((o!=null)?o.toString():"");
        jRadioButtonPartenza.setSelected((m.get("Partenza") != null)?(Boolean)m.get("Partenza"):false);
        jRadioButtonArrivo.setSelected((m.get("Arrivo") != null)?(Boolean)m.get("Arrivo"):false);
        jRadioButtonSosta.setSelected((m.get("Sosta") != null)?(Boolean)m.get("Sosta"):false);
        jRadioButtonPercorrenza.setSelected((m.get("Percorrenza") != null)?(Boolean)m.get("Percorrenza"):false);
        jCheckMedia.setSelected((m.get("LineeAggiuntive") != null)?(Boolean)m.get("LineeAggiuntive"):false);
        o = m.get("SoglieRitardi");
        jTextSoglieRitardoIngresso.setText((o!=null)?o.toString():"10,60,180,300,600,900");
        o = m.get("SogliePercentuali");
        jTextPercentualiIngresso.setText((o!=null)?o.toString():"5,25,50,85,95");
        // Restoring minutes does not convert the thresholds, since the saved text was stored
        // together with the unit that was active at that moment.
        jRadioButtonMinutes.setSelected((m.get("UnitaDiTempoMinuti") != null)?(Boolean)m.get("UnitaDiTempoMinuti"):false);
        // Syncs the flag with the restored unit so the first unit click is detected as a change.
        lastTimeUnitStateToSeconds = !jRadioButtonMinutes.isSelected();
    }
    
    /**
     * Replaces the content of the scenario map with the current settings; clear() also removes
     * other keys kept in that map, such as the export Directory and what saveWindowState stored,
     * until they are put again.
     */
    private void salvaDati() {
        Map<String,Object> m = trenoBase.getScenarioData("CircolatoMain");
        m.clear();
        // "LineeAggiuntive" holds the mean checkbox; rounding and tail cut are kept as raw text.
        m.put("DirezioneGiu", jCheckDirezioneGiu.isSelected());
        m.put("DirezioneSu", jCheckDirezioneSu.isSelected());
        m.put("Arrotondamento", jTextArrotondamento.getText());
        m.put("TaglioCode", jTextTaglioCode.getText());
        m.put("Partenza", jRadioButtonPartenza.isSelected());
        m.put("Arrivo", jRadioButtonArrivo.isSelected());
        m.put("Sosta", jRadioButtonSosta.isSelected());
        m.put("Percorrenza", jRadioButtonPercorrenza.isSelected());
        m.put("LineeAggiuntive", jCheckMedia.isSelected());
        m.put("SoglieRitardi", jTextSoglieRitardoIngresso.getText());
        m.put("SogliePercentuali", jTextPercentualiIngresso.getText());
        m.put("UnitaDiTempoMinuti", jRadioButtonMinutes.isSelected());
    }    

    @Override
    public void dataRefreshed(FiltroTreni filtroTreno) {
    }

    @Override
    public void aggiornaBottoneSalva() {
    }

    /**
     * Reads per-train data from the database for the enabled days, adds each train's IntMultimap
     * to the table and merges the counts per delta into one map. Modes 1 and 2 pass the mode to
     * the connector and apply the cuts here; modes 3 to 6 pass lowcut and highcut to the
     * connector. tableModel must be set whenever startPassages is not empty.
     */
    private Map<Integer,Integer> leggiCircolato(final Map<TrenoRiferimento,Integer> startPassages, final Map<TrenoRiferimento,Integer> endPassages, final int mode, final int firstDay, final int lastDay, final boolean enabledDays[], final int lowcut, final int highcut){
        Map<Integer,Integer> mm = new HashMap<Integer,Integer>();
        IntMultimap im;

        Map<Integer,Integer> im1;
        if (mode < 3) {
            // partenza,arrivo
            for (Map.Entry<TrenoRiferimento,Integer> entry :startPassages.entrySet()) {
                TrenoRiferimento key = entry.getKey();
                Integer run = entry.getValue();
                im = dbConnector.leggiCircolatoPerGiornata(key, run, mode, firstDay, lastDay, enabledDays);
                tableModel.addData(key, im);
                im1 = im.countsPerKey();
                for (Integer i : im1.keySet()) {
                    // Keeps deltas strictly above highcut and strictly below lowcut; with the
                    // defaults Integer.MIN_VALUE and Integer.MAX_VALUE each delta between those
                    // extremes passes.
                    if (i > highcut && i < lowcut) {
                        // remove followed by put sums the counts: 2 already stored and 3 new give
                        // 5.
                        if (mm.containsKey(i))
                            mm.put(i, mm.remove(i) + im1.get(i));
                        else
                            mm.put(i, im1.get(i));
                    }
                }
            }
        }
        if (mode == 3) {
            // sosta
            for (Map.Entry<TrenoRiferimento,Integer> entry :startPassages.entrySet()) {
                TrenoRiferimento key = entry.getKey();
                Integer run = entry.getValue();
                im = dbConnector.leggiSostePerGiornata(key, run, firstDay, lastDay, enabledDays, lowcut, highcut);
                tableModel.addData(key, im );
                im1 = im.countsPerKey();
                for (Integer i : im1.keySet()) {
                    if (mm.containsKey(i))
                        mm.put(i, mm.remove(i) + im1.get(i));
                    else
                        mm.put(i, im1.get(i));
                }
            }
        }
        if (mode == 4) {
            // percorrenza
            for (Map.Entry<TrenoRiferimento,Integer> entry :startPassages.entrySet()) {
                TrenoRiferimento key = entry.getKey();
                Integer run = entry.getValue();
                // Run modes read only trains that also have an end passage.
                if ( endPassages.get(key) != null) {
                    im = dbConnector.leggiPercorrenzaPerGiornata(key,run, endPassages.get(key), firstDay, lastDay, enabledDays, lowcut, highcut);
                    tableModel.addData(key, im );
                    im1 = im.countsPerKey();
                    for (Integer i : im1.keySet()) {
                        if (mm.containsKey(i))
                            mm.put(i, mm.remove(i) + im1.get(i));
                        else
                            mm.put(i, im1.get(i));
                    }
                }
            }
        }
        if (mode == 5) {
            // sosta relativa
            for (Map.Entry<TrenoRiferimento,Integer> entry :startPassages.entrySet()) {
                TrenoRiferimento key = entry.getKey();
                Integer run = entry.getValue();
                im = dbConnector.leggiSostePerGiornata(key, run, firstDay, lastDay, enabledDays, lowcut, highcut);
                tableModel.addData(key, im );
                im1 = im.countsPerKey();

                // Mode 5 shifts each delta by the train's scheduled stop time at the start
                // passage, so a +30 s delta with a 120 s scheduled stop lands at 150; trains
                // without a scheduled stop time appear in the table but not in the histogram.
                Integer TDS = leggiTDS(key, run);
                if ( TDS != null) {
                    for (Integer i : im1.keySet()) {
                        if (mm.containsKey(i+TDS))
                            mm.put(i+TDS, mm.remove(i+TDS) + im1.get(i));
                        else
                            mm.put(i+TDS, im1.get(i));
                    }
                }
            }
        }
        if (mode == 6) {
            // percorrenza relativa
            for (Map.Entry<TrenoRiferimento,Integer> entry :startPassages.entrySet()) {
                TrenoRiferimento key = entry.getKey();
                Integer run = entry.getValue();
                if ( endPassages.get(key) != null) {
                    im = dbConnector.leggiPercorrenzaPerGiornata(key,run, endPassages.get(key), firstDay, lastDay, enabledDays, lowcut, highcut);
                    tableModel.addData(key, im );
                    im1 = im.countsPerKey();
                    // Mode 6 shifts each delta by the scheduled run time between the two passages
                    // in the same way, and skips the histogram when that time is null.
                    Integer TDP = leggiTDP(key, run, endPassages.get(key));

                    if ( TDP != null) {
                        for (Integer i : im1.keySet()) {
                            if (mm.containsKey(i+TDP))
                                mm.put(i+TDP, mm.remove(i+TDP) + im1.get(i));
                            else
                                mm.put(i+TDP, im1.get(i));
                        }
                    }
                }
            }
        }
        // The table is refreshed once, after all trains are added.
        if (tableModel != null)
            tableModel.refresh();
        return mm;
    }
    
    // Metodi fondamentali
    private Integer leggiTDS(TrenoRiferimento treno, final int localita) {
        // Tempo Di Sosta [TDS], cioè ora di partenza - ora di arrivo
        DatiPercorsoLocalita datiPercorsoLoc = interfacciaOrario.getPercorsi().getPassaggio(treno, localita);
        // Scheduled stop is departure minus arrival of the passage, e.g. arrival 36000 and
        // departure 36120 give 120; null when either time is missing. A passage must exist for
        // this train and value, since its fields are read directly.
        if ((datiPercorsoLoc.oraArrivo != null) && (datiPercorsoLoc.oraPartenza != null)) {
            return datiPercorsoLoc.oraPartenza-datiPercorsoLoc.oraArrivo;
        }
        else
            return null;
    }
    
    /**
     * Scheduled run time between two passages: the lower passage value is taken as the departure
     * point and the higher as the arrival point, so argument order does not matter; the result is
     * arrival at the later minus departure at the earlier, e.g. 36600 - 36000 = 600, or null when
     * either time is missing.
     */
    private Integer leggiTDP(TrenoRiferimento treno, final Integer local1, final int local2) {
        // Tempo Di Percorrenza [TDP] da local1 a local2
        DatiPercorsoLocalita datiPercorsoLoc1 = interfacciaOrario.getPercorsi().getPassaggio(treno, (local1<local2)?local1:local2);
        DatiPercorsoLocalita datiPercorsoLoc2 = interfacciaOrario.getPercorsi().getPassaggio(treno, (local1>local2)?local1:local2);
        
        if ((datiPercorsoLoc2.oraArrivo != null) && (datiPercorsoLoc1.oraPartenza != null)) {
            return datiPercorsoLoc2.oraArrivo-datiPercorsoLoc1.oraPartenza;
        }
        else {
            return null;
        }
    }
    
    @Override
    public void updateTrainsList(String text) {
        // Replaces the train list text; the next refresh parses it.
        jTextAreaListaTreni.setText(text);
    }

}
