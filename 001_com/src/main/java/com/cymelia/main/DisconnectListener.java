package com.cymelia.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**Implementa l'action listener per l'opzione di disconessione.*/
class DisconnectListener implements ActionListener
{
	/**MenuController.*/
	final MenuController menuController;

	/**
	 * Constructor.
	 * 
	 * @param mc MenuController
	 */
	DisconnectListener(MenuController mc)
	{

		menuController = mc;
	}

	/**
	 * @param ae  ActionEvent
	 */
	@Override
	public void actionPerformed(ActionEvent ae)
	{
		// The result is ignored; a refused disconnect just leaves the current state in place.
		menuController.disconnect(ae);

	}
}
