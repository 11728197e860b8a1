/*
 * Forwards clicks of the duplicate button to GruppiDiCollezioniFrame.onDuplicateGroup, which
 * copies the selected group under a new free name.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DuplicateGroupActionListener implements ActionListener {
    
    final GruppiDiCollezioniFrame frame;
    
    DuplicateGroupActionListener(GruppiDiCollezioniFrame frame) {
        this.frame = frame;
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        frame.onDuplicateGroup(e);
    }
    
}
