/*
 * Forwards the cancel button's clicks to saveAndClose, which stores the typed text and placement
 * without applying it.
 */
package com.cymelia.fondamentali;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogSaveCloseListener implements ActionListener
{
	private final CustomExportImageSizeDialog dialog;
	DialogSaveCloseListener(CustomExportImageSizeDialog dialog) {
    this.dialog = dialog;
  }

	public void actionPerformed(ActionEvent e)
	{
		dialog.saveAndClose(e);
	}
}
