/*
 * Routes the window-closing event of a CollectionsFrame to its handleWindowClosing, since the
 * frame itself does nothing on close.
 */
package com.cymelia.editor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CollectionsWindowListener extends WindowAdapter {
	
	final CollectionsFrame owner;
	
	CollectionsWindowListener(CollectionsFrame owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public void windowClosing(WindowEvent e) {
		owner.handleWindowClosing(e);
	}
	
}
