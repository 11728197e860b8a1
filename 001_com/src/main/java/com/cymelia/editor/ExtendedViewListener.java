/*
 * Forwards clicks on the extended-view checkbox to the owning CollectionsFrame, which passes the
 * checkbox state to its table model.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExtendedViewListener implements ActionListener {
	
	final CollectionsFrame owner;
	
	ExtendedViewListener(CollectionsFrame owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		owner.toggleExtendedView(event);
	}
}
