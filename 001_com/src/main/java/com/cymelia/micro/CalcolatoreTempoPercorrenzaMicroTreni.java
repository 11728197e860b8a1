/*
 * A Swing window that runs an external running-time calculation for one train, plots the imported
 * results on two linked charts and can write the computed section times back into the timetable.
 * The constructor builds empty datasets and widgets, and inizializza must then bind a train and
 * load its normal and max performance sets into the spinners, whose listeners keep those objects
 * current. Calculate saves the performances and starts the tool; useTrilogy writes the input
 * pattern files and waits, and trilogyDone reads back passing times, motion curves and elevations
 * and redraws everything. The modify buttons turn cumulative passing times into per-section times
 * inside one timetable transaction, then close the window.
 */
package com.cymelia.micro;

import com.cymelia.editor.MainWindowController;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.TimetableFactory;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.ErroreParametro;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.ParserLogFrame;
import com.cymelia.fondamentali.HistogramChartPanel;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.micro.distribuzioni.TrenissimoExportMessage;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.WatchService;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.ParallelGroup;
import javax.swing.GroupLayout.SequentialGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.block.BlockBorder;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.time.Second;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.TextAnchor;

/**
 * Besides the frame, the class serves as data listener, document, file-wait awaiter and
 * tool-management callback; the callback and awaiter methods below are how the asynchronous
 * calculation hands its outcome back to this window.
 */
