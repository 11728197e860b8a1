/*
 * Supplies JFreeChart XY tooltips. Every point of a series shows the same text, the string form of
 * that series' key.
 */
package com.cymelia.circolato.evoluzione;

import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.data.xy.XYDataset;

class EvoluzioneRitardiClosure24 implements XYToolTipGenerator {
    final EvoluzioneRitardi evoluzioneRitardi;

    EvoluzioneRitardiClosure24(final EvoluzioneRitardi evoluzioneRitardi) {
        this.evoluzioneRitardi = evoluzioneRitardi;
    }

    @Override
    public String generateToolTip(final XYDataset dataset, final int series, final int item) {
        // The item index is ignored, so all points of a series share one tooltip.
        return dataset.getSeriesKey(series).toString();
    }
}
