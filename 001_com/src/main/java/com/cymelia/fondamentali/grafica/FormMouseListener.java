/*
 * Mouse listener that relays five mouse events, one to one, to the panel's matching form handler
 * methods, passing each event unchanged. It keeps no state and decides nothing itself, so all
 * handling lives in the panel.
 */
package com.cymelia.fondamentali.grafica;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards clicks, presses, releases and the mouse entering or leaving to the panel.
 */
class FormMouseListener extends MouseAdapter {
    final LayerPanel panel;

    FormMouseListener(LayerPanel panel) {
        this.panel = panel;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        panel.formMouseClicked(e);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        panel.formMousePressed(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        panel.formMouseReleased(e);
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        panel.formMouseEntered(e);
    }

    @Override
    public void mouseExited(MouseEvent e) {
        panel.formMouseExited(e);
    }
}
