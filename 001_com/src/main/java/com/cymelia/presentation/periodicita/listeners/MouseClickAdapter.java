/*
 * Passes every mouse click it receives, whatever its click count, to the frame's
 * onPreviewDoubleClick handler; no filtering happens here.
 */
package com.cymelia.presentation.periodicita.listeners;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class MouseClickAdapter extends MouseAdapter {
    final SectionalRunningTimesFrame dialog;

    MouseClickAdapter(SectionalRunningTimesFrame dialog) {
        this.dialog = dialog;
    }

    @Override
    public void mouseClicked(MouseEvent mouseEvent) {
        dialog.onPreviewDoubleClick(mouseEvent);
    }
}
