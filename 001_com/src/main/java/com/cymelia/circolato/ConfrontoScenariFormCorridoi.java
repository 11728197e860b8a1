/*
 * Shows a per-location comparison of several scenarios as a bar chart and a line chart side by
 * side, with a statistics table below them. The constructor builds the Swing components and both
 * charts, then restores window geometry and divider positions from the shared map in
 * TrenoMain.defaultData. createDatasets reads the parent ConfrontoScenari directly: its scenario
 * tabs, selected locations, statistic tab and text fields. It turns each tab into a DatiConfronto1
 * through creaListaDatiConfronto, loads train passages, computes statistics per record type, and
 * refills both datasets and a fresh table model. Closing writes geometry back to the same map;
 * setGraphTitle and updateColors restyle the existing charts.
 */
package com.cymelia.circolato;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.TableClipboardHandler;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.interfacciaFile.IDTrenoFile;
import com.cymelia.fondamentali.interfacciaFile.InterfacciaFile;
import com.cymelia.fondamentali.interfacciaFile.InterfacciaFileException;
import com.cymelia.fondamentali.interfacciaFile.ScenarioMismatchException;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.WindowEvent;
import java.io.File;
import java.sql.Date;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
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
 * Riquadro per la visualizzazione dei risultati del circolato
 * 
 */
@SuppressWarnings("serial")
public class ConfrontoScenariFormCorridoi extends BaseFrame implements DocumentHandle {

    /**
     * Row keys are scenario names and column keys are location descriptions plus a record-type
     * suffix; the chart listens to this dataset, so clearing and refilling it in createDatasets
     * redraws the bar chart.
     */
    private DefaultCategoryDataset graficoBarreDataset;
    /**
     * Holds the same values as the bar dataset, filled in the same calls, and feeds the line
     * chart.
     */
    private DefaultCategoryDataset graficoLineeDataset;

    /**
     * Parent window whose widgets and fields (scenario tabs, selected locations, text fields,
     * tipoCodice, connection) are read directly on every refresh.
     */
    private ConfrontoScenari confrontoScenari;

    /**
     * Created in initComponents during construction, so createDatasets, setGraphTitle and
     * updateColors can dereference it once the constructor has returned.
     */
    private JFreeChart graficoBarre;
    private JFreeChart graficoLinee;

    /**
     * Bundle shared with the parent; every label, title and error message comes from here.
     */
    private ResourceBundle testi;

    private InterfacciaOrario interfacciaOrario;

    /**
     * Nome del grafico. Null -> viene usato il nome generico
     */
    private String graphTitle = null;

    /**
     * Container for the top split pane, placed as the upper side of the main vertical split.
     */
    private JPanel jPanel1;
    /**
     * Built as a ChartPanel in initComponents; createDatasets casts it back to ChartPanel to set
     * draw limits.
     */
    private JPanel jPanelGraficoBarre;
    private JPanel jPanelGraficoLinee;
    private JScrollPane jScrollPane1;
    private JSplitPane jSplitPaneMain;
    private JSplitPane jSplitPaneTop;
    private JTable jTableStatistiche;

    /** Creates new form ConfrontoScenariFormCorridoi */
    @SuppressWarnings("unchecked")
    public ConfrontoScenariFormCorridoi(ConfrontoScenari confrontoScenari) {
        // The charts are built inside initComponents and read testi and both datasets, so these
        // fields are assigned before it runs.
        this.interfacciaOrario = confrontoScenari.interfacciaOrario;
        graficoBarreDataset = new DefaultCategoryDataset();
        graficoLineeDataset = new DefaultCategoryDataset();
        this.confrontoScenari = confrontoScenari;
        testi = confrontoScenari.testi;
        initComponents();
        jSplitPaneMain.setDividerLocation(0.5);
        setTitle(testi.getString("ConfrontoScenari.analisiPerCorridoio"));

        // The sub-map is created on first open; formWindowClosing reads it without a null check
        // and relies on this step having run.
        if (TrenoMain.defaultData.values.get("ConfrontoScenariFormCorridoi") == null) {
            TrenoMain.defaultData.values.put("ConfrontoScenariFormCorridoi", new HashMap<String, Object>());
        }
        Map<String, Object> dati = TrenoMain.defaultData.values
                .get("ConfrontoScenariFormCorridoi");
        WindowPlacement.restoreWindow(this, dati);

        // Divider positions saved at close are stored as Integer pixels; when absent, proportional
        // defaults give 75% to the charts and split them evenly.
        Integer par = (Integer) dati.get("ConfrontoScenariFormCorridoi.mainSplitLocation");
        Integer par1 = (Integer) dati.get("ConfrontoScenariFormCorridoi.topSplitLocation");
        if (par != null)
            jSplitPaneMain.setDividerLocation(par.intValue());
        else
            jSplitPaneMain.setDividerLocation(0.75);
        if (par1 != null)
            jSplitPaneTop.setDividerLocation(par1.intValue());
        else
            jSplitPaneTop.setDividerLocation(0.5);

        new TableClipboardHandler(jTableStatistiche);

    }

