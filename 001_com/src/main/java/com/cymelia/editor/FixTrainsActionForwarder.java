/*
 * Passes each action event to TrainMergeDialog.onCancelClicked on the dialog given at
 * construction, adding no logic of its own.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FixTrainsActionForwarder implements ActionListener {

    final TrainMergeDialog target;

    FixTrainsActionForwarder(TrainMergeDialog target) {
        this.target = target;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        target.onCancelClicked(event);
    }
}
