/*
 * Passes each action event on to the given log frame's copy-to-clipboard handler, keeping no state
 * besides that frame.
 */
package com.cymelia.fondamentali;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ParserLogCopyListener implements ActionListener {

    final ParserLogFrame2 frame;

    ParserLogCopyListener(ParserLogFrame2 frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.onCopyToClipboard(e);
    }
}
