/*
 * Routes a title-bar close request to handleWindowClosing, so settings are saved just as the
 * cancel button saves them.
 */
package com.cymelia.fondamentali;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogWindowAdapter extends WindowAdapter
{
	private final CustomExportImageSizeDialog dialog;
	DialogWindowAdapter(CustomExportImageSizeDialog dialog) {
    this.dialog = dialog;
  }

	public void windowClosing(WindowEvent e)
	{
		dialog.handleWindowClosing(e);
	}
}
