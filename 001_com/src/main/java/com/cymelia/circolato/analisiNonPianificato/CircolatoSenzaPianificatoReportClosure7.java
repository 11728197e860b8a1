/*
 * Listens to the lifecycle callbacks of a background report worker and mirrors them on the owning
 * report's progress bar and its Analyze and Cancel buttons. When the worker finishes or is
 * cancelled, it resets the bar to 0 with a status text, re-enables Analyze, disables Cancel and
 * drops the report's worker reference. Progress updates write the step name, percentage and
 * current slice into the bar. A reported Throwable asks the user whether to continue, and errors
 * show a message dialog and re-enable Analyze.
 */
package com.cymelia.circolato.analisiNonPianificato;

import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.tasks.OnEvent;
import com.cymelia.strutture.IDatiTipoCodice;

import java.io.File;
import java.sql.Connection;
import java.time.LocalDate;

/**
 *
 * Swing worker handling the Circolato Senza Pianificato report generation.
 * Updates the progress bar and the analyze and cancel buttons of the report.
 */
class CircolatoSenzaPianificatoReportClosure7 extends ReportOutputCreatorWorker {

    final CircolatoSenzaPianificatoReport report;

    CircolatoSenzaPianificatoReportClosure7(CircolatoSenzaPianificatoReport report, File file, Connection connection, int idScenario, LocalDate minDate, IDatiTipoCodice tipocodice, ReportInputModel reportInputModel) {
        super(file, connection, idScenario,minDate, tipocodice, reportInputModel);
        this.report = report;
    }

    @Override
    protected void onDone(ReportOutputModel reportOutputModel) {
        report.jButtonAnalyze.setEnabled(true);
        report.jButtonCancel.setEnabled(false);
        report.jProgressBar1.setValue(0);
        report.jProgressBar1.setString("Done");
        // Clearing the reference marks on the report that no worker is running any more.
        this.report.swingWorker = null;

    }

    @Override
    protected void onCancelled() {
        report.jButtonAnalyze.setEnabled(true);
        report.jButtonCancel.setEnabled(false);
        report.jProgressBar1.setValue(0);
        report.jProgressBar1.setString("Cancelled");
        this.report.swingWorker = null;
    }

    @Override
    protected void onProgress(int progress, int percent, boolean indeterminate, int active, String name, String currentSlice) {
        report.jProgressBar1.setValue(progress);
        report.jProgressBar1.setIndeterminate(indeterminate);
        // A null slice is printed as an empty string, so name "Load", percent 40 and no slice give
        // "Load (40%) " with a trailing space.
        report.jProgressBar1.setString(String.format("%s (%d%%) %s", name, percent, currentSlice == null ? "" : currentSlice));
    }

    @OnEvent
    protected void onEvent(Throwable exception) {

        // Only a No answer cancels the worker; any other result from the dialog lets it keep
        // running.
        int i = Dialogs.askChoiceWithOptions(this.report, exception.getMessage() + "\n Continue?", "Error", Dialogs.YES_NO_OPTION_TYPE, Dialogs.ERROR_MESSAGE_TYPE);
        if (i == Dialogs.NO_RESULT) {
            cancel(true);
        }
    }

    @Override
    protected void onError(RuntimeException exception) {
                // Only Analyze is touched here, so Cancel and the report's worker reference keep
                // the values they had when the error arrived.
                Dialogs.showMessageWithType(this.report, exception.getMessage(), "Error", Dialogs.ERROR_MESSAGE_TYPE);
        report.jButtonAnalyze.setEnabled(true);
    }
}
