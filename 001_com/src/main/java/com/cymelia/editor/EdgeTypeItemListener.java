/*
 * Forwards item changes of the edge-type change radio button to the editor, which enables the
 * edge-type combo box only while that button is selected.
 */
package com.cymelia.editor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class EdgeTypeItemListener implements ItemListener {

	final MultiEdgeEditor mul;

	EdgeTypeItemListener(MultiEdgeEditor multiEdgeEdit) {
		this.mul = multiEdgeEdit;
	}

	@Override
	public void itemStateChanged(ItemEvent ie) {

		mul.onEdgeTypeSelectToggled(ie);
	}
}
