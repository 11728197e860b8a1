/*
 * Action listener that passes each action event unchanged to the frame's
 * jButtonRunCheckActionPerformed handler, keeping only a frame reference.
 */
package com.cymelia.compliancycheck.Toronto;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CCTorontoFrameClosure3 implements ActionListener {
	final CCTorontoFrame frame;

	CCTorontoFrameClosure3(CCTorontoFrame frame) {
		this.frame = frame;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		this.frame.jButtonRunCheckActionPerformed(event);
	}
}
