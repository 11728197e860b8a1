package com.cymelia.fondamentali;

import java.util.HashSet;
import java.util.Set;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.Range;

/**
 * Panel showing a histogram chart. Its x axis can be bound to other panels' so that zooming one
 * zooms them all.
 */
public class HistogramChartPanel extends ChartPanel {

    private Set<HistogramChartPanel> linked = new HashSet<>();
    private boolean syncing = false;

    public HistogramChartPanel(JFreeChart chart) {
        super(chart);
        setMouseWheelEnabled(true);
        ValueAxis x = plot().getDomainAxis();
        x.addChangeListener(e -> {
            // The flag stops the echo. Without it, a linked panel would push the range back to its
            // own linked panels and loop when two panels are linked both ways.
            if (syncing) {
                return;
            }
            for (HistogramChartPanel other : linked) {
                other.syncing = true;
                other.plot().getDomainAxis().setRange(x.getRange());
                other.syncing = false;
            }
        });
    }

    private XYPlot plot() {
        return getChart().getXYPlot();
    }

    /** Shows the given ranges; a null bound is taken from the data. */
    public void setDataBounds(Double minX, Double maxX, Double minY, Double maxY) {
        ValueAxis x = plot().getDomainAxis();
        ValueAxis y = plot().getRangeAxis();
        // Auto range is turned on first, so the bounds read below come from the data.
        x.setAutoRange(true);
        y.setAutoRange(true);
        // setRange turns auto range off again, so the shown ranges stay fixed until changed.
        x.setRange(minX != null ? minX : x.getLowerBound(), maxX != null ? maxX : x.getUpperBound());
        y.setRange(minY != null ? minY : y.getLowerBound(), maxY != null ? maxY : y.getUpperBound());
    }

    /**
     * Shows the given ranges on both axes; turnOffAutoRange and notify are passed to
     * {@link ValueAxis#setRange(Range, boolean, boolean)} of each axis.
     */
    public void setAxisRanges(double minX, double maxX, double minY, double maxY, boolean turnOffAutoRange,
            boolean notify) {
        plot().getDomainAxis().setRange(new Range(minX, maxX), turnOffAutoRange, notify);
        plot().getRangeAxis().setRange(new Range(minY, maxY), turnOffAutoRange, notify);
    }

    /** From now on the x axis of each given panel follows this one's. */
    @SuppressWarnings("unchecked")
    public void bindXAxes(Set<? extends HistogramChartPanel> panels) {
        // Replaces earlier links. Links go one way: this panel does not follow the given ones
        // unless they are bound to it too.
        linked = new HashSet<>(panels);
    }

    public void setDataRange(Number minX, Number maxX, Number minY, Number maxY) {
        setDataBounds(minX != null ? minX.doubleValue() : null, maxX != null ? maxX.doubleValue() : null,
                minY != null ? minY.doubleValue() : null, maxY != null ? maxY.doubleValue() : null);
    }

    public void setLinkedPanels(Set<? extends HistogramChartPanel> panels) {
        bindXAxes(panels);
    }
}
