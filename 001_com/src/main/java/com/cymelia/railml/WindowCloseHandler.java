/*
 * Passes the window-closing event to the owning import dialog's onWindowClosing; the other window
 * events keep WindowAdapter's empty handlers.
 */
package com.cymelia.railml;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseHandler extends WindowAdapter {
	final RailMLImportDialog owner;
	WindowCloseHandler(RailMLImportDialog owner)
	{
		this.owner = owner;
	}
	@Override
	public void windowClosing(WindowEvent evt)
	{
		owner.onWindowClosing(evt);
	}
	
}
