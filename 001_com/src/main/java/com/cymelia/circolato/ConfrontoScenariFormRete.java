/*
 * Builds a window that compares several timetable scenarios over a network. For each scenario it
 * collects the selected trains, from the database or from a loaded file, keeps each train's route
 * only at the selected locations, and computes one statistic per time band. The owning
 * ConfrontoScenari supplies every input: text fields, tabs, radio buttons, selected locations,
 * connection and texts. createDatasets reads these afresh on each call, so the owner's controls
 * must hold valid values when it runs. Results fill a table and a bar chart and line chart that
 * share the same band keys and scenario series. Window placement and both split dividers are kept
 * in the shared settings map under this class's key, restored in the constructor and saved on
 * closing.
 */
package com.cymelia.circolato;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.format.HourMinuteSecondFormat;
import com.cymelia.format.TimeFormat;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.Interval;
import com.cymelia.fondamentali.TableClipboardHandler;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.interfacciaFile.IDTrenoFile;
import com.cymelia.fondamentali.interfacciaFile.InterfacciaFile;
import com.cymelia.fondamentali.interfacciaFile.InterfacciaFileException;
import com.cymelia.fondamentali.interfacciaFile.ScenarioMismatchException;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiPercorsoLocalita;

import java.awt.Color;
import java.awt.event.WindowEvent;
import java.io.File;
import java.sql.Date;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * Implements DocumentHandle only to support closing; printing and saving do nothing here.
 */
public class ConfrontoScenariFormRete extends BaseFrame implements DocumentHandle {

    /**
     * Category data for the bar chart: one series per scenario name and one column per time-band
     * Interval.
     */
    private DefaultCategoryDataset graficoBarreDataset;
    /**
     * Holds the same keys and values as the bar dataset, shown as lines.
     */
    private DefaultCategoryDataset graficoLineeDataset;
    private ConfrontoScenari confrontoScenari;
    /**
     * Set as a side effect of creaGraficoBarre during initComponents; createDatasets and
     * updateColors reach its plot and renderer through it.
     */
    private JFreeChart graficoBarre;
    private JFreeChart graficoLinee;
    private ResourceBundle testi;
    /**
     * Formats second counts from midnight for the band labels in the first table column.
     */
    private TimeFormat oraParser;
    private InterfacciaOrario interfacciaOrario;

    /**
     * Creates new form ConfrontoScenariFormRete
     */
    public ConfrontoScenariFormRete(ConfrontoScenari confrontoScenari) {
        // The fields taken from the owner must be set before initComponents, because the chart
        // builders read testi for their axis labels.
        interfacciaOrario = confrontoScenari.interfacciaOrario;
        graficoBarreDataset = new DefaultCategoryDataset();
        graficoLineeDataset = new DefaultCategoryDataset();
        this.confrontoScenari = confrontoScenari;
        testi = confrontoScenari.testi;
        oraParser = new HourMinuteSecondFormat();

        // initComponents builds the ChartPanels around the two datasets created above, so the
        // datasets must already exist.
        initComponents();
        jSplitPaneMain.setDividerLocation(0.5);

        setTitle(testi.getString("ConfrontoScenari.analisiPerRete"));


        // Ripristina posizione
        if (TrenoMain.defaultData.impostazioniFinestre.get("ConfrontoScenariFormRete") == null) {
            TrenoMain.defaultData.impostazioniFinestre.put("ConfrontoScenariFormRete", new HashMap<>());
        }
        Map m = TrenoMain.defaultData.impostazioniFinestre.get("ConfrontoScenariFormRete");
        WindowPlacement.restoreWindow(this, m);

        // formWindowClosing stores the divider positions as Integer pixels. When they are absent,
        // the fractions below apply: 0.75 for the main split and 0.5 for the top split.
        Integer ml = (Integer) m.get("ConfrontoScenariFormRete.mainSplitLocation");
        Integer tl = (Integer) m.get("ConfrontoScenariFormRete.topSplitLocation");
        if (ml != null) {
            jSplitPaneMain.setDividerLocation(ml);
        } else {
            jSplitPaneMain.setDividerLocation(0.75);
        }

        if (tl != null) {
            jSplitPaneTop.setDividerLocation(tl);
        } else {
            jSplitPaneTop.setDividerLocation(0.5);
        }

        new TableClipboardHandler(jTableStatistiche);
    }

