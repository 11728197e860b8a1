package com.cymelia.compliancycheck.Toronto;

import com.cymelia.strutture.DatiCollezione;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Map;

/**
 * Item listener bound to one map entry holding a DatiCollezione: selecting adds that value to the
 * frame's collezioniPermesse and deselecting removes it. The value is read from the entry at each
 * event, not when the listener is built.
 */
class CCTorontoFrameClosure12 implements ItemListener {
	final Map.Entry<?, DatiCollezione> entry;
	final CCTorontoFrame frame;

	CCTorontoFrameClosure12(CCTorontoFrame frame, Map.Entry<?, DatiCollezione> entry) {
		this.frame = frame;
		this.entry = entry;
	}

	@Override
	public void itemStateChanged(ItemEvent event) {
		if (event.getStateChange() == ItemEvent.SELECTED) {
			this.frame.collezioniPermesse.add(this.entry
					.getValue());
		} else {
			this.frame.collezioniPermesse.remove(this.entry
					.getValue());
		}
	}
}
