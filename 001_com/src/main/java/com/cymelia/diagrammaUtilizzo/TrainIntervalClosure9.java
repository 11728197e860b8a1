/*
 * Action listener that forwards each action event, unchanged, to the
 * jRadioButtonForwardActionPerformed handler of the TrainInterval given to its constructor, adding
 * no logic.
 */
package com.cymelia.diagrammaUtilizzo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TrainIntervalClosure9 implements ActionListener {
    final TrainInterval trainInterval;

    TrainIntervalClosure9(TrainInterval trainInterval) {
        this.trainInterval = trainInterval;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        trainInterval.jRadioButtonForwardActionPerformed(event);
    }
}
