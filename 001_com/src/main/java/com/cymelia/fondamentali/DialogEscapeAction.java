/*
 * Escape binding that disposes the export-size dialog without applying the multiplier or saving
 * its settings.
 */
package com.cymelia.fondamentali;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class DialogEscapeAction extends AbstractAction
{
	private final CustomExportImageSizeDialog dialog;
	DialogEscapeAction(CustomExportImageSizeDialog dialog) {
    this.dialog = dialog;
  }

	public void actionPerformed(ActionEvent e)
	{
		dialog.dispose();
	}
}
