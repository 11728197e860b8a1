/*
 * Forwards each save-button action event to the owning type code window's onSaveClicked.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TipoCodiceSaveListener implements ActionListener
{
	TipoCodiceWindow owner;

	TipoCodiceSaveListener( TipoCodiceWindow owner )
	{
		this.owner = owner;
	}

	@Override
	public void actionPerformed( ActionEvent e )
	{
		owner.onSaveClicked( e );
	}
}
