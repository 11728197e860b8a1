/*
 * Adapts the panel's chooseYFont to ActionListener, passing each action event through unchanged.
 */
package com.cymelia.fondamentali.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class YFontRelay implements ActionListener {

    final ChartPropertiesPanel target;

    YFontRelay(final ChartPropertiesPanel target) {
        // Set once and never reassigned, so every event reaches this same panel.
        this.target = target;
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        this.target.chooseYFont(event);
    }

}
