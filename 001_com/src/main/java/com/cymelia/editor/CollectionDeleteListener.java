/*
 * Forwards the delete button's action events to the owning CollectionsFrame, which removes the
 * selected collections after confirmation.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CollectionDeleteListener implements ActionListener {
	
	final CollectionsFrame owner;
	
	CollectionDeleteListener(CollectionsFrame owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		owner.deleteCollections(event);
	}
	
}
