/*
 * Passes key releases in the multiplier field to handleKeyPress: Enter applies the multiplier and
 * Escape disposes the dialog.
 */
package com.cymelia.fondamentali;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class FieldKeyListener extends KeyAdapter
{
	private final CustomExportImageSizeDialog dialog;
	FieldKeyListener(CustomExportImageSizeDialog dialog) {
    this.dialog = dialog;
  }
	public void keyReleased(KeyEvent e)
	{
		dialog.handleKeyPress(e);
	}
}
