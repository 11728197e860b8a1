/*
 * Passes each item state change to TrainMergeDialog.onAddStopTimeChanged on the dialog given at
 * construction, with no logic of its own.
 */
package com.cymelia.editor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class FixTrainsItemForwarder implements ItemListener {

    final TrainMergeDialog target;

    FixTrainsItemForwarder(TrainMergeDialog target) {
        this.target = target;
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
        target.onAddStopTimeChanged(event);
    }
}
