package com.cymelia.railml;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Sends the OK button press to the dialog, which starts the export.
 */
class ActionSubmitListener implements ActionListener
{
	final RailMLExportDialog owner;
	
	ActionSubmitListener(RailMLExportDialog dialog)
	{
		owner=dialog;
	}
	
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		owner.onExportClicked(evt);
	}
}
