/*
 * Forwards the window-closing event to GruppiDiCollezioniFrame.onWindowClosing, which saves layout
 * state and disposes the frame.
 */
package com.cymelia.editor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener4 extends WindowAdapter {
    
    final GruppiDiCollezioniFrame frame;
    
    WindowCloseListener4(GruppiDiCollezioniFrame frame) {
        this.frame = frame;
    }
    
    @Override
    public void windowClosing(WindowEvent e) {
        frame.onWindowClosing(e);
    }
    
}
