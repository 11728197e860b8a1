/*
 * Item listener bound to one family name. SELECTED adds fam to the frame's nomiFamiglieSelezionate
 * and any other state change removes it, so that collection follows the item's state.
 */
package com.cymelia.famiglieImportExport;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ImportaFamiglieFrameClosure8 implements ItemListener {

	final String fam;
	final ImportaFamiglieFrame frame;

	ImportaFamiglieFrameClosure8(ImportaFamiglieFrame frame, String fam) {
		this.frame = frame;
		this.fam = fam;
	}

	@Override
	public void itemStateChanged(ItemEvent evt) {
		if (evt.getStateChange() == ItemEvent.SELECTED) {
			frame.nomiFamiglieSelezionate.add(fam);
		} else {
			frame.nomiFamiglieSelezionate.remove(fam);
		}
	}
}
