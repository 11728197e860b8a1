package com.cymelia.railml;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Sends the window closing event to the dialog, which runs close().
 */
class WindowCloseListener2 extends WindowAdapter
{
	final RailMLExportDialog owner;
	
	WindowCloseListener2(RailMLExportDialog owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void windowClosing(WindowEvent evt)
	{
		owner.onWindowClosing(evt);
	}
}
