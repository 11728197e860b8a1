/*
 * Action listener that forwards each action event, unchanged, to the composition panel's
 * onEditClicked handler.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ModeActionListener implements ActionListener {

    final TimetableFrame compositionPanel;

    ModeActionListener(TimetableFrame compositionPanel) {
        this.compositionPanel = compositionPanel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        compositionPanel.onEditClicked(e);
    }
}
