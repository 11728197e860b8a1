/*
 * Wheel listener that hands every wheel event unchanged to the panel's formMouseWheelMoved, so the
 * panel alone decides what scrolling does.
 */
package com.cymelia.fondamentali.grafica;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

/**
 * Forwards wheel turns to the panel.
 */
class FormMouseWheelListener implements MouseWheelListener {
    final LayerPanel panel;

    FormMouseWheelListener(LayerPanel panel) {
        this.panel = panel;
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        panel.formMouseWheelMoved(e);
    }
}
