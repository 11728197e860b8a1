package com.cymelia.railml;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Sends the browse button press to the dialog's rolling stock file chooser.
 */
class ActionDelegateListener implements ActionListener
{
	final RailMLExportDialog owner;
	
	ActionDelegateListener(RailMLExportDialog dialog)
	{
		owner=dialog;
	}
	
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		owner.onBrowseRollingstockFile(evt);
	}
}
