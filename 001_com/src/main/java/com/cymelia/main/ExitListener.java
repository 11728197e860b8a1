package com.cymelia.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Listener per la voce di uscita dal programma.
 *
 */
class ExitListener implements ActionListener
{

	/**MenuController.*/
	final MenuController menuController;

	/**
	 *@param mc	MenuController 
	 */
	ExitListener(MenuController mc)
	{

		menuController = mc;
	}

	/**
	 * Richiama l'azione di uscita di TrenoMain. @param ae ActionEvent 
	 */
	@Override
	public void actionPerformed(ActionEvent ae)
	{
		// Exit is handled by TrenoMain, so the menu and other exit paths follow the same steps.
		menuController.trenoMain.onExitAction(ae);
	}
}
