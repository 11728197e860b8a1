/*
 * Resize listener that passes each resize event unchanged to the panel's formComponentResized,
 * keeping no state of its own.
 */
package com.cymelia.fondamentali.grafica;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Forwards resizes to the panel.
 */
class FormComponentListener extends ComponentAdapter {
    final LayerPanel panel;

    FormComponentListener(LayerPanel panel) {
        this.panel = panel;
    }

    @Override
    public void componentResized(ComponentEvent e) {
        panel.formComponentResized(e);
    }
}
