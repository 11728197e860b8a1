/*
 * Sends every mouse click it receives, unchanged, to the frame's onPreviewSelected handler; the
 * adapter keeps no state beyond the frame reference.
 */
package com.cymelia.presentation.periodicita.listeners;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TableMouseAdapter extends MouseAdapter {
    final SectionalRunningTimesFrame dialog;

    TableMouseAdapter(SectionalRunningTimesFrame dialog) {
        this.dialog = dialog;
    }

    @Override
    public void mouseClicked(MouseEvent mouseEvent) {
        dialog.onPreviewSelected(mouseEvent);
    }
}
