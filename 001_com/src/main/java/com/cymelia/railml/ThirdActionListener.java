/*
 * Passes every action event it receives to onLinesFileEntered on the RailMLExportDialog given at
 * construction, with no handling of its own.
 */
package com.cymelia.railml;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Forwards action events to the owning dialog. */
class ThirdActionListener  implements ActionListener {
	final RailMLExportDialog owner;

	ThirdActionListener(RailMLExportDialog owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent event) {
		owner.onLinesFileEntered(event);
	}
}
