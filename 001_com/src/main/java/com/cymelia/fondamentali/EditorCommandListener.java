/*
 * Adapter that passes each action event unchanged to the owning PrintPreviewFrame's
 * handleCommandAction method.
 */
package com.cymelia.fondamentali;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditorCommandListener implements ActionListener
{
	private final PrintPreviewFrame owner;
  EditorCommandListener(PrintPreviewFrame owner) {
    this.owner = owner;
  }

	public void actionPerformed(ActionEvent e)
	{
		owner.handleCommandAction(e);
	}
}