    /**
     * Set graph title
     * 
     * @param s
     */
    void setGraphTitle(String s) {
        // Charts created earlier wrap the name in the graficoCorridoioNome pattern, while this
        // call sets the raw string as the title; a null title leaves the charts without one.
        graphTitle = s;
        if (graficoBarre != null) {
            graficoBarre.setTitle(s);
        }
        if (graficoLinee != null) {
            graficoLinee.setTitle(s);
        }
    }

    /**
     * Builds a vertical bar chart with a legend and no tooltips or URLs; with no graph name the
     * generic title is used, otherwise the name fills {0} of the graficoCorridoioNome pattern.
     * Integer tick units keep counts whole on the value axis, the flat painter drops the gradient,
     * and category labels are turned 90 degrees so long location names fit.
     */
    private JFreeChart creaGraficoBarre(CategoryDataset dataset) {

        graficoBarre = ChartFactory.createBarChart(graphTitle == null ? testi
                .getString("ConfrontoScenariForm.graficoCorridoio") : MessageFormat.format(testi
                .getString("ConfrontoScenariForm.graficoCorridoioNome"), graphTitle), testi
                .getString("ConfrontoScenariForm.localita"),
                (testi.getString("ConfrontoScenari.Ip")), dataset, PlotOrientation.VERTICAL, true
                , false, false);
        graficoBarre.setBackgroundPaint(Color.white);
        CategoryPlot plot = (CategoryPlot) graficoBarre.getPlot();
        plot.setBackgroundPaint(Color.white);

        plot.setRangeGridlinePaint(Color.lightGray);
        NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
        rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());

        BarRenderer renderer = (BarRenderer) plot.getRenderer();
        renderer.setDrawBarOutline(false);

        renderer.setBarPainter(new StandardBarPainter());

        plot.getDomainAxis().setCategoryLabelPositions(CategoryLabelPositions.UP_90);

