/*
 * Action listener bound to AnalisiRitardi; each action event goes straight to its browse-file
 * handler with no extra processing.
 */
package com.cymelia.circolato.qualita;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AnalisiRitardiClosure12 implements ActionListener {
	final AnalisiRitardi analisiRitardi;
	
	AnalisiRitardiClosure12(AnalisiRitardi ritardi) {
		analisiRitardi = ritardi;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		analisiRitardi.jButtonBrowseFileActionPerformed(evt);
	}
}
