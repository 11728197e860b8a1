/*
 * Passes each action event to TrainMergeDialog.onOkClicked on the dialog given at construction,
 * adding no logic of its own.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FixTrainsActionForwarderTwo implements ActionListener {

    final TrainMergeDialog target;

    FixTrainsActionForwarderTwo(TrainMergeDialog target) {
        this.target = target;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        target.onOkClicked(event);
    }
}
