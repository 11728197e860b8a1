/*
 * Passes OK clicks to the editor, which saves the chosen changes and closes only if its edge-type
 * sequence check passes.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkActionListener implements ActionListener {

	final MultiEdgeEditor mul;

	OkActionListener(MultiEdgeEditor multiEdgeEdit) {
		this.mul = multiEdgeEdit;
	}

	@Override
	public void actionPerformed(ActionEvent ae) {

		mul.onOkAction(ae);
	}
}
