/*
 * Routes the frame's window-closing event to the type code window's onWindowClosing, which runs
 * close().
 */
package com.cymelia.editor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class TipoCodiceWindowCloseListener extends WindowAdapter
{
	TipoCodiceWindow owner;

	TipoCodiceWindowCloseListener( TipoCodiceWindow owner )
	{
		this.owner = owner;
	}

	@Override
	public void windowClosing( WindowEvent e )
	{
		owner.onWindowClosing( e );
	}
}
