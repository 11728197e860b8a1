/*
 * Forwards the window-closing event to RanksFrame.onWindowClosing, so closing the window runs
 * close().
 */
package com.cymelia.editor;

class RanksFrameWindowListener extends java.awt.event.WindowAdapter {
    final RanksFrame frame;

    RanksFrameWindowListener(RanksFrame frame) {
        this.frame = frame;
    }

    @Override
	public void windowClosing(java.awt.event.WindowEvent evt) {
        frame.onWindowClosing(evt);
    }
}
