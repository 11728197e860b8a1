/*
 * Relays item changes of the length change radio button to the editor, which enables the length
 * spinner only while that button is selected.
 */
package com.cymelia.editor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class LengthItemListener implements ItemListener {

	final MultiEdgeEditor mul;

	LengthItemListener(MultiEdgeEditor multiEdgeEdit) {
		this.mul = multiEdgeEdit;
	}

	@Override
	public void itemStateChanged(ItemEvent ie) {

		mul.onLengthSelectToggled(ie);
	}
}
