/*
 * Chart panel that keeps the horizontal axis pinned to the corridor length, from 0 km to
 * lunghezzaCorridoioKm, whenever auto range is restored.
 */
package com.cymelia.circolato.evoluzione;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.XYPlot;

class DelayEvolutionChartPanel extends ChartPanel {
    private XYPlot plot = null;
    private Double lunghezzaCorridoioKm = null;

    public DelayEvolutionChartPanel(JFreeChart chart) {
        super(chart);
    }

    void setCorridorData(XYPlot plot, double lunghezzaCorridoioKm) {
        this.plot = plot;
        this.lunghezzaCorridoioKm = lunghezzaCorridoioKm;
    }

    @Override
    public void restoreAutoRangeBounds() {
        // Until setCorridorData is called, a restore request does nothing, not even the default
        // auto range.
        if (plot != null) {
            super.restoreAutoRangeBounds();
            plot.getDomainAxis().setRange(0, lunghezzaCorridoioKm);
        }
    }
}
