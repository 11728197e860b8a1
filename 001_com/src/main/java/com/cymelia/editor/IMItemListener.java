/*
 * Relays item changes of the IM change radio button to the editor, which enables the IM combo box
 * only while that button is selected.
 */
package com.cymelia.editor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class IMItemListener implements ItemListener {

	final MultiEdgeEditor mul;

	IMItemListener(MultiEdgeEditor multiEdgeEdit) {
		this.mul = multiEdgeEdit;
	}

	@Override
	public void itemStateChanged(ItemEvent ie) {

		mul.onIMSelectToggled(ie);
	}
}
