/*
 * Draws a vertical bar histogram of the gap between the two values of each pair in
 * mapCorrispondenzeCircolato. Gaps are grouped into buckets of width step, and each bar's height
 * is that bucket's percentage of all pairs. initialize stores the inputs and calls
 * createDataAndChart, which sets step, fills the dataset through createDataset and
 * getMapPermanenze, and wraps the chart in a HistogramChartPanel. updateStep later refills the
 * same dataset objects in place, so the chart built once stays attached to them.
 */
package com.cymelia.occupazioneBinari;

import com.cymelia.fondamentali.HistogramChartPanel;
import com.cymelia.fondamentali.Pair;

import java.awt.Color;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.data.xy.XYBarDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class PlatformOccupationVerticalBarsHistogramPanel extends JPanel {

    private JFreeChart jfreechart;
    private XYSeriesCollection seriesDataset;
    private IntervalXYDataset dataset;
    private Map<Integer, Pair<Integer, Integer>> mapCorrispondenzeCircolato;
    private ResourceBundle testi;
    //Step sulle ascisse
    private int step = -1;
    private static double ZOOM_FACTOR = 1.05;
    private javax.swing.JPanel jPanelGrafico;

    public PlatformOccupationVerticalBarsHistogramPanel() {
    }

    /**
     * Must be called once before use. step becomes the bucket width and must not be zero, because
     * getMapPermanenze uses it as an integer divisor.
     */
    public void initialize(ResourceBundle testi, Map<Integer, Pair<Integer, Integer>> mapCorrispondenzeCircolato, int step) {
        this.testi = testi;
        this.mapCorrispondenzeCircolato = mapCorrispondenzeCircolato;
        jPanelGrafico = createDataAndChart(step);

        GroupLayout layout = new GroupLayout(jPanelGrafico);
        jPanelGrafico.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 400, Short.MAX_VALUE));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 300, Short.MAX_VALUE));

        GroupLayout layout1 = new GroupLayout(this);
        this.setLayout(layout1);
        layout1.setHorizontalGroup(
                layout1.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 400, Short.MAX_VALUE)
                .addGroup(layout1.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jPanelGrafico, javax.swing.GroupLayout.DEFAULT_SIZE,
                javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        layout1.setVerticalGroup(
                layout1.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 300, Short.MAX_VALUE)
                .addGroup(layout1.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jPanelGrafico, javax.swing.GroupLayout.DEFAULT_SIZE,
                javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

    }

    /**
     * Maps each bucket's lower bound to a percentage; every pair adds 100 / size. Example: with 4
     * pairs and step 300, a gap of 750 gives 750 % 300 = 150, so it falls in bucket 600, which
     * gains 25.0. A null map gives an empty map; an empty map never enters the loop.
     */
    private Map<Integer, Double> getMapPermanenze() {
        Map<Integer, Double> mapPermanenze = new HashMap<Integer, Double>();
        if (mapCorrispondenzeCircolato != null) {
            double valoreUnitario = 100.0 / mapCorrispondenzeCircolato.size();
            for (Pair<Integer, Integer> w : mapCorrispondenzeCircolato.values()) {
                int permanenza = w.getSecond() - w.getFirst();
                // Java's % keeps the sign of the dividend. So a gap of -7 with step 5 gives -5 and
                // is dropped, but -3 gives 0 and is counted in bucket 0. Dropped pairs still count
                // in the size divisor, so the bars can total less than 100.
                int permanenza2 = permanenza - permanenza % step;
                if (permanenza2 >= 0) {
                    if (!mapPermanenze.containsKey(permanenza2)) {
                        mapPermanenze.put(permanenza2, valoreUnitario);
                    } else {
                        mapPermanenze.put(permanenza2, mapPermanenze.get(permanenza2) + valoreUnitario);
                    }
                }
            }
        }
        return mapPermanenze;
    }

    /**
     * The XYBarDataset wrapper is created only once and always wraps seriesDataset; later calls
     * only replace the series inside it, so the chart stays bound to the same dataset.
     */
    private void createDataset() {
        if (dataset == null) {
            seriesDataset = new XYSeriesCollection();
            dataset = new XYBarDataset(seriesDataset, 1);
        }
        XYSeries series = new XYSeries("");
        Map<Integer, Double> m = getMapPermanenze();
        if (m != null) {
            for (int i : m.keySet()) {
                // Each bar is placed at the middle of its bucket: bucket 600 with step 300 is
                // plotted at x = 750.
                series.add(i + step / 2.0f, m.get(i));
            }
        }

        // The bar width is set to twice the step; the renderer margin of 0.5 set in
        // createDataAndChart cuts each bar by half, so a drawn bar covers one bucket, 600..900 in
        // the example above.
        seriesDataset.removeAllSeries();
        seriesDataset.addSeries(series);

        ((XYBarDataset) dataset).setBarWidth(step * 2);
    }

    /**
     * The step parameter is stored in the field before createDataset runs, since the dataset build
     * reads the field.
     */
    private ChartPanel createDataAndChart(int step) {
        // Imposta step
        this.step = step;
        // Crea dataset
        createDataset();
        // Crea grafico
        jfreechart = ChartFactory.createXYBarChart("", testi.getString("PlatformOccupationHistogramPanel.xAxis"), false, 
                testi.getString("PlatformOccupationHistogramPanel.yAxis"), dataset, PlotOrientation.VERTICAL, false, false, false);
        jfreechart.setBackgroundPaint(java.awt.Color.white);
        jfreechart.getRenderingHints().put(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING, java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        jfreechart.getRenderingHints().put(java.awt.RenderingHints.KEY_RENDERING, java.awt.RenderingHints.VALUE_RENDER_QUALITY);
        XYPlot xyPlot = jfreechart.getXYPlot();
        XYItemRenderer renderer = xyPlot.getRenderer();
        renderer.setSeriesPaint(0, java.awt.Color.RED.darker());
        // The tooltip pattern comes from testi; x uses the default DecimalFormat and the
        // percentage is shown with no decimals.
        renderer.setBaseToolTipGenerator(new StandardXYToolTipGenerator(testi.getString("PlatformOccupationHistogramPanel.tooltipBar"), 
                new DecimalFormat(), new DecimalFormat("0")));
        ((org.jfree.chart.renderer.xy.XYBarRenderer) xyPlot.getRenderer()).setMargin(0.5);
        xyPlot.setRangeGridlinePaint(java.awt.Color.LIGHT_GRAY);
        xyPlot.setBackgroundPaint(java.awt.Color.WHITE);

        HistogramChartPanel u = new HistogramChartPanel(jfreechart);
        u.setBackground(Color.WHITE);
        return u;
    }

    
    //<editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        jPanelGrafico = new javax.swing.JPanel();

        javax.swing.GroupLayout jPanelGraficoLayout = new GroupLayout(jPanelGrafico);
        jPanelGrafico.setLayout(jPanelGraficoLayout);
        jPanelGraficoLayout.setHorizontalGroup(
                jPanelGraficoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 400, Short.MAX_VALUE));
        jPanelGraficoLayout.setVerticalGroup(
                jPanelGraficoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 300, Short.MAX_VALUE));

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 400, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(jPanelGrafico, javax.swing.GroupLayout.DEFAULT_SIZE,
                javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 300, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(jPanelGrafico, javax.swing.GroupLayout.DEFAULT_SIZE,
                javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
    }//</editor-fold>                        

    /**
     * A step equal to the current one, or not positive, is ignored, which also prevents a zero
     * divisor. Otherwise the buckets are rebuilt and the chart is told to redraw.
     */
    void updateStep(int newStep) {
        if (step != newStep && newStep > 0) {
            step = newStep;
            createDataset();
            jfreechart.fireChartChanged();
        }
    }
}
