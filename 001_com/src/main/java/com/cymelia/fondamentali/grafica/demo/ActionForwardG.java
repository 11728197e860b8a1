/*
 * Passes each action event it receives, unchanged, to applyCoordinates on the TestFrame given at
 * construction.
 */
package com.cymelia.fondamentali.grafica.demo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionForwardG implements ActionListener {

	final TestFrame target;

	ActionForwardG(TestFrame target) {
		this.target = target;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		target.applyCoordinates(e);
	}

}