        return graficoBarre;
    }

    /**
     * Line chart with the same titles, axes and styling as the bar chart but keeping the default
     * renderer; createDatasets later widens each series stroke to 3.
     */
    private JFreeChart creaGraficoLinee(CategoryDataset dataset) {

        graficoLinee = ChartFactory.createLineChart(graphTitle == null ? testi
                .getString("ConfrontoScenariForm.graficoCorridoio") : MessageFormat.format(testi
                .getString("ConfrontoScenariForm.graficoCorridoioNome"), graphTitle), testi
                .getString("ConfrontoScenariForm.localita"), testi.getString("ConfrontoScenari.Ip"), dataset,
                PlotOrientation.VERTICAL, true, false, false);
        graficoLinee.setBackgroundPaint(Color.white);
        CategoryPlot plot = (CategoryPlot) graficoLinee.getPlot();
        plot.setBackgroundPaint(Color.white);
        plot.setRangeGridlinePaint(Color.lightGray);
        NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
        rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        plot.getDomainAxis().setCategoryLabelPositions(CategoryLabelPositions.UP_90);

        return graficoLinee;
    }

    /**
     * Crea i dataset e disegna i grafici. Attenzione: usa i dati dell'oggetto
     * confrontoScenari (quindi che non ci sia un nullpointer)
     */
    @SuppressWarnings("boxing")
    protected boolean createDatasets() {

        // Both datasets are emptied first so that a repeated refresh doesn't keep series or
        // categories from an earlier run.
        graficoBarreDataset.clear();
        graficoLineeDataset.clear();

        // Imposta l'etichetta dell'asse secondo la statistica scelta
        if (confrontoScenari.jTabbedTipoStatistica.getSelectedIndex() == 0) {
            ((CategoryPlot) graficoBarre.getPlot()).getRangeAxis().setLabel(
                    MessageFormat.format(testi.getString("ConfrontoScenariForm.I"),
                            confrontoScenari.getI()));
            ((CategoryPlot) graficoLinee.getPlot()).getRangeAxis().setLabel(
                    MessageFormat.format(testi.getString("ConfrontoScenariForm.I"),
                            confrontoScenari.getI()));
        }
        // Tab 1 labels the axis for the mean: the radio button for the non-negative mean picks the
        // NNM label, otherwise the M label; tab 2 labels it as a sum.
        if (confrontoScenari.jTabbedTipoStatistica.getSelectedIndex() == 1) {
            if (confrontoScenari.jRadioButtonMediaNN.isSelected()) {
                ((CategoryPlot) graficoBarre.getPlot()).getRangeAxis().setLabel(
                        testi.getString("ConfrontoScenariForm.NNM"));
                ((CategoryPlot) graficoLinee.getPlot()).getRangeAxis().setLabel(
                        testi.getString("ConfrontoScenariForm.NNM"));
            } else {
                ((CategoryPlot) graficoBarre.getPlot()).getRangeAxis().setLabel(
                        testi.getString("ConfrontoScenariForm.M"));
                ((CategoryPlot) graficoLinee.getPlot()).getRangeAxis().setLabel(
                        testi.getString("ConfrontoScenariForm.M"));
            }
        }
        if (confrontoScenari.jTabbedTipoStatistica.getSelectedIndex() == 2) {
            ((CategoryPlot) graficoBarre.getPlot()).getRangeAxis().setLabel(
                    testi.getString("ConfrontoScenariForm.Sum"));
            ((CategoryPlot) graficoLinee.getPlot()).getRangeAxis().setLabel(
                    testi.getString("ConfrontoScenariForm.Sum"));
        }

        // Limits passed to caricaDati; a blank or non-numeric field leaves the bound at the
        // extreme int value, so that side stays unbounded.
        int maxArrivoSosta = Integer.MAX_VALUE;
        int minArrivoSosta = Integer.MIN_VALUE;
        try {
            minArrivoSosta = Integer.parseInt(confrontoScenari.jTextArriviSosteBottom.getText());
        } catch (NumberFormatException e) {
        }
        try {
            maxArrivoSosta = Integer.parseInt(confrontoScenari.jTextArriviSosteTop.getText());
        } catch (NumberFormatException e) {
        }

        // Legge i dati
        List<DatiConfronto1> listaDC = creaListaDatiConfronto();

        // A null list means creaListaDatiConfronto has already shown an error dialog, so nothing
        // is redrawn and the method reports failure.
        if (listaDC == null)
            return false;

        // Disegna i dati
        String[] tipiQuery = confrontoScenari.getTipiQuery();

        // Descrizioni delle località selezionate
        Map<Integer, String> locCaricate = new HashMap<Integer, String>();
        // Maps each selected location id to its description under the chosen code type; these
        // descriptions become the chart category labels.
        IDatiTipoCodice tipoCodice = confrontoScenari.tipoCodice;
        for (int i : confrontoScenari.localitaSelezionate) {
            locCaricate.put(i, interfacciaOrario.getGestoreLocalita().getMappaLocalita().get(i)
                    .getDescrizione(tipoCodice));
        }

        // Each component of the scenario tab pane is one scenario, so this count drives the number
        // of column blocks in the table.
        int numScenari = confrontoScenari.jTabbedScenari.getComponentCount();
        DefaultTableModel tableModel = new DefaultTableModel();

        // indicatori richiesti più M, M+ e sum
        int numIndicatori = confrontoScenari.jTextIndicatoriI.getText().split(",").length + 3;
        int numColonneTabella = numIndicatori * numScenari;
        int numRighe = confrontoScenari.tableModelSelezioneStatisticheLocalita.getNumeroRigheSelezionate();
        tableModel.setColumnCount(numColonneTabella + 1);
        // Row 0 holds the scenario name and row 1 the indicator name above each column, so data
        // rows start at index 2.
        tableModel.setRowCount(numRighe + 2);

        int primaColScenarioCorrente = 1;
        int rigaSeriesAssoluta = 2; // prima riga dedicata alle serie assolute
                                    // [la 1 è dedicata al nome dell'indicatore]
        /*
         * Lista delle località e del tipo di record da mostrare
         * (1 = partenza, 2 = arrivo, 3 = sosta)
         */
        List<Integer> listaLocalita = new LinkedList<Integer>();
        List<Integer> listaTipoRecord = new LinkedList<Integer>();
        Iterator<Integer> esploraLoc;
        esploraLoc = confrontoScenari.localitaSelezionate.iterator();
        // Pairs the n-th selected location with tipiQuery[n] by position and stops at the shorter
        // of the two. A query of "AD" adds two rows, "(a)" then the departure label, and always in
        // the order arrival, stop, departure.
        for (int cont = 0; esploraLoc.hasNext() && cont < tipiQuery.length; cont++) {
            int numStaz = esploraLoc.next();
            String descStaz;
            descStaz = interfacciaOrario.getGestoreLocalita().getMappaLocalita().get(numStaz)
                    .getDescrizione(tipoCodice);
            // Aggiungo la linea solo se c'è
            if (tipiQuery[cont].contains("A")) {
                listaLocalita.add(numStaz);
                listaTipoRecord.add(2);
                tableModel.setValueAt(descStaz + " (a)", rigaSeriesAssoluta, 0);
                rigaSeriesAssoluta++;
            }
            if (tipiQuery[cont].contains("S")) {
                listaLocalita.add(numStaz);
                listaTipoRecord.add(3);
                tableModel.setValueAt(descStaz + " (s)", rigaSeriesAssoluta, 0);
                rigaSeriesAssoluta++;
            }
            if (tipiQuery[cont].contains("D")) {
                listaLocalita.add(numStaz);
                listaTipoRecord.add(1);
                tableModel.setValueAt(descStaz + " " + testi.getString("ConfrontoScenari.dep"),
                        rigaSeriesAssoluta, 0);
                rigaSeriesAssoluta++;
            }
        }

        // Reset to 0 after each scenario so every scenario writes the same data rows, in its own
        // column block.
        int indice = 0; // numero di riga via via crescente

        // Ciclo per caricare i dati sui treni
        for (DatiConfronto1 dc : listaDC) {
            // Interpreta l'elenco numeri treno come elenco di ID

            // Carico i passaggi sullo scenario corrente (la
            // mapStazioneTrenoPassaggio della struttura dati è come cache)
            Iterator<Integer> itera = locCaricate.keySet().iterator();
            // For each selected location a map from train id to passage is built and stored in
            // mapStazioneTrenoPassaggio under the location id, replacing any earlier map for it.
            while (itera.hasNext()) {
                int st = itera.next();
                Map mappaTreni = new HashMap();
                // carico i passaggi dal file o dall'orario
                for (String s : dc.listTreni) {
                    // A file-based scenario resolves train numbers through the file loaded in
                    // creaListaDatiConfronto; otherwise numbers go through the timetable. Unknown
                    // trains are skipped, and so are timetable trains with no passage at the
                    // location.
                    if (dc.nomeFile != null) {
                        IDTrenoFile idf = dc.interfacciaFile.leggiIDTrenoDaNumero(s);
                        if (idf != null) {
                            mappaTreni.put(idf, dc.interfacciaFile.leggiPassaggio(idf, st, 1));
                        }
                    } else {
                        TrenoRiferimento idf = confrontoScenari.interfacciaOrario.getGestoreTreni()
                                .getTrenoDaNumero(s);
                        if (idf != null) {
                            DatiPercorsoLocalita dpl = confrontoScenari.interfacciaOrario.getPercorsi()
                                    .getPassaggio(idf, st);
                            if (dpl != null)
                                mappaTreni.put(idf, dpl.passaggio);
                        }
                    }
                }
                dc.mapStazioneTrenoPassaggio.put(st, mappaTreni);
            }

            // The record types drive which ElaborazioneStatistiche objects get built; one object
            // per record type serves all locations and is indexed by location id afterwards.
            Iterator<Integer> esploraRec = listaTipoRecord.iterator();

            //riempie gli elaborazioneStatistiche necessari
            while (esploraRec.hasNext()) {
                int tipoRec = esploraRec.next();
                // Statistics are computed only for record types enabled in the selection model,
                // and only once per type per scenario. The DatiConfronto1 objects are rebuilt on
                // every call, so the cache lasts for a single refresh only.
                if ( (confrontoScenari.tableModelSelezioneStatisticheLocalita.isPartenzeSelezionate() && tipoRec == 1) ||
                        (confrontoScenari.tableModelSelezioneStatisticheLocalita.isArriviSelezionati() && tipoRec == 2) ||
                        (confrontoScenari.tableModelSelezioneStatisticheLocalita.isSosteSelezionate() && tipoRec == 3))
                if (dc.elaborazioneStatistiche[tipoRec] == null) {
                    dc.elaborazioneStatistiche[tipoRec] = new ElaborazioneStatistiche();
                    dc.elaborazioneStatistiche[tipoRec].caricaDati(dc.interfacciaFile,
                            confrontoScenari.con, confrontoScenari.interfacciaOrario,
                            dc.mapStazioneTrenoPassaggio, tipoRec, dc.giornoInizio, dc.giornoFine,
                            dc.giornateOK, maxArrivoSosta, minArrivoSosta);
                }
            }

            esploraLoc = listaLocalita.iterator();
            esploraRec = listaTipoRecord.iterator();
            String legenda;
            // Walks the location list and the record-type list in lockstep; both gain one entry
            // per added row, so their sizes match.
            for (int cont = 0; cont < listaTipoRecord.size(); cont++) {
                int st = esploraLoc.next();
                int tipoRec = esploraRec.next();
                // The suffix matches the one written into column 0 of the table, so chart
                // categories and table rows carry the same labels.
                switch (tipoRec) {
                case 1:
                    legenda = " " + testi.getString("ConfrontoScenari.dep");
                    break;
                case 2:
                    legenda = " (a)";
                    break;
                case 3:
                    legenda = " (s)";
                    break;
                default:
                    legenda = "errore";
                }

                if (confrontoScenari.jTabbedTipoStatistica.getSelectedIndex() == 0) {
                    int param = Integer.parseInt(confrontoScenari.jTextIndicatoreI.getText());
                    Map<Integer, Double> dati = dc.elaborazioneStatistiche[tipoRec].statisticaI(param, dc.taglioCode);

                    // Adding a value under an existing row key and column key replaces the old
                    // value, so two scenarios with the same label end up as one series.
                    graficoBarreDataset.addValue(dati.get(st), dc.nomeScenario, locCaricate.get(st)
                            + legenda);
                    graficoLineeDataset.addValue(dati.get(st), dc.nomeScenario, locCaricate.get(st)
                            + legenda);
                }
                // Tab 1 plots either the plain mean or the non-negative mean, depending on which
                // radio button is selected.
                if (confrontoScenari.jTabbedTipoStatistica.getSelectedIndex() == 1) {
                    Map<Integer, Double> dati = null;
                    if (confrontoScenari.jRadioButtonMedia.isSelected()) {
                        dati = dc.elaborazioneStatistiche[tipoRec].statisticaM(dc.taglioCode);
                    } else {
                        dati = dc.elaborazioneStatistiche[tipoRec]
                                .statisticaMNonNeg(dc.taglioCode);
                    }
                    graficoBarreDataset.addValue(dati.get(st), dc.nomeScenario, locCaricate.get(st)
                            + legenda);
                    graficoLineeDataset.addValue(dati.get(st), dc.nomeScenario, locCaricate.get(st)
                            + legenda);
                }
                if (confrontoScenari.jTabbedTipoStatistica.getSelectedIndex() == 2) {

                    Map<Integer, Double> dati = dc.elaborazioneStatistiche[tipoRec]
                            .statisticaSum(dc.taglioCode);
                    graficoBarreDataset.addValue(dati.get(st), dc.nomeScenario, locCaricate.get(st)
                            + legenda);
                    graficoLineeDataset.addValue(dati.get(st), dc.nomeScenario, locCaricate.get(st)
                            + legenda);

                }

                // The column cursor starts at this scenario's first column and moves right once
                // per indicator written for the current row.
                int colonnaCorr = primaColScenarioCorrente;
                // Mette i valori per gli I richiesti
                if (!confrontoScenari.jTextIndicatoriI.getText().isEmpty()) {
                    String[] parti = confrontoScenari.jTextIndicatoriI.getText().split(",");

                    try {
                        // Each comma-separated entry is parsed and computed in its own column;
                        // entries are not trimmed, so "5, 10" makes the second entry fail to
                        // parse.
                        for (int w = 0; w < parti.length; w++, colonnaCorr++) {
                            int param = Integer.parseInt(parti[w]);

                            Map<Integer, Double> dati = dc.elaborazioneStatistiche[tipoRec]
                                    .statisticaI(param, dc.taglioCode);
                            // Header rows 0 and 1 are rewritten for every data row with the same
                            // values, which is harmless because the cells are the same.
                            tableModel.setValueAt(dc.nomeScenario, 0, colonnaCorr);
                            tableModel.setValueAt(testi.getString("ConfrontoScenari.Ii") + param, 1,
                                    colonnaCorr);
                            Double val = dati.get(st);
                            // Math.round on the unboxed Double stores a long; a null value leaves
                            // the cell empty instead of writing zero.
                            if (val != null)
                                tableModel.setValueAt(Math.round(val), indice + 2, colonnaCorr);
                        }
                    } catch (NumberFormatException e) {
                        // A bad entry aborts the whole refresh after the dialog; the partly filled
                        // table model is dropped because it hasn't been installed yet.
                        Dialogs.showMessageWithType(this, testi
                                .getString("ConfrontoScenariForm.erroreNumero"), "", Dialogs.ERROR_MESSAGE_TYPE);
                        return false;
                    }

                }

                // Mette numero per M
                {
                    Map<Integer, Double> dati = dc.elaborazioneStatistiche[tipoRec]
                            .statisticaM(dc.taglioCode);
                    tableModel.setValueAt(dc.nomeScenario, 0, colonnaCorr);
                    tableModel.setValueAt(testi.getString("ConfrontoScenari.Mi"), 1, colonnaCorr);
                    Double val = dati.get(st);
                    if (val != null)
                        tableModel.setValueAt(Math.round(val), indice + 2, colonnaCorr);
                }
                colonnaCorr++;
                // Mette numero per M+
                {
                    Map<Integer, Double> dati = dc.elaborazioneStatistiche[tipoRec]
                            .statisticaMNonNeg(dc.taglioCode);
                    tableModel.setValueAt(dc.nomeScenario, 0, colonnaCorr);
                    tableModel.setValueAt("M+", 1, colonnaCorr);
                    Double val = dati.get(st);
                    if (val != null)
                        tableModel.setValueAt(Math.round(val), indice + 2, colonnaCorr);
                }
                colonnaCorr++;
                // Mette numero per sum
                {
                    Map<Integer, Double> dati = dc.elaborazioneStatistiche[tipoRec]
                            .statisticaSum(dc.taglioCode);
                    tableModel.setValueAt(dc.nomeScenario, 0, colonnaCorr);
                    tableModel.setValueAt(testi.getString("ConfrontoScenari.Sum"), 1, colonnaCorr);
                    Double val = dati.get(st);
                    if (val != null)
                        tableModel.setValueAt(Math.round(val), indice + 2, colonnaCorr);
                }
                colonnaCorr++;
                indice++;
            }

            indice = 0;

            // Moves to the next block by the same width used for numColonneTabella, so scenario
            // blocks never overlap.
            primaColScenarioCorrente += confrontoScenari.jTextIndicatoriI.getText().split(",").length + 3;
        }

        // A 3-pixel stroke is set for each line series currently in the dataset, one series per
        // scenario.
        BasicStroke bs = new BasicStroke(3);
        CategoryItemRenderer render = ((CategoryPlot) graficoLinee.getPlot()).getRenderer();
        for (int h = 0; h < graficoLineeDataset.getRowCount(); h++) {
            render.setSeriesStroke(h, bs);
        }

        // Installing a new model replaces the previous table content in full.
        jTableStatistiche.setModel(tableModel);
        // rimuovo le intestazioni delle colonne
        for (int k = 0; k < jTableStatistiche.getColumnCount(); k++) {
            jTableStatistiche.getColumnModel().getColumn(k).setHeaderValue("");
        }

        ((ChartPanel)jPanelGraficoBarre).setMinimumDrawWidth(0);
        ((ChartPanel)jPanelGraficoBarre).setMinimumDrawHeight(0);
        ((ChartPanel)jPanelGraficoBarre).setMaximumDrawWidth(7680);
        ((ChartPanel)jPanelGraficoBarre).setMaximumDrawHeight(4320);
        ((ChartPanel)jPanelGraficoLinee).setMinimumDrawWidth(0);
        ((ChartPanel)jPanelGraficoLinee).setMinimumDrawHeight(0);
        ((ChartPanel)jPanelGraficoLinee).setMaximumDrawWidth(7680);
        ((ChartPanel)jPanelGraficoLinee).setMaximumDrawHeight(4320);

        return true;

    }

    /**
     * Lays out a vertical main split: the top half holds a horizontal split with the bar chart on
     * the left and the line chart on the right, and the bottom half holds the statistics table in
     * a scroll pane.
     */
    private void initComponents() {// GEN-BEGIN:initComponents
        jSplitPaneMain = new JSplitPane();
        jPanel1 = new JPanel();

        jSplitPaneTop = new JSplitPane();
        // The charts are created here, inside the ChartPanel constructors, which is what makes
        // graficoBarre and graficoLinee non-null after construction.
        jPanelGraficoBarre = new ChartPanel(creaGraficoBarre(graficoBarreDataset));
        jPanelGraficoLinee = new ChartPanel(creaGraficoLinee(graficoLineeDataset));
        jScrollPane1 = new JScrollPane();
        jTableStatistiche = new JTable();

        // Closing disposes the frame, and the listener below saves geometry first.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        addWindowListener(new java.awt.event.WindowAdapter() {

            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        // These initial divider positions are later replaced by the constructor with saved or
        // proportional values.
        jSplitPaneMain.setDividerLocation(300);
        jSplitPaneMain.setOrientation(JSplitPane.VERTICAL_SPLIT);
        jSplitPaneMain.setResizeWeight(0.5);

        jSplitPaneTop.setDividerLocation(40);
        jSplitPaneTop.setPreferredSize(new Dimension(600, 400));

        GroupLayout jPanelGraficoBarreLayout = new GroupLayout(jPanelGraficoBarre);
        jPanelGraficoBarre.setLayout(jPanelGraficoBarreLayout);
        jPanelGraficoBarreLayout.setHorizontalGroup(jPanelGraficoBarreLayout.createParallelGroup(
                GroupLayout.Alignment.LEADING).addGap(0, 0, Short.MAX_VALUE));
        jPanelGraficoBarreLayout.setVerticalGroup(jPanelGraficoBarreLayout.createParallelGroup(
                GroupLayout.Alignment.LEADING).addGap(0, 0, Short.MAX_VALUE));
        jSplitPaneTop.setLeftComponent(jPanelGraficoBarre);

        GroupLayout jPanelGraficoLineeLayout = new GroupLayout(jPanelGraficoLinee);
        jPanelGraficoLinee.setLayout(jPanelGraficoLineeLayout);
        jPanelGraficoLineeLayout.setHorizontalGroup(jPanelGraficoLineeLayout.createParallelGroup(
                GroupLayout.Alignment.LEADING).addGap(0, 0, Short.MAX_VALUE));
        jPanelGraficoLineeLayout.setVerticalGroup(jPanelGraficoLineeLayout.createParallelGroup(
                GroupLayout.Alignment.LEADING).addGap(0, 0, Short.MAX_VALUE));
        jSplitPaneTop.setRightComponent(jPanelGraficoLinee);

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(
                GroupLayout.Alignment.LEADING).addComponent(jSplitPaneTop, GroupLayout.DEFAULT_SIZE,
                GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(
                GroupLayout.Alignment.LEADING).addComponent(jSplitPaneTop, GroupLayout.DEFAULT_SIZE,
                252, Short.MAX_VALUE));
        jSplitPaneMain.setLeftComponent(jPanel1);

        jScrollPane1.setBorder(BorderFactory.createEtchedBorder());
        // Starts with an empty model; createDatasets installs the real one.
        jTableStatistiche.setModel(new DefaultTableModel(new Object[][] {}, new String[] {}));
        jScrollPane1.setViewportView(jTableStatistiche);
        jSplitPaneMain.setRightComponent(jScrollPane1);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                layout.createSequentialGroup().addContainerGap().addComponent(jSplitPaneMain)
                        .addContainerGap()));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                layout.createSequentialGroup().addContainerGap().addComponent(jSplitPaneMain,
                        GroupLayout.DEFAULT_SIZE, 551, Short.MAX_VALUE).addContainerGap()));

        // pack gives the frame a size before the constructor restores the saved placement and sets
        // the proportional dividers.
        pack();
    }// GEN-END:initComponents

    final void formWindowClosing(WindowEvent evt) {// GEN-FIRST:event_formWindowClosing
        @SuppressWarnings("unchecked")
        Map<String, Object> dati = TrenoMain.defaultData.values
                .get("ConfrontoScenariFormCorridoi");
        // Writes window placement and both divider positions into the map that the constructor
        // reads, so the next frame opens with the same layout.
        WindowPlacement.saveWindowState(this, dati);
        dati.put("ConfrontoScenariFormCorridoi.mainSplitLocation", jSplitPaneMain
                .getDividerLocation());
        dati.put("ConfrontoScenariFormCorridoi.topSplitLocation", jSplitPaneTop.getDividerLocation());

        // The event isn't read, which lets close() call this method with null.
        this.dispose();
    }// GEN-LAST:event_formWindowClosing

    /**
     * Crea la lista con tutti i DatiConfronto
     * 
     * @return la lista, oppure null in caso di errore
     */
    private List<DatiConfronto1> creaListaDatiConfronto() {
        // One DatiConfronto1 is built per scenario tab, in tab order; that order matches the
        // series order used by updateColors.
        List<DatiConfronto1> listaDC = new ArrayList<DatiConfronto1>();
        PanelDatiScenario panel = null;
        DatiConfronto1 dc;

        for (int i = 0; i < confrontoScenari.jTabbedScenari.getComponentCount(); i++) {
            panel = (PanelDatiScenario) confrontoScenari.jTabbedScenari.getComponentAt(i);
            try {
                dc = new DatiConfronto1();

                dc.nomeScenario = panel.jTextEtichetta.getText();
                // A blank label becomes the generic scenario name plus the one-based tab position,
                // for example the second tab becomes "<scenario> 2".
                if (dc.nomeScenario.equals("")) {// metto nome standard
                    dc.nomeScenario = testi.getString("ConfrontoScenari.scenario") + " " + (i + 1);
                }
                if (panel.isUsaFile()) {
                    dc.nomeFile = panel.jTextNomeFile.getText();
                } else {
                    dc.nomeFile = null;
                }
                // Queue cut-off threshold; an empty field means no cut-off (Integer.MAX_VALUE),
                // and non-numeric text ends in the NumberFormatException handler below.
                String segno = panel.jTextTaglioCode.getText();
                if (segno.isEmpty())
                    dc.taglioCode = Integer.MAX_VALUE;
                else
                    dc.taglioCode = Integer.parseInt(segno);

                // Database branch: train numbers come from the panel's selection and the day
                // window is counted from the base scenario's start date.
                if (dc.nomeFile == null) {
                    // legge i dati dal database
                    dc.listTreni.addAll(panel.getNumeriTrenoSelezionatiAsList(false, null));

                    Date dataBase = confrontoScenari.trenoBase.scenario.dataInizio;

                    // Inizia a calcolare i giorni di inizio e fine
                    dc.giornoInizio = panel.getGiornoCircolatoDa();
                    dc.giornoFine = panel.getGiornoCircolatoA();
                    // Copia i dati sui giorni controllati
                    boolean lms[] = new boolean[7];
                    lms[0] = panel.jCheckLunedi.isSelected();
                    lms[1] = panel.jCheckMartedi.isSelected();
                    lms[2] = panel.jCheckMercoledi.isSelected();
                    lms[3] = panel.jCheckGiovedi.isSelected();
                    lms[4] = panel.jCheckVenerdi.isSelected();
                    lms[5] = panel.jCheckSabato.isSelected();
                    lms[6] = panel.jCheckDomenica.isSelected();

                    // One flag per day of the inclusive window; a window with giornoFine more than
                    // one below giornoInizio gives a negative size, which ends in the
                    // NegativeArraySizeException handler below.
                    dc.giornateOK = new boolean[dc.giornoFine - dc.giornoInizio + 1];
                    Calendar cal1 = new GregorianCalendar();
                    cal1.setTime(dataBase);
                    int giornoSettimana1 = cal1.get(Calendar.DAY_OF_WEEK);
                    // Maps window day i2 to a Calendar weekday (1 = Sunday ... 7 = Saturday). With
                    // a Wednesday start date (4) and giornoInizio 0, i2 = 0 gives (4+0+0-1)%7+1 =
                    // 4, Wednesday, and i2 = 4 gives 8%7+1 = 1, Sunday. The default arm is reached
                    // only when the sum is negative, since % then stays negative.
                    for (int i2 = 0; i2 < dc.giornoFine - dc.giornoInizio + 1; i2++) {
                        // 1 = domenica, 2 = lunedì, ..., 7 = sabato
                        switch ((giornoSettimana1 + i2 + dc.giornoInizio - 1) % 7 + 1) {
                            case 2:
                                dc.giornateOK[i2] = lms[0];
                                break; // lunedì
                            case 3:
                                dc.giornateOK[i2] = lms[1];
                                break;
                            case 4:
                                dc.giornateOK[i2] = lms[2];
                                break;
                            case 5:
                                dc.giornateOK[i2] = lms[3];
                                break;
                            case 6:
                                dc.giornateOK[i2] = lms[4];
                                break;
                            case 7:
                                dc.giornateOK[i2] = lms[5];
                                break; // sabato
                            case 1:
                                dc.giornateOK[i2] = lms[6];
                                break; // domenica
                            default:
                                dc.giornateOK[i2] = false;
                        }
                    }
                } else // if (dc.nomeFile == null)
                {
                    // File branch: the file named in the panel is opened against the current
                    // timetable and must load before its train ids can be resolved.
                    dc.interfacciaFile = InterfacciaFile.createNew(new File(panel.jTextNomeFile
                            .getText()), interfacciaOrario, true);
                    try {
                        // A file that fails to read, or that belongs to a different scenario,
                        // stops the whole list with a dialog and a null result.
                        dc.interfacciaFile.caricaFile();
                    } catch (InterfacciaFileException e) {
                        Dialogs.showMessageWithType(this, testi
                                .getString("ConfrontoScenari.erroreFile"), "", Dialogs.ERROR_MESSAGE_TYPE);
                        return null;
                    } catch (ScenarioMismatchException e) {
                        Dialogs.showMessageWithType(this, testi
                                .getString("ConfrontoScenari.erroreScenarioMismatch"), "", Dialogs.ERROR_MESSAGE_TYPE);
                        return null;
                    }
                    // Train numbers are resolved against the loaded file; only the day window is
                    // stored, and no weekday filter is built on this path.
                    dc.listTreni.addAll(panel.getNumeriTrenoSelezionatiAsList(true,
                            dc.interfacciaFile));

                    // Inizia a calcolare i giorni di inizio e fine
                    dc.giornoInizio = panel.getGiornoCircolatoDa();
                    dc.giornoFine = panel.getGiornoCircolatoA();

                } // if (dc.nomeFile==null) else

                listaDC.add(dc);

            } catch (NumberFormatException e) {
                Dialogs.showMessageWithType(this,
                        testi.getString("ConfrontoScenariForm.erroreNumero"), "", Dialogs.ERROR_MESSAGE_TYPE);
                return null;
            } catch (NegativeArraySizeException e) {
                Dialogs.showMessageWithType(this,
                        testi.getString("ConfrontoScenariForm.erroreNumero"), "", Dialogs.ERROR_MESSAGE_TYPE);
                return null;
            }
        } // for
        return listaDC;
    }

    @Override
    public void print() {
    }

    @Override
    public void save() {
    }

    @Override
    public void close() {
        // Goes through the same path as the window-closing event, so geometry is saved before the
        // frame is disposed.
        formWindowClosing(null);
    }

    /**
     * Aggiorna i colori per i grafici
     */
    void updateColors() {
        // Series index i is given the colour of tab i; this lines up because createDatasets adds
        // rows in tab order under each scenario's name.
        CategoryPlot plotBar = (CategoryPlot) graficoBarre.getPlot();
        CategoryPlot plotLine = (CategoryPlot) graficoLinee.getPlot();
        CategoryItemRenderer renderBar = plotBar.getRenderer();
        CategoryItemRenderer renderLine = plotLine.getRenderer();
        // BarRenderer è figlio di CategoryItemRenderer
        Color c;
        for (int i = 0; i < confrontoScenari.jTabbedScenari.getComponentCount(); i++) {
            PanelDatiScenario panel = (PanelDatiScenario) confrontoScenari.jTabbedScenari
                    .getComponentAt(i);
            c = panel.coloreScenario.getColor();
            // A tab with no colour keeps the renderer's default paint for that series.
            if (c != null) {
                renderBar.setSeriesPaint(i, c);
                renderLine.setSeriesPaint(i, c);
            }
        }
    }

}
