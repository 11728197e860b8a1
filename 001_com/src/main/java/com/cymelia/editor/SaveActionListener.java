/*
 * Forwards clicks of the save button to GruppiDiCollezioniFrame.onSave, which saves and reloads
 * the table.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SaveActionListener implements ActionListener {
    
    final GruppiDiCollezioniFrame frame;
    
    SaveActionListener(GruppiDiCollezioniFrame frame) {
        this.frame = frame;
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        frame.onSave(e);
    }
    
}
