/*
 * Forwards a cancel button's action event unchanged to the MultiEdgeEditor given at construction,
 * which handles it in onCancelAction.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelActionListener2 implements ActionListener {

	final MultiEdgeEditor mul;

	CancelActionListener2(MultiEdgeEditor multiEdgeEdit) {
		this.mul = multiEdgeEdit;
	}

	@Override
	public void actionPerformed(ActionEvent ae) {

		mul.onCancelAction(ae);
	}
}
