/*
 * Forwards each action event from the add button to the owning station load factor window's
 * onAddClicked handler.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StationLoadFactorAddListener implements ActionListener
{
	StationLoadFactorWindow owner;

	StationLoadFactorAddListener( StationLoadFactorWindow owner )
	{
		this.owner = owner;
	}

	@Override
	public void actionPerformed( ActionEvent e )
	{
		owner.onAddClicked( e );
	}
}
