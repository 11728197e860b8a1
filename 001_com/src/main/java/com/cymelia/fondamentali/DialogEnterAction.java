/*
 * Enter binding for the export-size dialog that applies the typed multiplier; the dialog closes
 * only when the value is valid.
 */
package com.cymelia.fondamentali;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class DialogEnterAction extends AbstractAction
{
	private final CustomExportImageSizeDialog dialog;
	DialogEnterAction(CustomExportImageSizeDialog dialog) {
    this.dialog = dialog;
  }

	public void actionPerformed(ActionEvent e)
	{
		dialog.applyMultiplier(true);
	}
}
