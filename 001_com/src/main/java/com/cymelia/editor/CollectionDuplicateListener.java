/*
 * Forwards the duplicate button's action events to the owning CollectionsFrame, which copies the
 * selected collection under a new name.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CollectionDuplicateListener implements ActionListener {
	
	final CollectionsFrame owner;
	
	CollectionDuplicateListener(CollectionsFrame owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		owner.duplicateCollection(event);
	}

}
