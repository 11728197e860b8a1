/*
 * Item listener that forwards each item-state change, unchanged, to the
 * jRadioButtonEdgeItemStateChanged handler of the TrainInterval given to its constructor, adding
 * nothing.
 */
package com.cymelia.diagrammaUtilizzo;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class TrainIntervalClosure5 implements ItemListener {
    final TrainInterval trainInterval;

    TrainIntervalClosure5(TrainInterval trainInterval) {
        this.trainInterval = trainInterval;
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
        trainInterval.jRadioButtonEdgeItemStateChanged(event);
    }
}
