/*
 * Action listener that forwards each action event, unchanged, to the composition panel's
 * onNewClicked handler.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TrainActionListener implements ActionListener {

    final TimetableFrame compositionPanel;

    TrainActionListener(TimetableFrame compositionPanel) {
        this.compositionPanel = compositionPanel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        compositionPanel.onNewClicked(e);
    }

}
