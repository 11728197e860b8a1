/*
 * Forwards mouse drag events to the panel's formMouseDragged handler.
 */
package com.cymelia.rostering;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class PanelRosteringClosure extends MouseMotionAdapter {

	final PanelRostering panel;

	PanelRosteringClosure(PanelRostering panel0) {
		panel = panel0;
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		panel.formMouseDragged(e);
	}

}
