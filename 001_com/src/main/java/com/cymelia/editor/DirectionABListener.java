package com.cymelia.editor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Forwards every item event of the AB direction button to TrainMergeDialog.updateStopTimeAB.
 */
class DirectionABListener implements ItemListener {

    final TrainMergeDialog target;

    DirectionABListener(TrainMergeDialog target) {
        this.target = target;
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
        // The event is passed on whatever its state, so updateStopTimeAB also sees deselections.
        target.updateStopTimeAB(event);
    }
}
