/*
 * Forwards key-press events to the given panel's formKeyPressed; key release and typed events are
 * ignored.
 */
package com.cymelia.occupazioneBinari;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class PlatformOccupationHorizontalGraphPanelClosure4 extends KeyAdapter {

    final PlatformOccupationHorizontalGraphPanel panel;

    PlatformOccupationHorizontalGraphPanelClosure4(PlatformOccupationHorizontalGraphPanel panel) {
        this.panel = panel;
    }

    @Override
    public void keyPressed(KeyEvent evt) {
        panel.formKeyPressed(evt);
    }
}
