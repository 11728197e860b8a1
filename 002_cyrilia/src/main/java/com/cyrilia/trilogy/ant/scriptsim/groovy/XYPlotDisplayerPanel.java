package com.cyrilia.trilogy.ant.scriptsim.groovy;

import java.awt.Color;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Panel showing one or more named series as an XY line chart.
 */
public class XYPlotDisplayerPanel extends JPanel {

    private final XYSeriesCollection dataset = new XYSeriesCollection();

    public XYPlotDisplayerPanel() {
        setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));

        // Empty title, legend on, tooltips and URLs off. The chart keeps the dataset, so series
        // added later are shown without rebuilding it.
        JFreeChart chart = ChartFactory.createXYLineChart("", "X", "Y", dataset,
                PlotOrientation.VERTICAL, true, false, false);
        chart.setBackgroundPaint(Color.white);
        add(new ChartPanel(chart));
    }

    /**
     * Adds a series whose points are the map's entries, keys on X and values on Y.
     */
    public XYPlotDisplayerPanel withSeries(String name, Map<? extends Number, ? extends Number> data) {
        XYSeries series = new XYSeries(name);
        for (Map.Entry<? extends Number, ? extends Number> entry : data.entrySet()) {
            // XYSeries sorts by X by default, so the map's iteration order does not matter.
            series.add(entry.getKey(), entry.getValue());
        }
        dataset.addSeries(series);
        revalidate();
        return this;
    }

}