    /**
     * Builds the vertical bar chart with a legend and no tooltips or URLs. It also stores the
     * chart in graficoBarre, so later code can relabel its range axis and recolor its series.
     */
    private JFreeChart creaGraficoBarre(CategoryDataset dataset) {
        // create the chart...
        graficoBarre = ChartFactory.createBarChart(
                "", // chart title
                testi.getString("ConfrontoScenariForm.fasciaOraria"), // domain axis label
                testi.getString("ConfrontoScenari.Ip"), // range axis label
                dataset, // data
                PlotOrientation.VERTICAL, // orientation
                true, // include legend
                false, // tooltips?
                false // URLs?
                );

        // set the background color for the chart...
        graficoBarre.setBackgroundPaint(Color.white);

        // get a reference to the plot for further customisation...
        final CategoryPlot plot = (CategoryPlot) graficoBarre.getPlot();
        plot.setBackgroundPaint(Color.white);
        plot.setRangeGridlinePaint(Color.lightGray);
        NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
        // Integer tick units keep the range axis from showing fractional ticks.
        rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());

        // The cast holds because createBarChart installs a BarRenderer. The standard painter and
        // the missing outline give plain flat bars.
        final BarRenderer renderer = (BarRenderer) plot.getRenderer();
        renderer.setDrawBarOutline(false);
        renderer.setBarPainter(new StandardBarPainter());

        // Ruota etichette aggregazione
        plot.getDomainAxis().setCategoryLabelPositions(CategoryLabelPositions.UP_90);

