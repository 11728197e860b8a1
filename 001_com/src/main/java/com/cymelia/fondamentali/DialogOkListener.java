/*
 * Forwards OK-button clicks to onOkPressed, which parses, applies and saves the typed multiplier.
 */
package com.cymelia.fondamentali;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogOkListener implements ActionListener
{
	private final CustomExportImageSizeDialog dialog;
	DialogOkListener(CustomExportImageSizeDialog dialog) {
    this.dialog = dialog;
  }

	public void actionPerformed(ActionEvent e)
	{
		dialog.onOkPressed(e);
	}
}
