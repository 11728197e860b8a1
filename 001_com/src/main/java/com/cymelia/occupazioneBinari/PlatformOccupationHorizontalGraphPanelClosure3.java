/*
 * Forwards mouse press and release events to the panel's formMousePressed and formMouseReleased;
 * other mouse callbacks do nothing.
 */
package com.cymelia.occupazioneBinari;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PlatformOccupationHorizontalGraphPanelClosure3 extends MouseAdapter {

    final PlatformOccupationHorizontalGraphPanel panel;

    PlatformOccupationHorizontalGraphPanelClosure3(PlatformOccupationHorizontalGraphPanel panel) {
        this.panel = panel;
    }

    @Override
    public void mousePressed(MouseEvent evt) {
        panel.formMousePressed(evt);
    }

    @Override
    public void mouseReleased(MouseEvent evt) {
        panel.formMouseReleased(evt);
    }
}
