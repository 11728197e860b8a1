/*
 * Passes each tree selection change to the panel's selection handler, keeping the panel reference
 * as its only state and adding no logic.
 */
package com.cymelia.micro.distribuzioni;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

class TrainBundlesDefinitionPanelClosure7 implements TreeSelectionListener {
	
	private final TrainBundlesDefinitionPanel panel;

	TrainBundlesDefinitionPanelClosure7(final TrainBundlesDefinitionPanel panel) {
		this.panel = panel;
	}

	@Override
	public void valueChanged(final TreeSelectionEvent evt) {
		panel.jTreeInizialeValueChanged(evt);
	}

}
