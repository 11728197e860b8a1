/*
 * Draws a scatter chart of the value pairs in mapCorrispondenzeCircolato, each shifted by a time
 * of day taken from datiOccupazione, plus a second series drawn as a straight y = x line across
 * the range that the two axes share. The panel is empty until initialize is called. initialize
 * stores its inputs and calls createDataAndChart. That method calls createDatasets, which reads
 * the shifted points from getXYData. The finished chart is wrapped in a HistogramChartPanel that
 * stretches to fill this panel.
 */
package com.cymelia.occupazioneBinari;

import com.cymelia.fondamentali.HistogramChartPanel;
import com.cymelia.fondamentali.Pair;

import java.awt.Color;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.FastScatterPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class PlatformDelayPropagationXYGraphPanel extends JPanel {

    private JFreeChart jfreechart;
    private XYSeriesCollection dataset;
    private XYSeries series;
    private FastScatterPlot plot;
    private DatiOccupazioneBinario datiOccupazione;
    private Map<Integer, Pair<Integer, Integer>> mapCorrispondenzeCircolato;
    private ResourceBundle testi;
    private static double ZOOM_FACTOR = 1.05;
    private javax.swing.JPanel jPanelGrafico;


    public PlatformDelayPropagationXYGraphPanel() {
    }

    /**
     * Must be called once before the panel is shown, because every field the chart needs is set
     * here. testi must contain the keys that createDataAndChart reads, otherwise ResourceBundle
     * throws MissingResourceException.
     */
    public void initialize(ResourceBundle testi, DatiOccupazioneBinario datiOccupazione, 
                   Map<Integer, Pair<Integer, Integer>> mapCorrispondenzeCircolato) {
        this.testi = testi;
        this.datiOccupazione = datiOccupazione;
        this.mapCorrispondenzeCircolato = mapCorrispondenzeCircolato;
        jPanelGrafico = createDataAndChart();
        // A GroupLayout on the chart panel with a single 0..400..MAX (300 vertically) gap gives it
        // a preferred size of 400x300 while still letting it grow.
        GroupLayout layout = new GroupLayout(jPanelGrafico);
        jPanelGrafico.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
        );

        // In the outer layout the chart panel sits in a parallel group next to the same 400x300
        // gap, so it fills this panel and never asks for less than that preferred size.
        GroupLayout layout1 = new GroupLayout(this);
        this.setLayout(layout1);
        layout1.setHorizontalGroup(
            layout1.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
            .addGroup(layout1.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jPanelGrafico, javax.swing.GroupLayout.DEFAULT_SIZE, 
                javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            )
        );
        layout1.setVerticalGroup(
            layout1.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
            .addGroup(layout1.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jPanelGrafico, javax.swing.GroupLayout.DEFAULT_SIZE, 
                javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            )
        );

    }

    /**
     * Builds one point per value of the map and ignores the keys; a null map gives an empty list.
     * Because % binds tighter than -, each coordinate has the seconds-into-day of a reference time
     * taken off it. Example: if the first arrival descriptor's ora is 90000, then 90000 % 86400 =
     * 3600, and a first value of 4000 becomes x = 400. datiOccupazione must be non-null whenever
     * the map is.
     */
    private List<Pair<Integer, Integer>> getXYData() {
        List<Pair<Integer, Integer>> XYData = new ArrayList<Pair<Integer, Integer>>();
        if (mapCorrispondenzeCircolato != null) {
            for (Pair<Integer, Integer> w : mapCorrispondenzeCircolato.values()) {
                XYData.add(new Pair<Integer, Integer>(w.getFirst() - 
                        datiOccupazione.descrittoreArrivo.getFirst().ora % (60 * 60 * 24), 
                        w.getSecond() - datiOccupazione.descrittorePartenza.getLast().ora % (60 * 60 * 24)));
            }
        }
        return XYData;
    }

    /**
     * The check on the series field means dataset is created only on the first call; later calls
     * reuse it. Each call then refills dataset from getXYData.
     */
    private void createDatasets() {
        if (this.series == null) {
            dataset = new XYSeriesCollection();
            this.series = new XYSeries("");
        }

        //Tempi relativi
        XYSeries series = new XYSeries("1");

        Integer firstMin = null;
        Integer firstMax = null;
        Integer secondMin = null;
        Integer secondMax = null;

        for (Pair<Integer, Integer> w : getXYData()) {
            series.add(w.getFirst(), w.getSecond());
            if (firstMin == null || (firstMin > w.getFirst())) {
                firstMin = w.getFirst();
            }
            if (firstMax == null || (firstMax < w.getFirst())) {
                firstMax = w.getFirst();
            }
            if (secondMin == null || (secondMin > w.getSecond())) {
                secondMin = w.getSecond();
            }
            if (secondMax == null || (secondMax < w.getSecond())) {
                secondMax = w.getSecond();
            }
        }

        // Series order sets the colours in createDataAndChart: the points become index 0 (dark red
        // dots) and the line added next becomes index 1 (black line).
        dataset.removeAllSeries();
        dataset.addSeries(series);

        series = new XYSeries("0");

        // The line covers only where the x and y ranges overlap, widened by 5% at each end.
        // Example: x in [-10, 50] and y in [0, 80] give 0 and 50, diff 50, so the line runs from
        // (-2.5, -2.5) to (52.5, 52.5). With no points both ends are 0, so the line is a single
        // point at the origin.
        double minimo = (firstMin != null && secondMin != null) ? Math.max(firstMin, secondMin) : 0d;
        double massimo = (firstMax != null && secondMax != null) ? Math.min(firstMax, secondMax) : 0d;

        double diff = massimo - minimo;
        minimo = minimo - 0.05 * diff;
        massimo = massimo + 0.05 * diff;

        series.add(minimo, minimo);
        series.add(massimo, massimo);

        dataset.addSeries(series);
    }

    /**
     * Fills the dataset, then builds a vertical scatter chart with no legend, tooltips or URLs
     * from the factory; a custom tooltip generator is set on the renderer below. Axis titles come
     * from testi.
     */
    private ChartPanel createDataAndChart() {

        // Crea dataset
        createDatasets();
        // Crea grafico
        jfreechart = ChartFactory.createScatterPlot("", testi.getString("PlatformOccupationHistogramPanel.scatterXAxis"), testi.getString("PlatformOccupationHistogramPanel.scatterYAxis"), dataset, PlotOrientation.VERTICAL, false, false, false);
        jfreechart.setBackgroundPaint(java.awt.Color.white);
        jfreechart.getRenderingHints().put(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING, java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        jfreechart.getRenderingHints().put(java.awt.RenderingHints.KEY_RENDERING, java.awt.RenderingHints.VALUE_RENDER_QUALITY);
        XYPlot xyPlot = jfreechart.getXYPlot();
        // The casts below depend on the scatter factory's renderer being an
        // XYLineAndShapeRenderer; they turn series 1 into a line without markers, while series 0
        // keeps only its 5-pixel circles.
        XYItemRenderer renderer = xyPlot.getRenderer();
        renderer.setSeriesPaint(0, java.awt.Color.RED.darker());
        renderer.setSeriesPaint(1, java.awt.Color.BLACK);
        renderer.setSeriesShape(0, new java.awt.geom.Ellipse2D.Float(0, 0, 5, 5));
        // The tooltip pattern comes from testi; x is formatted with the default DecimalFormat and
        // y with no decimals.
        renderer.setBaseToolTipGenerator(new StandardXYToolTipGenerator(testi.getString("PlatformOccupationHistogramPanel.tooltipXY"),
                new DecimalFormat(), new DecimalFormat("0")));
        ((org.jfree.chart.renderer.xy.XYLineAndShapeRenderer) renderer).setSeriesLinesVisible(1, true);
        ((org.jfree.chart.renderer.xy.XYLineAndShapeRenderer) renderer).setSeriesShapesVisible(1, false);
        xyPlot.setBackgroundPaint(java.awt.Color.lightGray);
        xyPlot.setRangeGridlinePaint(java.awt.Color.white);
        // The thicker zero baselines on both axes mark where the shifted times cross zero.
        xyPlot.setDomainZeroBaselineVisible(true);
        xyPlot.setRangeZeroBaselineVisible(true);
        xyPlot.setDomainZeroBaselineStroke(new java.awt.BasicStroke(2));
        xyPlot.setRangeZeroBaselineStroke(new java.awt.BasicStroke(2));
        xyPlot.setBackgroundPaint(java.awt.Color.WHITE);

        HistogramChartPanel u = new HistogramChartPanel(jfreechart);
        u.setBackground(Color.WHITE);
        return u;
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        jPanelGrafico = new javax.swing.JPanel();

        javax.swing.GroupLayout jPanelGraficoLayout = new javax.swing.GroupLayout(jPanelGrafico);
        jPanelGrafico.setLayout(jPanelGraficoLayout);
        jPanelGraficoLayout.setHorizontalGroup(
            jPanelGraficoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
        jPanelGraficoLayout.setVerticalGroup(
            jPanelGraficoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(jPanelGrafico, javax.swing.GroupLayout.DEFAULT_SIZE, 
                javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            )
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(jPanelGrafico, javax.swing.GroupLayout.DEFAULT_SIZE, 
                javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            )
        );
    }                                                  
//</editor-fold>

}
