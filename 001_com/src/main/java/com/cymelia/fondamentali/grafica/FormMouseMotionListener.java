/*
 * Motion listener that relays each drag and move event unchanged to the panel's formMouseDragged
 * and formMouseMoved; any filtering or state lives in the panel.
 */
package com.cymelia.fondamentali.grafica;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

/**
 * Forwards mouse moves and drags to the panel.
 */
class FormMouseMotionListener implements MouseMotionListener {
    final LayerPanel panel;

    FormMouseMotionListener(LayerPanel panel) {
        this.panel = panel;
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        panel.formMouseDragged(e);
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        panel.formMouseMoved(e);
    }
}
