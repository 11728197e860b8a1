/*
 * Adapts the panel's onXAutoRangeChanged to ItemListener, passing each item event through
 * unchanged.
 */
package com.cymelia.fondamentali.chart;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class XAutoRangeRelay implements ItemListener {

    final ChartPropertiesPanel target;

    XAutoRangeRelay(final ChartPropertiesPanel target) {
        this.target = target;
    }

    @Override
    public void itemStateChanged(final ItemEvent event) {
        // Selection and deselection are both forwarded, so any check of the new state is left to
        // the panel method.
        this.target.onXAutoRangeChanged(event);
    }

}
