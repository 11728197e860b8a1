package com.cymelia.importazioni.NetworkRail.CIF;

import com.cymelia.fondamentali.tasks.OnEvent;
import com.cymelia.fondamentali.tasks.ProgressWorker;

import java.text.MessageFormat;

/**
 * A worker to import a CIF file, updating the gui components of the
 * ImportaCIF form.
 *
 * @see ImportaCIFTask
 */
class ImportaCIFClosure20 extends ProgressWorker<String> {

    final ImportaCIFParametri parametri;
    final ImportaCIF owner;

    ImportaCIFClosure20(ImportaCIF owner, int progressLevels, int[] subTasks,
            ImportaCIFParametri parametri) {
        super(progressLevels, subTasks);
        this.owner = owner;
        this.parametri = parametri;
    }

    @Override
    protected void onDone(String result) {
        owner.isImporting = false;
        owner.jButtonCarica.setEnabled(true);
        owner.jButtonAnnulla.setEnabled(true);
        owner.jProgressBar.setVisible(false);
        owner.jLabelStatus.setVisible(true);
        // The completion text comes from the owner's testi bundle, with the import result string
        // filled in as MessageFormat argument {0}.
        owner.jLabelStatus.setText(
                MessageFormat.format(
                        owner.testi.getString("ImportaCIF.completato"),
                        result));
        owner.worker = null;
        owner.log = null;
    }

    @Override
    protected void onError(RuntimeException ex) {
        owner.isImporting = false;
        owner.jButtonCarica.setEnabled(true);
        owner.jProgressBar.setVisible(false);
        owner.jLabelStatus.setVisible(true);
        // If the exception carries no message, string concatenation shows the word null after the
        // Error prefix.
        owner.jLabelStatus.setText("<html><font color=red>Error: " + ex.getMessage());
        owner.worker = null;
        owner.log = null;
    }

    @Override
    protected void onCancelled() {
        owner.isImporting = false;
        owner.jButtonCarica.setEnabled(true);
        owner.jButtonAnnulla.setEnabled(true);
        owner.jLabelStatus.setText("<html><font color=orange>Cancelled");
        owner.jProgressBar.setVisible(false);
        owner.jLabelStatus.setVisible(true);
        owner.jLabelStatus.setText("");
        owner.worker = null;
        owner.log = null;
    }

    @Override
    protected void onInterruptibleChanged(boolean newValue) {
        // The cancel button is enabled only while the worker reports that the import can be
        // interrupted.
        owner.jButtonAnnulla.setEnabled(newValue);
    }

    @Override
    protected void onProgress(
            int value,
            int max,
            boolean indeterminate,
            int retryCount,
            String text,
            String statusString) {
        owner.jProgressBar.setValue(value);
        owner.jProgressBar.setString(statusString);
        owner.jProgressBar.setStringPainted(true);
    }

    @OnEvent
    public void onEvent(String description) {
        owner.addEvent(description);
    }

    @Override
    protected String doInBackground() {
        // The task gets getProgressUpdater() for progress reporting and this::publish as its sink
        // for event descriptions.
        ImportaCIFTask task = new ImportaCIFTask(
                parametri,
                owner.trenoBase.scenario,
                owner.interfacciaOrario,
                getProgressUpdater(),
                this::publish);
        // Set just before the import runs; each of the completion handlers above resets it to
        // false.
        owner.isImporting = true;
        return task.doImport(owner.file, owner.file.getName());
    }
}
