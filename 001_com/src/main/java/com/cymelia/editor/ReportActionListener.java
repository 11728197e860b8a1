/*
 * Action listener that forwards each action event, unchanged, to the composition panel's
 * onDeleteClicked handler despite its name.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReportActionListener implements ActionListener {

    final TimetableFrame compositionPanel;

    ReportActionListener(TimetableFrame compositionPanel) {
        this.compositionPanel = compositionPanel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        compositionPanel.onDeleteClicked(e);
    }
}