        return graficoBarre;

    }

    /**
     * Line-chart twin of creaGraficoBarre, with the same axes and labels, stored in graficoLinee;
     * it keeps the default line renderer.
     */
    private JFreeChart creaGraficoLinee(CategoryDataset dataset) {
        // create the chart...
        graficoLinee = ChartFactory.createLineChart(
                "", // chart title
                testi.getString("ConfrontoScenariForm.fasciaOraria"), // domain axis label
                testi.getString("ConfrontoScenari.Ip"), // range axis label
                dataset, // data
                PlotOrientation.VERTICAL, // orientation
                true, // include legend
                false, // tooltips?
                false // URLs?
                );

        // set the background color for the chart...
        graficoLinee.setBackgroundPaint(Color.white);

        // get a reference to the plot for further customisation...
        final CategoryPlot plot = (CategoryPlot) graficoLinee.getPlot();
        plot.setBackgroundPaint(Color.white);
        plot.setRangeGridlinePaint(Color.lightGray);
        NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
        rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());

        plot.getDomainAxis().setCategoryLabelPositions(CategoryLabelPositions.UP_90);

        return graficoLinee;

    }

    /**
     * Rebuilds the table and both charts from the owner's current settings. It returns false when
     * scenario loading failed, after an error dialog was already shown. A non-numeric band length,
     * start hour or duration throws NumberFormatException out of this method, and a band length of
     * zero throws ArithmeticException below.
     */
    protected boolean createDatasets() {
        graficoBarreDataset.clear();
        graficoLineeDataset.clear();

        // As the second-based arithmetic below treats them, divisione is the band length in
        // minutes, oraInizio the start hour and intervallo the duration in hours.
        int divisione = Integer.parseInt(confrontoScenari.jTextDivisione.getText());
        int oraInizio = Integer.parseInt(confrontoScenari.jTextOraInizio.getText());
        int intervallo = Integer.parseInt(confrontoScenari.jTextDurata.getText());


        List<DatiConfronto3> lista = creaListaDatiConfronto(oraInizio, divisione);
        if (lista == null) {
            return false;
        }

        // Crea TableModel
        DefaultTableModel dtm = new DefaultTableModel();
        int scenari = lista.size();
        dtm.setColumnCount(scenari * 2 + 1);
        // Integer division drops a partial last band: 3 hours in 40-minute bands gives 180/40 = 4
        // bands, covering only 160 minutes.
        int numeroFasce = intervallo * 60 / divisione;
        for (int i = 0; i < numeroFasce; i++) {
            dtm.addRow(new Object[scenari + 1]);
            // Labels are in seconds from midnight. With start hour 7 and 30-minute bands, row 1
            // runs from 25200+1800 = 27000 to 28800.
            dtm.setValueAt(oraParser.format(i * divisione * 60 + oraInizio * 60 * 60)
                    + " - " + oraParser.format((i + 1) * divisione * 60 + oraInizio * 60 * 60),
                    i, 0);
        }



        // The range-axis label follows the selected statistic tab; tab 3 leaves the previous label
        // in place.
        if (confrontoScenari.jTabbedTipoStatistica.getSelectedIndex() == 0) {
            ((CategoryPlot) graficoBarre.getPlot()).getRangeAxis().setLabel(MessageFormat.format(testi.getString("ConfrontoScenariForm.I"), confrontoScenari.getI()));
            ((CategoryPlot) graficoLinee.getPlot()).getRangeAxis().setLabel(MessageFormat.format(testi.getString("ConfrontoScenariForm.I"), confrontoScenari.getI()));
        }

        if (confrontoScenari.jTabbedTipoStatistica.getSelectedIndex() == 1) {
            if (confrontoScenari.jRadioButtonMediaNN.isSelected()) {
                ((CategoryPlot) graficoBarre.getPlot()).getRangeAxis().setLabel(testi.getString("ConfrontoScenariForm.NNM"));
                ((CategoryPlot) graficoLinee.getPlot()).getRangeAxis().setLabel(testi.getString("ConfrontoScenariForm.NNM"));
            } else {
                ((CategoryPlot) graficoBarre.getPlot()).getRangeAxis().setLabel(testi.getString("ConfrontoScenariForm.M"));
                ((CategoryPlot) graficoLinee.getPlot()).getRangeAxis().setLabel(testi.getString("ConfrontoScenariForm.M"));
            }
        }
        if (confrontoScenari.jTabbedTipoStatistica.getSelectedIndex() == 2) {
            ((CategoryPlot) graficoBarre.getPlot()).getRangeAxis().setLabel(testi.getString("ConfrontoScenariForm.Sum"));
            ((CategoryPlot) graficoLinee.getPlot()).getRangeAxis().setLabel(testi.getString("ConfrontoScenariForm.Sum"));
        }



        // Empty or non-numeric bounds fall back to the widest values, Integer.MAX_VALUE for
        // partenze and Integer.MIN_VALUE for arrivi. Both are passed unchanged to every caricaDati
        // call.
        int partenze = Integer.MAX_VALUE;
        int arrivi = Integer.MIN_VALUE;
        try {
            arrivi = Integer.parseInt(confrontoScenari.jTextArriviSosteBottom.getText());
        } catch (NumberFormatException e) {
        }
        try {
            partenze = Integer.parseInt(confrontoScenari.jTextArriviSosteTop.getText());
        } catch (NumberFormatException e) {
        }

        int colonnaTabella = 0;

        // tipo stays 0 when none of the three buttons is selected; if more than one were selected,
        // the last check wins.
        int tipo = 0;
        if (confrontoScenari.jRadioButtonPartenza.isSelected()) {
            tipo = 1;
        }
        if (confrontoScenari.jRadioButtonArrivo.isSelected()) {
            tipo = 2;
        }
        if (confrontoScenari.jRadioButtonSosta.isSelected()) {
            tipo = 3;
        }

        for (DatiConfronto3 dc : lista) {
            // Trains not found in their source are skipped. Each found train maps to its route,
            // kept only at the selected locations and in route order. The map key is IDTrenoFile
            // for file scenarios and TrenoRiferimento for database ones.
            for (String numeroTreno : dc.setTreni) {
                if (dc.nomeFile != null) {
                    // Treno da file
                    IDTrenoFile idt = dc.interfacciaFile.leggiIDTrenoDaNumero(numeroTreno);
                    if (idt != null) {
                        LinkedList<DatiPercorsoLocalita> percorsoLocalita = dc.interfacciaFile.getPercorso(idt);
                        LinkedList<DatiPercorsoLocalita> listaFiltrata = new LinkedList<>();
                        for (DatiPercorsoLocalita d : percorsoLocalita) {
                            if (confrontoScenari.localitaSelezionate.contains(d.idLocalita)) {
                                listaFiltrata.add(d);
                            }
                        }
                        dc.mapTrenoPercorso.put(idt, listaFiltrata);
                    }
                } else {
                    // Treno da base dati
                    TrenoRiferimento tr = interfacciaOrario.getGestoreTreni().cercaTreno(numeroTreno);
                    if (tr != null) {
                        LinkedList<DatiPercorsoLocalita> percorsoLocalita = interfacciaOrario.getGestoreTreni().getPercorsoTreno(tr);
                        LinkedList<DatiPercorsoLocalita> listaFiltrata = new LinkedList<>();
                        for (DatiPercorsoLocalita d : percorsoLocalita) {
                            if (confrontoScenari.localitaSelezionate.contains(d.idLocalita)) {
                                listaFiltrata.add(d);
                            }
                        }

                        dc.mapTrenoPercorso.put(tr, listaFiltrata);
                    }
                }
            }


            // Only empty slots are loaded, so a band is computed once per DatiConfronto3.
            // creaListaDatiConfronto builds new objects on each call, so every refresh loads all
            // bands again.
            for (int i = 0; i < numeroFasce; i++) {
                if (dc.elaborazioneStatistiche[i] == null) {
                    dc.elaborazioneStatistiche[i] = new ElaborazioneStatisticheRete();

                    // These bounds come from the scenario's own oraInizio and divisione fields and
                    // are compared with 86400, so they are in seconds.
                    int inizioFascia = i * dc.divisione + dc.oraInizio;
                    int fineFascia = (i + 1) * dc.divisione + dc.oraInizio;
                    // A band starting at or past 86400 is shifted back a day: start 90000 and end
                    // 91800 become 3600 and 5400. A band that only ends past 86400 keeps its
                    // unwrapped end.
                    if (inizioFascia >= 86400) {
                        inizioFascia = inizioFascia % 86400;
                        fineFascia = fineFascia % 86400;
                    }
                    dc.elaborazioneStatistiche[i].caricaDati(dc.interfacciaFile,
                            confrontoScenari.con,
                            dc.mapTrenoPercorso, tipo, inizioFascia, fineFascia,
                            dc.giornoInizio, dc.giornoFine, dc.giornateOK,
                            partenze, arrivi);
                }
            }


            // Per-band statistic and train count, keyed by band index. They stay empty for tab 3,
            // or on tab 1 when neither average button is selected, which leaves blank cells and
            // null chart values.
            Map<Integer, Double> statistica = new HashMap<>();
            Map<Integer, Integer> numeri = new HashMap<>();
            // Parsed once per scenario and only for the first statistic tab, the only one that
            // uses it; there a non-numeric value throws NumberFormatException out of this method.
            int iColato = confrontoScenari.jTabbedTipoStatistica.getSelectedIndex() == 0 ? Integer.parseInt(confrontoScenari.jTextIndicatoreI.getText()) : 0;

            if (confrontoScenari.jTabbedTipoStatistica.getSelectedIndex() == 0) {
                for (int i = 0; i < numeroFasce; i++) {
                    statistica.put(i, dc.elaborazioneStatistiche[i].statisticaI(iColato, dc.taglioCode));
                    numeri.put(i, dc.elaborazioneStatistiche[i].contaTreni(dc.taglioCode));
                }
            }
            if (confrontoScenari.jTabbedTipoStatistica.getSelectedIndex() == 1) {
                if (confrontoScenari.jRadioButtonMedia.isSelected()) {
                    for (int i = 0; i < numeroFasce; i++) {
                        statistica.put(i, dc.elaborazioneStatistiche[i].statisticaM(dc.taglioCode));
                        numeri.put(i, dc.elaborazioneStatistiche[i].contaTreni(dc.taglioCode));
                    }
                }
                if (confrontoScenari.jRadioButtonMediaNN.isSelected()) {
                    for (int i = 0; i < numeroFasce; i++) {
                        statistica.put(i, dc.elaborazioneStatistiche[i].statisticaMNonNeg(dc.taglioCode));
                        numeri.put(i, dc.elaborazioneStatistiche[i].contaTreni(dc.taglioCode));
                    }
                }
            }

            if (confrontoScenari.jTabbedTipoStatistica.getSelectedIndex() == 2) {
                for (int i = 0; i < numeroFasce; i++) {
                    statistica.put(i, dc.elaborazioneStatistiche[i].statisticaSum(dc.taglioCode));
                    numeri.put(i, dc.elaborazioneStatistiche[i].contaTreni(dc.taglioCode));
                }
            }


            /////////// Statistica per fasce    
            if (confrontoScenari.jTabbedTipoStatistica.getSelectedIndex() == 3) {
            }

            // Table cells are written only when both values exist. A NaN statistic shows "-" and
            // leaves the train-count cell blank.
            for (int i = 0; i < numeroFasce; i++) {
                Double valoreStatistica = statistica.get(i);
                Integer numeroTreni = numeri.get(i);
                if (valoreStatistica != null && numeroTreni != null) {
                    if (valoreStatistica.isNaN()) {
                        dtm.setValueAt("-", i, colonnaTabella + 1);
                    } else {
                        // The value is rounded with Math.round and written as integer text, with a
                        // percent sign on tab 0: 87.6 becomes "88%".
                        String valore = Long.toString(Math.round(valoreStatistica));
                        if (confrontoScenari.jTabbedTipoStatistica.getSelectedIndex() == 0) {
                            valore += "%";
                        }
                        dtm.setValueAt(valore, i, colonnaTabella + 1);
                        dtm.setValueAt(numeroTreni, i, colonnaTabella + 2);
                    }
                }

                // The chart column key is the band's Interval in seconds. It is the same for every
                // scenario, so the series line up per band.
                Interval f = new Interval(i * divisione * 60 + oraInizio * 60 * 60,
                        (i + 1) * divisione * 60 + oraInizio * 60 * 60);

                // Null and NaN values pass through to both charts. Series are keyed by scenario
                // name, so two scenarios with the same label write into one series, and the later
                // value replaces the earlier one.
                graficoBarreDataset.addValue(valoreStatistica,
                        dc.nomeScenario,
                        f);

                graficoLineeDataset.addValue(valoreStatistica,
                        dc.nomeScenario,
                        f);
            }

            // Scenario n fills columns 2n+1 and 2n+2: the first scenario fills 1 and 2, the second
            // 3 and 4.
            colonnaTabella += 2;
        }


        // crea Label nomi colonne
        jTableStatistiche.setModel(dtm);

        // Headers are set after setModel because the new model rebuilds the column model. Column 0
        // holds the band, then each scenario gets a statistic column and a train-count column, in
        // list order.
        jTableStatistiche.getColumnModel().getColumn(0).setHeaderValue(confrontoScenari.testi.getString("ConfrontoScenariForm.fasciaOraria"));
        int k = 0;
        for (DatiConfronto3 dc : lista) {
            jTableStatistiche.getColumnModel().getColumn(k + 1).setHeaderValue(dc.nomeScenario + " " + confrontoScenari.testi.getString("ConfrontoScenariForm.statistica"));
            jTableStatistiche.getColumnModel().getColumn(k + 2).setHeaderValue(dc.nomeScenario + " " + confrontoScenari.testi.getString("ConfrontoScenariForm.numeroTreni"));
            k += 2;
        }

        ((ChartPanel) jPanelGraficoBarre).setMinimumDrawWidth(0);
        ((ChartPanel) jPanelGraficoBarre).setMinimumDrawHeight(0);
        ((ChartPanel) jPanelGraficoBarre).setMaximumDrawWidth(32 * 240);
        ((ChartPanel) jPanelGraficoBarre).setMaximumDrawHeight(32 * 135);

        ((ChartPanel) jPanelGraficoLinee).setMinimumDrawWidth(0);
        ((ChartPanel) jPanelGraficoLinee).setMinimumDrawHeight(0);
        ((ChartPanel) jPanelGraficoLinee).setMaximumDrawWidth(32 * 240);
        ((ChartPanel) jPanelGraficoLinee).setMaximumDrawHeight(32 * 135);

        return true;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // The main vertical split holds, on top, a horizontal split with bars on the left and
        // lines on the right; the bottom holds the table in a scroll pane.
        jSplitPaneMain = new JSplitPane();
        jPanelTop = new JPanel();
        jSplitPaneTop = new JSplitPane();
        // Creating the ChartPanels also assigns graficoBarre and graficoLinee through the builder
        // methods. The panels are kept in JPanel fields, and createDatasets casts them back to
        // ChartPanel.
        jPanelGraficoBarre = new ChartPanel(creaGraficoBarre(graficoBarreDataset));
        jPanelGraficoLinee = new ChartPanel(creaGraficoLinee(graficoLineeDataset));
        jScrollPane1 = new JScrollPane();
        jTableStatistiche = new JTable();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Closing from the frame goes through formWindowClosing, which saves placement before
        // disposing.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        // This fixed 250-pixel position is replaced by the constructor with the saved or default
        // one. A resize weight of 0.5 splits extra height evenly.
        jSplitPaneMain.setDividerLocation(250);
        jSplitPaneMain.setOrientation(JSplitPane.VERTICAL_SPLIT);
        jSplitPaneMain.setResizeWeight(0.5);

        GroupLayout jPanelGraficoBarreLayout = new GroupLayout(jPanelGraficoBarre);
        jPanelGraficoBarre.setLayout(jPanelGraficoBarreLayout);
        jPanelGraficoBarreLayout.setHorizontalGroup(
            jPanelGraficoBarreLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 224, Short.MAX_VALUE)
        );
        jPanelGraficoBarreLayout.setVerticalGroup(
            jPanelGraficoBarreLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 247, Short.MAX_VALUE)
        );

        jSplitPaneTop.setLeftComponent(jPanelGraficoBarre);

        GroupLayout jPanelGraficoLineeLayout = new GroupLayout(jPanelGraficoLinee);
        jPanelGraficoLinee.setLayout(jPanelGraficoLineeLayout);
        jPanelGraficoLineeLayout.setHorizontalGroup(
            jPanelGraficoLineeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 224, Short.MAX_VALUE)
        );
        jPanelGraficoLineeLayout.setVerticalGroup(
            jPanelGraficoLineeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 247, Short.MAX_VALUE)
        );

        jSplitPaneTop.setRightComponent(jPanelGraficoLinee);

        GroupLayout jPanelTopLayout = new GroupLayout(jPanelTop);
        jPanelTop.setLayout(jPanelTopLayout);
        jPanelTopLayout.setHorizontalGroup(
            jPanelTopLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelTopLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(jSplitPaneTop)
                .addGap(0, 0, 0))
        );
        jPanelTopLayout.setVerticalGroup(
            jPanelTopLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelTopLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(jSplitPaneTop, GroupLayout.DEFAULT_SIZE, 249, Short.MAX_VALUE)
                .addGap(0, 0, 0))
        );

        jSplitPaneMain.setLeftComponent(jPanelTop);

        jScrollPane1.setBorder(BorderFactory.createEtchedBorder());

        // With auto row sorting on, each setModel in createDatasets gets a new sorter for the new
        // model.
        jTableStatistiche.setAutoCreateRowSorter(true);
        // Starts with an empty model until createDatasets installs the real one.
        jTableStatistiche.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        jScrollPane1.setViewportView(jTableStatistiche);

        jSplitPaneMain.setRightComponent(jScrollPane1);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jSplitPaneMain)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jSplitPaneMain, GroupLayout.DEFAULT_SIZE, 486, Short.MAX_VALUE)
                .addContainerGap())
        );

        pack();
    }                          

    /**
     * Relies on the constructor having created the settings map. Divider locations are stored as
     * Integer so that the constructor's casts succeed. The event is never read, so close can pass
     * null.
     */
    final void formWindowClosing(WindowEvent evt) {                                 
        // Salva posizione
        Map m = TrenoMain.defaultData.impostazioniFinestre.get("ConfrontoScenariFormRete");
        WindowPlacement.saveWindowState(this, m);
        m.put("ConfrontoScenariFormRete.mainSplitLocation", jSplitPaneMain.getDividerLocation());
        m.put("ConfrontoScenariFormRete.topSplitLocation", jSplitPaneTop.getDividerLocation());
        dispose();
    }         

    /**
     * Builds one DatiConfronto3 per scenario tab, in tab order. On a bad number, a negative day
     * range or a file load error, it shows an error dialog and returns null, discarding the
     * scenarios already built. Other exceptions propagate.
     */
    private List<DatiConfronto3> creaListaDatiConfronto(int oraInizio, int divisione) {
        List<DatiConfronto3> lista = new ArrayList<>();
        for (int i = 0; i < confrontoScenari.jTabbedScenari.getComponentCount(); i++) {
            // Each tab component is cast to PanelDatiScenario; any other component throws
            // ClassCastException.
            PanelDatiScenario p = (PanelDatiScenario) confrontoScenari.jTabbedScenari.getComponentAt(i);

            try {
                DatiConfronto3 dc = new DatiConfronto3(oraInizio, divisione);
                dc.nomeScenario = p.jTextEtichetta.getText();
                // An empty label becomes the localized scenario word plus the 1-based tab number;
                // the third tab, for example, gets the suffix 3.
                if (dc.nomeScenario.equals("")) {
                    dc.nomeScenario = confrontoScenari.testi.getString("ConfrontoScenari.scenario") + " " + (i + 1);
                }
                // A null nomeFile marks a database scenario; createDatasets branches on this.
                if (p.isUsaFile()) {
                    dc.nomeFile = p.jTextNomeFile.getText();
                } else {
                    dc.nomeFile = null;
                }

                String taglio = p.jTextTaglioCode.getText();
                // An empty cut value becomes Integer.MAX_VALUE, which is passed to every
                // statistic. A non-numeric one reaches the NumberFormatException handler.
                if (taglio.isEmpty()) {
                    dc.taglioCode = Integer.MAX_VALUE;
                } else {
                    dc.taglioCode = Integer.parseInt(taglio);
                }

                if (dc.nomeFile == null) {
                    // Treno da base dati
                    dc.setTreni.addAll(p.getNumeriTrenoSelezionatiAsList(false, null));
                    // Day offsets count from the base scenario's start date, so offset 0 has that
                    // date's weekday.
                    Date oggi = confrontoScenari.trenoBase.scenario.dataInizio;
                    dc.giornoInizio = p.getGiornoCircolatoDa();
                    dc.giornoFine = p.getGiornoCircolatoA();

                    // Index 0 is Monday through index 6 for Sunday, unlike Calendar's Sunday-first
                    // numbering, which the switch below maps onto it.
                    boolean[] giornateSelezionate = new boolean[7];
                    giornateSelezionate[0] = p.jCheckLunedi.isSelected();
                    giornateSelezionate[1] = p.jCheckMartedi.isSelected();
                    giornateSelezionate[2] = p.jCheckMercoledi.isSelected();
                    giornateSelezionate[3] = p.jCheckGiovedi.isSelected();
                    giornateSelezionate[4] = p.jCheckVenerdi.isSelected();
                    giornateSelezionate[5] = p.jCheckSabato.isSelected();
                    giornateSelezionate[6] = p.jCheckDomenica.isSelected();

                    // Holds one flag per day in the inclusive range. When giornoFine is more than
                    // one below giornoInizio, the size is negative and NegativeArraySizeException
                    // reaches the handler below.
                    dc.giornateOK = new boolean[dc.giornoFine - dc.giornoInizio + 1];

                    // Settimana del primo giorno. Domenica è 1
                    Calendar cal = new GregorianCalendar();
                    cal.setTime(oggi);
                    int primoGiornoSettimana = cal.get(Calendar.DAY_OF_WEEK);

                    for (int g = 0; g < (dc.giornoFine - dc.giornoInizio + 1); g++) {
                        // Converts offset giornoInizio+g to a Calendar weekday from 1 to 7. For a
                        // Wednesday start (4), giornoInizio 2 and g 0, (4+0+2-1)%7+1 = 6, which is
                        // Friday, read from index 4. A negative sum can give a negative remainder
                        // in Java and fall to default, which marks the day off.
                        switch (((primoGiornoSettimana + g + dc.giornoInizio - 1) % 7) + 1) {
                            case 1:
                                dc.giornateOK[g] = giornateSelezionate[6];
                                break;
                            case 2:
                                dc.giornateOK[g] = giornateSelezionate[0];
                                break;
                            case 3:
                                dc.giornateOK[g] = giornateSelezionate[1];
                                break;
                            case 4:
                                dc.giornateOK[g] = giornateSelezionate[2];
                                break;
                            case 5:
                                dc.giornateOK[g] = giornateSelezionate[3];
                                break;
                            case 6:
                                dc.giornateOK[g] = giornateSelezionate[4];
                                break;
                            case 7:
                                dc.giornateOK[g] = giornateSelezionate[5];
                                break;
                            default:
                                dc.giornateOK[g] = false;
                        }
                    }
                } else {
                    // Treno da file
                    dc.interfacciaFile = InterfacciaFile.createNew(new File(p.jTextNomeFile.getText()), interfacciaOrario, true);
                    try {
                        dc.interfacciaFile.caricaFile();
                    } catch (InterfacciaFileException ex) {
                        // Each load failure shows its own message and aborts the whole list.
                        Dialogs.showMessageWithType(this, testi.getString("ConfrontoScenari.erroreFile"), "", Dialogs.ERROR_MESSAGE_TYPE);
                        return null;
                    } catch (ScenarioMismatchException ex) {
                        Dialogs.showMessageWithType(this, testi.getString("ConfrontoScenari.erroreScenarioMismatch"), "", Dialogs.ERROR_MESSAGE_TYPE);
                        return null;
                    }
                    dc.setTreni.addAll(p.getNumeriTrenoSelezionatiAsList(true, dc.interfacciaFile));
                    dc.giornoInizio = p.getGiornoCircolatoDa();
                    dc.giornoFine = p.getGiornoCircolatoA();

                }
                lista.add(dc);
            } catch (NumberFormatException e) {
                Dialogs.showMessageWithType(this, confrontoScenari.testi.getString("ConfrontoScenariForm.erroreNumero"), "", Dialogs.ERROR_MESSAGE_TYPE);
                return null;
            } catch (NegativeArraySizeException e) {
                Dialogs.showMessageWithType(this, confrontoScenari.testi.getString("ConfrontoScenariForm.erroreNumero"), "", Dialogs.ERROR_MESSAGE_TYPE);
                return null;
            }
        }
        return lista;
    }

    /**
     * Printing and saving do nothing for this window.
     */
    @Override
    public void print() {
    }

    @Override
    public void save() {
    }

    @Override
    public void close() {
        // Takes the same path as closing the window: saves placement and dividers, then disposes.
        formWindowClosing(null);
    }

    /**
     * Colors series by tab index, which matches the order in which createDatasets first adds
     * scenario series, as long as the names are distinct. A scenario with no color keeps the
     * renderer's current paint for that series.
     */
    void updateColors() {
        CategoryPlot cp = (CategoryPlot) graficoBarre.getPlot();
        CategoryPlot cp2 = (CategoryPlot) graficoLinee.getPlot();

        CategoryItemRenderer cir = cp.getRenderer();
        CategoryItemRenderer cir2 = cp2.getRenderer();

        for (int i = 0; i < confrontoScenari.jTabbedScenari.getComponentCount(); i++) {
            PanelDatiScenario p = (PanelDatiScenario) confrontoScenari.jTabbedScenari.getComponentAt(i);
            java.awt.Color c = p.coloreScenario.getColor();
            if (c != null) {
                cir.setSeriesPaint(i, c);
                cir2.setSeriesPaint(i, c);
            }
        }
    }

    // Variables declaration
    private JPanel jPanelGraficoBarre;
    private JPanel jPanelGraficoLinee;
    private JPanel jPanelTop;
    private JScrollPane jScrollPane1;
    private JSplitPane jSplitPaneMain;
    private JSplitPane jSplitPaneTop;
    private JTable jTableStatistiche;
    // End of variables declaration                   
}
