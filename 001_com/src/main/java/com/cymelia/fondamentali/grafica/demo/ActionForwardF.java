/*
 * Passes each action event it receives, unchanged, to showErrorMessage on the TestFrame given at
 * construction.
 */
package com.cymelia.fondamentali.grafica.demo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionForwardF implements ActionListener {

	final TestFrame target;

	ActionForwardF(TestFrame target) {
		this.target = target;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		target.showErrorMessage(e);
	}

}
