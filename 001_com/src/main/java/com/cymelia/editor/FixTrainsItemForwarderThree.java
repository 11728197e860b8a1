/*
 * Passes each item state change to TrainMergeDialog.onFixTrain2Changed on the dialog given at
 * construction, with no logic of its own.
 */
package com.cymelia.editor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class FixTrainsItemForwarderThree implements ItemListener {

    final TrainMergeDialog target;

    FixTrainsItemForwarderThree(TrainMergeDialog target) {
        this.target = target;
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
        target.onFixTrain2Changed(event);
    }
}
