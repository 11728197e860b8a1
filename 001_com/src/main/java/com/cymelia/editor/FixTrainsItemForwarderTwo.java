/*
 * Passes each item state change to TrainMergeDialog.onFixTrain1Changed on the dialog given at
 * construction, with no logic of its own.
 */
package com.cymelia.editor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class FixTrainsItemForwarderTwo implements ItemListener {

    final TrainMergeDialog target;

    FixTrainsItemForwarderTwo(TrainMergeDialog target) {
        this.target = target;
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
        target.onFixTrain1Changed(event);
    }
}
