/*
 * Passes both key presses and key releases to the panel's tree key handlers; typed keys reach the
 * empty KeyAdapter method and are ignored.
 */
package com.cymelia.micro.distribuzioni;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class TrainBundlesDefinitionPanelClosure8 extends KeyAdapter {
	
	private final TrainBundlesDefinitionPanel panel;

	TrainBundlesDefinitionPanelClosure8(final TrainBundlesDefinitionPanel panel) {
		this.panel = panel;
	}

	@Override
	public void keyPressed(final KeyEvent evt) {
		panel.jTreeInizialeKeyPressed(evt);
	}

	@Override
	public void keyReleased(final KeyEvent evt) {
		panel.jTreeInizialeKeyReleased(evt);
	}

}
