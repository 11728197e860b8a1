/*
 * Passes every action event to the dialog given at construction by calling its
 * chooseBackgroundColor with that event.
 */
package com.cymelia.fondamentali.grafica;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ForwardingActionListener implements ActionListener {

	final LabelEditorDialog target;

	ForwardingActionListener(LabelEditorDialog dialog) {
		target = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		target.chooseBackgroundColor(evt);
	}

}
