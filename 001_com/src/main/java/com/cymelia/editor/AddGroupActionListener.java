/*
 * Forwards clicks of the add button to GruppiDiCollezioniFrame.onAddGroup, which asks for a name
 * and creates a new group.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AddGroupActionListener implements ActionListener {
    
    final GruppiDiCollezioniFrame frame;
    
    AddGroupActionListener(GruppiDiCollezioniFrame frame) {
        this.frame = frame;
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        frame.onAddGroup(e);
    }
    
}
