/*
 * Adapts the panel's onYAutoRangeChanged to ItemListener, passing each item event through
 * unchanged.
 */
package com.cymelia.fondamentali.chart;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class YAutoRangeRelay implements ItemListener {

    final ChartPropertiesPanel target;

    YAutoRangeRelay(final ChartPropertiesPanel target) {
        this.target = target;
    }

    @Override
    public void itemStateChanged(final ItemEvent event) {
        // Both selected and deselected changes arrive here, so the panel method sees every toggle.
        this.target.onYAutoRangeChanged(event);
    }

}
