/*
 * Checks the configured server without importing anything. For each day the scenario asks to
 * import, it requests the size of that day's orario file and reports the outcome as a line of text
 * in the form's output area. The done, error and cancel callbacks then restore the form's buttons
 * and clear its worker reference, so another run can start.
 */
package com.cymelia.importazioni.FNM;

import com.cymelia.fondamentali.tasks.OnEvent;
import com.cymelia.fondamentali.tasks.ProgressWorker;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.sql.Date;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

/**
 * Background worker for testing connectivity with the server.
 */
class AutoImportFNMClosure11 extends ProgressWorker<Object> {
	final AutoImportFNM autoImport;

	AutoImportFNMClosure11(AutoImportFNM autoImport) {
		this.autoImport = autoImport;
	}

	/**
	 * Marks the form valid, which enables start and save; reset and test are re-enabled in every
	 * outcome.
	 */
	@Override
	protected void onDone(Object result) {
		autoImport.jTextAreaOutput.append("Test passed");

		autoImport.valid = true;
		autoImport.jButtonStartImport.setEnabled(autoImport.valid);
		autoImport.jButtonSave.setEnabled(autoImport.valid);
		autoImport.jButtonReset.setEnabled(true);
		autoImport.jButtonTest.setEnabled(true);
		autoImport.worker = null;
	}

	/**
	 * Any exception escaping doInBackground lands here and clears valid, which disables start and
	 * save.
	 */
	@Override
	protected void onError(RuntimeException exception) {
		autoImport.jTextAreaOutput.append("Test failed: " + exception.getLocalizedMessage());

		autoImport.valid = false;
		autoImport.jButtonStartImport.setEnabled(autoImport.valid);
		autoImport.jButtonSave.setEnabled(autoImport.valid);
		autoImport.jButtonReset.setEnabled(true);
		autoImport.jButtonTest.setEnabled(true);
		autoImport.worker = null;
	}

	/**
	 * Cancellation leaves valid as it was, so start and save go back to their state before the
	 * test.
	 */
	@Override
	protected void onCancelled() {
		autoImport.jButtonStartImport.setEnabled(autoImport.valid);
		autoImport.jButtonSave.setEnabled(autoImport.valid);
		autoImport.jButtonReset.setEnabled(true);
		autoImport.jButtonTest.setEnabled(true);
		autoImport.worker = null;
	}

	@Override
	protected void onProgress(int total, int subTotal, boolean indeterminate,
	                          int stage, String stageDesc, String message) {

		autoImport.jProgressBarStage.setValue(subTotal);
		autoImport.jProgressBarStage.setIndeterminate(indeterminate);

		autoImport.jProgressBarTotal.setValue(total);

		// When indeterminate, stageDesc itself is the format and the extra arguments are ignored;
		// otherwise stageDesc "Download", subTotal 40 and a null message give "Download (40%) ",
		// because a null message becomes an empty string.
		autoImport.jProgressBarStage.setString(String.format(
				indeterminate ? stageDesc : "%s (%d%%) %s",
				stageDesc, subTotal, (message == null ? "" : message)));

		autoImport.jProgressBarTotal.setString(String.format("%d%%", total));
	}

	@Override
	protected Object doInBackground() {
		publish("Test started");

		URL serverUrl = autoImport.getServerURL();

		Map prop = autoImport.trenoBase.getScenarioData("AutoImportFNM");
		Date start = autoImport.trenoBase.scenario.dataInizio;
		Date end = autoImport.trenoBase.scenario.dataFine;
		List<LocalDate> days = autoImport.getDaysToImport(prop, start, end);

		autoImport.jTextAreaOutput.append("Days to download:\n");

		// A missing or unreachable file is only reported and the loop moves on to the next day, so
		// doInBackground still returns normally and onDone runs.
		for (LocalDate day : days) {
			URL file = autoImport.getFileUrl(serverUrl, "orario", day);
			try {
				// FileNotFoundException is a subclass of IOException, so it must be caught first
				// to get its own message; the returned size itself is not used.
				AutoImportFNM.getFileSize(file);
				publish("  orario/" + day + ": OK");
			} catch (FileNotFoundException e) {
				publish("  orario/" + day + ": Failed, file not found");
			} catch (IOException e) {
				publish("  orario/" + day + ": Failed, " + e.getLocalizedMessage());
			}
		}

		return null;
	}

	@OnEvent
	public void onEvent(String event) {
		autoImport.jTextAreaOutput.append(event + "\n");
	}
}
