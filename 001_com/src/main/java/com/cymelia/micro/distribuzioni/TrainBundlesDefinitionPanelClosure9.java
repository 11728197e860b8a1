/*
 * Forwards every action event it receives to the panel's handler for removing empty bundles,
 * keeping only the panel reference and adding no logic.
 */
package com.cymelia.micro.distribuzioni;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TrainBundlesDefinitionPanelClosure9 implements ActionListener {
	
	private final TrainBundlesDefinitionPanel panel;

	TrainBundlesDefinitionPanelClosure9(final TrainBundlesDefinitionPanel panel) {
		this.panel = panel;
	}

	@Override
	public void actionPerformed(final ActionEvent evt) {
		panel.jButtonRimuoviBundleVuotiActionPerformed(evt);
	}

}
