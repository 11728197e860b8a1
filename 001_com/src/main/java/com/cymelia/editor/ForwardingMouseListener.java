/*
 * Forwards each mouse click to onTrenoInTrenoMouse of the DuplicaTreniDialog it was built with,
 * and ignores other mouse events.
 */
package com.cymelia.editor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ForwardingMouseListener extends MouseAdapter {
    
    final DuplicaTreniDialog owner;
    
    ForwardingMouseListener(DuplicaTreniDialog owner) {
        this.owner = owner;
    }
    
    @Override
    public void mouseClicked(MouseEvent evt) {
        owner.onTrenoInTrenoMouse(evt);
    }
}
