/*
 * Runs the frame's carica method on a SwingWorker background thread once the worker is executed,
 * so the calling thread is not held; the result is always null.
 */
package com.cymelia.importazioni.queenslandrail.vizirail;

import javax.swing.SwingWorker;

public class ViziRailImportThread extends SwingWorker {

    private ViziRailImportFrame importFrame;

    public ViziRailImportThread(ViziRailImportFrame importFrame) {
        this.importFrame = importFrame;
    }

    @Override
    protected Object doInBackground() {
        importFrame.carica();
        return null;
    }

}
