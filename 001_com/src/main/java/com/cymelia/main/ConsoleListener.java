package com.cymelia.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**ActionListener che mostra la console degli errori.
 *
 */
class ConsoleListener implements ActionListener
{

	/** Controller del menu.*/
	final MenuController menuController;

	/**
	 * @param mc MenuController
	 */
	ConsoleListener(MenuController mc)
	{

		menuController = mc;
	}

	/**
	 * Rende visibile la console, se esiste. @param ae ActionEvent 
	 */
	@Override
	public void actionPerformed(ActionEvent ae)
	{
		// The console frame may not exist, so the menu item does nothing in that case.
		if (menuController.trenoMain.jFrameConsole != null)
		{
			menuController.trenoMain.jFrameConsole.setVisible(true);
		}
	}
}
