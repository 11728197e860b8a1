/*
 * Action listener that sends each action event, as received, to AnalisiRitardi's
 * load-configuration handler, which holds the loading logic.
 */
package com.cymelia.circolato.qualita;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AnalisiRitardiClosure8 implements ActionListener {	
	final AnalisiRitardi analisiRitardi;
	
	AnalisiRitardiClosure8(AnalisiRitardi ritardi) {
		analisiRitardi = ritardi;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		analisiRitardi.jButtonLoadConfigurationActionPerformed(evt);
	}
}
