/*
 * Item listener bound to one map entry: selecting adds the entry's value to the frame's
 * categoriePermesse, and deselecting removes it.
 */
package com.cymelia.compliancycheck.Toronto;

import com.cymelia.strutture.IDatiCategoriaTreno;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Map;

class CCTorontoFrameClosure10 implements ItemListener {
	final Map.Entry entry;
	final CCTorontoFrame frame;

	CCTorontoFrameClosure10(CCTorontoFrame frame, Map.Entry entry) {
		this.frame = frame;
		this.entry = entry;
	}

	@Override
	public void itemStateChanged(ItemEvent event) {
		if (event.getStateChange() == ItemEvent.SELECTED) {
			// The raw Map.Entry makes this cast necessary; a value of any other type throws
			// ClassCastException here.
			this.frame.categoriePermesse.add((IDatiCategoriaTreno) this.entry
					.getValue());
		} else {
			this.frame.categoriePermesse.remove(this.entry
					.getValue());
		}
	}
}
