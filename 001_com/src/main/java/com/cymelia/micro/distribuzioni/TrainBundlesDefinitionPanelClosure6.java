/*
 * Passes mouse clicks to the panel's tree click handler; other mouse events fall through to the
 * empty MouseAdapter methods and are ignored.
 */
package com.cymelia.micro.distribuzioni;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TrainBundlesDefinitionPanelClosure6 extends MouseAdapter {
	
	private final TrainBundlesDefinitionPanel panel;

	TrainBundlesDefinitionPanelClosure6(final TrainBundlesDefinitionPanel panel) {
		this.panel = panel;
	}

	@Override
	public void mouseClicked(final MouseEvent evt) {
		panel.jTreeInizialeMouseClicked(evt);
	}

}
