/*
 * Passes every item state change to the owning import dialog's onAutoTipoCodiceChanged, with the
 * event unchanged.
 */
package com.cymelia.railml;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ItemChangeHandler implements ItemListener {
	final RailMLImportDialog owner;
	ItemChangeHandler(RailMLImportDialog owner)
	{
		this.owner = owner;
	}
	@Override
	public void itemStateChanged(ItemEvent evt)
	{
		owner.onAutoTipoCodiceChanged(evt);
	}
	
}
