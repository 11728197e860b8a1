package com.cymelia.circolato.evoluzione;

import java.awt.Shape;

import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYDataset;

/**
 * The renderer adds nothing yet. The addEntity override only delegates, so any custom entity
 * handling belongs in that method.
 */
class EvoluzioneRitardi$APXYLineAndShapeRenderer extends XYLineAndShapeRenderer {

    private static final long serialVersionUID = 1L;

    public EvoluzioneRitardi$APXYLineAndShapeRenderer() {
        super();
    }

    public EvoluzioneRitardi$APXYLineAndShapeRenderer(final boolean lines, final boolean shapes) {
        super(lines, shapes);
    }

    /**
     * Any change made here affects tooltips and clickable hotspots for every plotted point.
     */
    @Override
    protected void addEntity(final EntityCollection entities, final Shape hotspot, final XYDataset dataset,
                             final int series, final int item, final double entityX, final double entityY) {
        super.addEntity(entities, hotspot, dataset, series, item, entityX, entityY);
    }

}
