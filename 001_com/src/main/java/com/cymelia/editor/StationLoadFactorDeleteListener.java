/*
 * Forwards each action event from the delete button to the owning station load factor window's
 * onDeleteClicked, which checks usage before removing.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StationLoadFactorDeleteListener implements ActionListener
{
	StationLoadFactorWindow owner;

	StationLoadFactorDeleteListener( StationLoadFactorWindow owner )
	{
		this.owner = owner;
	}

	@Override
	public void actionPerformed( ActionEvent e )
	{
		owner.onDeleteClicked( e );
	}
}
