/*
 * Window adapter that overrides only windowClosing and forwards it to AnalisiRitardi's closing
 * handler; other window events are ignored.
 */
package com.cymelia.circolato.qualita;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class AnalisiRitardiClosure5 extends WindowAdapter {
	final AnalisiRitardi analisiRitardi;
	
	AnalisiRitardiClosure5(AnalisiRitardi ritardi) {
		analisiRitardi = ritardi;
	}

	@Override
	public void windowClosing(WindowEvent evt) {
		analisiRitardi.formWindowClosing(evt);
	}
}
