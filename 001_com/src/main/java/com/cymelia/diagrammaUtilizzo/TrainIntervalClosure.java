/*
 * Window listener that passes each window-closing event, unchanged, to the formWindowClosing
 * handler of the TrainInterval given to its constructor.
 */
package com.cymelia.diagrammaUtilizzo;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class TrainIntervalClosure extends WindowAdapter {
    final TrainInterval trainInterval;

    TrainIntervalClosure(TrainInterval trainInterval) {
        this.trainInterval = trainInterval;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        trainInterval.formWindowClosing(event);
    }
}
