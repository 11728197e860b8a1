/*
 * Forwards mouse-wheel events to the given panel's formMouseWheelMoved and keeps nothing but the
 * panel reference.
 */
package com.cymelia.occupazioneBinari;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

class PlatformOccupationHorizontalGraphPanelClosure2 implements MouseWheelListener {

    final PlatformOccupationHorizontalGraphPanel panel;

    PlatformOccupationHorizontalGraphPanelClosure2(PlatformOccupationHorizontalGraphPanel panel) {
        this.panel = panel;
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent evt) {
        panel.formMouseWheelMoved(evt);
    }
}
