/*
 * Worker that exports the configuration to a file. The export runs off the event thread, published
 * progress strings are appended to the log on the event thread, and completion unlocks the window
 * and marks the log done.
 */
package com.cymelia.circolato.qualita;

import java.io.File;
import java.util.List;

import javax.swing.SwingWorker;

class AnalisiRitardiClosure34 extends SwingWorker<Object, String> {
	final File exportedFile;
	final AnalisiRitardi analisiRitardi;
	
	AnalisiRitardiClosure34(AnalisiRitardi ritardi, File newFile) {
		analisiRitardi = ritardi;
		exportedFile = newFile;
	}

	@Override
	protected Object doInBackground() {
		try {
			analisiRitardi.configuration.export(analisiRitardi.interfacciaOrario, analisiRitardi.trenoBase.scenario,
					analisiRitardi.con, exportedFile, s -> { publish(s); } );
		} catch (Exception e) {
			// The failure is caught and logged, so done() still runs and the window is unlocked
			// whether or not the export succeeded.
			publish("Fatal error: " + e.getMessage());
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void done() {
		analisiRitardi.sblocca();
		if (analisiRitardi.log != null) {
			analisiRitardi.log.markCompleted();
		}
	}

	@Override
	protected void process(List<String> outputMessages) {
		if (analisiRitardi.log != null) {
			for (String m : outputMessages)
				analisiRitardi.log.appendMessage(m);
		}
	}
}
