/*
 * Builds JFreeChart tooltips that show a point's x and y together with the cumulative percentage
 * of histogram counts up to x. The cumulative value is summed again on each call from the
 * histogram map passed in, so later changes to that map show up in later tooltips.
 */
package com.cymelia.micro.distribuzioni;

import java.text.MessageFormat;
import java.util.Map;

import org.jfree.chart.labels.AbstractXYItemLabelGenerator;
import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.data.xy.XYDataset;

public class XYToolTipDistribuzioneCumulativa extends AbstractXYItemLabelGenerator
        implements XYToolTipGenerator {

    /**
     * MessageFormat pattern that receives x as {0}, y as {1} and the cumulative percentage as {2}.
     */
    private String toolTipString;
    private Map<Integer, Integer> histogram;

    public XYToolTipDistribuzioneCumulativa(String toolTipString, Map<Integer, Integer> histogram) {
        this.toolTipString = toolTipString;
        this.histogram = histogram;
    }

    @Override
    public String generateToolTip(XYDataset dataset, int series, int item) {
        Object[] items = createItemArray(dataset, series, item);
        // Expects the series name, x and y; x and y are read unformatted from the dataset, and any
        // failure gives no tooltip.
        if (items != null && items.length == 3) {
            double ascissa;
            double ordinata;
            try {
                ascissa = dataset.getXValue(series, item);
                ordinata = dataset.getYValue(series, item);
            } catch (Exception e) {
                return null;
            }
            // Sums 100·count/Distribution.DEFINITION over every key at or below x, in any map
            // order; e.g. with {1→20, 3→30} and x = 2 only key 1 counts. A null histogram yields
            // 0.
            double cumulativa = 0;
            if (histogram != null) {
                for (Map.Entry<Integer, Integer> entry : histogram.entrySet()) {
                    if (entry.getKey() <= ascissa) {
                        cumulativa += 100.0 * entry.getValue() / Distribution.DEFINITION;
                    }
                }
            }
            return MessageFormat.format(toolTipString, ascissa, ordinata, cumulativa);
        } else {
            return null;
        }
    }
}
