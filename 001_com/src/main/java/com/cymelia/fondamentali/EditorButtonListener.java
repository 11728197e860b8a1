/*
 * Adapter that passes each action event unchanged to the owning PrintPreviewFrame's
 * handleButtonAction method.
 */
package com.cymelia.fondamentali;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditorButtonListener implements ActionListener
{
	private final PrintPreviewFrame owner;
  EditorButtonListener(PrintPreviewFrame owner) {
    this.owner = owner;
  }

	public void actionPerformed(ActionEvent e)
	{
		owner.handleButtonAction(e);
	}
}
