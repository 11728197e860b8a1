/*
 * Window listener that passes the window-closing event on to the frame's formWindowClosing handler
 * and ignores all other window events.
 */
package com.cymelia.compliancycheck.Toronto;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CCTorontoFrameClosure extends WindowAdapter {
	final CCTorontoFrame frame;

	CCTorontoFrameClosure(CCTorontoFrame frame) {
		this.frame = frame;
	}

	@Override
	public void windowClosing(WindowEvent event) {
		this.frame.formWindowClosing(event);
	}

}
