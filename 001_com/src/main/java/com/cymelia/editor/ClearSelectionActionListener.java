/*
 * Forwards clicks of the clear button to GruppiDiCollezioniFrame.onClearCollections, which empties
 * the collections of every selected group.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClearSelectionActionListener implements ActionListener {
    
    final GruppiDiCollezioniFrame frame;
    
    ClearSelectionActionListener(GruppiDiCollezioniFrame frame) {
        this.frame = frame;
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        frame.onClearCollections(e);
    }
    
}
