/*
 * Forwards each action event from the save button to the owning station load factor window's
 * onSaveClicked handler.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StationLoadFactorSaveListener implements ActionListener
{
	StationLoadFactorWindow owner;

	StationLoadFactorSaveListener( StationLoadFactorWindow owner )
	{
		this.owner = owner;
	}

	@Override
	public void actionPerformed( ActionEvent e )
	{
		owner.onSaveClicked( e );
	}
}
