package com.cymelia.scenari;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs the comparison of ConfrontoReti away from the event thread; the progress dialog shows
 * its advance and is told by confronta when the work is done.
 */
class ThreadConfronto extends Thread {

	final ConfrontoReti confrontoReti;
	final JDialogConfrontoReti dialog;

	ThreadConfronto(ConfrontoReti confrontoReti, JDialogConfrontoReti dialog) {
		this.confrontoReti = confrontoReti;
		this.dialog = dialog;
	}

	@Override
	public void run() {
		try {
			// Runs off the event thread, so any Swing update made from confronta belongs on the
			// event thread.
			confrontoReti.confronta(dialog);
		} catch (SQLException ex) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
		}
	}
}
