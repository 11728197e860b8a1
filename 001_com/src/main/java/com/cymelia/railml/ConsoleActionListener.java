package com.cymelia.railml;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action listener forwarding action events to the <CODE>ConsoleFrame</CODE>.
 *
 */
class ConsoleActionListener implements ActionListener
{
	final ConsoleFrame owner;
	
	/**
	 * Constructor.
	 * @param owner the owning frame
	 */
	ConsoleActionListener(ConsoleFrame owner)
	{
		// Keeps the owner so every action event is passed on to its onActionEvent handler.
		super();
		this.owner = owner;
	}
	
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		this.owner.onActionEvent(evt);
	}
}
