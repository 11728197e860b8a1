/*
 * Adapts the panel's chooseYColor to ActionListener, passing each action event through unchanged.
 */
package com.cymelia.fondamentali.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class YColorRelay implements ActionListener {

    final ChartPropertiesPanel target;

    YColorRelay(final ChartPropertiesPanel target) {
        // The relay keeps no other state, so it only forwards to this panel.
        this.target = target;
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        this.target.chooseYColor(event);
    }

}
