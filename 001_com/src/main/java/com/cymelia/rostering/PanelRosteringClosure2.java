/*
 * Forwards mouse wheel events to the panel's formMouseWheelMoved handler.
 */
package com.cymelia.rostering;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

class PanelRosteringClosure2 implements MouseWheelListener {

	final PanelRostering panel;

	PanelRosteringClosure2(PanelRostering panel0) {
		panel = panel0;
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		panel.formMouseWheelMoved(e);
	}

}
