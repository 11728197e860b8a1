/*
 * Key adapter that passes only key-release events to the owning PrintPreviewFrame's
 * handleKeyReleased.
 */
package com.cymelia.fondamentali;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class EditorKeyListener extends KeyAdapter
{
	private final PrintPreviewFrame owner;
	EditorKeyListener(PrintPreviewFrame owner) {
    this.owner = owner;
  }
	public void keyReleased(KeyEvent e)
	{
		owner.handleKeyReleased(e);
	}
}
