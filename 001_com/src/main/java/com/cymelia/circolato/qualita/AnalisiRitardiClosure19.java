/*
 * Action listener that forwards every action event unchanged to AnalisiRitardi's group browse-file
 * handler, keeping the handling in the window class.
 */
package com.cymelia.circolato.qualita;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AnalisiRitardiClosure19 implements ActionListener {	
	final AnalisiRitardi analisiRitardi;
	
	AnalisiRitardiClosure19(AnalisiRitardi ritardi) {
		analisiRitardi = ritardi;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		analisiRitardi.jButtonBrowseFileGroupActionPerformed(evt);
	}
}
