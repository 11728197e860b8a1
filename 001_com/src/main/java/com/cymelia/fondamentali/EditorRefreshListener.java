/*
 * Adapter that passes each action event unchanged to the owning PrintPreviewFrame's
 * handleRefreshAction method.
 */
package com.cymelia.fondamentali;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditorRefreshListener implements ActionListener
{
	private final PrintPreviewFrame owner;
	EditorRefreshListener(PrintPreviewFrame owner) {
    this.owner = owner;
  }
	public void actionPerformed(ActionEvent e)
	{
		owner.handleRefreshAction(e);
	}
}
