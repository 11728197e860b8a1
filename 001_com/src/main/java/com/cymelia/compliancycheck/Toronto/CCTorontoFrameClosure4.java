/*
 * Action listener that passes each action event unchanged to the frame's
 * jButtonLoadXlsFileActionPerformed handler, keeping only a frame reference.
 */
package com.cymelia.compliancycheck.Toronto;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CCTorontoFrameClosure4 implements ActionListener {
	final CCTorontoFrame frame;

	CCTorontoFrameClosure4(CCTorontoFrame frame) {
		this.frame = frame;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		this.frame.jButtonLoadXlsFileActionPerformed(event);
	}
}
