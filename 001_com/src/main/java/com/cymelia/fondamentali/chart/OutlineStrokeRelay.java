/*
 * Adapts the panel's chooseOutlineStroke to ActionListener, passing each action event through
 * unchanged.
 */
package com.cymelia.fondamentali.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OutlineStrokeRelay implements ActionListener {

    final ChartPropertiesPanel target;

    OutlineStrokeRelay(final ChartPropertiesPanel target) {
        // Set once and never reassigned, so every event reaches this same panel.
        this.target = target;
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        this.target.chooseOutlineStroke(event);
    }

}
