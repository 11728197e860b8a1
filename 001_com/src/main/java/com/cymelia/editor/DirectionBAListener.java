package com.cymelia.editor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Forwards every item event of the BA direction button to TrainMergeDialog.updateStopTimeBA.
 */
class DirectionBAListener implements ItemListener {

    final TrainMergeDialog target;

    DirectionBAListener(TrainMergeDialog target) {
        this.target = target;
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
        // The event is passed on whatever its state, so updateStopTimeBA also sees deselections.
        target.updateStopTimeBA(event);
    }
}
