/*
 * Runs the frame's startImport on a SwingWorker background thread, then calls the frame's done
 * after it returns, which SwingWorker does on the event thread.
 */
package com.cymelia.importazioni.california;

import javax.swing.SwingWorker;

class ImportaCircolatoCaliforniaThread extends SwingWorker {
    private ImportaCircolatoCalifornia parent;

    public ImportaCircolatoCaliforniaThread(ImportaCircolatoCalifornia parent) {
        this.parent = parent;
    }

    @Override
    protected Object doInBackground() {
        parent.startImport();
        return null;
    }

    @Override
    protected void done() {
        parent.done();
    }
}
