/*
 * Forwards every action event it receives to the panel's add-folder handler; the listener adds no
 * logic and keeps only the panel reference.
 */
package com.cymelia.micro.distribuzioni;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TrainBundlesDefinitionPanelClosure implements ActionListener {
	
	private final TrainBundlesDefinitionPanel panel;

	TrainBundlesDefinitionPanelClosure(final TrainBundlesDefinitionPanel panel) {
		this.panel = panel;
	}

	@Override
	public void actionPerformed(final ActionEvent evt) {
		panel.jMenuItemAddFolderActionPerformed(evt);
	}

}
