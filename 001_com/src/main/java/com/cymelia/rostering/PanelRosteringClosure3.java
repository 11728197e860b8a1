/*
 * Forwards mouse presses and releases to the panel's formMousePressed and formMouseReleased
 * handlers; other mouse events do nothing.
 */
package com.cymelia.rostering;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PanelRosteringClosure3 extends MouseAdapter {

	final PanelRostering panel;

	PanelRosteringClosure3(PanelRostering panel0) {
		panel = panel0;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		panel.formMousePressed(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		panel.formMouseReleased(e);
	}

}
