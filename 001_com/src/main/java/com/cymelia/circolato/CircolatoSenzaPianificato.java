/*
 * Shows a histogram of train movements on a stretch of route picked as a contiguous range in a
 * location list: times of day of departures or arrivals, stop durations, running times, or
 * same-day headways between consecutive trains. Pressing the update button parses the bucket width
 * and runs createDataset. That method passes each sample from calcola into a value list and a
 * bucket map, and addSerie then builds the plotted series, the mean and median markers and a text
 * report. The selected statistic radio button steers calcola, the titles, the axes, the report and
 * the CSV export, which reuses calcola to write raw samples. Settings persist in a shared map
 * through caricaDati and salvaDati.
 */
package com.cymelia.circolato;

import com.cymelia.editor.TrenoBase;
import com.cymelia.database.DateUtils2;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.TimetableFactory;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.fondamentali.PlaceholderTextField;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.interfacciaFile.InterfacciaFile;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiCircolatoTrenoLocalita;
import com.cymelia.strutture.DatiCorridoioArco;
import com.cymelia.strutture.DatiPercorrenzaTrenoLocalita;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.SortedSet;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.commons.lang3.time.DurationFormatUtils;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.statistics.Statistics;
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
 * Besides being the histogram window, the frame is handed to TimetableFactory.getInstance as an
 * AscoltatoreDati. Its two listener callbacks are empty, so the chart only changes when the user
 * presses the update button.
 */
public class CircolatoSenzaPianificato extends BaseFrame implements AscoltatoreDati {
    /**
     * Bar-width wrapper around seriesDataset that the chart is built on. Replacing the series
     * inside seriesDataset is enough to redraw the bars, and createDataset resets the bar width to
     * one bucket in milliseconds.
     */
    private XYBarDataset dataset;
    /**
     * Holds at most one series, because addSerie removes all series before adding the new one and
     * clears them when there are no samples.
     */
    private XYSeriesCollection seriesDataset;
    /**
     * Assigned inside createChart while initComponents runs, so createDataset and addSerie must
     * only be called after construction has finished.
     */
    private JFreeChart jfreechart;
    /**
     * Bucket width in seconds used to group samples. It starts at 30 and is replaced by the parsed
     * text field on each update; text that is not a number keeps the previous value. It must be
     * positive, since createDataset divides by it.
     */
    private int arrotondamento;
    /**
     * Ordered arcs of the corridor. The location list holds one entry per arc origin plus the
     * destination of the last arc, so list index i below percorso.size() maps to the origin of arc
     * i, and index percorso.size() maps to the destination of the last arc.
     */
    private List<DatiCorridoioArco> percorso;
    /**
     * Every data query in this window goes through this connector, which is bound to the main
     * connection and the current scenario id.
     */
    private DBConnector con;
    private TrenoBase trenoBase;
    private ResourceBundle testi;
    private DefaultListModel<String> listModel;
    /**
     * Calendar start of the scenario. Day offsets from timeIntervalSource are counted from it,
     * both to find weekdays in selezioneGiornate and to print the date subtitle.
     */
    private Date inizioScenario;
    /**
     * Passed to every location-name lookup, so list entries and chart titles use the same
     * description variant.
     */
    private int idTipoCodice;
    private final InterfacciaOrario interfacciaOrario;
    /**
     * Supplies the first and last day offsets of the observed period. These are read fresh on
     * every calculation, refresh and date subtitle.
     */
    private final TimeIntervalSource timeIntervalSource;

    /**
     * Creates new form CircolatoSenzaPianificato
     */
    public CircolatoSenzaPianificato(TrenoBase base, int idTipoCodice, List<DatiCorridoioArco> percorso, String trainNumbers, InterfacciaFile interfacciaFile, TimeIntervalSource timeIntervalSource, InterfacciaOrario timetable) {
        // The timetable interface comes from the factory keyed on the base and this frame, not
        // from the constructor argument.
        this.interfacciaOrario = TimetableFactory.getInstance(base, this);
        this.idTipoCodice = idTipoCodice;
        this.con = new DBConnector(base.trenoMain.connection, base.scenario.idScenario);
        this.trenoBase = base;
        // Creates the settings map on first use, because caricaDati, restoreWindow, salvaDati, the
        // CSV export and the window-closing handler all read it without a null check.
        if (TrenoMain.defaultData.data.get("CircolatoSenzaPianificato") == null) {
            TrenoMain.defaultData.data.put("CircolatoSenzaPianificato", new HashMap<>());
        }
        Map m = TrenoMain.defaultData.data.get("CircolatoSenzaPianificato");
        this.percorso = percorso;
        // This initial width only matters until the first update: caricaDati fills the text field,
        // but the field is parsed only when the update button is pressed.
        this.arrotondamento = 30;
        this.timeIntervalSource = timeIntervalSource;
        inizioScenario = base.scenario.dataInizio;
        
        // If the text bundle is missing, or its VersioneProgramma entry differs from
        // TrenoMain.versioneProgramma, System.exit(0) ends the whole process rather than only this
        // window.
        try {
            testi = ResourceBundle.getBundle("com.cymelia.circolato.testi", TrenoMain.lingua);
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
                System.exit(0);
            }
        } catch (MissingResourceException e) {
            System.exit(0);
        }
        
        // grafici
        seriesDataset = new XYSeriesCollection();
        // The initial bar width of 1/3 is replaced in createDataset by rounding*1000, so that each
        // bar spans exactly one bucket on the millisecond axis.
        dataset = new XYBarDataset(seriesDataset, 1.0 / 3);

        // Must follow the dataset creation, because initComponents builds the chart panel from
        // dataset. It must also precede the text setup below, which needs the components it
        // creates.
        initComponents();

        WindowPlacement.restoreWindow(this, m);

        this.setTitle(testi.getString("CircolatoMain.titolo"));
        jRadioButtonPartenza.setText(testi.getString("CircolatoMain.partenza"));
        jRadioButtonArrivo.setText(testi.getString("CircolatoMain.arrivo"));
        jRadioButtonSosta.setText(testi.getString("CircolatoMain.sosta"));
        jRadioButtonIntertempoPartenza.setText(testi.getString("CircolatoSenzaPianificato.intertempoInPartenza"));
        jRadioButtonIntertempoArrivo.setText(testi.getString("CircolatoSenzaPianificato.intertempoInArrivo"));
        jRadioButtonPercorrenza.setText(testi.getString("CircolatoMain.percorrenza"));
        jLabelCorridoio.setText(testi.getString("CircolatoMain.corridoio"));
        jButtonAggiorna.setText(testi.getString("CircolatoMain.aggiorna"));
        jLabelListaTreni.setText(testi.getString("PanelDatiScenario.treni"));
        jButtonRefreshTrainNumbers.setText(testi.getString("StatisticheCorridoio.modificaListaTreni"));
        jRadioButtonDirectionDown.setText(testi.getString("CircolatoMain.direzioneGiu"));
        jRadioButtonDirectionUp.setText(testi.getString("CircolatoMain.direzioneSu"));
        jButtonEsportaCSV.setText(testi.getString("CircolatoMain.esportaCSV"));
        jCheckMedia.setText(testi.getString("CircolatoMain.mostraMedia"));
        jCheckMediana.setText(testi.getString("CircolatoMain.mostraMediana"));
        jLabelArrotondamento.setText(testi.getString("CircolatoMain.arrotondamento"));
        jCheckLunedi.setText(testi.getString("CircolatoMain.lunedi"));
        jCheckMartedi.setText(testi.getString("CircolatoMain.martedi"));
        jCheckMercoledi.setText(testi.getString("CircolatoMain.mercoledi"));
        jCheckGiovedi.setText(testi.getString("CircolatoMain.giovedi"));
        jCheckVenerdi.setText(testi.getString("CircolatoMain.venerdi"));
        jCheckSabato.setText(testi.getString("CircolatoMain.sabato"));
        jCheckDomenica.setText(testi.getString("CircolatoMain.domenica"));

        // Restores saved settings into the freshly built components before the list is filled. The
        // restored radio choice then decides which statistic the first update computes.
        caricaDati();

