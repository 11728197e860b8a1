/*
 * Forwards action events from the multiplier field to onFieldAction, whose body is empty, so they
 * change nothing.
 */
package com.cymelia.fondamentali;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FieldActionListener implements ActionListener
{
	private final CustomExportImageSizeDialog dialog;
	FieldActionListener(CustomExportImageSizeDialog dialog) {
    this.dialog = dialog;
  }

	public void actionPerformed(ActionEvent e)
	{
		dialog.onFieldAction(e);
	}
}
