/*
 * Action listener that forwards each action event, unchanged, to the
 * jCheckBoxIncludePassingActionPerformed handler of the TrainInterval given to its constructor,
 * adding no logic.
 */
package com.cymelia.diagrammaUtilizzo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TrainIntervalClosure11 implements ActionListener {
    final TrainInterval trainInterval;

    TrainIntervalClosure11(TrainInterval trainInterval) {
        this.trainInterval = trainInterval;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        trainInterval.jCheckBoxIncludePassingActionPerformed(event);
    }
}
