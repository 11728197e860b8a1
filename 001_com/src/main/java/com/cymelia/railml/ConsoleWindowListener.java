package com.cymelia.railml;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * The listener for <CODE>ConsoleFrame</CODE> window closing
 *
 */
class ConsoleWindowListener extends WindowAdapter
{
	final ConsoleFrame owner;
	
	/**
	 * Constructor.
	 * @param frame the owning frame
	 */
	ConsoleWindowListener(ConsoleFrame frame)
	{
		// Closing events are passed on to the owner's onWindowClosing handler.
		this.owner=frame;
	}
	
	@Override
	public void windowClosing(WindowEvent evt)
	{
		this.owner.onWindowClosing(evt);
	}
}
