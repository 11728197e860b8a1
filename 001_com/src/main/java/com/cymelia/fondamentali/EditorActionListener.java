/*
 * Adapter that passes each action event unchanged to the owning PrintPreviewFrame's
 * handleEditorAction method.
 */
package com.cymelia.fondamentali;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditorActionListener implements ActionListener
{
	private final PrintPreviewFrame owner;
	EditorActionListener(PrintPreviewFrame owner) {
    this.owner = owner;
  }

	public void actionPerformed(ActionEvent e)
	{
		owner.handleEditorAction(e);
	}
}