        listModel = new DefaultListModel();
        jListCorridoio.setModel(listModel);
        compilaCorridoio();
        // Selecting the first entry makes sure getSelectedIndices() is never empty when calcola or
        // the refresh handler first index into it.
        jListCorridoio.setSelectedIndex(0);
        jTextAreaTrainNumbers.setText(trainNumbers);
    }

    /**
     * Builds the chart and window title from a bundle pattern chosen by the selected statistic and
     * by whether a train list was typed. MessageFormat fills {0} and {1} with the origin and
     * destination names, or, for arrivals with a list, the destination name and the list. Both
     * headway statistics ignore the list. If no statistic button is selected, an
     * IllegalStateException is thrown.
     */
    String getChartTitle() {
        // Collapses every run of newlines or commas, with the spaces around it, into a single
        // comma; for example "101\n 102,,103" becomes "101,102,103". An empty list selects the
        // patterns whose keys end in Filtro.
        String lista = jTextAreaTrainNumbers.getText().trim().replaceAll("\\s*[\n,]+\\s*", ",");
        int idPartenza = getIdLocalitaOrigine();
        int idArrivo = getIdLocalitaDestinazione();
        String nomePartenza = interfacciaOrario.getInfrastructure().getDescrizioneLocalita(idPartenza, idTipoCodice);
        String nomeArrivo = interfacciaOrario.getInfrastructure().getDescrizioneLocalita(idArrivo, idTipoCodice);
        if (jRadioButtonPartenza.isSelected()) {
            if (lista.isEmpty()) {
                return MessageFormat.format(testi.getString("CircolatoSenzaPianificato.titoloIstogrammaPartenzaFiltro"), nomePartenza, nomeArrivo);
            } else {
                return MessageFormat.format(testi.getString("CircolatoSenzaPianificato.titoloIstogrammaPartenza"), nomePartenza);
            }
        } else if (jRadioButtonArrivo.isSelected()) {
            if (lista.isEmpty()) {
                return MessageFormat.format(testi.getString("CircolatoSenzaPianificato.titoloIstogrammaArrivoFiltro"), nomeArrivo, nomePartenza);
            } else {
                return MessageFormat.format(testi.getString("CircolatoSenzaPianificato.titoloIstogrammaArrivo"), nomeArrivo, lista);
            }
        } else if (jRadioButtonSosta.isSelected()) {
            if (lista.isEmpty()) {
                return MessageFormat.format(testi.getString("CircolatoSenzaPianificato.titoloIstogrammaSostaFiltro"), nomePartenza, nomeArrivo);
            } else {
                return MessageFormat.format(testi.getString("CircolatoSenzaPianificato.titoloIstogrammaSosta"), nomePartenza);
            }
        } else if (jRadioButtonPercorrenza.isSelected()) {
            if (lista.isEmpty()) {
                return MessageFormat.format(testi.getString("CircolatoSenzaPianificato.titoloIstogrammaTempoPercorrenzaFiltro"), nomePartenza, nomeArrivo);
            } else {
                return MessageFormat.format(testi.getString("CircolatoSenzaPianificato.titoloIstogrammaTempoPercorrenza"), nomePartenza, nomeArrivo);
            }
        } else if (jRadioButtonIntertempoPartenza.isSelected()) {
            return MessageFormat.format(testi.getString("CircolatoSenzaPianificato.titoloIstogrammaIntertempoPartenzaFiltro"), nomePartenza, nomeArrivo);
        } else if (jRadioButtonIntertempoArrivo.isSelected()) {
            return MessageFormat.format(testi.getString("CircolatoSenzaPianificato.titoloIstogrammaIntertempoArrivoFiltro"), nomeArrivo, nomePartenza);
        } else {
            throw new IllegalStateException("dimensione non selezioanta");
        }
    }

    /**
     * Produces one integer per sample and hands each to resultsHandler, so the chart and the CSV
     * export share the same data. Times of day and durations are in seconds. The day set, the
     * optional time window and the direction are read from the form on every call. With an empty
     * trainNumbers set the queries are filtered by time window and by the pair of locations;
     * otherwise they are filtered by train number and ignore the time window.
     */
    private void calcola(final Set<String> trainNumbers, final Consumer<Integer> resultsHandler) {
        // Day offsets whose weekday checkbox is ticked, inside the period given by
        // timeIntervalSource.
        Collection<Integer> g = selezioneGiornate(timeIntervalSource.getGiornoInizioCircolato(), timeIntervalSource.getGiornoFineCircolato());
        int startScatter = 0;
        int endScatter = 24 * 3600; // un giorno intero
        // An empty field keeps the whole-day window. LocalTime.parse accepts hh:mm or hh:mm:ss,
        // for example "06:30" becomes 23400, and text it cannot parse is ignored silently, leaving
        // the default in place.
        String oraInizioStr = placeHolderOraInizio.getText();
        if (!oraInizioStr.isEmpty()) {
            try {
                startScatter = LocalTime.parse(oraInizioStr).toSecondOfDay();
            } catch (Exception e) {
            }
        }
        String oraFineStr = placeHolderOraFine.getText();
        if (!oraFineStr.isEmpty()) {
            try {
                endScatter = LocalTime.parse(oraFineStr).toSecondOfDay();
            } catch (Exception e) {
            }            
        }
        
        int idAO;    // stazione origine selezionata
        int idAD;    // stazione destinazione selezionata
        // With Down the first selected list entry is the origin and the last is the destination;
        // with Up the roles swap, so the same selection serves both running directions.
        if(jRadioButtonDirectionDown.isSelected()){
            idAO = getIdPrimaLocalitaSelezionata();
            idAD = getIdUltimaLocalitaSelezionata();
        } else {
            idAD = getIdPrimaLocalitaSelezionata();
            idAO = getIdUltimaLocalitaSelezionata();            
        }
        if (jRadioButtonIntertempoPartenza.isSelected()) {
            // Headways at departure read the trains leaving idAO towards idAD. The train list is
            // not used here, which is why updateListCorridoioSelectionMode disables it for both
            // headway statistics.
            List<DatiCircolatoTrenoLocalita> tl = con.leggiTreniSenzaPianificato(startScatter, endScatter, idAO, DBConnector.VersoArco.TO, idAD, g);
            // Grouping by day keeps every headway within one day, so the first train of a day is
            // never paired with the last train of the day before.
            Map<Integer, List<DatiCircolatoTrenoLocalita>> interval = tl.stream().collect(Collectors.groupingBy(DatiCircolatoTrenoLocalita::getGiornata));
            // intertempi tra treni consecutivi della stessa giornata
            for (List<DatiCircolatoTrenoLocalita> c : interval.values()) {
                ((Stream) c.stream()
                        .sorted(Comparator.comparing(DatiCircolatoTrenoLocalita::getOraPartenza))
                        .sequential())
                        .reduce(new CircolatoSenzaPianificatoClosure(this, resultsHandler));
            }
        } else if (jRadioButtonIntertempoArrivo.isSelected()) {
            // Mirror of the departure case, querying at idAD the trains arriving from idAO. The
            // per-day grouping and the sort by departure-time accessor work the same way, but the
            // pairs go to a different closure.
            List<DatiCircolatoTrenoLocalita> tl = con.leggiTreniSenzaPianificato(startScatter, endScatter, idAD, DBConnector.VersoArco.FROM, idAO, g);
            Map<Integer, List<DatiCircolatoTrenoLocalita>> interval = tl.stream().collect(Collectors.groupingBy(DatiCircolatoTrenoLocalita::getGiornata));
            // intertempi tra treni consecutivi della stessa giornata
            for (List<DatiCircolatoTrenoLocalita> c : interval.values()) {
                ((Stream) c.stream()
                        .sorted(Comparator.comparing(DatiCircolatoTrenoLocalita::getOraPartenza))
                        .sequential())
                        .reduce(new CircolatoSenzaPianificatoClosure2(this, resultsHandler));
            }
        } else if (jRadioButtonPercorrenza.isSelected()) {
            List<DatiPercorrenzaTrenoLocalita> ll;
            if (trainNumbers.isEmpty()) {
                // Each sample is the arrival at the destination minus the departure from the
                // origin, in seconds. For example, a departure at 36000 and an arrival at 37800
                // give 1800.
                ll = con.leggiPercorrenzaTreniSenzaPianificato(startScatter, endScatter, idAO, idAD, g);
                
            } else {
                ll = con.leggiPercorrenzaTreniSenzaPianificato(trainNumbers, idAO, idAD, g);
            }
            for (DatiPercorrenzaTrenoLocalita p : ll) {
                resultsHandler.accept(p.oraArrivoDestinazione - p.oraPartenzaOrigine);
            }
        } else if (jRadioButtonArrivo.isSelected()) {
            List<DatiCircolatoTrenoLocalita> lista;
            if (trainNumbers.isEmpty()) {
                // Without a list, these are passages between the chosen locations inside the time
                // window; with a list, they are the passages of the named trains at idAO only.
                lista = con.leggiTreniSenzaPianificato(startScatter, endScatter, idAO, DBConnector.VersoArco.TO, idAD, g);
            } else {
                lista = con.leggiTreniSenzaPianificato(trainNumbers, Collections.singleton(idAO), g);
            }
            lista.stream()
                    .filter(passaggio -> passaggio.oraArrivo != -1)
                    .mapToInt(passaggio -> passaggio.oraArrivo % (24*3600))
                    .boxed()
                    .forEach(resultsHandler);
        } else if (jRadioButtonPartenza.isSelected()) {
            List<DatiCircolatoTrenoLocalita> lista;
            if (trainNumbers.isEmpty()) {
                // Departures without a list query from idAD with VersoArco.FROM and idAO as the
                // other end, the opposite of the arrival case. With a list, they read the passages
                // at idAO.
                lista = con.leggiTreniSenzaPianificato(startScatter, endScatter, idAD, DBConnector.VersoArco.FROM, idAO, g);
            } else {
                lista = con.leggiTreniSenzaPianificato(trainNumbers, Collections.singleton(idAO), g);
            }
            lista.stream()
                    .filter(passaggio -> passaggio.oraPartenza != -1)
                    .mapToInt(passaggio -> passaggio.oraPartenza % (24*3600))
                    .boxed()
                    .forEach(resultsHandler);
        } else if (jRadioButtonSosta.isSelected()) {
            List<DatiCircolatoTrenoLocalita> lista;
            if (trainNumbers.isEmpty()) {                
                lista = con.leggiTreniSenzaPianificato(startScatter, endScatter, idAO, DBConnector.VersoArco.TO, idAD, g);
            } else {                
                lista = con.leggiTreniSenzaPianificato(trainNumbers, Collections.singleton(idAO), g);
            }
            // The stop time is departure minus arrival. It is kept only when both times exist and
            // differ, so pass-through passages with equal times produce no sample; the -1 marker
            // is then filtered out.
            lista.stream().mapToInt((DatiCircolatoTrenoLocalita passaggio) -> passaggio.oraArrivo != -1 && passaggio.oraPartenza != -1 && passaggio.oraPartenza != passaggio.oraArrivo ? passaggio.oraPartenza - passaggio.oraArrivo : -1).filter(i -> i != -1).boxed().forEach(resultsHandler);
        }
    }

    /**
     * creazione del dataset da mostrare nel grafico
     */
    private void createDataset() {
        // One local width is used for the bucket keys, the series positions, the axis minimum and
        // the bar width, so all four always agree within one refresh.
        int rounding = arrotondamento;
        XYPlot plot = jfreechart.getXYPlot();
        // The old mean and median markers and report are removed first, so a run without samples
        // leaves an empty chart and report instead of stale ones.
        plot.clearDomainMarkers();
        jTextReport.setText("");

        // Same separators as the title: commas or newlines with spaces around them. The
        // LinkedHashSet drops duplicates but keeps the typed order, and removing "" turns an empty
        // text area (split gives [""]) into an empty set, which makes calcola use the time-window
        // queries.
        String[] ss = jTextAreaTrainNumbers.getText().trim().split("\\s*[\n,]+\\s*");
        final Set trainNumbers = new LinkedHashSet<>(Arrays.asList(ss));
        trainNumbers.remove("");
        
        final List<Integer> values = new ArrayList<>();
        final TreeMap<Integer, Long> buckets = new TreeMap<>();
        
        /**
         * calcola i valori da inserire nel grafico
         */
        calcola(trainNumbers, (Consumer<Integer>) (Integer num) -> {            
            values.add(num);
            // Bucket key is the integer quotient. With rounding 60, a sample of 3725 s goes into
            // bucket 62, which addSerie plots at 62*60*1000 = 3,720,000 ms, that is 01:02:00. The
            // TreeMap keeps keys sorted for the cumulative pass.
            buckets.merge(num / rounding, 1L, Long::sum);
        });

        // The last argument is true for the four duration statistics. It makes the report print
        // mean and median as duration words rather than a clock time.
        addSerie(values, buckets, plot, rounding, jRadioButtonPercorrenza.isSelected() || jRadioButtonIntertempoPartenza.isSelected() || jRadioButtonIntertempoArrivo.isSelected() || jRadioButtonSosta.isSelected());

        ValueAxis rangeAxis = plot.getRangeAxis();
        // Both branches enable auto range; only the range-axis label depends on the percent and
        // cumulative checkboxes.
        if (jCheckPercent.isSelected()) {
            rangeAxis.setAutoRange(true);
            if (jCheckCumulative.isSelected()) {
                rangeAxis.setLabel(testi.getString("CircolatoSenzaPianificato.cumulativaPercentuale"));
            } else
                rangeAxis.setLabel(testi.getString("CircolatoSenzaPianificato.percentuale"));
        } else {
            rangeAxis.setAutoRange(true);            
            if (jCheckCumulative.isSelected()) {
                rangeAxis.setLabel(testi.getString("CircolatoSenzaPianificato.cumulativaTreni"));
            } else 
                rangeAxis.setLabel(testi.getString("CircolatoSenzaPianificato.treni")); 
        }

        DateAxis dateAxis = (DateAxis) plot.getDomainAxis();
        // Times of day get a fully automatic domain axis. Duration statistics pin the lower bound
        // at zero and keep a minimum span of ten buckets, so with rounding 60 the axis covers at
        // least 600000 ms.
        if (!jRadioButtonSosta.isSelected() && !jRadioButtonPercorrenza.isSelected() && !jRadioButtonIntertempoPartenza.isSelected() && !jRadioButtonIntertempoArrivo.isSelected()) {
            dateAxis.setAutoRange(true);
            dateAxis.setUpperMargin(0.05);
            dateAxis.setLowerMargin(0.05);
            dateAxis.setDateFormatOverride(new CircolatoSenzaPianificatoClosure4(this));
            // Axis ticks are computed in UTC, where epoch millisecond 0 is midnight, so the
            // millisecond bucket positions line up with clock times and are not shifted by the
            // local time-zone offset.
            dateAxis.setTimeZone(TimeZone.getTimeZone("UTC"));
        } else {
            dateAxis.setLowerBound(0);
            dateAxis.setAutoRangeMinimumSize(rounding * 1000 * 10, false);
            dateAxis.setAutoRange(true);
            dateAxis.setUpperMargin(0.05);
            dateAxis.setLowerMargin(0.05);
            dateAxis.setDateFormatOverride(new CircolatoSenzaPianificatoClosure3(this));
            dateAxis.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        
        if(jRadioButtonSosta.isSelected()){
            dateAxis.setLabel("Stop time (mm:ss)");            
        } else if (jRadioButtonPercorrenza.isSelected()) {
            dateAxis.setLabel("Running time (mm:ss)");
        } else if(jRadioButtonIntertempoPartenza.isSelected() || jRadioButtonIntertempoArrivo.isSelected()){
            dateAxis.setLabel("Headway time (mm:ss)");
        } else {
            dateAxis.setLabel("Time (hh:mm:ss)");
        }
        
        jfreechart.setTitle(getChartTitle());
        // The same title is used for the chart and the window title bar.
        setTitle(getChartTitle());
        jfreechart.clearSubtitles();
        if(jCheckBoxSubtitleShowDOW.isSelected()){            
            // Day names are appended Sunday first. substring(2) removes the leading " |", so " |
            // MON | TUE" becomes " MON | TUE".
            StringBuilder ts = new StringBuilder();
            if(jCheckDomenica.isSelected()){
                ts.append(" | SUN");
            }
            if(jCheckLunedi.isSelected()){
                ts.append(" | MON");
            }
            if(jCheckMartedi.isSelected()){
                ts.append(" | TUE");
            }
            if(jCheckMercoledi.isSelected()){
                ts.append(" | WED");
            }
            if(jCheckGiovedi.isSelected()){
                ts.append(" | THR");
            }
            if(jCheckVenerdi.isSelected()){
                ts.append(" | FRI");
            }
            if(jCheckSabato.isSelected()){
                ts.append(" | SAT");
            }
            jfreechart.addSubtitle(new TextTitle(ts.substring(2), new Font("Tahoma", Font.PLAIN, 12), Color.GRAY, RectangleEdge.TOP, HorizontalAlignment.CENTER, VerticalAlignment.TOP, RectangleInsets.ZERO_INSETS));
        }
        if(jCheckBoxSubtitleShowDates.isSelected()){
            StringBuilder ts = new StringBuilder();            
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            // The start and end day offsets are added to the scenario start date. The time range
            // is appended only when both fields hold text, taken exactly as typed.
            ts.append(sdf.format(DateUtils2.addDays(inizioScenario, timeIntervalSource.getGiornoInizioCircolato())));
            ts.append(" - ");
            ts.append(sdf.format(DateUtils2.addDays(inizioScenario, timeIntervalSource.getGiornoFineCircolato()))); 
            if(!placeHolderOraInizio.getText().isEmpty() && !placeHolderOraFine.getText().isEmpty()){
                ts.append(" ").append(placeHolderOraInizio.getText()).append(" - ").append(placeHolderOraFine.getText());
            }
            jfreechart.addSubtitle(new TextTitle(ts.toString(), new Font("Tahoma", Font.PLAIN, 12), Color.GRAY, RectangleEdge.TOP, HorizontalAlignment.CENTER, VerticalAlignment.TOP, RectangleInsets.ZERO_INSETS));
        }
        // The train list is shown only for one to nine trains, which keeps the subtitle short.
        if(jCheckBoxSubtitleShowTrains.isSelected() && trainNumbers.size() < 10 && trainNumbers.size() > 0){
            jfreechart.addSubtitle(new TextTitle("Train(s): " + String.join(",", trainNumbers), new Font("Tahoma", Font.PLAIN, 10), Color.GRAY, RectangleEdge.TOP, HorizontalAlignment.CENTER, VerticalAlignment.TOP, RectangleInsets.ZERO_INSETS));
        }
        // Set after the series so each bar is exactly one bucket wide in axis milliseconds.
        dataset.setBarWidth(rounding * 1000);        
    }

    /**
     * Turns the collected samples into the plotted series and the text report. bucketsWithoutZeros
     * maps bucket index to count and holds only buckets that received at least one sample.
     * accuratePosition selects duration wording for mean and median. It also writes the percentile
     * output field.
     */
    private void addSerie(final List<Integer> values, final Map<Integer, Long> bucketsWithoutZeros, XYPlot plot, int rounding, boolean accuratePosition) {
        // With no samples the chart is emptied. The report was already cleared by createDataset,
        // and the percentile output field keeps its old text.
        if (values.isEmpty()) {
            seriesDataset.removeAllSeries();
            return;
        }
        boolean percent = jCheckPercent.isSelected();
        boolean cumul = jCheckCumulative.isSelected();

        /**
         * creazione serie da mostrare nel grafico
         */
        XYSeries s = new XYSeries("Serie");
        // Sorting in natural order is required, because the median and every percentile below read
        // positions in this list.
        values.sort(null);
        int size = values.size();
        // Integer division truncates the mean: samples 10, 20 and 25 sum to 55, and 55/3 gives 18.
        int mean = values.stream().mapToInt(Integer::intValue).sum() / size;
        // For an even count this picks the upper of the two middle values: [10, 20, 30, 40] gives
        // 30.
        int median = values.get(size / 2);
        addMarkers(mean, plot, median);

        // The running sum over the ordered buckets gives the count at or below each bucket. The
        // loop then visits every key from first to last, and floorEntry fills missing buckets with
        // the last total. For example, buckets {2:3, 5:1} become cumulative {2:3, 5:4} and are
        // plotted as 3, 3, 3, 4 at keys 2 to 5.
        if (cumul) {
            long sum = 0;
            TreeMap<Integer, Long> cumulative = new TreeMap<>();
            for (Map.Entry<Integer, Long> entry : bucketsWithoutZeros.entrySet()) {
                sum += entry.getValue();
                cumulative.put(entry.getKey(), sum);
            }

            for (int i = cumulative.firstKey(); i <= cumulative.lastKey(); ++i) {
                Map.Entry<Integer, Long> e = cumulative.floorEntry(i);
                int millis = i * rounding * 1000;
                long value = e.getValue();
                // Percent divides by the total sample count, so 3 samples out of 8 plot as 37.5.
                s.add(millis, percent ? value * 100.0 / size : value);
            }
        } else {            
            // Without cumulative mode only buckets that have samples become points, so empty
            // buckets draw no bar.
            for (Map.Entry<Integer, Long> entry : bucketsWithoutZeros.entrySet()) {
                int millis = entry.getKey() * rounding * 1000;
                long value = entry.getValue();
                s.add(millis, percent ? value * 100.0 / size : value);
            }
        }

        seriesDataset.removeAllSeries();
        seriesDataset.addSeries(s);
        
        // Statistics.getStdDev takes a Number array, hence the boxed copy. The result in seconds
        // is scaled to milliseconds for the formatter.
        Integer[] array = new Integer[size];
        values.toArray(array);
        StringBuilder report = new StringBuilder();
        if(accuratePosition){
            // formatDurationWords with both flags true drops leading and trailing zero units,
            // printing for example "5 minutes 30 seconds". The other branch prints mean and median
            // as padded HH:mm:ss times of day, while the standard deviation is always in words.
            report.append(String.format("Trains count: %d\nMean: %s\nMedian: %s\nStandard deviation: %s", size, DurationFormatUtils.formatDurationWords(mean * 1000, true, true), DurationFormatUtils.formatDurationWords(median * 1000, true, true),
                DurationFormatUtils.formatDurationWords((long)(1000.0*Statistics.getStdDev(array)), true, true)));
        } else {
            report.append(String.format("Trains count: %d\nMean: %s\nMedian: %s\nStandard deviation: %s", size, DurationFormatUtils.formatDuration(mean * 1000, "HH:mm:ss", true), DurationFormatUtils.formatDuration(median * 1000, "HH:mm:ss", true),
                DurationFormatUtils.formatDurationWords((long)(1000.0*Statistics.getStdDev(array)), true, true)));
        }
        
        // percentiles
        String[] tokens = jTextPercentuali.getText().trim().split("[,; ]");
        SortedSet<Integer> percentili = new TreeSet<>();
        for(String token : tokens){
            try{
                int valore = Integer.parseInt(token.trim());
                percentili.add(valore);
            } catch (NumberFormatException e){         
                
            }
        }
        if(!percentili.isEmpty()){
            List<Integer> vv = new ArrayList<>();
            for(Integer i : percentili){                
                // The index is floor(p/100 * size), clamped to the last element. With 40 samples,
                // 95 reads index 38 and 100 would give 40, clamped to 39.
                int millis = values.get(Math.min((int)(i / 100.0 * size), size - 1)) * 1000;
                report.append("\n");
                report.append(i).append("% of trains");
                if(jRadioButtonPartenza.isSelected()){
                    report.append(" departed before ").append(DurationFormatUtils.formatDuration(millis, "HH:mm:ss", true));
                } else if(jRadioButtonArrivo.isSelected()){
                    report.append(" arrived before ").append(DurationFormatUtils.formatDuration(millis, "HH:mm:ss", true));
                } else if(jRadioButtonSosta.isSelected()){
                    report.append(" stopped for less than ").append(DurationFormatUtils.formatDurationWords(millis, true, true));
                } else if(jRadioButtonPercorrenza.isSelected()){
                    report.append(" ran for less than ").append(DurationFormatUtils.formatDurationWords(millis, true, true));
                } else if(jRadioButtonIntertempoPartenza.isSelected() || jRadioButtonIntertempoArrivo.isSelected()){
                    report.append(" had less than ").append(DurationFormatUtils.formatDurationWords(millis, true, true)).append(" of headway");
                }
                
                vv.add(millis/1000);
            }
            // The output field lists the percentile values in seconds, in ascending percentile
            // order, joined by ", ".
            jTextPercentualiOutput.setText(vv.stream().map((v) -> v.toString()).collect(Collectors.joining(", ")));
        } else {
            jTextPercentualiOutput.setText("");
        }
        jTextReport.setText(report.toString());
    }

    /**
     * Adds vertical domain markers at the mean and the median, converted to axis milliseconds,
     * each only when its checkbox is ticked. The red and green paints echo the foreground colours
     * given to the two checkboxes.
     */
    private void addMarkers(int mean, XYPlot plot, int median) {
        if(jCheckMedia.isSelected()){
            Marker markerMedia = new ValueMarker(mean * 1000);
            markerMedia.setPaint(Color.RED);
            markerMedia.setLabel("");
            markerMedia.setLabelFont(new Font("Tahoma", Font.PLAIN, 14));
            markerMedia.setLabelTextAnchor(TextAnchor.TOP_CENTER);
            markerMedia.setStroke(new BasicStroke(2.5f));
            plot.addDomainMarker(markerMedia);
        }
        
        if(jCheckMediana.isSelected()){
            Marker markerMedia3 = new ValueMarker(median * 1000);
            markerMedia3.setPaint(Color.green);
            markerMedia3.setLabel("");
            markerMedia3.setLabelFont(new Font("Tahoma", Font.PLAIN, 14));
            markerMedia3.setLabelTextAnchor(TextAnchor.TOP_CENTER);
            markerMedia3.setStroke(new BasicStroke(2.5f));
            plot.addDomainMarker(markerMedia3);
        }        
    }

    /**
     * Maps the single selected list index to a location id using the same rule as the first and
     * last lookups: the extra last entry resolves to the destination of the final arc.
     */
    private int getIdLocalitaSelezionata() {
        int index = jListCorridoio.getSelectedIndex();
        if(index == percorso.size()){
            return interfacciaOrario.getInfrastructure().getArchi().get(percorso.get(index-1).idArco).idLocalitaDestinazione;
        } else {
            return interfacciaOrario.getInfrastructure().getArchi().get(percorso.get(index).idArco).idLocalitaProvenienza;
        }
    }

    /**
     * With Down the origin is the first selected entry; with Up it is the last. Destination
     * mirrors this by testing the Up button, which gives the same result because the two buttons
     * share a group.
     */
    private int getIdLocalitaOrigine() {
        if(jRadioButtonDirectionDown.isSelected()){
            return getIdPrimaLocalitaSelezionata();
        } else {
            return getIdUltimaLocalitaSelezionata();
        }
    }

    private int getIdLocalitaDestinazione() {
        if(jRadioButtonDirectionUp.isSelected()){
            return getIdPrimaLocalitaSelezionata();
        } else {
            return getIdUltimaLocalitaSelezionata();
        }
    }
    
    
    /**
     * Indexing [0] assumes a selection exists, which the constructor sets up. For example, with
     * arcs A-B, B-C, C-D the list reads A, B, C, D; selecting B to D gives index 1, the origin of
     * arc 1, which is B.
     */
    private int getIdPrimaLocalitaSelezionata(){
        int index = jListCorridoio.getSelectedIndices()[0];
        if(index == percorso.size()){
            return interfacciaOrario.getInfrastructure().getArchi().get(percorso.get(index-1).idArco).idLocalitaDestinazione;
        } else {
            return interfacciaOrario.getInfrastructure().getArchi().get(percorso.get(index).idArco).idLocalitaProvenienza;
        }
    }
    
    /**
     * The last selected index of the single-interval selection. In the A, B, C, D example, index 3
     * equals percorso.size() and resolves to D, the destination of arc 2.
     */
    private int getIdUltimaLocalitaSelezionata(){
        int[] ti = jListCorridoio.getSelectedIndices();
        int index = ti[ti.length-1];
        if(index == percorso.size()){
            return interfacciaOrario.getInfrastructure().getArchi().get(percorso.get(index-1).idArco).idLocalitaDestinazione;
        } else {
            return interfacciaOrario.getInfrastructure().getArchi().get(percorso.get(index).idArco).idLocalitaProvenienza;
        }
        
    }
    
    /**
     * Builds a vertical XY bar chart with a date domain axis and no legend, tooltips or URLs, and
     * stores it in jfreechart for later updates. A renderer margin of 0.1 narrows each bar by a
     * tenth of its width, and the flat bar painter draws plain fills.
     */
    private JFreeChart createChart(IntervalXYDataset intervalxydataset) {
        jfreechart = ChartFactory.createXYBarChart("", testi.getString("CircolatoSenzaPianificato.tempo"), true, testi.getString("CircolatoSenzaPianificato.treni"), intervalxydataset, PlotOrientation.VERTICAL, false, false, false);
        jfreechart.setBackgroundPaint(Color.white);
        XYPlot xyPlot = jfreechart.getXYPlot();
        
        XYBarRenderer renderer = (XYBarRenderer) xyPlot.getRenderer();
        renderer.setMargin(0.1);
        xyPlot.setBackgroundPaint(Color.white);        
        xyPlot.setRangeGridlinePaint(Color.lightGray);
        renderer.setDrawBarOutline(false);
        renderer.setBarPainter(new StandardXYBarPainter());
        return jfreechart;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        buttonTipoStatistica = new javax.swing.ButtonGroup();
        buttonGroupCategorie = new javax.swing.ButtonGroup();
        buttonGroupTipoGrafico = new javax.swing.ButtonGroup();
        buttonGroupDirection = new javax.swing.ButtonGroup();
        // The chart is built here from dataset, which is why the constructor creates the datasets
        // before calling initComponents.
        jPanelGrafico = new ChartPanel(createChart(dataset));
        jScrollPane3 = new javax.swing.JScrollPane();
        jListCorridoio = new javax.swing.JList<>();
        jLabelCorridoio = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jPanel1 = new javax.swing.JPanel();
        jLabelArrotondamento = new javax.swing.JLabel();
        jButtonEsportaCSV = new javax.swing.JButton();
        jTextArrotondamento = new javax.swing.JTextField();
        jSeparator1 = new javax.swing.JSeparator();
        jRadioButtonPercorrenza = new javax.swing.JRadioButton();
        jRadioButtonSosta = new javax.swing.JRadioButton();
        jSeparator2 = new javax.swing.JSeparator();
        jCheckMedia = new javax.swing.JCheckBox();
        jCheckDomenica = new javax.swing.JCheckBox();
        jCheckMediana = new javax.swing.JCheckBox();
        jButtonAggiorna = new javax.swing.JButton();
        jCheckLunedi = new javax.swing.JCheckBox();
        jRadioButtonPartenza = new javax.swing.JRadioButton();
        jCheckMartedi = new javax.swing.JCheckBox();
        jRadioButtonArrivo = new javax.swing.JRadioButton();
        jCheckMercoledi = new javax.swing.JCheckBox();
        jCheckGiovedi = new javax.swing.JCheckBox();
        jCheckVenerdi = new javax.swing.JCheckBox();
        jCheckSabato = new javax.swing.JCheckBox();
        jPanel2 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jCheckBoxSubtitleShowDOW = new javax.swing.JCheckBox();
        jCheckBoxSubtitleShowTrains = new javax.swing.JCheckBox();
        jCheckBoxSubtitleShowDates = new javax.swing.JCheckBox();
        jButtonRefreshTrainNumbers = new javax.swing.JButton();
        jLabelListaTreni = new javax.swing.JLabel();
        jRadioButtonDirectionDown = new javax.swing.JRadioButton();
        jRadioButtonDirectionUp = new javax.swing.JRadioButton();
        jScrollPane2 = new javax.swing.JScrollPane();
        jTextAreaTrainNumbers = new javax.swing.JTextArea();
        jCheckPercent = new javax.swing.JCheckBox();
        jCheckCumulative = new javax.swing.JCheckBox();
        jRadioButtonIntertempoPartenza = new javax.swing.JRadioButton();
        placeHolderOraInizio = new PlaceholderTextField();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        placeHolderOraFine = new PlaceholderTextField();
        jRadioButtonIntertempoArrivo = new javax.swing.JRadioButton();
        jScrollPane4 = new javax.swing.JScrollPane();
        jTextReport = new javax.swing.JTextArea();
        jTextPercentuali = new javax.swing.JTextField();
        jLabelPercentuali = new javax.swing.JLabel();
        jTextPercentualiOutput = new javax.swing.JTextField();
        jLabelPercentuali1 = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        // Registers a window listener built around this frame. Closing also disposes the frame, as
        // set by DISPOSE_ON_CLOSE above.
        addWindowListener(new CircolatoSenzaPianificatoClosure5(this));

        jPanelGrafico.setPreferredSize(new java.awt.Dimension(680, 425));

        javax.swing.GroupLayout jPanelGraficoLayout = new javax.swing.GroupLayout(jPanelGrafico);
        jPanelGrafico.setLayout(jPanelGraficoLayout);
        jPanelGraficoLayout.setHorizontalGroup(
            jPanelGraficoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        jPanelGraficoLayout.setVerticalGroup(
            jPanelGraficoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );

        jScrollPane3.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        // Single-interval selection guarantees a contiguous stretch, so the first and last
        // selected indices alone describe the whole range of locations.
        jListCorridoio.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        jScrollPane3.setViewportView(jListCorridoio);

        jLabelCorridoio.setText("jLabel1");

        jScrollPane1.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jScrollPane1.setHorizontalScrollBar(null);

        jPanel1.setMaximumSize(new java.awt.Dimension(520, 32767));
        jPanel1.setPreferredSize(new java.awt.Dimension(200, 699));

        jLabelArrotondamento.setText("arrotondamento");

        jButtonEsportaCSV.setText("CSV");
        jButtonEsportaCSV.addActionListener(new CircolatoSenzaPianificatoClosure6(this));

        // Placeholder text only; caricaDati overwrites it with the saved width or "3600".
        jTextArrotondamento.setText("60");

        buttonTipoStatistica.add(jRadioButtonPercorrenza);
        jRadioButtonPercorrenza.setText("percorrenza");
        jRadioButtonPercorrenza.addItemListener(new CircolatoSenzaPianificatoClosure7(this));

        buttonTipoStatistica.add(jRadioButtonSosta);
        jRadioButtonSosta.setText("sosta");
        jRadioButtonSosta.addItemListener(new CircolatoSenzaPianificatoClosure8(this));

        jCheckMedia.setForeground(new java.awt.Color(255, 0, 0));
        jCheckMedia.setText("media");

        // All seven weekday boxes start ticked, so by default every day of the period is included.
        jCheckDomenica.setSelected(true);
        jCheckDomenica.setText("domenica");
        jCheckDomenica.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);

        jCheckMediana.setForeground(new java.awt.Color(0, 204, 0));
        jCheckMediana.setText("mediana");

        jButtonAggiorna.setText("Aggiorna");
        jButtonAggiorna.addActionListener(new CircolatoSenzaPianificatoClosure9(this));

        jCheckLunedi.setSelected(true);
        jCheckLunedi.setText("lunedi");

        buttonTipoStatistica.add(jRadioButtonPartenza);
        // Default statistic. A button in a ButtonGroup cannot be cleared with setSelected(false),
        // so it stays selected when the saved settings set no other statistic button true.
        jRadioButtonPartenza.setSelected(true);
        jRadioButtonPartenza.setText("partenza");
        jRadioButtonPartenza.addItemListener(new CircolatoSenzaPianificatoClosure10(this));

        jCheckMartedi.setSelected(true);
        jCheckMartedi.setText("martedi");

        buttonTipoStatistica.add(jRadioButtonArrivo);
        jRadioButtonArrivo.setText("arrivo");
        jRadioButtonArrivo.addItemListener(new CircolatoSenzaPianificatoClosure11(this));

        jCheckMercoledi.setSelected(true);
        jCheckMercoledi.setText("mercoledi");

        jCheckGiovedi.setSelected(true);
        jCheckGiovedi.setText("giovedi");

        jCheckVenerdi.setSelected(true);
        jCheckVenerdi.setText("venerdi");
        jCheckVenerdi.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);

        jCheckSabato.setSelected(true);
        jCheckSabato.setText("sabato");
        jCheckSabato.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);

        jLabel1.setText("Subtitles");

        jCheckBoxSubtitleShowDOW.setSelected(true);
        jCheckBoxSubtitleShowDOW.setText("Days of week");

        jCheckBoxSubtitleShowTrains.setSelected(true);
        jCheckBoxSubtitleShowTrains.setText("Train list");

        jCheckBoxSubtitleShowDates.setSelected(true);
        jCheckBoxSubtitleShowDates.setText("Dates");

        jButtonRefreshTrainNumbers.setText("Refresh");
        jButtonRefreshTrainNumbers.addActionListener(new CircolatoSenzaPianificatoClosure12(this));

        jLabelListaTreni.setText("Direction");

        buttonGroupDirection.add(jRadioButtonDirectionDown);
        jRadioButtonDirectionDown.setSelected(true);
        jRadioButtonDirectionDown.setText("Down");
        jRadioButtonDirectionDown.addActionListener(new CircolatoSenzaPianificatoClosure13(this));

        buttonGroupDirection.add(jRadioButtonDirectionUp);
        jRadioButtonDirectionUp.setText("Up");
        jRadioButtonDirectionUp.addActionListener(new CircolatoSenzaPianificatoClosure14(this));

        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jCheckBoxSubtitleShowTrains)
                    .addComponent(jLabel1)
                    .addComponent(jCheckBoxSubtitleShowDOW)
                    .addComponent(jCheckBoxSubtitleShowDates))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jButtonRefreshTrainNumbers, javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                        .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jRadioButtonDirectionUp)
                            .addComponent(jLabelListaTreni)
                            .addComponent(jRadioButtonDirectionDown))
                        .addGap(11, 11, 11)))
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(jLabelListaTreni))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxSubtitleShowDOW)
                    .addComponent(jRadioButtonDirectionDown))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxSubtitleShowDates)
                    .addComponent(jRadioButtonDirectionUp))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxSubtitleShowTrains)
                    .addComponent(jButtonRefreshTrainNumbers))
                .addContainerGap())
        );

        jTextAreaTrainNumbers.setColumns(20);
        jTextAreaTrainNumbers.setRows(5);
        jScrollPane2.setViewportView(jTextAreaTrainNumbers);

        jCheckPercent.setText("Percent");
        jCheckPercent.addItemListener(new CircolatoSenzaPianificatoClosure15(this));

        jCheckCumulative.setText("Cumulative");
        jCheckCumulative.addItemListener(new CircolatoSenzaPianificatoClosure16(this));

        buttonTipoStatistica.add(jRadioButtonIntertempoPartenza);
        jRadioButtonIntertempoPartenza.setText("intertempo in partenza");
        jRadioButtonIntertempoPartenza.addItemListener(new CircolatoSenzaPianificatoClosure17(this));

        placeHolderOraInizio.setPlaceholder("hh:mm:ss");

        jLabel2.setText("Start time");
        jLabel2.setToolTipText("");

        jLabel3.setText("End time");
        jLabel3.setToolTipText("");

        placeHolderOraFine.setPlaceholder("hh:mm:ss");

        buttonTipoStatistica.add(jRadioButtonIntertempoArrivo);
        jRadioButtonIntertempoArrivo.setText("intertempo in arrivo");
        jRadioButtonIntertempoArrivo.addItemListener(new CircolatoSenzaPianificatoClosure18(this));

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGap(6, 6, 6)
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jCheckGiovedi, javax.swing.GroupLayout.PREFERRED_SIZE, 125, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(jCheckMercoledi, javax.swing.GroupLayout.PREFERRED_SIZE, 125, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jCheckMartedi, javax.swing.GroupLayout.PREFERRED_SIZE, 125, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jCheckLunedi, javax.swing.GroupLayout.PREFERRED_SIZE, 125, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(jCheckDomenica)
                                    .addComponent(jCheckSabato)
                                    .addComponent(jCheckVenerdi)))
                            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                                .addGap(0, 0, Short.MAX_VALUE)
                                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addGroup(jPanel1Layout.createSequentialGroup()
                                        .addComponent(jLabel3)
                                        .addGap(24, 24, 24)
                                        .addComponent(placeHolderOraFine, javax.swing.GroupLayout.PREFERRED_SIZE, 153, javax.swing.GroupLayout.PREFERRED_SIZE))
                                    .addGroup(jPanel1Layout.createSequentialGroup()
                                        .addComponent(jLabel2)
                                        .addGap(18, 18, 18)
                                        .addComponent(placeHolderOraInizio, javax.swing.GroupLayout.PREFERRED_SIZE, 153, javax.swing.GroupLayout.PREFERRED_SIZE))))))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addGap(10, 10, 10)
                                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(jLabelArrotondamento)
                                    .addComponent(jSeparator1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jTextArrotondamento, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE))
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jButtonAggiorna, javax.swing.GroupLayout.PREFERRED_SIZE, 230, javax.swing.GroupLayout.PREFERRED_SIZE))
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(jRadioButtonSosta)
                                    .addComponent(jRadioButtonArrivo)
                                    .addComponent(jRadioButtonPartenza)
                                    .addComponent(jRadioButtonPercorrenza)))
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jCheckMedia)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(jCheckCumulative)
                                    .addComponent(jCheckMediana))))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addGap(12, 12, 12))
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jPanel2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jSeparator2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 256, Short.MAX_VALUE)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jButtonEsportaCSV, javax.swing.GroupLayout.PREFERRED_SIZE, 230, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jCheckPercent)
                            .addComponent(jRadioButtonIntertempoPartenza)
                            .addComponent(jRadioButtonIntertempoArrivo))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jButtonAggiorna)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabelArrotondamento)
                        .addComponent(jTextArrotondamento, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGap(3, 3, 3)
                        .addComponent(jSeparator1, javax.swing.GroupLayout.PREFERRED_SIZE, 10, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonPartenza)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonArrivo)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonSosta)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonPercorrenza)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonIntertempoPartenza)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonIntertempoArrivo)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckPercent, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jCheckCumulative))
                .addGap(1, 1, 1)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckMedia, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jCheckMediana))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonEsportaCSV)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jCheckLunedi)
                    .addComponent(jCheckVenerdi))
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jCheckMartedi)
                    .addComponent(jCheckSabato))
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jCheckMercoledi)
                    .addComponent(jCheckDomenica))
                .addComponent(jCheckGiovedi)
                .addGap(11, 11, 11)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(placeHolderOraInizio, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel2))
                .addGap(4, 4, 4)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(placeHolderOraFine, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel3))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jSeparator2, javax.swing.GroupLayout.PREFERRED_SIZE, 10, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jPanel2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 183, Short.MAX_VALUE)
                .addContainerGap())
        );

        jScrollPane1.setViewportView(jPanel1);

        jTextReport.setColumns(20);
        jTextReport.setRows(5);
        jScrollPane4.setViewportView(jTextReport);

        // Default percentile list, parsed by addSerie on every update.
        jTextPercentuali.setText("5,25,50,85,95");

        jLabelPercentuali.setText("Percentiles");

        jLabelPercentuali1.setText("[s]");

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jPanelGrafico, javax.swing.GroupLayout.DEFAULT_SIZE, 643, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(6, 6, 6)
                        .addComponent(jLabelPercentuali, javax.swing.GroupLayout.PREFERRED_SIZE, 72, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTextPercentuali, javax.swing.GroupLayout.PREFERRED_SIZE, 163, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(jLabelPercentuali1, javax.swing.GroupLayout.PREFERRED_SIZE, 22, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTextPercentualiOutput, javax.swing.GroupLayout.DEFAULT_SIZE, 350, Short.MAX_VALUE))
                    .addComponent(jScrollPane4))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelCorridoio)
                    .addComponent(jScrollPane3, javax.swing.GroupLayout.PREFERRED_SIZE, 212, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 272, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(7, 7, 7))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jPanelGrafico, javax.swing.GroupLayout.DEFAULT_SIZE, 683, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabelPercentuali)
                            .addComponent(jTextPercentuali, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jTextPercentualiOutput, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabelPercentuali1))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jScrollPane4, javax.swing.GroupLayout.PREFERRED_SIZE, 105, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabelCorridoio)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jScrollPane3, javax.swing.GroupLayout.DEFAULT_SIZE, 810, Short.MAX_VALUE))
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Parses the bucket width, builds the chart when a statistic is selected, then saves the
     * settings. Saving happens even when nothing was drawn, so the typed width text is stored as
     * is.
     */
    final void jButtonAggiornaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonAggiornaActionPerformed
        try {
            arrotondamento = Integer.parseInt(jTextArrotondamento.getText());
        } catch (NumberFormatException ex) {
        }
        if (jRadioButtonPartenza.isSelected() || jRadioButtonArrivo.isSelected()
                || jRadioButtonSosta.isSelected() || jRadioButtonIntertempoPartenza.isSelected() || jRadioButtonIntertempoArrivo.isSelected()
                || jRadioButtonPercorrenza.isSelected()) {
            createDataset();
        }
        salvaDati();
    }//GEN-LAST:event_jButtonAggiornaActionPerformed

    final void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        // Stores the window geometry in the same settings map that restoreWindow reads at
        // construction.
        WindowPlacement.saveWindowState(this, TrenoMain.defaultData.data.get("CircolatoSenzaPianificato"));
        TimetableFactory.isEditable(this);
        this.setVisible(false);
    }//GEN-LAST:event_formWindowClosing

    /**
     * Writes the raw samples from calcola to a CSV file, one per line under a header chosen by the
     * statistic. No bucketing is applied. Durations are written as integer seconds and times of
     * day as HH:mm:ss.
     */
    final void jButtonEsportaCSVActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonEsportaCSVActionPerformed
        JFileChooser fc = new JFileChooser();
        fc.setAcceptAllFileFilterUsed(false);
        fc.setDialogTitle(testi.getString("CircolatoMain.finestraEsportaCSV"));
        fc.setDialogType(JFileChooser.SAVE_DIALOG);
        fc.setMultiSelectionEnabled(false);
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setFileFilter(new SimpleFileFilter(".csv"));
        // The chooser reopens in the directory of the last export, remembered under "Directory" in
        // the settings map.
        if (TrenoMain.defaultData.data.get("CircolatoSenzaPianificato").get("Directory") != null) {
            fc.setCurrentDirectory((File) TrenoMain.defaultData.data.get("CircolatoSenzaPianificato").get("Directory"));                      
        }
        if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            String nomeFile = fc.getSelectedFile().getPath();
            if (!nomeFile.endsWith(".csv")) {
                nomeFile += ".csv";
            }
            TrenoMain.defaultData.data.get("CircolatoSenzaPianificato").put("Directory", fc.getSelectedFile().getParentFile());
            // try-with-resources flushes and closes the file. PrintStream does not throw
            // IOException on writes, so the catch below is reached when opening the file fails.
            try(PrintStream out = new PrintStream(new BufferedOutputStream(new FileOutputStream(nomeFile)))) {
                // The train list is parsed exactly as in createDataset, so the export contains the
                // same samples as the chart.
                String[] ss = jTextAreaTrainNumbers.getText().trim().split("\\s*[\n,]+\\s*");
                final Set trainNumbers = new LinkedHashSet<>(Arrays.asList(ss));
                trainNumbers.remove("");
                if(jRadioButtonIntertempoPartenza.isSelected() || jRadioButtonIntertempoArrivo.isSelected()){
                    out.println("Headway (s)");
                    calcola(trainNumbers, (Integer num) -> {
                        out.printf("%d\n", (int)num);
                    });
                } else if(jRadioButtonPercorrenza.isSelected()){
                    out.println("Running time (s)");
                    calcola(trainNumbers, (Integer num) -> {
                        out.printf("%d\n", (int)num);
                    });
                } else if(jRadioButtonSosta.isSelected()){
                    out.println("Stop time");
                    calcola(trainNumbers, (Integer num) -> {
                        out.printf("%d\n", (int)num);
                    });
                } else {
                    out.println("Time");
                    calcola(trainNumbers, (Integer num) -> {
                        out.println(DurationFormatUtils.formatDuration(num * 1000, "HH:mm:ss", true));
                    });
                }
            } catch (IOException ex) {
                Dialogs.showMessageWithType(this, "Errore in scrittura file", "Errore", JOptionPane.WARNING_MESSAGE);
            }
        }
    }//GEN-LAST:event_jButtonEsportaCSVActionPerformed

    final void jRadioButtonPercorrenzaItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jRadioButtonPercorrenzaItemStateChanged
        // Only the SELECTED event is handled, because switching buttons also fires DESELECTED on
        // the previous one.
        if(evt.getStateChange() == ItemEvent.SELECTED){
            updateListCorridoioSelectionMode();
        }
    }//GEN-LAST:event_jRadioButtonPercorrenzaItemStateChanged

    /**
     * Both headway statistics ignore the train list in calcola, so the text area is disabled while
     * either is selected and enabled for the other statistics.
     */
    private void updateListCorridoioSelectionMode() {
        if(jRadioButtonIntertempoPartenza.isSelected() || jRadioButtonIntertempoArrivo.isSelected()){
            jTextAreaTrainNumbers.setEnabled(false);
        } else {
            jTextAreaTrainNumbers.setEnabled(true);
        }
    }

    /**
     * Fills the train list with the train numbers the connector finds between two locations,
     * filtered by the selected days and the time window. With several entries selected, the first
     * and last are used. With one entry, the stretch runs from it to the next location, and the
     * last entry is shifted back one so the pair is the final arc. For example, with 3 arcs,
     * selecting index 3 gives the pair 2 and 3.
     */
    final void jButtonRefreshTrainNumbersActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonRefreshTrainNumbersActionPerformed
        Collection<Integer> g = selezioneGiornate(timeIntervalSource.getGiornoInizioCircolato(), timeIntervalSource.getGiornoFineCircolato());
        int[] serviceIndexes = this.jListCorridoio.getSelectedIndices();
        int startScatter = 0;
        int endScatter = 24 * 3600; // un giorno intero
        String oraInizioStr = placeHolderOraInizio.getText();
        if (!oraInizioStr.isEmpty()) {
            try {
                startScatter = LocalTime.parse(oraInizioStr).toSecondOfDay();
            } catch (Exception e) {      
                // TODO segnalare errore
            }
        }
        String oraFineStr = placeHolderOraFine.getText();
        if (!oraFineStr.isEmpty()) {
            try {
                endScatter = LocalTime.parse(oraFineStr).toSecondOfDay();
            } catch (Exception e) {      
                // TODO segnalare errore
            }            
        }
        
        int firstIndex;
        int lastIndex;
        if(serviceIndexes.length > 1){
            firstIndex = serviceIndexes[0];
            lastIndex = serviceIndexes[serviceIndexes.length-1];
        } else {
            firstIndex = serviceIndexes[0];
            if(firstIndex == percorso.size()){                
                firstIndex = firstIndex - 1;
            } 
            lastIndex = firstIndex + 1;
        }
        int firstLocalita;
        int lastLocalita;
        // Same index-to-location rule as getIdPrimaLocalitaSelezionata, applied to the computed
        // first and last indices.
        if(firstIndex == percorso.size()){
            firstLocalita = interfacciaOrario.getInfrastructure().getArchi().get(percorso.get(firstIndex-1).idArco).idLocalitaDestinazione;
        } else {
            firstLocalita = interfacciaOrario.getInfrastructure().getArchi().get(percorso.get(firstIndex).idArco).idLocalitaProvenienza;
        }
        if(lastIndex == percorso.size()){
            lastLocalita = interfacciaOrario.getInfrastructure().getArchi().get(percorso.get(lastIndex-1).idArco).idLocalitaDestinazione;
        } else {
            lastLocalita = interfacciaOrario.getInfrastructure().getArchi().get(percorso.get(lastIndex).idArco).idLocalitaProvenienza;
        }
        
        // Down queries from the first location to the last, and Up swaps them, matching the origin
        // and destination choice in calcola. The numbers found are written one per line.
        if(jRadioButtonDirectionDown.isSelected()){
            jTextAreaTrainNumbers.setText(String.join("\n", con.leggiNumeriTrenoPercorso(firstLocalita, lastLocalita, g, startScatter, endScatter)));
        } else {
            jTextAreaTrainNumbers.setText(String.join("\n", con.leggiNumeriTrenoPercorso(lastLocalita, firstLocalita, g, startScatter, endScatter)));
        }
    }//GEN-LAST:event_jButtonRefreshTrainNumbersActionPerformed

    /**
     * Empty: the direction is read from the button state when calcola or the refresh runs, so a
     * change takes effect on the next update.
     */
    final void jRadioButtonDirectionDownActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonDirectionDownActionPerformed
        
    }//GEN-LAST:event_jRadioButtonDirectionDownActionPerformed

    final void jRadioButtonDirectionUpActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonDirectionUpActionPerformed
        
    }//GEN-LAST:event_jRadioButtonDirectionUpActionPerformed

    /**
     * Empty: cumulative and percent are read by addSerie and createDataset, so toggling them
     * changes nothing until the next update.
     */
    final void jCheckCumulativeItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jCheckCumulativeItemStateChanged
        if(evt.getStateChange() == ItemEvent.SELECTED){            
        } 
    }//GEN-LAST:event_jCheckCumulativeItemStateChanged

    final void jCheckPercentItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jCheckPercentItemStateChanged
        if(evt.getStateChange() == ItemEvent.DESELECTED){            
            
        }
    }//GEN-LAST:event_jCheckPercentItemStateChanged

    final void jRadioButtonPartenzaItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jRadioButtonPartenzaItemStateChanged
        if(evt.getStateChange() == ItemEvent.SELECTED){
            updateListCorridoioSelectionMode();
        }
    }//GEN-LAST:event_jRadioButtonPartenzaItemStateChanged

    final void jRadioButtonArrivoItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jRadioButtonArrivoItemStateChanged
        if(evt.getStateChange() == ItemEvent.SELECTED){
            updateListCorridoioSelectionMode();
        }
    }//GEN-LAST:event_jRadioButtonArrivoItemStateChanged

    final void jRadioButtonSostaItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jRadioButtonSostaItemStateChanged
        if(evt.getStateChange() == ItemEvent.SELECTED){
            updateListCorridoioSelectionMode();
        }
    }//GEN-LAST:event_jRadioButtonSostaItemStateChanged

    final void jRadioButtonIntertempoPartenzaItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jRadioButtonIntertempoPartenzaItemStateChanged
        if(evt.getStateChange() == ItemEvent.SELECTED){
            updateListCorridoioSelectionMode();
        }
    }//GEN-LAST:event_jRadioButtonIntertempoPartenzaItemStateChanged

    final void jRadioButtonIntertempoArrivoItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jRadioButtonIntertempoArrivoItemStateChanged
        if(evt.getStateChange() == ItemEvent.SELECTED){
            updateListCorridoioSelectionMode();
        }
    }//GEN-LAST:event_jRadioButtonIntertempoArrivoItemStateChanged

    /**
     * riempie la lista dei corridoi
     */
    private void compilaCorridoio() {
        // With n arcs the list gets n + 1 entries: each arc's origin, then the destination of the
        // last arc. The index == percorso.size() checks elsewhere rely on this layout.
        listModel.clear();
        Iterator<DatiCorridoioArco> it = percorso.iterator();
        DatiCorridoioArco dcl = new DatiCorridoioArco();
        String testo;
        while (it.hasNext()) {
            dcl = it.next();
            // Location names come from the arc's origin id, looked up in the location table with
            // the description variant idTipoCodice.
            testo = interfacciaOrario.getInfrastructure().getLocalita().get(interfacciaOrario.getInfrastructure().getArchi().get(dcl.idArco).idLocalitaProvenienza).mappaDescrizioni.get(idTipoCodice);
            listModel.addElement(testo);
        }
        if (dcl != null) {
            testo = interfacciaOrario.getInfrastructure().getLocalita().get(interfacciaOrario.getInfrastructure().getArchi().get(dcl.idArco).idLocalitaDestinazione).mappaDescrizioni.get(idTipoCodice);
            listModel.addElement(testo);
        }
    }

    /**
     * prende il giorno settimanale da cui inizia lo scenario
     *
     * @return il gionro da cui inizia lo scenario
     */
    private int giornataInizioScenario() {
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, in the default time zone.
        Calendar c = new GregorianCalendar();
        c.setTime(inizioScenario);
        return c.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * seleziona le giornate da cui si vuole prendere i dati
     *
     * @return ritorna una collezione di interi con i giorni da prendere in
     * considerazione
     */
    private Collection<Integer> selezioneGiornate(int inizioCircolato, int fineCircolato) {
        // Returns null when called before initComponents has created the weekday checkboxes.
        if (jCheckLunedi == null) {
            return null;
        }
        // Index 0 is Sunday through index 6 Saturday, matching DAY_OF_WEEK minus one.
        boolean[] boolGiorni = new boolean[7];
        boolGiorni[0] = jCheckDomenica.isSelected();
        boolGiorni[1] = jCheckLunedi.isSelected();
        boolGiorni[2] = jCheckMartedi.isSelected();
        boolGiorni[3] = jCheckMercoledi.isSelected();
        boolGiorni[4] = jCheckGiovedi.isSelected();
        boolGiorni[5] = jCheckVenerdi.isSelected();
        boolGiorni[6] = jCheckSabato.isSelected();
        Collection<Integer> giorni = new TreeSet();
        int primoLuglio = giornataInizioScenario();
        for (int i = 0; i < fineCircolato - inizioCircolato + 1; i++) {
            // Day offset d = i + inizioCircolato has weekday index (DAY_OF_WEEK - 1 + d) % 7. For
            // example, if the scenario starts on Wednesday (4) and the period starts at offset 2,
            // then (4 + 0 + 2 - 1) % 7 = 5, which is Friday. The period is inclusive at both ends
            // and gives an empty set when the end is before the start.
            if (boolGiorni[(primoLuglio + i + inizioCircolato - 1) % boolGiorni.length]) {
                giorni.add(i + inizioCircolato);
            }
        }
        // A TreeSet, so the offsets reach the queries in ascending order without duplicates.
        return giorni;
    }

    private javax.swing.ButtonGroup buttonGroupCategorie;
    private javax.swing.ButtonGroup buttonGroupDirection;
    private javax.swing.ButtonGroup buttonGroupTipoGrafico;
    private javax.swing.ButtonGroup buttonTipoStatistica;
    private javax.swing.JButton jButtonAggiorna;
    private javax.swing.JButton jButtonEsportaCSV;
    private javax.swing.JButton jButtonRefreshTrainNumbers;
    private javax.swing.JCheckBox jCheckBoxSubtitleShowDOW;
    private javax.swing.JCheckBox jCheckBoxSubtitleShowDates;
    private javax.swing.JCheckBox jCheckBoxSubtitleShowTrains;
    private javax.swing.JCheckBox jCheckCumulative;
    private javax.swing.JCheckBox jCheckDomenica;
    private javax.swing.JCheckBox jCheckGiovedi;
    private javax.swing.JCheckBox jCheckLunedi;
    private javax.swing.JCheckBox jCheckMartedi;
    private javax.swing.JCheckBox jCheckMedia;
    private javax.swing.JCheckBox jCheckMediana;
    private javax.swing.JCheckBox jCheckMercoledi;
    private javax.swing.JCheckBox jCheckPercent;
    private javax.swing.JCheckBox jCheckSabato;
    private javax.swing.JCheckBox jCheckVenerdi;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabelArrotondamento;
    private javax.swing.JLabel jLabelCorridoio;
    private javax.swing.JLabel jLabelListaTreni;
    private javax.swing.JLabel jLabelPercentuali;
    private javax.swing.JLabel jLabelPercentuali1;
    /**
     * Shows the corridor's locations in route order; the selected range picks the origin and
     * destination of every query.
     */
    private javax.swing.JList<String> jListCorridoio;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanelGrafico;
    private javax.swing.JRadioButton jRadioButtonArrivo;
    private javax.swing.JRadioButton jRadioButtonDirectionDown;
    private javax.swing.JRadioButton jRadioButtonDirectionUp;
    private javax.swing.JRadioButton jRadioButtonIntertempoArrivo;
    private javax.swing.JRadioButton jRadioButtonIntertempoPartenza;
    private javax.swing.JRadioButton jRadioButtonPartenza;
    private javax.swing.JRadioButton jRadioButtonPercorrenza;
    private javax.swing.JRadioButton jRadioButtonSosta;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JScrollPane jScrollPane4;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator2;
    /**
     * Free-form train numbers separated by commas or newlines. When empty, the queries fall back
     * to the location pair and the time window.
     */
    private javax.swing.JTextArea jTextAreaTrainNumbers;
    private javax.swing.JTextField jTextArrotondamento;
    private javax.swing.JTextField jTextPercentuali;
    private javax.swing.JTextField jTextPercentualiOutput;
    private javax.swing.JTextArea jTextReport;
    private PlaceholderTextField placeHolderOraFine;
    private PlaceholderTextField placeHolderOraInizio;
    // End of variables declaration//GEN-END:variables

    private void caricaDati() {
        // Restores the keys salvaDati writes, with defaults when a key is absent: "3600" for the
        // width and false for the buttons and the mean checkbox. The Boolean casts rely on
        // salvaDati having stored Boolean values under those keys.
        Map m = TrenoMain.defaultData.data.get("CircolatoSenzaPianificato");
        jTextArrotondamento.setText(m.get("Arrotondamento") != null ? m.get("Arrotondamento").toString() : "3600");
        jRadioButtonPartenza.setSelected(m.get("Partenza") != null ? (Boolean)m.get("Partenza") : false);
        jRadioButtonArrivo.setSelected(m.get("Arrivo") != null ? (Boolean)m.get("Arrivo") : false);
        jRadioButtonSosta.setSelected(m.get("Sosta") != null ? (Boolean)m.get("Sosta") : false);
        jRadioButtonIntertempoPartenza.setSelected(m.get("IntertempoPartenza") != null ? (Boolean)m.get("IntertempoPartenza") : false);
        jRadioButtonIntertempoArrivo.setSelected(m.get("IntertempoArrivo") != null ? (Boolean)m.get("IntertempoArrivo") : false);
        jRadioButtonPercorrenza.setSelected(m.get("Percorrenza") != null ? (Boolean)m.get("Percorrenza") : false);
        jCheckMedia.setSelected(m.get("Media") != null ? (Boolean)m.get("Media") : false);
        placeHolderOraInizio.setText((String)m.get("OraInizio"));
        placeHolderOraFine.setText((String)m.get("OraFine"));
    }

    private void salvaDati() {
        Map m= TrenoMain.defaultData.data.get("CircolatoSenzaPianificato");
        // clear() removes every key, the "Directory" entry of the CSV export included, before the
        // current settings are written back.
        m.clear();
        m.put("Arrotondamento", jTextArrotondamento.getText());        
        m.put("Partenza", jRadioButtonPartenza.isSelected());
        m.put("Arrivo", jRadioButtonArrivo.isSelected());
        m.put("Sosta", jRadioButtonSosta.isSelected());
        m.put("IntertempoPartenza", jRadioButtonIntertempoPartenza.isSelected());        
        m.put("IntertempoArrivo", jRadioButtonIntertempoArrivo.isSelected());
        m.put("Percorrenza", jRadioButtonPercorrenza.isSelected());
        m.put("Media", jCheckMedia.isSelected());
        m.put("OraInizio", placeHolderOraInizio.getText());
        m.put("OraFine", placeHolderOraFine.getText());
    }

    /**
     * Empty listener callback: a data refresh elsewhere does not recompute this chart until the
     * update button is pressed.
     */
    @Override
    public void dataRefreshed(FiltroTreni filtroTreni) {
        
    }

    @Override
    public void aggiornaBottoneSalva() {
        
    }

}
