/*
 * Action listener that passes each action event unchanged to the frame's
 * jButtonLoadSittingStandingStationsActionPerformed handler, keeping only a single frame
 * reference.
 */
package com.cymelia.compliancycheck.Toronto;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CCTorontoFrameClosure9 implements ActionListener {
	final CCTorontoFrame frame;

	CCTorontoFrameClosure9(CCTorontoFrame frame) {
		this.frame = frame;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		this.frame.jButtonLoadSittingStandingStationsActionPerformed(event);
	}
}
