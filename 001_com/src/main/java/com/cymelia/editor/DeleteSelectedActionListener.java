/*
 * Forwards clicks of the delete button to GruppiDiCollezioniFrame.onDeleteSelected, which asks for
 * confirmation and removes the selected groups.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeleteSelectedActionListener implements ActionListener {
    
    final GruppiDiCollezioniFrame frame;
    
    DeleteSelectedActionListener(GruppiDiCollezioniFrame frame) {
        this.frame = frame;
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        frame.onDeleteSelected(e);
    }
    
}
