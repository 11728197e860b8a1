/*
 * Calls closeWindow on the DuplicaTreniDialog it holds when the window reports it is closing, and
 * ignores other window events.
 */
package com.cymelia.editor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ForwardingWindowListener extends WindowAdapter {
    
    final DuplicaTreniDialog owner;
    
    ForwardingWindowListener(DuplicaTreniDialog owner) {
        this.owner = owner;
    }
    
    @Override
    public void windowClosing(WindowEvent evt) {
        owner.closeWindow(evt);
    }
}
