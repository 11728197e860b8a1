/*
 * Item listener that forwards each item-state change, unchanged, to the
 * jRadioButtonCorridorItemStateChanged handler of the TrainInterval given to its constructor,
 * adding nothing.
 */
package com.cymelia.diagrammaUtilizzo;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class TrainIntervalClosure6 implements ItemListener {
    final TrainInterval trainInterval;

    TrainIntervalClosure6(TrainInterval trainInterval) {
        this.trainInterval = trainInterval;
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
        trainInterval.jRadioButtonCorridorItemStateChanged(event);
    }
}
