/*
 * Runs TrilogyManager.run for a TrenoBase task on a background thread, storing a TrilogyException
 * rather than throwing it. done, which SwingWorker runs on the event dispatch thread, then passes
 * that error (null on success) to the task's showAutostartError and refreshes TrilogyManager's
 * timestamps.
 */
package com.cymelia.editor;

import com.cymelia.micro.TrilogyException;
import com.cymelia.micro.TrilogyManager;

import javax.swing.SwingWorker;

class TrilogyWorker extends SwingWorker {
    private TrenoBase task;
    private TrilogyException error;

    public TrilogyWorker(TrenoBase task) {
        this.task = task;
    }

    public TrilogyException getError() {
        return error;
    }

    protected Object doInBackground() {
        try {
            TrilogyManager.run(task);
        } catch (TrilogyException ex) {
            this.error = ex;
        }

        return null;
    }

    protected void done() {
        // mostra eventuale messaggio di errore
        task.showAutostartError(error);

        try {
            TrilogyManager.updateTimestamps();
        } catch (TrilogyException ex1) {
        }
    }
}
