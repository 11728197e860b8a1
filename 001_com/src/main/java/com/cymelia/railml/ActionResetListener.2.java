package com.cymelia.railml;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Sends the cancel button press to the dialog, which closes it.
 */
class ActionResetListener implements ActionListener
{
	final RailMLExportDialog owner;
	ActionResetListener(RailMLExportDialog dialog)
	{
		owner=dialog;
	}
	
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		owner.onCancelClicked(evt);
	}
}
