/*
 * Forwards the set-active-from-group button's events to the owning CollectionsFrame, which sets
 * collection flags from a chosen group.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SetActiveGroupListener implements ActionListener {
	
	final CollectionsFrame owner;
	
	SetActiveGroupListener(CollectionsFrame owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		owner.setActiveFromGroup(event);
	}
	
}
