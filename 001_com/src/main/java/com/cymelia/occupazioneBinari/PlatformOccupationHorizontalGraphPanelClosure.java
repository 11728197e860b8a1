/*
 * Passes mouse-drag events to the given panel's formMouseDragged; it holds no state beyond that
 * panel reference.
 */
package com.cymelia.occupazioneBinari;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class PlatformOccupationHorizontalGraphPanelClosure extends MouseMotionAdapter {

    final PlatformOccupationHorizontalGraphPanel panel;

    PlatformOccupationHorizontalGraphPanelClosure(PlatformOccupationHorizontalGraphPanel panel) {
        this.panel = panel;
    }

    @Override
    public void mouseDragged(MouseEvent evt) {
        panel.formMouseDragged(evt);
    }
}
