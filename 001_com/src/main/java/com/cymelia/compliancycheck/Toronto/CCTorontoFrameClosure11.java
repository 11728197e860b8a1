/*
 * Item listener that ties one fixed collection to a selectable control: selected adds it to the
 * frame's collezioniPermesse, and any other state change removes it.
 */
package com.cymelia.compliancycheck.Toronto;

import com.cymelia.strutture.DatiCollezione;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class CCTorontoFrameClosure11 implements ItemListener {
	final DatiCollezione defaultCollection;
	final CCTorontoFrame frame;

	CCTorontoFrameClosure11(CCTorontoFrame frame, DatiCollezione defaultCollection) {
		this.frame = frame;
		this.defaultCollection = defaultCollection;
	}

	@Override
	public void itemStateChanged(ItemEvent event) {
		if (event.getStateChange() == ItemEvent.SELECTED) {
			this.frame.collezioniPermesse.add(this.defaultCollection);
		} else {
			this.frame.collezioniPermesse.remove(this.defaultCollection);
		}
	}
}
