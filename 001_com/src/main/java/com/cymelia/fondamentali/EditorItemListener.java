/*
 * Adapter that passes each item-state change unchanged to the owning PrintPreviewFrame's
 * handleItemStateChanged method.
 */
package com.cymelia.fondamentali;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class EditorItemListener implements ItemListener
{
	private final PrintPreviewFrame owner;
	EditorItemListener(PrintPreviewFrame owner) {
    this.owner = owner;
  }
	public void itemStateChanged(ItemEvent e)
	{
		owner.handleItemStateChanged(e);
	}
}