public class CalcolatoreTempoPercorrenzaMicroTreni extends BaseFrame implements AscoltatoreDati, DocumentHandle, TrilogyAwaiter,
        TrilogyManagementCallback {

    /**
     * Which pair of quantities the upper chart shows; starts as DISTANCE_SPEED and changes only
     * through updateCurrentGraphType, and createDatasetCTP switches on it to pick axes, series and
     * title.
     */
    private GraphType graphType;
    /**
     * Owner of the scenario data map that close writes and the constructor reads, and the object
     * handed to the external tool manager and the management frame.
     */
    private MainWindowController trenoBase;
    private ResourceBundle testi;
    private InterfacciaOrario interfacciaOrario;
    private IDatiTipoCodice tipoCodice;
    /**
     * Message window for export messages; created lazily by writeLog and closed and dropped at the
     * start of each useTrilogy run, so each run starts a new log.
     */
    private ParserLogFrame tplog;
    /**
     * Cumulative passing times in seconds, one per route stop, from the normal-performance run;
     * set to an empty list when normal performances are disabled, and its last element is shown as
     * the total running time.
     */
    private LinkedList<Integer> tempiPassaggiNormale;
    /**
     * Cumulative passing times from the max-performance run; it stays null until a successful
     * import, and that null check is what keeps both modify buttons disabled and makes their
     * handlers return early.
     */
    private LinkedList<Integer> tempiPassaggiNormaleMax;
    /**
     * Integration samples of the normal run, each with time, distance in metres, speed,
     * acceleration, efforts and power, feeding the upper chart, the energy totals, the station map
     * and the CSV export.
     */
    private LinkedList<DatiIntervalloIntegrazione> curvaRisultanteNormale;
    private LinkedList<DatiIntervalloIntegrazione> curvaRisultanteNormaleMax;
    /**
     * Elevation keyed by distance in metres, rebuilt by convertiElevazioniDaTempoASpazio after
     * each import; keys live in a HashMap, so their order is undefined and only the chart series
     * sorts them.
     */
    private Map<Double, Double> curvaElevazioni;
    /**
     * False while the constructor creates the datasets before the plots and panels exist, which
     * makes both dataset builders stop right after clearing; set to true only once initComponents
     * has built every widget.
     */
    private boolean initialized = false;
    /**
     * Normal and max performance percentages for the bound train; both stay null until inizializza
     * runs loadDatiPrestazione, and the spinner listeners write straight into them.
     */
    private DatiPrestazioneMicro datiPrestazione;
    private DatiPrestazioneMicro datiPrestazioneMax;
    /**
     * The train being calculated; every timetable read and write in this class uses it, so
     * inizializza must set it before calculate or either modify button is used.
     */
    private TrenoRiferimento idTreno;

    private XYDataset datasetCTP;
    private XYDataset datasetAscese;
    private JFreeChart jfreechartCTP;
    private JFreeChart jfreechartAscese;
    private XYPlot xyPlotCTP;
    private XYPlot xyPlotAscese;
    /**
     * Distance in metres mapped to the name of the route stop reached there, used to draw the
     * station markers; sorted by distance because it is a TreeMap.
     */
    private TreeMap<Double, String> mapDistanzeLocalita;
    /**
     * Whether the normal-performance run is requested, imported and drawn; set by
     * enableNormalPerformances from whether the train's extensions are calculated, and when false
     * only the max run is used everywhere.
     */
    private boolean isPerformanceNormaliAbilitate;

    public CalcolatoreTempoPercorrenzaMicroTreni() { }

    /**
     * Order matters here: the datasets must exist before initComponents, because the chart
     * builders attach datasetCTP and datasetAscese to their plots, and the localized texts must be
     * loaded before both since titles and labels come from the bundle.
     */
    public CalcolatoreTempoPercorrenzaMicroTreni(MainWindowController trenoBase, IDatiTipoCodice tipoCodice) {
        super();

        this.trenoBase = trenoBase;
        this.tipoCodice = tipoCodice;

        // Obtains the timetable interface with this window registered, so passing this matters for
        // the data-listener callbacks.
        interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);

        // The bundle carries a program version string; when it differs from the running program's
        // version, or the bundle is missing, the whole process exits instead of showing the
        // window.
        try {
            testi = ResourceBundle.getBundle("com.cymelia.micro.testi", TrenoMain.lingua);
            if(!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma))
                System.exit(0);
        } catch(MissingResourceException mre) {
            System.exit(0);
        }

        // The starting type matches the combo's first entry, so the initial chart and the selected
        // item agree until the user picks another entry.
        graphType = GraphType.DISTANCE_SPEED;
        curvaRisultanteNormale = new LinkedList();
        curvaRisultanteNormaleMax = new LinkedList();
        curvaElevazioni = new HashMap();

        createDatasetCTP();
        createDatasetAscese();

        initComponents();

        // Set only after initComponents, so both dataset builders work only from here on and can
        // rely on xyPlotCTP, jPanelCTP and jPanelAscese being non-null.
        initialized = true;
        setTitle(testi.getString("CalcolatoreTempoPercorrenza.titolo"));
        jButtonModificaOrario.setText(testi.getString("CalcolatoreTempoPercorrenza.OKModificaOrario"));
        jButtonModificaTDPMin.setText(testi.getString("CalcolatoreTempoPercorrenza.OKModificaTDPMin"));
        jButtonCalcola.setText(testi.getString("CalcolatoreTempoPercorrenza.calcola"));
        jCheckBoxTransiti.setText(testi.getString("CalcolatoreTempoPercorrenza.transiti"));

        // The eight entries are added in the same order as the GraphType constants, because
        // updateCurrentGraphType maps the selected index straight to a constant.
        jComboBoxTipoGrafico.removeAllItems();
        jComboBoxTipoGrafico.addItem(testi.getString("CalcolatoreTempoPercorrenza.velocitaDistanza"));
        jComboBoxTipoGrafico.addItem(testi.getString("CalcolatoreTempoPercorrenza.velocitaTempo"));
        jComboBoxTipoGrafico.addItem(testi.getString("CalcolatoreTempoPercorrenza.tempoDistanza"));
        jComboBoxTipoGrafico.addItem(testi.getString("CalcolatoreTempoPercorrenza.distanzaTempo"));
        jComboBoxTipoGrafico.addItem(testi.getString("CalcolatoreTempoPercorrenza.accelerazioneDistanza"));
        jComboBoxTipoGrafico.addItem(testi.getString("CalcolatoreTempoPercorrenza.sforzoTrazioneDistanza"));
        jComboBoxTipoGrafico.addItem(testi.getString("CalcolatoreTempoPercorrenza.sforzoFrenataDistanza"));
        jComboBoxTipoGrafico.addItem(testi.getString("CalcolatoreTempoPercorrenza.potenzaDistanza"));
        jLabelGraphType.setText(testi.getString("CalcolatoreTempoPercorrenza.tipoGrafico"));
        jLabelOpzioniGrafico.setText(testi.getString("CalcolatoreTempoPercorrenza.opzioniGrafico"));
        jLabelPrestazioni.setText(testi.getString("CalcolatoreTempoPercorrenza.prestazioni"));
        jLabelPrestazioniNormali.setText(testi.getString("CalcolatoreTempoPercorrenza.prestazioniNormali"));
        jLabelPrestazioniMax.setText(testi.getString("CalcolatoreTempoPercorrenza.prestazioniMax"));
        jButtonSaveCSV.setText(testi.getString("CalcolatoreTempoPercorrenza.salvaCsv"));
        jButtonSaveImage.setText(testi.getString("CalcolatoreTempoPercorrenza.salvaPng"));

        jLabelAccelerazione.setText(testi.getString("PercentualiPrestazione.accelerazione"));
        jLabelRegime.setText(testi.getString("PercentualiPrestazione.regime"));
        jLabelVMaxConvoglio.setText(testi.getString("PercentualiPrestazione.vMaxConvoglio"));
        jLabelFrenatura.setText(testi.getString("PercentualiPrestazione.frenatura"));
        jLabelAderenza.setText(testi.getString("PercentualiPrestazione.aderenza"));
        jLabelPrestazioniCalcolateWarningLabel.setText(testi.getString("CalcolatoreTempoPercorrenza.warningPrestazioniCalcolate"));

        jCheckBoxLegaZoomX.setText(testi.getString("CalcolatoreTempoPercorrenza.legaZoomX"));

        // The totals row stays hidden until aggiornaRunningTime finds both passing-time lists
        // non-empty.
        jPanelCalcCenter.setVisible(false);

        trenoBase.getScenarioData("ParametriCalcolatoreMicro");

        // Restores what close stored under the same key: window placement, the split divider
        // position and the bind-zoom flag, which defaults to false when absent; updateXAxesBinding
        // then applies that flag to the two chart panels.
        Map calculatorData = trenoBase.getScenarioData("CalcolatoreTempoPercorrenzaMicro");
        WindowPlacement.restoreWindow(this, calculatorData);
        if(calculatorData.get("DividerLocationInt") != null) {
            jSplitPaneGrafici.setDividerLocation((int) calculatorData.get("DividerLocationInt"));
        }
        jCheckBoxLegaZoomX.setSelected((boolean) calculatorData.getOrDefault("LegaZoomX", false));
        updateXAxesBinding();

        // No results exist yet, so this disables both modify buttons.
        setMRTButtonsEnableHandler();

        smartPack();
    }

    /**
     * Builds the upper chart with a renderer that colours series 0, 1 and 2 red, blue and black
     * without point shapes, wraps it in a HistogramChartPanel, and stores the chart and plot in
     * fields that createDatasetCTP later updates.
     */
    private ChartPanel createChartCTP(XYDataset xyDataset) {
        jfreechartCTP = ChartFactory.createXYLineChart(testi.getString("CalcolatoreTempoPercorrenza.grafico1"),
                testi.getString("CalcolatoreTempoPercorrenza.grafico1.distanza"),
                testi.getString("CalcolatoreTempoPercorrenza.grafico1.velocita"),
                xyDataset);

        jfreechartCTP.setBackgroundPaint(Color.white);
        jfreechartCTP.setAntiAlias(true);

        RotatedXYItemRenderer spline = new RotatedXYItemRenderer();
        spline.setSeriesPaint(0, Color.red);
        spline.setSeriesPaint(1, Color.blue);
        spline.setSeriesPaint(2, Color.black);
        spline.setSeriesShapesVisible(0, false);
        spline.setSeriesShapesVisible(1, false);
        spline.setSeriesShapesVisible(2, false);

        xyPlotCTP = jfreechartCTP.getXYPlot();
        xyPlotCTP.setBackgroundPaint(Color.white);
        xyPlotCTP.setRangeGridlinePaint(Color.gray);
        xyPlotCTP.setRenderer(spline);

        HistogramChartPanel histogramChartPanel = new HistogramChartPanel(jfreechartCTP);
        // Attaches the shared datasetCTP field, the same collection createDatasetCTP clears and
        // refills, so later rebuilds show up without creating a new chart.
        xyPlotCTP.setDataset(datasetCTP);

        // In JFreeChart a chart panel renders at its own size only between the minimum and maximum
        // draw sizes and scales a bitmap outside them; a minimum of 0 and a maximum of 7680 by
        // 4320 keep drawing direct for any window up to that size.
        histogramChartPanel.setMinimumDrawWidth(0);
        histogramChartPanel.setMinimumDrawHeight(0);
        histogramChartPanel.setMaximumDrawWidth(7680);
        histogramChartPanel.setMaximumDrawHeight(4320);

        return histogramChartPanel;
    }

    /**
     * Builds the lower elevation chart with vertical orientation and no legend, tooltips or URLs,
     * and keeps the chart and plot in fields for markers and PNG export.
     */
    private ChartPanel createChartAscese(XYDataset xyDataset) {
        jfreechartAscese = ChartFactory.createXYLineChart(testi.getString("CalcolatoreTempoPercorrenza.grafico2.titolo"),
                testi.getString("CalcolatoreTempoPercorrenza.grafico1.distanza"),
                testi.getString("CalcolatoreTempoPercorrenza.grafico2.altezza"),
                xyDataset, PlotOrientation.VERTICAL, false, false, false);

        jfreechartAscese.setBackgroundPaint(Color.white);
        jfreechartAscese.setAntiAlias(true);

        xyPlotAscese = jfreechartAscese.getXYPlot();
        xyPlotAscese.setBackgroundPaint(Color.white);
        xyPlotAscese.setRangeGridlinePaint(Color.gray);
        HistogramChartPanel histogramChartPanel = new HistogramChartPanel(jfreechartAscese);
        xyPlotAscese.setRenderer(new RotatedXYItemRenderer());
        xyPlotAscese.setDataset(datasetAscese);

        histogramChartPanel.setMinimumDrawWidth(0);
        histogramChartPanel.setMinimumDrawHeight(0);
        histogramChartPanel.setMaximumDrawWidth(7680);
        histogramChartPanel.setMaximumDrawHeight(4320);

        return histogramChartPanel;
    }

    /**
     * A null current value means nothing has been seen yet, so the candidate becomes the first
     * minimum; getMax below follows the same rule for the maximum.
     */
    private double getMin(Double actual, double candidate) {
        if(actual == null) {
            return candidate;
        }
        return Math.min(actual, candidate);
    }

    private double getMax(Double actual, double candidate) {
        if(actual == null) {
            return candidate;
        }
        return Math.max(actual, candidate);
    }

    /**
     * Rebuilds the upper chart for the current graphType from the two stored curves: it clears and
     * refills the shared collection, swaps the axes, sets the title and series styles, and hands
     * the data bounds to the panel. Series order depends on isPerformanceNormaliAbilitate, since
     * the normal series is added first only when enabled, so every index-based colour and stroke
     * below shifts by one between the two modes.
     */
    private void createDatasetCTP() {
        if(datasetCTP == null) {
            datasetCTP = new XYSeriesCollection();
        } else {
            ((XYSeriesCollection) datasetCTP).removeAllSeries();
        }

        // Before initComponents the plot and panel do not exist yet, so the first call from the
        // constructor only leaves an empty collection behind.
        if(!initialized) {
            return;
        }

        // Bounds stay null while no point has been added; with both curves empty they remain null
        // and the panel's data range is left as it was.
        Double minX = null;
        Double maxX = null;
        Double minY = null;
        Double maxY = null;

        double distanza, tempo;
        XYSeries velocita1, velocita1max;
        // Time axes show milliseconds of a day built on 1 January 1970 by getJFCSecondFromSeconds,
        // so this HH:mm:ss format turns them back into elapsed hours, minutes and seconds.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        String nomeCurvaMax = testi.getString("CalcolatoreTempoPercorrenza.grafico1.velocitaMax");
        LinkedList<DatiIntervalloIntegrazione> intervalli = curvaRisultanteNormale;
        LinkedList<DatiIntervalloIntegrazione> intervalliMax = curvaRisultanteNormaleMax;
        String nomeCurvaNormale = testi.getString("CalcolatoreTempoPercorrenza.fileN");
        String nomeCurvaNormaleMax = testi.getString("CalcolatoreTempoPercorrenza.fileNMax");
        NumberAxis domainAxis, rangeAxis;
        DateAxis dateAxis;
        switch(graphType) {
            case DISTANCE_SPEED: {
                domainAxis = new NumberAxis(testi.getString("CalcolatoreTempoPercorrenza.grafico1.distanza"));
                rangeAxis = new NumberAxis(testi.getString("CalcolatoreTempoPercorrenza.grafico1.velocita"));
                if(xyPlotCTP != null) {
                    xyPlotCTP.setDomainAxis(domainAxis);
                    xyPlotCTP.setRangeAxis(rangeAxis);
                }
                // Three series in this mode: the max run's speed, a second curve named for maximum
                // speed, and, when enabled, the normal run's speed.
                XYSeries velocita1Max = new XYSeries(nomeCurvaNormaleMax);
                velocita1max = new XYSeries(nomeCurvaMax);
                // With normal performances on, both the normal speed and the maximum-speed curve
                // come from the normal run's samples, the second one from each sample's
                // velocitaMax field.
                if(isPerformanceNormaliAbilitate) {
                    velocita1 = new XYSeries(nomeCurvaNormale);
                    for(DatiIntervalloIntegrazione value : intervalli) {
                        double distanzaKM = value.distanza / 1000;
                        double velocitaKMH = value.velocita;
                        minX = getMin(minX, distanzaKM);
                        maxX = getMax(maxX, distanzaKM);
                        minY = getMin(minY, velocitaKMH);
                        maxY = getMax(maxY, velocitaKMH);
                        velocita1.add(distanzaKM, velocitaKMH);
                    }
                    for(DatiIntervalloIntegrazione value : intervalli) {
                        double distanzaKM = value.distanza / 1000;
                        double velocitaKMH = value.velocitaMax;
                        minX = getMin(minX, distanzaKM);
                        maxX = getMax(maxX, distanzaKM);
                        minY = getMin(minY, velocitaKMH);
                        maxY = getMax(maxY, velocitaKMH);
                        velocita1max.add(distanzaKM, velocitaKMH);
                    }
                } else {
                    // With normal performances off, the maximum-speed curve is taken from the max
                    // run's velocitaMax field instead.
                    velocita1 = null;
                    for(DatiIntervalloIntegrazione value : intervalliMax) {
                        double distanzaKM = value.distanza / 1000;
                        double velocitaKMH = value.velocitaMax;
                        minX = getMin(minX, distanzaKM);
                        maxX = getMax(maxX, distanzaKM);
                        minY = getMin(minY, velocitaKMH);
                        maxY = getMax(maxY, velocitaKMH);
                        velocita1max.add(distanzaKM, velocitaKMH);
                    }
                }
                // The max run's actual speed is always plotted, whichever mode is active.
                for(DatiIntervalloIntegrazione value : intervalliMax) {
                    double distanzaKM = value.distanza / 1000;
                    double velocitaKMH = value.velocita;
                    minX = getMin(minX, distanzaKM);
                    maxX = getMax(maxX, distanzaKM);
                    minY = getMin(minY, velocitaKMH);
                    maxY = getMax(maxY, velocitaKMH);
                    velocita1Max.add(distanzaKM, velocitaKMH);
                }
                // Adding order fixes the indices: with normal on they are normal 0, max run 1,
                // maximum-speed curve 2; with it off, max run 0 and maximum-speed curve 1.
                if(isPerformanceNormaliAbilitate) {
                    ((XYSeriesCollection) datasetCTP).addSeries(velocita1);
                }
                ((XYSeriesCollection) datasetCTP).addSeries(velocita1Max);
                ((XYSeriesCollection) datasetCTP).addSeries(velocita1max);
                if(xyPlotCTP != null) {
                    jfreechartCTP.setTitle(testi.getString("CalcolatoreTempoPercorrenza.velocitaDistanza"));
                    jfreechartCTP.getLegend().setFrame(new BlockBorder(0, 0, 0, 0));
                    xyPlotCTP.setDataset(datasetCTP);
                    // The maximum-speed curve, index 2 or 1 depending on the mode, gets a black
                    // dashed stroke, 1 pixel wide with 5 on and 3 off.
                    xyPlotCTP.getRenderer(0).setSeriesStroke((isPerformanceNormaliAbilitate) ? 2 : 1, new BasicStroke(
                            1.0f,
                            BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0f, new float[]{5.0f, 3.0f}, 0.0f));
                    xyPlotCTP.getRenderer(0).setSeriesPaint((isPerformanceNormaliAbilitate) ? 2 : 1, Color.BLACK);
                }
                break;
            }
            case TIME_SPEED: {
                dateAxis = new DateAxis(testi.getString("CalcolatoreTempoPercorrenza.grafico1.tempo"));
                rangeAxis = new NumberAxis(testi.getString("CalcolatoreTempoPercorrenza.grafico1.velocita"));
                dateAxis.setDateFormatOverride(sdf);
                if(xyPlotCTP != null) {
                    xyPlotCTP.setDomainAxis(dateAxis);
                    xyPlotCTP.setRangeAxis(rangeAxis);
                }
                velocita1max = new XYSeries(nomeCurvaMax);
                if(isPerformanceNormaliAbilitate) {
                    velocita1 = new XYSeries(nomeCurvaNormale);
                    for(DatiIntervalloIntegrazione value : intervalli) {
                        // Elapsed seconds become the middle millisecond of a JFreeChart Second,
                        // e.g. 3725.4 s gives 01:02:05 on 1 January 1970, so the date axis labels
                        // read as elapsed time.
                        double tempo1 = getJFCSecondFromSeconds(value.tempo).getMiddleMillisecond();
                        double velocita1kmh = value.velocita;
                        minX = getMin(minX, tempo1);
                        maxX = getMax(maxX, tempo1);
                        minY = getMin(minY, velocita1kmh);
                        maxY = getMax(maxY, velocita1kmh);
                        velocita1.add(tempo1, velocita1kmh);
                    }
                    for(DatiIntervalloIntegrazione value : intervalli) {
                        double tempo1 = getJFCSecondFromSeconds(value.tempo).getMiddleMillisecond();
                        double velocita1kmh = value.velocitaMax;
                        minX = getMin(minX, tempo1);
                        maxX = getMax(maxX, tempo1);
                        minY = getMin(minY, velocita1kmh);
                        maxY = getMax(maxY, velocita1kmh);
                        velocita1max.add(tempo1, velocita1kmh);
                    }
                } else {
                    velocita1 = null;
                    for(DatiIntervalloIntegrazione value : intervalliMax) {
                        double tempo1 = getJFCSecondFromSeconds(value.tempo).getMiddleMillisecond();
                        double velocita1kmh = value.velocitaMax;
                        minX = getMin(minX, tempo1);
                        maxX = getMax(maxX, tempo1);
                        minY = getMin(minY, velocita1kmh);
                        maxY = getMax(maxY, velocita1kmh);
                        velocita1max.add(tempo1, velocita1kmh);
                    }
                }
                // As in the distance mode, the max run's actual speed is added in both modes and
                // the maximum-speed curve gets the dashed stroke.
                XYSeries velocita1Max = new XYSeries(nomeCurvaNormaleMax);
                for(DatiIntervalloIntegrazione value : intervalliMax) {
                    double tempo1 = getJFCSecondFromSeconds(value.tempo).getMiddleMillisecond();
                    double velocita1kmh = value.velocita;
                    minX = getMin(minX, tempo1);
                    maxX = getMax(maxX, tempo1);
                    minY = getMin(minY, velocita1kmh);
                    maxY = getMax(maxY, velocita1kmh);
                    velocita1Max.add(tempo1, velocita1kmh);
                }
                if(isPerformanceNormaliAbilitate) {
                    ((XYSeriesCollection) datasetCTP).addSeries(velocita1);
                }
                ((XYSeriesCollection) datasetCTP).addSeries(velocita1Max);
                ((XYSeriesCollection) datasetCTP).addSeries(velocita1max);
                if(xyPlotCTP != null) {
                    jfreechartCTP.setTitle(testi.getString("CalcolatoreTempoPercorrenza.velocitaTempo"));
                    jfreechartCTP.getLegend().setFrame(new BlockBorder(0, 0, 0, 0));
                    xyPlotCTP.setDataset(datasetCTP);
                    xyPlotCTP.getRenderer(0).setSeriesStroke((isPerformanceNormaliAbilitate) ? 2 : 1, new BasicStroke(
                            1.0f,
                            BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0f, new float[]{5.0f, 3.0f}, 0.0f));
                    xyPlotCTP.getRenderer(0).setSeriesPaint((isPerformanceNormaliAbilitate) ? 2 : 1, Color.BLACK);
                }
                break;
            }
            case DISTANCE_TIME: {
                domainAxis = new NumberAxis(testi.getString("CalcolatoreTempoPercorrenza.grafico1.distanza"));
                dateAxis = new DateAxis(testi.getString("CalcolatoreTempoPercorrenza.grafico1.tempo"));
                dateAxis.setDateFormatOverride(sdf);
                if(xyPlotCTP != null) {
                    xyPlotCTP.setDomainAxis(domainAxis);
                    xyPlotCTP.setRangeAxis(dateAxis);
                }
                // The remaining modes plot one or two series only: the normal run when enabled,
                // then the max run, with no maximum-speed curve.
                if(isPerformanceNormaliAbilitate) {
                    velocita1 = new XYSeries(nomeCurvaNormale);
                    for(DatiIntervalloIntegrazione value : intervalli) {
                        // Distance is stored in metres and plotted in kilometres, e.g. 12500 m
                        // becomes 12.5 on the axis; station markers divide by 1000 the same way.
                        distanza = (value.distanza) / 1000;
                        tempo = getJFCSecondFromSeconds(value.tempo).getMiddleMillisecond();
                        minX = getMin(minX, distanza);
                        maxX = getMax(maxX, distanza);
                        minY = getMin(minY, tempo);
                        maxY = getMax(maxY, tempo);
                        velocita1.add(distanza, tempo);
                    }
                } else {
                    velocita1 = null;
                }
                XYSeries velocita1Max = new XYSeries(nomeCurvaNormaleMax);
                for(DatiIntervalloIntegrazione value : intervalliMax) {
                    distanza = (value.distanza) / 1000;
                    tempo = getJFCSecondFromSeconds(value.tempo).getMiddleMillisecond();
                    minX = getMin(minX, distanza);
                    maxX = getMax(maxX, distanza);
                    minY = getMin(minY, tempo);
                    maxY = getMax(maxY, tempo);
                    velocita1Max.add(distanza, tempo);
                }
                if(isPerformanceNormaliAbilitate) {
                    ((XYSeriesCollection) datasetCTP).addSeries(velocita1);
                }
                ((XYSeriesCollection) datasetCTP).addSeries(velocita1Max);
                if(xyPlotCTP != null) {
                    jfreechartCTP.setTitle(testi.getString("CalcolatoreTempoPercorrenza.tempoDistanza"));
                    jfreechartCTP.getLegend().setFrame(new BlockBorder(0, 0, 0, 0));
                    xyPlotCTP.setDataset(datasetCTP);
                }
                break;
            }
            case TIME_DISTANCE: {
                dateAxis = new DateAxis(testi.getString("CalcolatoreTempoPercorrenza.grafico1.tempo"));
                // Here time is the domain and distance the range, which is why
                // setDistanceMarkersVisible puts range markers on this plot for TIME_DISTANCE.
                rangeAxis = new NumberAxis(testi.getString("CalcolatoreTempoPercorrenza.grafico1.distanza"));
                dateAxis.setDateFormatOverride(sdf);
                if(xyPlotCTP != null) {
                    xyPlotCTP.setDomainAxis(dateAxis);
                    xyPlotCTP.setRangeAxis(rangeAxis);
                }
                if(isPerformanceNormaliAbilitate) {
                    velocita1 = new XYSeries(nomeCurvaNormale);
                    for(DatiIntervalloIntegrazione value : intervalli) {
                        tempo = getJFCSecondFromSeconds(value.tempo).getMiddleMillisecond();
                        distanza = (value.distanza) / 1000;
                        minX = getMin(minX, tempo);
                        maxX = getMax(maxX, tempo);
                        minY = getMin(minY, distanza);
                        maxY = getMax(maxY, distanza);
                        velocita1.add(tempo, distanza);
                    }
                } else {
                    velocita1 = null;
                }
                XYSeries velocita1Max = new XYSeries(nomeCurvaNormaleMax);
                for(DatiIntervalloIntegrazione value : intervalliMax) {
                    tempo = getJFCSecondFromSeconds(value.tempo).getMiddleMillisecond();
                    distanza = (value.distanza) / 1000;
                    minX = getMin(minX, tempo);
                    maxX = getMax(maxX, tempo);
                    minY = getMin(minY, distanza);
                    maxY = getMax(maxY, distanza);
                    velocita1Max.add(tempo, distanza);
                }
                if(isPerformanceNormaliAbilitate) {
                    ((XYSeriesCollection) datasetCTP).addSeries(velocita1);
                }
                ((XYSeriesCollection) datasetCTP).addSeries(velocita1Max);
                if(xyPlotCTP != null) {
                    jfreechartCTP.setTitle(testi.getString("CalcolatoreTempoPercorrenza.distanzaTempo"));
                    jfreechartCTP.getLegend().setFrame(new BlockBorder(0, 0, 0, 0));
                    xyPlotCTP.setDataset(datasetCTP);
                }
                break;
            }
            case DISTANCE_ACCELERATION: {
                domainAxis = new NumberAxis(testi.getString("CalcolatoreTempoPercorrenza.grafico1.distanza"));
                rangeAxis = new NumberAxis(testi.getString("CalcolatoreTempoPercorrenza.grafico1.accelerazione"));
                if(xyPlotCTP != null) {
                    xyPlotCTP.setDomainAxis(domainAxis);
                    xyPlotCTP.setRangeAxis(rangeAxis);
                }
                if(isPerformanceNormaliAbilitate) {
                    velocita1 = new XYSeries(nomeCurvaNormale);
                    for(DatiIntervalloIntegrazione value : intervalli) {
                        distanza = (value.distanza) / 1000;
                        // The local named tempo is reused to hold the plotted y value; in this and
                        // the following distance modes it is acceleration, tractive effort,
                        // braking effort or instantaneous power, not time.
                        tempo = value.accelerazione;
                        minX = getMin(minX, distanza);
                        maxX = getMax(maxX, distanza);
                        minY = getMin(minY, tempo);
                        maxY = getMax(maxY, tempo);
                        velocita1.add(distanza, tempo);
                    }
                } else {
                    velocita1 = null;
                }
                XYSeries velocita1Max = new XYSeries(nomeCurvaNormaleMax);
                for(DatiIntervalloIntegrazione value : intervalliMax) {
                    distanza = (value.distanza) / 1000;
                    tempo = value.accelerazione;
                    minX = getMin(minX, distanza);
                    maxX = getMax(maxX, distanza);
                    minY = getMin(minY, tempo);
                    maxY = getMax(maxY, tempo);
                    velocita1Max.add(distanza, tempo);
                }
                if(isPerformanceNormaliAbilitate) {
                    ((XYSeriesCollection) datasetCTP).addSeries(velocita1);
                }
                ((XYSeriesCollection) datasetCTP).addSeries(velocita1Max);
                if(xyPlotCTP != null) {
                    jfreechartCTP.setTitle(testi.getString("CalcolatoreTempoPercorrenza.accelerazioneDistanza"));
                    jfreechartCTP.getLegend().setFrame(new BlockBorder(0, 0, 0, 0));
                    xyPlotCTP.setDataset(datasetCTP);
                }
                break;
            }
            case DISTANCE_TRACTIVEEFFORT: {
                domainAxis = new NumberAxis(testi.getString("CalcolatoreTempoPercorrenza.grafico1.distanza"));
                rangeAxis = new NumberAxis(testi.getString("CalcolatoreTempoPercorrenza.grafico1.sforzoTrazione"));
                if(xyPlotCTP != null) {
                    xyPlotCTP.setDomainAxis(domainAxis);
                    xyPlotCTP.setRangeAxis(rangeAxis);
                }
                if(isPerformanceNormaliAbilitate) {
                    velocita1 = new XYSeries(nomeCurvaNormale);
                    for(DatiIntervalloIntegrazione value : intervalli) {
                        distanza = (value.distanza) / 1000;
                        tempo = value.sforzoTrazione;
                        minX = getMin(minX, distanza);
                        maxX = getMax(maxX, distanza);
                        minY = getMin(minY, tempo);
                        maxY = getMax(maxY, tempo);
                        velocita1.add(distanza, tempo);
                    }
                } else {
                    velocita1 = null;
                }
                XYSeries velocita1Max = new XYSeries(nomeCurvaNormaleMax);
                for(DatiIntervalloIntegrazione value : intervalliMax) {
                    distanza = (value.distanza) / 1000;
                    tempo = value.sforzoTrazione;
                    minX = getMin(minX, distanza);
                    maxX = getMax(maxX, distanza);
                    minY = getMin(minY, tempo);
                    maxY = getMax(maxY, tempo);
                    velocita1Max.add(distanza, tempo);
                }
                if(isPerformanceNormaliAbilitate) {
                    ((XYSeriesCollection) datasetCTP).addSeries(velocita1);
                }
                ((XYSeriesCollection) datasetCTP).addSeries(velocita1Max);
                if(xyPlotCTP != null) {
                    jfreechartCTP.setTitle(testi.getString("CalcolatoreTempoPercorrenza.sforzoTrazioneDistanza"));
                    jfreechartCTP.getLegend().setFrame(new BlockBorder(0, 0, 0, 0));
                    xyPlotCTP.setDataset(datasetCTP);
                }
                break;
            }
            case DISTANCE_BRAKINGEFFORT: {
                domainAxis = new NumberAxis(testi.getString("CalcolatoreTempoPercorrenza.grafico1.distanza"));
                rangeAxis = new NumberAxis(testi.getString("CalcolatoreTempoPercorrenza.grafico1.sforzoFrenata"));
                if(xyPlotCTP != null) {
                    xyPlotCTP.setDomainAxis(domainAxis);
                    xyPlotCTP.setRangeAxis(rangeAxis);
                }
                if(isPerformanceNormaliAbilitate) {
                    velocita1 = new XYSeries(nomeCurvaNormale);
                    for(DatiIntervalloIntegrazione value : intervalli) {
                        distanza = (value.distanza) / 1000;
                        tempo = value.sforzoFrenatura;
                        minX = getMin(minX, distanza);
                        maxX = getMax(maxX, distanza);
                        minY = getMin(minY, tempo);
                        maxY = getMax(maxY, tempo);
                        velocita1.add(distanza, tempo);
                    }
                } else {
                    velocita1 = null;
                }
                XYSeries velocita1Max = new XYSeries(nomeCurvaNormaleMax);
                for(DatiIntervalloIntegrazione value : intervalliMax) {
                    distanza = (value.distanza) / 1000;
                    tempo = value.sforzoFrenatura;
                    minX = getMin(minX, distanza);
                    maxX = getMax(maxX, distanza);
                    minY = getMin(minY, tempo);
                    maxY = getMax(maxY, tempo);
                    velocita1Max.add(distanza, tempo);
                }
                if(isPerformanceNormaliAbilitate) {
                    ((XYSeriesCollection) datasetCTP).addSeries(velocita1);
                }
                ((XYSeriesCollection) datasetCTP).addSeries(velocita1Max);
                if(xyPlotCTP != null) {
                    jfreechartCTP.setTitle(testi.getString("CalcolatoreTempoPercorrenza.sforzoFrenataDistanza"));
                    jfreechartCTP.getLegend().setFrame(new BlockBorder(0, 0, 0, 0));
                    xyPlotCTP.setDataset(datasetCTP);
                }
                break;
            }
            case DISTANCE_POWER: {
                domainAxis = new NumberAxis(testi.getString("CalcolatoreTempoPercorrenza.grafico1.distanza"));
                rangeAxis = new NumberAxis(testi.getString("CalcolatoreTempoPercorrenza.grafico1.potenza"));
                if(xyPlotCTP != null) {
                    xyPlotCTP.setDomainAxis(domainAxis);
                    xyPlotCTP.setRangeAxis(rangeAxis);
                }
                if(isPerformanceNormaliAbilitate) {
                    velocita1 = new XYSeries(nomeCurvaNormale);
                    for(DatiIntervalloIntegrazione value : intervalli) {
                        distanza = (value.distanza) / 1000;
                        tempo = value.getPotenzaIstantanea();
                        minX = getMin(minX, distanza);
                        maxX = getMax(maxX, distanza);
                        minY = getMin(minY, tempo);
                        maxY = getMax(maxY, tempo);
                        velocita1.add(distanza, tempo);
                    }
                } else {
                    velocita1 = null;
                }
                XYSeries velocita1Max = new XYSeries(nomeCurvaNormaleMax);
                for(DatiIntervalloIntegrazione value : intervalliMax) {
                    distanza = (value.distanza) / 1000;
                    tempo = value.getPotenzaIstantanea();
                    minX = getMin(minX, distanza);
                    maxX = getMax(maxX, distanza);
                    minY = getMin(minY, tempo);
                    maxY = getMax(maxY, tempo);
                    velocita1Max.add(distanza, tempo);
                }
                if(isPerformanceNormaliAbilitate) {
                    ((XYSeriesCollection) datasetCTP).addSeries(velocita1);
                }
                ((XYSeriesCollection) datasetCTP).addSeries(velocita1Max);
                if(xyPlotCTP != null) {
                    jfreechartCTP.setTitle(testi.getString("CalcolatoreTempoPercorrenza.potenzaDistanza"));
                    jfreechartCTP.getLegend().setFrame(new BlockBorder(0, 0, 0, 0));
                    xyPlotCTP.setDataset(datasetCTP);
                }
                break;
            }
        }

        // Recolours after the switch because the series indices depend on the mode: normal red and
        // max run blue, or max run blue alone; this runs only after initialization, so the plot
        // exists.
        if(isPerformanceNormaliAbilitate) {
            xyPlotCTP.getRenderer(0).setSeriesPaint(0, Color.RED);
            xyPlotCTP.getRenderer(0).setSeriesStroke(0, new BasicStroke(1));
            xyPlotCTP.getRenderer(0).setSeriesPaint(1, Color.BLUE);
            xyPlotCTP.getRenderer(0).setSeriesStroke(1, new BasicStroke(1));
        } else {
            xyPlotCTP.getRenderer(0).setSeriesPaint(0, Color.BLUE);
            xyPlotCTP.getRenderer(0).setSeriesStroke(0, new BasicStroke(1));
        }
        // Passes the combined bounds of every plotted series to the panel; they are not reached
        // when both curves were empty.
        if(minX != null && maxX != null && minY != null && maxY != null) {
            ((HistogramChartPanel) jPanelCTP).setDataRange(minX, maxX, minY, maxY);
        }
    }

    /**
     * Recolours by the isPerformanceNormaliAbilitate field, not by the argument: red, blue and
     * black for three series, or blue and black for two.
     */
    private void setSeriesColors(boolean normaliAbilitate) {
        if(isPerformanceNormaliAbilitate) {
            xyPlotCTP.getRenderer(0).setSeriesPaint(0, Color.RED);
            xyPlotCTP.getRenderer(0).setSeriesPaint(1, Color.BLUE);
            xyPlotCTP.getRenderer(0).setSeriesPaint(2, Color.BLACK);
        } else {
            xyPlotCTP.getRenderer(0).setSeriesPaint(0, Color.BLUE);
            xyPlotCTP.getRenderer(0).setSeriesPaint(1, Color.BLACK);
        }
    }

    /**
     * Redraws station markers for the current graph type; the null check covers calls that come
     * before both charts exist.
     */
    private void setDistanceMarkersVisible(boolean visible) {
        if(xyPlotCTP == null || xyPlotAscese == null) {
            return;
        }
        if(!visible) {
            clearMarkers(xyPlotCTP);
            clearMarkers(xyPlotAscese);
        } else {
            // Each distance-on-x type gets vertical markers, TIME_DISTANCE gets horizontal ones
            // because distance is on its y-axis, TIME_SPEED has no distance axis so its markers
            // are cleared, and DISTANCE_POWER falls to default and keeps what the upper plot
            // already had.
            switch(graphType) {
                case DISTANCE_SPEED:
                    addDistanceMarkers(xyPlotCTP, true, false);
                    break;
                case TIME_SPEED:
                    clearMarkers(xyPlotCTP);
                    break;
                case DISTANCE_TIME:
                    addDistanceMarkers(xyPlotCTP, true, false);
                    break;
                case TIME_DISTANCE:
                    addDistanceMarkers(xyPlotCTP, false, true);
                    break;
                case DISTANCE_ACCELERATION:
                    addDistanceMarkers(xyPlotCTP, true, false);
                    break;
                case DISTANCE_TRACTIVEEFFORT:
                    addDistanceMarkers(xyPlotCTP, true, false);
                    break;
                case DISTANCE_BRAKINGEFFORT:
                    addDistanceMarkers(xyPlotCTP, true, false);
                    break;
                default:
                    break;
            }
            // The elevation chart always has distance on x, so it gets vertical markers whatever
            // the upper chart shows.
            addDistanceMarkers(xyPlotAscese, true, false);
        }
    }

    /**
     * Splits elapsed seconds into day, hour, minute and second by repeated subtraction; 3725.4
     * gives 62 minute steps that roll into 1 h 2 min with 5.4 s left, and 90000 s rolls past 24 h
     * into day 2. The fractional part is dropped when secondi is cast.
     */
    private Second getJFCSecondFromSeconds(double tempoInSecondi) {
        int secondi = 0, minuti = 0, ore = 0, giorno = 1;
        while(tempoInSecondi >= 60) {
            minuti++;
            tempoInSecondi -= 60;
            if(minuti == 60) {
                ore++;
                minuti = 0;
                if(ore == 24) {
                    giorno++;
                    ore = 0;
                }
            }
        }
        secondi = (int) tempoInSecondi;
        return new Second(secondi, minuti, ore, giorno, 1, 1970);
    }

    /**
     * Rebuilds the elevation series from curvaElevazioni, in kilometres on x and metres above the
     * lowest point on y, and passes the bounds to the lower panel.
     */
    private void createDatasetAscese() {
        if(datasetAscese == null) {
            datasetAscese = new XYSeriesCollection();
        } else {
            ((XYSeriesCollection) datasetAscese).removeAllSeries();
        }

        if(!initialized) {
            return;
        }

        XYSeries elevazione = new XYSeries("Elevation");
        // elevMin starts at 0, so heights are shifted only when some are negative: {0: -5, 1000:
        // 10} gives points (0, 0) and (1, 15), while {0: 100, 500: 120} stays at 100 and 120.
        double elevMin = 0d;
        Map<Double, Double> elevations = curvaElevazioni;
        Set<Double> keys = elevations.keySet();
        for(double x : keys) {
            elevMin = Math.min(elevMin, elevations.get(x));
        }
        Double minX = null;
        Double maxX = null;
        Double minY = null;
        Double maxY = null;
        // Keys arrive in HashMap order; a JFreeChart XYSeries built with only a key sorts by x by
        // default, so the line still runs left to right.
        for(double x : keys) {
            double tmp1 = x / 1000;
            double tmp2 = elevations.get(x) - elevMin;
            minX = getMin(minX, tmp1);
            maxX = getMax(maxX, tmp1);
            minY = getMin(minY, tmp2);
            maxY = getMax(maxY, tmp2);
            elevazione.add(tmp1, tmp2);
        }
        ((XYSeriesCollection) datasetAscese).addSeries(elevazione);

        // An empty elevation map leaves the bounds null, so the panel's previous data range is
        // kept.
        if(minX != null && maxX != null && minY != null && maxY != null) {
            ((HistogramChartPanel) jPanelAscese).setDataRange(minX, maxX, minY, maxY);
        }
    }

    /**
     * Both modify buttons depend on the same condition, a max-run passing-time list imported by
     * trilogyDone.
     */
    private void setMRTButtonsEnableHandler() {
        boolean modOrario = true, modTDPMin = true;
        if(tempiPassaggiNormaleMax == null) {
            modOrario = false;
            modTDPMin = false;
        }
        jButtonModificaTDPMin.setEnabled(modTDPMin);
        jButtonModificaOrario.setEnabled(modOrario);
    }

    /**
     * Creates and lays out every widget, installing listener objects that forward combo, check
     * box, spinner and button events and the window-closing event to the handler methods of this
     * class. The chart panels are made by the chart builders so they carry the plots that
     * createDatasetCTP and setDistanceMarkersVisible later change.
     */
    private void initComponents() {
        buttonGroupDirezione = new ButtonGroup();
        jPanel3 = new JPanel();
        jComboBoxTipoGrafico = new JComboBox<String>();
        jCheckBoxTransiti = new JCheckBox();
        jLabelGraphType = new JLabel();
        jLabelOpzioniGrafico = new JLabel();
        jCheckBoxLegaZoomX = new JCheckBox();
        jSplitPaneGrafici = new JSplitPane();
        jPanelCTP = createChartCTP(datasetCTP);
        jPanelAscese = createChartAscese(datasetAscese);
        jPanel1 = new JPanel();
        jPanelGridPrestazioni = new JPanel();
        jLabelPrestazioni = new JLabel();
        jLabelPrestazioniNormali = new JLabel();
        jLabelPrestazioniMax = new JLabel();
        jLabelAccelerazione = new JLabel();
        jSpinnerAccelerazione = new JSpinner();
        jSpinnerAccelerazioneMax = new JSpinner();
        jLabelFrenatura = new JLabel();
        jSpinnerFrenatura = new JSpinner();
        jSpinnerFrenaturaMax = new JSpinner();
        jLabelRegime = new JLabel();
        jSpinnerRegime = new JSpinner();
        jSpinnerRegimeMax = new JSpinner();
        jLabelAderenza = new JLabel();
        jSpinnerAderenza = new JSpinner();
        jSpinnerAderenzaMax = new JSpinner();
        jLabelVMaxConvoglio = new JLabel();
        jSpinnerVMaxConvoglio = new JSpinner();
        jSpinnerVMaxConvoglioMax = new JSpinner();
        jLabelPrestazioniCalcolateWarningLabel = new JLabel();
        jPanelCalculations = new JPanel();
        jPanelCalcRight = new JPanel();
        jButtonModificaOrario = new JButton();
        jButtonModificaTDPMin = new JButton();
        jPanelCalcLeft = new JPanel();
        jButtonCalcola = new JButton();
        jPanelCalcCenter = new JPanel();
        jLabelTDPTotale = new JLabel();
        jLabelTDPTotaleMax = new JLabel();
        jLabelEnergiaTotaleMaxPerf = new JLabel();
        jLabelEnergiaTotale = new JLabel();
        jButtonSaveImage = new JButton();
        jButtonSaveCSV = new JButton();

        // Closing does nothing by itself, so every close goes through the window listener, which
        // saves the performances and runs close.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new CalcolatoreTempoPercorrenzaMicroTreniClosure(this));

        jPanel3.setBorder(BorderFactory.createEtchedBorder());
        jPanel3.setPreferredSize(new java.awt.Dimension(104, 91));
        jComboBoxTipoGrafico.addActionListener(new CalcolatoreTempoPercorrenzaMicroTreniClosure2(this));

        jCheckBoxTransiti.setSelected(true);
        jCheckBoxTransiti.setText("mostra transiti");
        jCheckBoxTransiti.addItemListener(new CalcolatoreTempoPercorrenzaMicroTreniClosure3(this));

        jLabelGraphType.setText("graph type");

        jLabelOpzioniGrafico.setFont(new java.awt.Font("Tahoma", 1, 11));
        jLabelOpzioniGrafico.setText("opzioni grafico");

        jCheckBoxLegaZoomX.setText("bind X");
        jCheckBoxLegaZoomX.addActionListener(new CalcolatoreTempoPercorrenzaMicroTreniClosure4(this));


        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
                jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
               .addGroup(jPanel3Layout.createSequentialGroup()
                   .addContainerGap()
                   .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                       .addGroup(jPanel3Layout.createSequentialGroup().addComponent(jCheckBoxLegaZoomX).addGap(0, 0, Short.MAX_VALUE))
                       .addGroup(jPanel3Layout.createSequentialGroup()
                            .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                               .addGroup(jPanel3Layout.createSequentialGroup()
                                   .addComponent(jLabelGraphType)
                                   .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                   .addComponent(jComboBoxTipoGrafico, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                               .addGroup(jPanel3Layout.createSequentialGroup().addComponent(jCheckBoxTransiti).addGap(0, 0, Short.MAX_VALUE)))
                               .addContainerGap()
                       )
                       .addGroup(GroupLayout.Alignment.TRAILING,
                        jPanel3Layout.createSequentialGroup().addGap(0, 0, 32767).addComponent(jLabelOpzioniGrafico)
                        .addContainerGap(-1, 32767)))));
        jPanel3Layout.setVerticalGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel3Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jLabelOpzioniGrafico)
                        .addGap(18)
                        .addGroup(jPanel3Layout
                                .createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jComboBoxTipoGrafico, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabelGraphType))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jCheckBoxTransiti)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jCheckBoxLegaZoomX)
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        // The split is vertical, so the upper chart and the lower elevation chart are stacked.
        jSplitPaneGrafici.setDividerLocation(120);
        jSplitPaneGrafici.setOrientation(JSplitPane.VERTICAL_SPLIT);


        GroupLayout jPanelCTPLayout = new GroupLayout(jPanelCTP);
        jPanelCTP.setLayout(jPanelCTPLayout);
        jPanelCTPLayout.setHorizontalGroup(
                jPanelCTPLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 751, Short.MAX_VALUE));
        jPanelCTPLayout.setVerticalGroup(
                jPanelCTPLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 0, Short.MAX_VALUE));
        jSplitPaneGrafici.setTopComponent(jPanelCTP);

        GroupLayout jPanelAsceseLayout = new GroupLayout(jPanelAscese);
        jPanelAscese.setLayout(jPanelAsceseLayout);
        jPanelAsceseLayout.setHorizontalGroup(
                jPanelAsceseLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
               .addGap(0, 751, Short.MAX_VALUE));
        jPanelAsceseLayout.setVerticalGroup(
                jPanelAsceseLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
               .addGap(0, 0, Short.MAX_VALUE));
        // In a vertical split the right component is the bottom one, so the elevation chart sits
        // below.
        jSplitPaneGrafici.setRightComponent(jPanelAscese);

        jPanel1.setBorder(BorderFactory.createEtchedBorder());
        // GridLayout uses the row count when it is nonzero, so 6 rows with the 18 components added
        // below give 3 columns: label, normal spinner, max spinner.
        jPanelGridPrestazioni.setLayout(new java.awt.GridLayout(6, 2, 5, 5));

        jLabelPrestazioni.setFont(new java.awt.Font("Tahoma", 1, 11));
        jLabelPrestazioni.setHorizontalAlignment(SwingConstants.LEFT);
        jLabelPrestazioni.setText("prestazioni");
        jPanelGridPrestazioni.add(jLabelPrestazioni);

        jLabelPrestazioniNormali.setFont(new java.awt.Font("Tahoma", 1, 11));
        jLabelPrestazioniNormali.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelPrestazioniNormali.setText("norm");
        jPanelGridPrestazioni.add(jLabelPrestazioniNormali);

        jLabelPrestazioniMax.setFont(new java.awt.Font("Tahoma", 1, 11));
        jLabelPrestazioniMax.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelPrestazioniMax.setText("max");
        jPanelGridPrestazioni.add(jLabelPrestazioniMax);

        jLabelAccelerazione.setText("accelerazione");
        jPanelGridPrestazioni.add(jLabelAccelerazione);

        // Spinner models are value, minimum, maximum and step; every percentage is limited to 20
        // through 100 except adhesion, which allows up to 200, and braking starts at 70 like the
        // defaults in loadDatiPrestazione.
        jSpinnerAccelerazione.setModel(new SpinnerNumberModel(100.0, 20.0, 100.0, 1.0));
        jSpinnerAccelerazione.addChangeListener(new CalcolatoreTempoPercorrenzaMicroTreniClosure5(this));

        jPanelGridPrestazioni.add(jSpinnerAccelerazione);

        jSpinnerAccelerazioneMax.setModel(new SpinnerNumberModel(100.0, 20.0, 100.0, 1.0));
        jSpinnerAccelerazioneMax.addChangeListener(new CalcolatoreTempoPercorrenzaMicroTreniClosure6(this));

        jPanelGridPrestazioni.add(jSpinnerAccelerazioneMax);

        jLabelFrenatura.setText("frenatura");
        jPanelGridPrestazioni.add(jLabelFrenatura);

        jSpinnerFrenatura.setModel(new SpinnerNumberModel(70.0, 20.0, 100.0, 1.0));
        jSpinnerFrenatura.addChangeListener(new CalcolatoreTempoPercorrenzaMicroTreniClosure7(this));

        jPanelGridPrestazioni.add(jSpinnerFrenatura);

        jSpinnerFrenaturaMax.setModel(new SpinnerNumberModel(70.0, 20.0, 100.0, 1.0));
        jSpinnerFrenaturaMax.addChangeListener(new CalcolatoreTempoPercorrenzaMicroTreniClosure8(this));
        jPanelGridPrestazioni.add(jSpinnerFrenaturaMax);


        jLabelRegime.setText("regime");
        jPanelGridPrestazioni.add(jLabelRegime);

        jSpinnerRegime.setModel(new SpinnerNumberModel(100.0, 20.0, 100.0, 1.0));
        jSpinnerRegime.addChangeListener(new CalcolatoreTempoPercorrenzaMicroTreniClosure9(this));

        jPanelGridPrestazioni.add(jSpinnerRegime);

        jSpinnerRegimeMax.setModel(new SpinnerNumberModel(100.0, 20.0, 100.0, 1.0));
        jSpinnerRegimeMax.addChangeListener(new CalcolatoreTempoPercorrenzaMicroTreniClosure10(this));
        jPanelGridPrestazioni.add(jSpinnerRegimeMax);


        jLabelAderenza.setText("aderenza");
        jPanelGridPrestazioni.add(jLabelAderenza);

        jSpinnerAderenza.setModel(new SpinnerNumberModel(100.0, 20.0, 200.0, 1.0));
        jSpinnerAderenza.addChangeListener(new CalcolatoreTempoPercorrenzaMicroTreniClosure11(this));

        jPanelGridPrestazioni.add(jSpinnerAderenza);

        jSpinnerAderenzaMax.setModel(new SpinnerNumberModel(100.0, 20.0, 200.0, 1.0));
        jSpinnerAderenzaMax.addChangeListener(new CalcolatoreTempoPercorrenzaMicroTreniClosure12(this));
        jPanelGridPrestazioni.add(jSpinnerAderenzaMax);


        jLabelVMaxConvoglio.setText("velocita massima");
        jPanelGridPrestazioni.add(jLabelVMaxConvoglio);

        jSpinnerVMaxConvoglio.setModel(new SpinnerNumberModel(100.0, 20.0, 100.0, 1.0));
        jSpinnerVMaxConvoglio.addChangeListener(new CalcolatoreTempoPercorrenzaMicroTreniClosure13(this));

        jPanelGridPrestazioni.add(jSpinnerVMaxConvoglio);

        jSpinnerVMaxConvoglioMax.setModel(new SpinnerNumberModel(100.0, 20.0, 100.0, 1.0));
        jSpinnerVMaxConvoglioMax.addChangeListener(new CalcolatoreTempoPercorrenzaMicroTreniClosure14(this));
        jPanelGridPrestazioni.add(jSpinnerVMaxConvoglioMax);


        // Placeholder text; the constructor replaces it with the localized warning, and
        // enableNormalPerformances shows the label only when normal performances are disabled.
        jLabelPrestazioniCalcolateWarningLabel.setText("jLabel1");


        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
               .addGroup(jPanel1Layout.createSequentialGroup()
                   .addContainerGap()
                       .addComponent(jPanelGridPrestazioni, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                   .addContainerGap(13, Short.MAX_VALUE))
                   .addGroup(
                        GroupLayout.Alignment.TRAILING,
                        jPanel1Layout.createSequentialGroup().addContainerGap(-1, Short.MAX_VALUE)
                          .addComponent(jLabelPrestazioniCalcolateWarningLabel).addContainerGap(-1, Short.MAX_VALUE)));
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGap(11)
                        .addComponent(jPanelGridPrestazioni, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabelPrestazioniCalcolateWarningLabel)
                        .addContainerGap(44, Short.MAX_VALUE)));

        jButtonModificaOrario.setText("mod orario");
        jButtonModificaOrario.addActionListener(new CalcolatoreTempoPercorrenzaMicroTreniClosure15(this));

        jButtonModificaTDPMin.setText("mod tdp min");
        jButtonModificaTDPMin.addActionListener(new CalcolatoreTempoPercorrenzaMicroTreniClosure16(this));


        GroupLayout jPanelCalcRightLayout = new GroupLayout(jPanelCalcRight);
        jPanelCalcRight.setLayout(jPanelCalcRightLayout);
        jPanelCalcRightLayout.setHorizontalGroup(
                jPanelCalcRightLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
               .addGroup(
                    GroupLayout.Alignment.TRAILING,
                    jPanelCalcRightLayout.createSequentialGroup().addContainerGap(-1, Short.MAX_VALUE)
                        .addComponent(jButtonModificaOrario).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonModificaTDPMin).addContainerGap()));
        jPanelCalcRightLayout.setVerticalGroup(jPanelCalcRightLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
               .addComponent(jButtonModificaTDPMin).addComponent(jButtonModificaOrario, GroupLayout.Alignment.TRAILING));

        jButtonCalcola.setText("calc");
        jButtonCalcola.addActionListener(new CalcolatoreTempoPercorrenzaMicroTreniClosure17(this));


        GroupLayout jPanelCalcLeftLayout = new GroupLayout(jPanelCalcLeft);
        jPanelCalcLeft.setLayout(jPanelCalcLeftLayout);
        jPanelCalcLeftLayout.setHorizontalGroup(
                jPanelCalcLeftLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelCalcLeftLayout.createSequentialGroup()
                        .addContainerGap(-1, Short.MAX_VALUE)
                        .addComponent(jButtonCalcola)
                        .addGap(149, 149, 149)));
        jPanelCalcLeftLayout.setVerticalGroup(jPanelCalcLeftLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelCalcLeftLayout.createSequentialGroup().addComponent(jButtonCalcola).addGap(0, 0, 0)));
        GroupLayout jPanelCalculationsLayout = new GroupLayout(jPanelCalculations);
        jPanelCalculations.setLayout(jPanelCalculationsLayout);
        jPanelCalculationsLayout.setHorizontalGroup(
                jPanelCalculationsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
               .addGroup(jPanelCalculationsLayout.createSequentialGroup()
                       .addComponent(jPanelCalcLeft, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                       .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                       .addComponent(jPanelCalcRight, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));
        jPanelCalculationsLayout.setVerticalGroup(
                jPanelCalculationsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
               .addGroup(
                    jPanelCalculationsLayout.createSequentialGroup()
                       .addGroup(jPanelCalculationsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                       .addComponent(jPanelCalcLeft, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                       .addComponent(jPanelCalcRight, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
               .addContainerGap()));

        jLabelTDPTotale.setFont(new java.awt.Font("Tahoma", 0, 14));
        jLabelTDPTotale.setText("tdp tot");
        jLabelTDPTotaleMax.setFont(new java.awt.Font("Tahoma", 0, 14));
        jLabelTDPTotaleMax.setText("tdp tot max perf");
        jLabelEnergiaTotaleMaxPerf.setFont(new java.awt.Font("Tahoma", 0, 14));
        jLabelEnergiaTotaleMaxPerf.setText("en tot max perf");
        jLabelEnergiaTotale.setFont(new java.awt.Font("Tahoma", 0, 14));
        jLabelEnergiaTotale.setText("en tot");

        GroupLayout jPanelCalcCenterLayout = new GroupLayout(jPanelCalcCenter);
        jPanelCalcCenter.setLayout(jPanelCalcCenterLayout);
        jPanelCalcCenterLayout.setHorizontalGroup(
                jPanelCalcCenterLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
               .addGroup(
                GroupLayout.Alignment.TRAILING, jPanelCalcCenterLayout.createSequentialGroup()
                .addContainerGap(-1, Short.MAX_VALUE)
                .addComponent(jLabelTDPTotale).addGap(18, 18, 18).addComponent(jLabelTDPTotaleMax).addGap(60, 60, 60)
                .addComponent(jLabelEnergiaTotale).addGap(18, 18, 18).addComponent(jLabelEnergiaTotaleMaxPerf)
                .addContainerGap(-1, Short.MAX_VALUE)));
        jPanelCalcCenterLayout.setVerticalGroup(
                jPanelCalcCenterLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
               .addGroup(
                GroupLayout.Alignment.TRAILING, jPanelCalcCenterLayout.createSequentialGroup()
                        .addGap(14, 14, 14)
                        .addGroup(jPanelCalcCenterLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(
                                 jPanelCalcCenterLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jLabelEnergiaTotaleMaxPerf).addComponent(jLabelEnergiaTotale))
                                .addGroup(
                                 jPanelCalcCenterLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jLabelTDPTotaleMax)
                                .addComponent(jLabelTDPTotale))).addGap(14, 14, 14)));

        jButtonSaveImage.setText("save png");
        jButtonSaveImage.addActionListener(new CalcolatoreTempoPercorrenzaMicroTreniClosure18(this));

        jButtonSaveCSV.setText("save csv");
        jButtonSaveCSV.addActionListener(new CalcolatoreTempoPercorrenzaMicroTreniClosure19(this));

        // The content pane stacks the options and performance panels side by side, then the
        // calculate row, the totals row, the charts split and the export buttons, with the charts
        // split the part that grows vertically.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);

        //Create a parallel group for the horizontal axis
        ParallelGroup hParallelGroup = layout.createParallelGroup(GroupLayout.Alignment.LEADING);

        //Create a sequential group
        SequentialGroup hGroup = layout.createSequentialGroup();

        hGroup.addGap(8, 8, 8);
        hGroup.addComponent(jPanel3, GroupLayout.DEFAULT_SIZE, 468, Short.MAX_VALUE);
        hGroup.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        hGroup.addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        hGroup.addContainerGap();
        //Add the group this group
        hParallelGroup.addGroup(hGroup);

        hParallelGroup.addGroup(layout.createSequentialGroup()
                .addContainerGap().addComponent(jPanelCalculations, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap());

        hParallelGroup.addGroup(layout.createSequentialGroup().addGap(8, 8, 8)
                .addComponent(jSplitPaneGrafici, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE).addGap(8, 8, 8));

        hParallelGroup.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap().addComponent(jPanelCalcCenter, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap());

        hParallelGroup.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jButtonSaveImage)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonSaveCSV).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));

        layout.setHorizontalGroup(hParallelGroup);

        //Create a parallel group for the vertical axis
        ParallelGroup vParallelGroup = layout.createParallelGroup(GroupLayout.Alignment.LEADING);

        //Create a sequential group
        SequentialGroup vGroup = layout.createSequentialGroup();

        vGroup.addGap(8, 8, 8);
        ParallelGroup pGroup = layout.createParallelGroup(GroupLayout.Alignment.LEADING, false);
        pGroup.addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);
        pGroup.addComponent(jPanel3, GroupLayout.DEFAULT_SIZE, 224, Short.MAX_VALUE);
        vGroup.addGroup(pGroup);

        vGroup.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        vGroup.addComponent(jPanelCalculations, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        vGroup.addGap(0, 0, 0);
        vGroup.addComponent(jPanelCalcCenter, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        vGroup.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        vGroup.addComponent(jSplitPaneGrafici, GroupLayout.DEFAULT_SIZE, 249, Short.MAX_VALUE);
        vGroup.addGap(18, 18, 18);
        vGroup.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jButtonSaveImage).addComponent(jButtonSaveCSV));
        vGroup.addContainerGap();
        //Add the group this group
        vParallelGroup.addGroup(GroupLayout.Alignment.TRAILING, vGroup);

        layout.setVerticalGroup(vParallelGroup);
        // Sizes the frame to the preferred layout; the constructor later restores the saved
        // placement and calls smartPack.
        pack();
    }

    /**
     * The type must be updated before the dataset is rebuilt, and markers come last because
     * rebuilding swaps the plot axes.
     */
    final void jComboBoxTipoGraficoActionPerformed(ActionEvent evt) {
        updateCurrentGraphType();
        createDatasetCTP();
        setDistanceMarkersVisible(jCheckBoxTransiti.isSelected());
    }

    /**
     * Only markers change here; the chart data stays as it is.
     */
    final void jCheckBoxTransitiItemStateChanged(ItemEvent evt) {
        setDistanceMarkersVisible(jCheckBoxTransiti.isSelected());
    }

    /**
     * Writes minimum and possibly additional running times per section from the latest results,
     * then closes the window. Cumulative passing times become per-section differences: max times
     * [0, 300, 720] give trMax [0, 300, 420], and the normal or, when disabled, max list gives tr
     * the same way.
     */
    final void jButtonModificaOrarioActionPerformed(ActionEvent evt) {
        if(tempiPassaggiNormaleMax == null) {
            return;
        }

        boolean riplasma = true;
        // When normal performances are off, the max list stands in for the normal one, so
        // additional times come out as zero.
        LinkedList<Integer> tp = (isPerformanceNormaliAbilitate) ? tempiPassaggiNormale : tempiPassaggiNormaleMax;
        LinkedList<Integer> trMax = new LinkedList();
        LinkedList<Integer> tr = null;
        if(tp != null) {
            tr = new LinkedList();
        }
        // Differences start from the first passing time, and a leading 0 is stored so that section
        // i lines up with index i.
        int trMaxLast = tempiPassaggiNormaleMax.getFirst();
        trMax.add(0);
        int trLast = 0;
        if(tr != null) {
            trLast = tp.getFirst();
            tr.add(0);
        }
        for(int i = 1; i < tempiPassaggiNormaleMax.size(); i++) {
            int trMaxNew = tempiPassaggiNormaleMax.get(i);
            trMax.addLast(trMaxNew - trMaxLast);
            trMaxLast = trMaxNew;
            if(tr != null) {
                int trNew = tp.get(i);
                tr.addLast(trNew - trLast);
                trLast = trNew;
            }
        }
        if(trMax.isEmpty()) {}
        else {
            // The route supplies the interpolated flags that decide which sections are merged.
            LinkedList<DatiPercorsoLocalita> percorsoTreno = interfacciaOrario.getTreni().getPercorso(idTreno);
            try {
                interfacciaOrario.getTransazione().inizia();
                // The performance settings used for this calculation are stored on the train in
                // the same transaction as the times.
                interfacciaOrario.getTreni().setDatiCalcoloTDP(idTreno, ParserPrestazioniMicro.stringDaPrestazioniNormaliEMax(datiPrestazione, datiPrestazioneMax));
                int trMaxI, trI, index;
                for(int i = 1; i < trMax.size(); i++) {
                    // A section starting at an interpolated stop has already been added into the
                    // section before it, so it gets no write of its own. With stops A, B
                    // interpolated, C and trMax [0, 300, 420], section 1 gets 720 and section 2 is
                    // skipped.
                    if(percorsoTreno.get(i - 1).orarioInterpolato) {
                        ;
                    } else {
                        trMaxI = trMax.get(i);
                        trI = tr.get(i);
                        index = i;
                        // interpolated stops are merged into the preceding section
                        while(percorsoTreno.get(index).orarioInterpolato) {
                            index++;
                            trMaxI += trMax.get(index);
                            trI += tr.get(index);
                        }
                        // Minimum running time is kept at 1 second or more, so a zero or negative
                        // difference still writes 1.
                        trMaxI = Math.max(trMaxI, 1);
                        interfacciaOrario.getTreni().setTempoPercorrenzaMinimo(idTreno, i, trMaxI, riplasma);
                        // Additional time is written only when the train's extensions are
                        // calculated: normal minus max, floored at 0, e.g. 760 and 720 give 40.
                        if(interfacciaOrario.getTreni().isAllungamentiCalcolati(idTreno)) {
                            trI = Math.max(trI - trMaxI, 0);
                            interfacciaOrario.getTreni().setTempoPercorrenzaAddizionale(idTreno, i, trI, riplasma);
                        }
                        // Each written section also records the tool's build timestamp and the
                        // loaded micro folder path.
                        interfacciaOrario.getTreni().setDatiCalcolo(idTreno, TrilogyManager.getLastBuildTimestamp(), TrilogyManager.getLoadedMicroFolder().getAbsolutePath());
                    }
                }
                interfacciaOrario.getTransazione().termina();
            } catch(ErroreFamigliaNonValida | ErroreParametro e) {
                // Timetable errors are shown in a dialog; the window is closed below either way.
                Dialogs.showMessageWithType(this, e.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
            }
        }
        close();
    }

    /**
     * Like the schedule modify button, but it also writes each section's scheduled time from the
     * current timetable, the arrival at the section's end stop minus the departure from its start
     * stop.
     */
    final void jButtonModificaTDPMinActionPerformed(ActionEvent evt) {
        if(tempiPassaggiNormaleMax == null) {
            return;
        }

        boolean riplasma = true;
        LinkedList<Integer> tp = (isPerformanceNormaliAbilitate) ? tempiPassaggiNormale : tempiPassaggiNormaleMax;
        LinkedList<Integer> trMax = new LinkedList();
        LinkedList<Integer> tr = new LinkedList();
        int trMaxLast = tempiPassaggiNormaleMax.getFirst();
        int trLast;
        trMax.add(0);
        // Unlike the other handler this one has no null guard on tp, so the normal list it stands
        // for must be present.
        trLast = tp.getFirst();
        tr.add(0);
        for(int i = 1; i < tempiPassaggiNormaleMax.size(); i++) {
            int trMaxNew = tempiPassaggiNormaleMax.get(i);
            trMax.addLast(trMaxNew - trMaxLast);
            trMaxLast = trMaxNew;
            int trNew = tp.get(i);
            tr.addLast(trNew - trLast);
            trLast = trNew;
        }
        if(!trMax.isEmpty()) {
            LinkedList<DatiPercorsoLocalita> percorsoTreno = interfacciaOrario.getTreni().getPercorso(idTreno);
            int accTDPMin = 0;
            Integer oraTreno = 0;
            // Reference time is the first stop's arrival, or its departure when it has no arrival.
            if(!percorsoTreno.isEmpty()) {
                if(percorsoTreno.getFirst().oraArrivo != null) {
                    oraTreno = percorsoTreno.getFirst().oraArrivo;
                } else {
                    oraTreno = percorsoTreno.getFirst().oraPartenza;
                }
            }
            LinkedList<Integer> tempiPassaggioReali = new LinkedList();
            // For each stop, time since the reference minus dwell at earlier stops; dwell is added
            // after the stop's own entry, e.g. arrival 600 and departure 660 at the second stop
            // gives 600 there and removes 60 from all later entries.
            for(DatiPercorsoLocalita dpl : percorsoTreno) {
                if(dpl.oraArrivo != null) {
                    tempiPassaggioReali.add(dpl.oraArrivo - accTDPMin - oraTreno);
                } else {
                    tempiPassaggioReali.add(dpl.oraPartenza - accTDPMin - oraTreno);
                }
                if(dpl.oraArrivo != null && dpl.oraPartenza != null) {
                    accTDPMin += dpl.oraPartenza - dpl.oraArrivo;
                }
            }
            try {
                interfacciaOrario.getTransazione().inizia();
                interfacciaOrario.getTreni().setDatiCalcoloTDP(idTreno, ParserPrestazioniMicro.stringDaPrestazioniNormaliEMax(datiPrestazione, datiPrestazioneMax));
                int trMaxI, trI, index, oraPartenza, oraArrivo;
                for(int i = 1; i < trMax.size(); i++) {
                    if(percorsoTreno.get(i - 1).orarioInterpolato) {
                        ;
                    } else {
                        trMaxI = trMax.get(i);
                        trI = tr.get(i);
                        // Needs a departure at the section's start stop and an arrival at its end
                        // stop, both unboxed here.
                        oraPartenza = percorsoTreno.get(i - 1).oraPartenza;
                        oraArrivo = percorsoTreno.get(i).oraArrivo;
                        index = i;
                        // interpolated stops are merged into the preceding section
                        while(percorsoTreno.get(index).orarioInterpolato) {
                            index++;
                            trMaxI += trMax.get(index);
                            trI += tr.get(index);
                            // When interpolated stops are merged, the scheduled end moves to the
                            // last merged stop's arrival.
                            oraArrivo = percorsoTreno.get(index).oraArrivo;
                        }
                        trMaxI = Math.max(trMaxI, 1);
                        interfacciaOrario.getTreni().setTempoPercorrenzaMinimo(idTreno, i, trMaxI, riplasma);
                        if(interfacciaOrario.getTreni().isAllungamentiCalcolati(idTreno)) {
                            // Here the additional time is not floored, so a normal run faster than
                            // the max run writes a negative value.
                            interfacciaOrario.getTreni().setTempoPercorrenzaAddizionale(idTreno, i, trI - trMaxI, riplasma);
                        }
                        interfacciaOrario.getTreni().setTempoOrario(idTreno, i, oraArrivo - oraPartenza, riplasma);
                        interfacciaOrario.getTreni().setDatiCalcolo(idTreno, TrilogyManager.getLastBuildTimestamp(), TrilogyManager.getLoadedMicroFolder().getAbsolutePath());
                    }
                }
                interfacciaOrario.getTransazione().termina();
            } catch(ErroreFamigliaNonValida | ErroreParametro e) {
                Dialogs.showMessageWithType(this, e.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
            }
        }
        close();
    }

    @Override
    public void abortUsingTrilogy() {
        setEnabled(true);
    }

    @Override
    public void useTrilogy() {
        setEnabled(true);

        try {
            TrilogyManager.run(trenoBase);
            // A train outside the loaded infrastructure cannot be calculated, so the user is told
            // and nothing is written.
            if(TrilogyManager.getRTCState(interfacciaOrario, idTreno) == RTCState.UNCALCULABLE) {
                Dialogs.showMessageWithType(this, testi.getString("CalcolatoreTempoPercorrenza.outOfInfra"), testi.getString("CalcolatoreTempoPercorrenza.errore"), Dialogs.ERROR_MESSAGE_TYPE);
                return;
            }
            // The watch service is made before the pattern files are written, so their outputs are
            // not missed.
            WatchService watchService = TrilogyManager.createWatchKey();

            Set pattern = new HashSet();
            // A previous run's log window is closed so messages from this run start in a fresh
            // one.
            if(tplog != null) {
                tplog.close();
                tplog = null;
            }
            // Export messages go to writeLog; the normal pattern file is written only when normal
            // performances are enabled, and the max one always.
            ExportUtils2 exportTempoPercorrenzaUtils = new ExportUtils2(TrilogyManager.getCurrentInputFolder(), interfacciaOrario, tipoCodice, this::writeLog);
            if(isPerformanceNormaliAbilitate) {
                pattern.add(exportTempoPercorrenzaUtils.scriviFilePatternFermataNormale(idTreno, datiPrestazione));
            }
            pattern.add(exportTempoPercorrenzaUtils.scriviFilePatternFermataNormaleMax(idTreno, datiPrestazioneMax));
            // Waits for the files named by what each writer returned, then calls back into this
            // object.
            TrilogyManager.waitForFiles(watchService, pattern, this);

        } catch(Exception e) {
            Dialogs.showMessageWithType(this, MessageFormat.format(testi.getString("CalcolatoreTempoPercorrenza.erroreRTCMicro"), e.getMessage()),
                    testi.getString("CalcolatoreTempoPercorrenza.errore"), Dialogs.ERROR_MESSAGE_TYPE);
            e.printStackTrace();
        }
    }

    @Override
    public void trilogyDone(List<WatcherResult> risultati) {
        if(risultati == null) {
            return;
        }
        try {
            String test = null;
            List<String> messaggi = new ArrayList();
            for(WatcherResult wr : risultati) {
                if(!wr.isSuccess()) {
                    messaggi.add(wr.getErrorMessage());
                }
            }
            for(String m : messaggi) {
                if(test == null) {
                    test = "";
                } else {
                    test += "\n";
                }
                test += m;
            }
            if(test != null) {
                System.out.println(test);
                Dialogs.showMessageWithType(this, MessageFormat.format(testi.getString("CalcolatoreTempoPercorrenza.erroreRTCMicro"), test),
                        testi.getString("CalcolatoreTempoPercorrenza.errore"), Dialogs.ERROR_MESSAGE_TYPE);
                return;
            }

            ImportUtils importCalcolatoreUtils = new ImportUtils(TrilogyManager.getCurrentInputFolder(), interfacciaOrario);
            // With normal performances disabled the normal lists are set to empty instead of read,
            // which keeps the running-time totals hidden.
            if(isPerformanceNormaliAbilitate) {
                tempiPassaggiNormale = importCalcolatoreUtils.leggiPassaggiNormale(idTreno);
            } else {
                tempiPassaggiNormale = new LinkedList();
            }
            tempiPassaggiNormaleMax = importCalcolatoreUtils.leggiPassaggiNormaleMax(idTreno);
            if(isPerformanceNormaliAbilitate) {
                curvaRisultanteNormale = importCalcolatoreUtils.leggiCurvaRisultanteNormale(idTreno);
            } else {
                curvaRisultanteNormale = new LinkedList();
            }
            curvaRisultanteNormaleMax = importCalcolatoreUtils.leggiCurvaRisultanteNormaleMax(idTreno);
            // Elevations and station distances follow the run that is shown: normal when enabled,
            // otherwise max, since elevation samples are keyed by time and must be converted with
            // that run's own curve.
            if(isPerformanceNormaliAbilitate) {
                curvaElevazioni = convertiElevazioniDaTempoASpazio(importCalcolatoreUtils.leggiCurvaElevazioniNormale(idTreno), curvaRisultanteNormale);
                mapDistanzeLocalita = getMappaDistanzeLocalita(tempiPassaggiNormale, curvaRisultanteNormale);
            } else {
                curvaElevazioni = convertiElevazioniDaTempoASpazio(importCalcolatoreUtils.leggiCurvaElevazioniMax(idTreno), curvaRisultanteNormaleMax);
                mapDistanzeLocalita = getMappaDistanzeLocalita(tempiPassaggiNormaleMax, curvaRisultanteNormaleMax);
            }

            // Charts are rebuilt before the markers, because markers attach to the axes the
            // rebuild sets.
            createDatasetCTP();
            createDatasetAscese();
            setDistanceMarkersVisible(jCheckBoxTransiti.isSelected());
            aggiornaRunningTime();
            setMRTButtonsEnableHandler();
        } catch(Exception e) {
            Dialogs.showMessageWithType(this, MessageFormat.format(testi.getString("CalcolatoreTempoPercorrenza.erroreRTCMicro"), e.getMessage()),
                    testi.getString("CalcolatoreTempoPercorrenza.errore"), Dialogs.ERROR_MESSAGE_TYPE);
            e.printStackTrace();
        }
        // Ends the timetable transaction after the import, both on success and after an exception
        // was shown.
        interfacciaOrario.getTransazione().termina();
        smartPack();
    }

    @Override
    public void trilogyFailed(TrilogyException e) {
        if(!e.isCancelled()) {
            System.out.println(e.getMessage());
            Dialogs.showMessageWithType(this, MessageFormat.format(testi.getString("CalcolatoreTempoPercorrenza.erroreRTCMicro"), e.getMessage()),
                    testi.getString("CalcolatoreTempoPercorrenza.errore"), Dialogs.ERROR_MESSAGE_TYPE);
        }
    }

    /**
     * Opens the message window on the first message and shows it again if it was hidden, then
     * appends the category and text.
     */
    void writeLog(TrenissimoExportMessage e) {
        if(tplog == null) {
            tplog = new ParserLogFrame("Running time calculator messages");
            tplog.setVisible(true);
        } else if(!tplog.isVisible()) {
            tplog.setVisible(true);
        }
        tplog.logEntry(e.getCategory().toString(), e.getMessage());
    }

    /**
     * The performances are saved first so the run uses what the spinners show.
     */
    final void jButtonCalcolaActionPerformed(ActionEvent evt) {
        saveDatiPrestazione();
        // When the tool is not running, the management frame takes over and this window stays
        // disabled until it calls useTrilogy or abortUsingTrilogy.
        if(!TrilogyManager.isRunning()) {
            new TrilogyManagementFrame(trenoBase, this).setVisible(true);
            setEnabled(false);
        } else {
            try {
                TrilogyManager.run(trenoBase);
            } catch(TrilogyException e) {
                Dialogs.showMessageWithType(this, e.getMessage(), testi.getString("CalcolatoreTempoPercorrenza.errore"), Dialogs.ERROR_MESSAGE_TYPE);
                return;
            }
            useTrilogy();
            setMRTButtonsEnableHandler();
        }
    }

    /**
     * Reached through the window listener because the default close is disabled, so performances
     * are saved on every close.
     */
    final void formWindowClosing(WindowEvent evt) {
        saveDatiPrestazione();
        close();
    }

    /**
     * Exports either chart as PNG at the size picked in the dialog; the fields f1 and f2 are read
     * after setVisible returns, and a null file skips that chart.
     */
    final void jButtonSaveImageActionPerformed(ActionEvent evt) {
        JDialogCalcolatoreMicroPNG jdcm = new JDialogCalcolatoreMicroPNG(this, true);
        jdcm.setVisible(true);
        FileOutputStream fos;
        if(jdcm.f1 != null) {
            try {
                fos = new FileOutputStream(jdcm.f1);
                // Each chart is written at its own chosen width and height; an IO error shows that
                // chart's error, and the success message still shows if either file was chosen.
                ChartUtilities.writeChartAsPNG(fos, jfreechartCTP, jdcm.getGraph1Size().width, jdcm.getGraph1Size().height);
                fos.close();
            } catch(IOException e) {
                Dialogs.showMessageWithType(this, MessageFormat.format(testi.getString("CalcolatoreTempoPercorrenza.erroreExportGrafico1"),
                        e.getMessage()), testi.getString("Generic.errore"), Dialogs.ERROR_MESSAGE_TYPE);
            }
        }
        if(jdcm.f2 != null) {
            try {
                fos = new FileOutputStream(jdcm.f2);
                ChartUtilities.writeChartAsPNG(fos, jfreechartAscese, jdcm.getGraph2Size().width, jdcm.getGraph2Size().height);
                fos.close();
            } catch(IOException e) {
                Dialogs.showMessageWithType(this, MessageFormat.format(testi.getString("CalcolatoreTempoPercorrenza.erroreExportGrafico2"),
                        e.getMessage()), testi.getString("Generic.errore"), Dialogs.ERROR_MESSAGE_TYPE);
            }
        }
        if(jdcm.f1 != null || jdcm.f2 != null) {
            Dialogs.showMessageWithType(this, testi.getString("CalcolatoreTempoPercorrenza.exportCompletato"), testi.getString("Generic.fatto"), Dialogs.INFORMATION_MESSAGE_TYPE);
        }
    }

    /**
     * Exports the normal and max curves as CSV to the files chosen in the dialog; an empty curve
     * writes only the header.
     */
    final void jButtonSaveCSVActionPerformed(ActionEvent evt) {
        JDialogCalcolatoreMicroCSV jdcmcsv = new JDialogCalcolatoreMicroCSV(this, true, true);
        jdcmcsv.setVisible(true);
        BufferedWriter escritor;
        if(jdcmcsv.f1 != null) {
            try {
                escritor = new BufferedWriter(new FileWriter(jdcmcsv.f1));
                List<String> elements = getForwardNormalCSV();
                for(String element : elements) {
                    // Lines end with a single newline character, whatever the platform.
                    escritor.write(element + "\n");
                }
                escritor.close();
            } catch(IOException e) {
                Dialogs.showMessageWithType(this, MessageFormat.format(testi.getString("CalcolatoreTempoPercorrenza.erroreScritturaCSVDirettoNormale"),
                        e.getMessage()), testi.getString("Generic.errore"), Dialogs.ERROR_MESSAGE_TYPE);
            }
        }
        if(jdcmcsv.f2 != null) {
            try {
                escritor = new BufferedWriter(new FileWriter(jdcmcsv.f2));
                List<String> elements = getForwardMaxCSV();
                for(String element : elements) {
                    escritor.write(element + "\n");
                }
                escritor.close();
            } catch(IOException e) {
                Dialogs.showMessageWithType(this, MessageFormat.format(testi.getString("CalcolatoreTempoPercorrenza.erroreScritturaCSVDirettoMax"),
                        e.getMessage()), testi.getString("Generic.errore"), Dialogs.ERROR_MESSAGE_TYPE);
            }
        }
        if(jdcmcsv.f1 != null || jdcmcsv.f2 != null) {
            Dialogs.showMessageWithType(this, testi.getString("CalcolatoreTempoPercorrenza.exportCompletato"), testi.getString("Generic.fatto"), Dialogs.INFORMATION_MESSAGE_TYPE);
        }
    }

    /**
     * Each normal spinner writes its value straight into datiPrestazione, so inizializza must have
     * loaded it before any spin; SpinnerNumberModel built from double values yields Double, which
     * the cast unboxes.
     */
    final void jSpinnerAccelerazioneStateChanged(ChangeEvent evt) {
        datiPrestazione.setAccelerazione((double) jSpinnerAccelerazione.getValue());
    }

    final void jSpinnerAderenzaStateChanged(ChangeEvent evt) {
        datiPrestazione.setAderenza((double) jSpinnerAderenza.getValue());
    }

    final void jSpinnerVMaxConvoglioStateChanged(ChangeEvent evt) {
        datiPrestazione.setVMaxConvoglio((double) jSpinnerVMaxConvoglio.getValue());
    }

    final void jSpinnerRegimeStateChanged(ChangeEvent evt) {
        datiPrestazione.setRegime((double) jSpinnerRegime.getValue());
    }

    final void jSpinnerFrenaturaStateChanged(ChangeEvent evt) {
        datiPrestazione.setFrenatura((double) jSpinnerFrenatura.getValue());
    }

    /**
     * The max spinners do the same for datiPrestazioneMax.
     */
    final void jSpinnerAccelerazioneMaxStateChanged(ChangeEvent evt) {
        datiPrestazioneMax.setAccelerazione((double) jSpinnerAccelerazioneMax.getValue());
    }

    final void jSpinnerAderenzaMaxStateChanged(ChangeEvent evt) {
        datiPrestazioneMax.setAderenza((double) jSpinnerAderenzaMax.getValue());
    }

    final void jSpinnerVMaxConvoglioMaxStateChanged(ChangeEvent evt) {
        datiPrestazioneMax.setVMaxConvoglio((double) jSpinnerVMaxConvoglioMax.getValue());
    }

    final void jSpinnerRegimeMaxStateChanged(ChangeEvent evt) {
        datiPrestazioneMax.setRegime((double) jSpinnerRegimeMax.getValue());
    }

    final void jSpinnerFrenaturaMaxStateChanged(ChangeEvent evt) {
        datiPrestazioneMax.setFrenatura((double) jSpinnerFrenaturaMax.getValue());
    }

    final void jCheckBoxLegaZoomXActionPerformed(ActionEvent evt) {
        updateXAxesBinding();
    }

    /**
     * Linking is two-way: each panel gets the other as its only linked panel, and unchecking gives
     * both an empty set.
     */
    private void updateXAxesBinding() {
        if(jCheckBoxLegaZoomX.isSelected()) {
            ((HistogramChartPanel) jPanelCTP).setLinkedPanels(Collections.singleton((HistogramChartPanel) jPanelAscese));
            ((HistogramChartPanel) jPanelAscese).setLinkedPanels(Collections.singleton((HistogramChartPanel) jPanelCTP));
        } else {
            ((HistogramChartPanel) jPanelCTP).setLinkedPanels(Collections.EMPTY_SET);
            ((HistogramChartPanel) jPanelAscese).setLinkedPanels(Collections.EMPTY_SET);
        }
    }

    /**
     * Constant order must match the combo entries added in the constructor, because
     * updateCurrentGraphType maps index 0 to DISTANCE_SPEED through index 7 to DISTANCE_POWER.
     */
    public static enum GraphType {
        DISTANCE_SPEED, TIME_SPEED, DISTANCE_TIME, TIME_DISTANCE, DISTANCE_ACCELERATION, DISTANCE_TRACTIVEEFFORT, DISTANCE_BRAKINGEFFORT, DISTANCE_POWER;
    }

    private List<String> getForwardNormalCSV() {
        return getCSV(curvaRisultanteNormale);
    }

    private List<String> getForwardMaxCSV() {
        return getCSV(curvaRisultanteNormaleMax);
    }

    /**
     * One header row, then one semicolon-separated row per sample in curve order; numbers are
     * written with Java's default double text, e.g. 12.5.
     */
    private List<String> getCSV(List<DatiIntervalloIntegrazione> intervalli) {
        List<String> out = new ArrayList();
        String str = "Time(s);Acceleration(m/s2);Speed(km/h);Distance(m);Tractive Effort(kN);Resistance(kN);Mechanical power(kW)";
        out.add(str);
        for(DatiIntervalloIntegrazione dii : intervalli) {
            str = dii.tempo + ";" + dii.accelerazione + ";" + dii.velocita + ";" + dii.distanza + ";" + dii.sforzoTrazione + ";" + dii.resistenza + ";" + dii.potenza;
            out.add(str);
        }
        return out;
    }

    /**
     * Must run before the window is used: it binds the train, loads both performance sets into the
     * spinners, empties the station map and enables normal performances only when the train's
     * extensions are calculated; it always returns true.
     */
    public boolean inizializza(TrenoRiferimento idTreno) {
        this.idTreno = idTreno;
        loadDatiPrestazione();

        mapDistanzeLocalita = new TreeMap();

        enableNormalPerformances(interfacciaOrario.getTreni().isAllungamentiCalcolati(idTreno));
        return true;
    }

    /**
     * Parses the field as a double; on bad text it writes the old value back into the field and
     * returns it.
     */
    private double getDoubleValueFromTextFieldOrOld(JTextField jtf, double old) {
        try {
            return Double.parseDouble(jtf.getText());
        } catch(NumberFormatException nfe) {
            jtf.setText("" + old);
            return old;
        }
    }

    /**
     * The max spinners stay enabled in both modes; only the normal column and the warning label
     * change.
     */
    private void enableNormalPerformances(boolean enabled) {
        isPerformanceNormaliAbilitate = enabled;
        jSpinnerAccelerazione.setEnabled(enabled);
        jSpinnerAderenza.setEnabled(enabled);
        jSpinnerFrenatura.setEnabled(enabled);
        jSpinnerRegime.setEnabled(enabled);
        jSpinnerVMaxConvoglio.setEnabled(enabled);
        jLabelPrestazioniCalcolateWarningLabel.setVisible(!enabled);
    }

    @Override
    public void print() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void save() {
    }

    /**
     * Stores window placement, divider position and the bind-zoom flag under the same scenario key
     * the constructor reads, hands this window to TimetableFactory.isEditable, then disposes the
     * frame.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void close() {
        Map calculatorData = trenoBase.getScenarioData("CalcolatoreTempoPercorrenzaMicro");
        WindowPlacement.saveWindowState(this, calculatorData);
        calculatorData.put("DividerLocationInt", jSplitPaneGrafici.getDividerLocation());
        calculatorData.put("LegaZoomX", jCheckBoxLegaZoomX.isSelected());
        TimetableFactory.isEditable(CalcolatoreTempoPercorrenzaMicroTreni.this);
        dispose();
    }

    @Override
    public void dataRefreshed(FiltroTreni ft) { }

    @Override
    public void aggiornaBottoneSalva() { }

    /**
     * Walks a directory tree deleting every file; directories are recursed into but left in place,
     * a missing path returns at once, and a file that cannot be deleted throws.
     */
    static void deleteRecursive(File f) throws IOException {
        if(!f.exists()) {
            return;
        }
        if(f.isDirectory()) {
            // listFiles can return null for an unreadable directory, in which case this loop would
            // not run on an array.
            for(File c : f.listFiles()) {
                deleteRecursive(c);
            }
        }
        if(f.isDirectory()) {
        } else {
            if(!f.delete()) {
                throw new IOException("File cannot be deleted: " + f);
            }
        }
    }

    /**
     * A selected index of -1 or anything past 7 leaves graphType unchanged.
     */
    private void updateCurrentGraphType() {
        switch(jComboBoxTipoGrafico.getSelectedIndex()) {
            case 0:
                graphType = GraphType.DISTANCE_SPEED;
                break;
            case 1:
                graphType = GraphType.TIME_SPEED;
                break;
            case 2:
                graphType = GraphType.DISTANCE_TIME;
                break;
            case 3:
                graphType = GraphType.TIME_DISTANCE;
                break;
            case 4:
                graphType = GraphType.DISTANCE_ACCELERATION;
                break;
            case 5:
                graphType = GraphType.DISTANCE_TRACTIVEEFFORT;
                break;
            case 6:
                graphType = GraphType.DISTANCE_BRAKINGEFFORT;
                break;
            case 7:
                graphType = GraphType.DISTANCE_POWER;
                break;
        }
    }

    /**
     * Rekeys time-indexed elevations by distance: for each sample whose time is exactly a key of
     * the original map, that elevation is stored under the sample's distance, and times with no
     * exact match are dropped.
     */
    private Map<Double, Double> convertiElevazioniDaTempoASpazio(Map<Double, Double> elevazioniOriginali, List<DatiIntervalloIntegrazione> curvaRisultante) {
        Map<Double, Double> elevazioniConvertite = new HashMap();
        for(DatiIntervalloIntegrazione dii : curvaRisultante) {
            if(elevazioniOriginali.containsKey(dii.tempo)) {
                elevazioniConvertite.put(dii.distanza, elevazioniOriginali.get(dii.tempo));
            }
        }
        return elevazioniConvertite;
    }

    /**
     * Maps each route stop to the distance where the curve first reaches its passing time: sample
     * times are truncated to whole seconds, and a match takes the next stop in route order.
     */
    private TreeMap<Double, String> getMappaDistanzeLocalita(LinkedList<Integer> tempiPassaggi, LinkedList<DatiIntervalloIntegrazione> curva) {
        TreeMap<Double, String> diLoc = new TreeMap();
        List<DatiPercorsoLocalita> percorso = interfacciaOrario.getTreni().getPercorso(idTreno);
        int indexPercorso = 0;
        Integer tempoPassato = null;
        for(DatiIntervalloIntegrazione dii : curva) {
            Integer tempo = (int) dii.tempo;

            // Consecutive samples in the same second are counted once; with passing times [0, 120]
            // and samples at 0.0 and 0.5, only the 0.0 sample names the first stop.
            if(tempiPassaggi.contains(tempo) && (tempoPassato == null || tempoPassato.intValue() != tempo.intValue())) {
                diLoc.put(dii.distanza, interfacciaOrario.getLocalita().getNomeLocalita(percorso.get(indexPercorso).idLocalita, tipoCodice.getID()));
                indexPercorso++;
                tempoPassato = tempo;
            }
        }
        return diLoc;
    }

    /**
     * Both domain and range markers are cleared, since the marker axis depends on the graph type.
     */
    private void clearMarkers(XYPlot p) {
        p.clearDomainMarkers();
        p.clearRangeMarkers();
    }

    /**
     * Rebuilds one marker per stop at its distance in kilometres, vertical when x is set and
     * horizontal when y is set; a null station map leaves the plot without markers.
     */
    private void addDistanceMarkers(XYPlot p, boolean x, boolean y) {
        if(p == null) {
            return;
        }

        clearMarkers(p);
        int index = 0;
        if(mapDistanzeLocalita != null) {
            for(Double dist : mapDistanzeLocalita.keySet()) {
                index++;
                String nomeLoc = mapDistanzeLocalita.get(dist);
                if(x) {
                    ValueMarker vm = new ValueMarker(dist / 1000);
                    vm.setLabel(nomeLoc);

                    vm.setLabelAnchor(RectangleAnchor.BOTTOM);
                    // The stop at distance 0 anchors its label top-left and every other stop
                    // bottom-left.
                    vm.setLabelTextAnchor(dist == 0 ? TextAnchor.TOP_LEFT : TextAnchor.BOTTOM_LEFT);
                    p.addDomainMarker(vm);
                }
                if(y) {
                    ValueMarker vm = new ValueMarker(dist / 1000);
                    vm.setLabel(nomeLoc);
                    vm.setLabelAnchor(RectangleAnchor.LEFT);

                    // Horizontal labels go bottom-left for distance 0, top-left for the last stop
                    // and centre-left for the rest, using index to spot the last entry.
                    vm.setLabelTextAnchor((dist == 0) ? TextAnchor.BOTTOM_LEFT : ((mapDistanzeLocalita.size() == index) ? TextAnchor.TOP_LEFT : TextAnchor.CENTER_LEFT));
                    p.addRangeMarker(vm);
                }
            }
        }
    }

    /**
     * Shows total times and energies only when both passing-time lists have entries, which needs
     * normal performances enabled and a completed import.
     */
    private void aggiornaRunningTime() {
        boolean isEnabled = true;
        if(tempiPassaggiNormale == null || tempiPassaggiNormaleMax == null || tempiPassaggiNormale.isEmpty() || tempiPassaggiNormaleMax.isEmpty()) {
            isEnabled = false;
        }
        if(isEnabled) {
            Integer tdpNormale = tempiPassaggiNormale.getLast();
            Integer tdpNormaleMax = tempiPassaggiNormaleMax.getLast();
            // Totals use the last cumulative passing time and getEnergiaTotale; #0.00 turns
            // 12.3456 into 12.35.
            double enNormale = getEnergiaTotale(curvaRisultanteNormale);
            double enNormaleMax = getEnergiaTotale(curvaRisultanteNormaleMax);

            DecimalFormat df = new DecimalFormat("#0.00");
            jLabelTDPTotale.setText(MessageFormat.format(testi.getString("CalcolatoreTempoPercorrenza.tdpTotale"), getFormattedTextFromSeconds(tdpNormale)));
            jLabelTDPTotaleMax.setText(MessageFormat.format(testi.getString("CalcolatoreTempoPercorrenza.tdpTotaleMax"), getFormattedTextFromSeconds(tdpNormaleMax)));
            jLabelEnergiaTotale.setText(MessageFormat.format(testi.getString("CalcolatoreTempoPercorrenza.energiaTotale"), df.format(enNormale)));
            jLabelEnergiaTotaleMaxPerf.setText(MessageFormat.format(testi.getString("CalcolatoreTempoPercorrenza.energiaTotaleMax"), df.format(enNormaleMax)));
            jPanelCalcCenter.setVisible(true);
        } else {
            jPanelCalcCenter.setVisible(false);
        }
    }

    /**
     * Sums each sample's instantaneous power and divides by 3600, e.g. 36 samples of 1000 give 10;
     * an empty curve gives 0.
     */
    private double getEnergiaTotale(List<DatiIntervalloIntegrazione> l) {
        double energiaTotale = 0;
        for(DatiIntervalloIntegrazione dii : l) {
            energiaTotale += dii.getPotenzaIstantanea();
        }
        energiaTotale /= 3600;
        return energiaTotale;
    }

    /**
     * Formats seconds as two-digit hours, minutes and seconds; 3725 gives 01:02:05, hours are not
     * capped so 90000 gives 25:00:00, and null gives "...".
     */
    private String getFormattedTextFromSeconds(Integer tempoInSecondi) {
        if(tempoInSecondi == null) {
            return "...";
        }
        Integer secondi = tempoInSecondi;
        int minuti = 0;
        int ore = 0;

        while(secondi >= 60) {
            minuti++;
            secondi -= 60;
            if(minuti >= 60) {
                ore++;
                minuti = 0;
            }
        }
        return (ore >= 10 ? "" : "0") + ore + ":" + (minuti >= 10 ? "" : "0") + minuti + ":" + (secondi >= 10 ? "" : "0") + secondi;
    }

    /**
     * Carica i dati di prestazione normali e max
     */
    private void loadDatiPrestazione() {
        // The train's stored string holds both performance sets; a missing or unparsable entry
        // falls back to the defaults 100, 100, 100, 70, 100.
        datiPrestazione = ParserPrestazioniMicro.prestazioniDaString(interfacciaOrario.getTreni().getDatiCalcoloTDP(idTreno));
        if(datiPrestazione == null) {
            datiPrestazione = new DatiPrestazioneMicro(100, 100, 100, 70, 100);
        }
        // Setting a spinner fires its listener, which writes back into datiPrestazione, so the
        // object must be assigned before these calls; the max object is likewise assigned before
        // its spinners are set.
        jSpinnerAccelerazione.setValue(datiPrestazione.getAccelerazione());
        jSpinnerRegime.setValue(datiPrestazione.getRegime());
        jSpinnerVMaxConvoglio.setValue(datiPrestazione.getVMaxConvoglio());
        jSpinnerFrenatura.setValue(datiPrestazione.getFrenatura());
        jSpinnerAderenza.setValue(datiPrestazione.getAderenza());
        datiPrestazioneMax = ParserPrestazioniMicro.prestazioniMaxDaString(interfacciaOrario.getTreni().getDatiCalcoloTDP(idTreno));
        if(datiPrestazioneMax == null) {
            datiPrestazioneMax = new DatiPrestazioneMicro(100, 100, 100, 70, 100);
        }
        jSpinnerAccelerazioneMax.setValue(datiPrestazioneMax.getAccelerazione());
        jSpinnerRegimeMax.setValue(datiPrestazioneMax.getRegime());
        jSpinnerVMaxConvoglioMax.setValue(datiPrestazioneMax.getVMaxConvoglio());
        jSpinnerFrenaturaMax.setValue(datiPrestazioneMax.getFrenatura());
        jSpinnerAderenzaMax.setValue(datiPrestazioneMax.getAderenza());
    }

    /**
     * Salva i dati delle prestazioni sul treno
     */
    private void saveDatiPrestazione() {
        try {
            // Both sets go into one string on the train; a family error is only printed, so
            // closing or calculating still goes ahead.
            interfacciaOrario.getTreni().setDatiCalcoloTDP(idTreno, ParserPrestazioniMicro.stringDaPrestazioniNormaliEMax(datiPrestazione, datiPrestazioneMax));
        } catch(ErroreFamigliaNonValida e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors distances by the largest key: {0: 10, 1000: 12, 2500: 15} becomes {2500: 10, 1500:
     * 12, 0: 15}; an empty map gives a new empty map.
     */
    private Map<Double, Double> convertiCurvaElevazioniAdInversa(Map<Double, Double> cEl) {
        if(cEl.isEmpty()) {
            return new HashMap();
        }
        TreeMap<Double, Double> tm = new TreeMap(cEl);
        double last = tm.lastKey();
        Map<Double, Double> converted = new HashMap();
        Set<Double> keys = tm.keySet();
        for(double key : keys) {
            converted.put(last - key, tm.get(key));
        }
        return converted;
    }

    /**
     * Same mirroring for the station map: stops at 0 and 2500 move to 2500 and 0, and an empty map
     * returns empty.
     */
    private TreeMap<Double, String> getMappaDistanzeLocalitaInversa(TreeMap<Double, String> dLoc) {
        TreeMap<Double, String> converted = new TreeMap();
        if(dLoc.isEmpty()) {
            return converted;
        }
        double last = dLoc.lastKey();
        for(Double d : dLoc.keySet()) {
            converted.put(last - d, dLoc.get(d));
        }
        return converted;
    }

    /**
     * Widget fields created in initComponents; the chart panels jPanelCTP and jPanelAscese are
     * HistogramChartPanel instances, which the casts elsewhere rely on.
     */
    private ButtonGroup buttonGroupDirezione;
    private JButton jButtonCalcola;
    private JButton jButtonModificaOrario;
    private JButton jButtonModificaTDPMin;
    private JButton jButtonSaveCSV;
    private JButton jButtonSaveImage;
    private JCheckBox jCheckBoxLegaZoomX;
    private JCheckBox jCheckBoxTransiti;
    private JComboBox<String> jComboBoxTipoGrafico;
    private JLabel jLabelAccelerazione;
    private JLabel jLabelAderenza;
    private JLabel jLabelEnergiaTotale;
    private JLabel jLabelEnergiaTotaleMaxPerf;
    private JLabel jLabelFrenatura;
    private JLabel jLabelGraphType;
    private JLabel jLabelOpzioniGrafico;
    private JLabel jLabelPrestazioni;
    private JLabel jLabelPrestazioniCalcolateWarningLabel;
    private JLabel jLabelPrestazioniMax;
    private JLabel jLabelPrestazioniNormali;
    private JLabel jLabelRegime;
    private JLabel jLabelTDPTotale;
    private JLabel jLabelTDPTotaleMax;
    private JLabel jLabelVMaxConvoglio;
    private JPanel jPanel1;
    private JPanel jPanel3;
    private JPanel jPanelAscese;
    private JPanel jPanelCTP;
    private JPanel jPanelCalcCenter;
    private JPanel jPanelCalcLeft;
    private JPanel jPanelCalcRight;
    private JPanel jPanelCalculations;
    private JPanel jPanelGridPrestazioni;
    private JSpinner jSpinnerAccelerazione;
    private JSpinner jSpinnerAccelerazioneMax;
    private JSpinner jSpinnerAderenza;
    private JSpinner jSpinnerAderenzaMax;
    private JSpinner jSpinnerFrenatura;
    private JSpinner jSpinnerFrenaturaMax;
    private JSpinner jSpinnerRegime;
    private JSpinner jSpinnerRegimeMax;
    private JSpinner jSpinnerVMaxConvoglio;
    private JSpinner jSpinnerVMaxConvoglioMax;
    private JSplitPane jSplitPaneGrafici;
}
