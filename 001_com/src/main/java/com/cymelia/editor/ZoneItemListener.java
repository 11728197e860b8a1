/*
 * Item listener that forwards each selection or deselection event, unchanged, to the composition
 * panel's onStazioneSelected handler.
 */
package com.cymelia.editor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ZoneItemListener implements ItemListener {

    final TimetableFrame compositionPanel;

    ZoneItemListener(TimetableFrame compositionPanel) {
        this.compositionPanel = compositionPanel;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        compositionPanel.onStazioneSelected(e);
    }
}
