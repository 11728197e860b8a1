/*
 * Passes the window-closing event on to the given log frame's handler; WindowAdapter's empty
 * defaults leave other window events unhandled.
 */
package com.cymelia.fondamentali;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ParserLogWindowListener2 extends WindowAdapter {

    final ParserLogFrame2 frame;

    ParserLogWindowListener2(ParserLogFrame2 frame) {
        this.frame = frame;
    }

    @Override
    public void windowClosing(WindowEvent evt) {
        frame.onWindowClosing(evt);
    }
}
