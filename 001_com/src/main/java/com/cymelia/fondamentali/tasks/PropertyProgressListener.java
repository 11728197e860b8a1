/*
 * Forwards each "progress" property change to the worker's single-argument onProgress, unboxing
 * the new value. Changes to any other property are ignored.
 */
package com.cymelia.fondamentali.tasks;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class PropertyProgressListener implements PropertyChangeListener {

    final ProgressWorker worker;

    PropertyProgressListener(ProgressWorker worker) {
        this.worker = worker;
    }

    @Override
    public void propertyChange(PropertyChangeEvent pce) {
        if ("progress".equals(pce.getPropertyName())) {
            worker.onProgress((Integer) pce.getNewValue());

        }
    }

}
