/*
 * Forwards the save button's action events to the owning CollectionsFrame, whose handler calls its
 * save method.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CollectionSaveListener implements ActionListener {
	
	final CollectionsFrame owner;
	
	CollectionSaveListener(CollectionsFrame owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		owner.onSaveClicked(event);
	}
	
}
