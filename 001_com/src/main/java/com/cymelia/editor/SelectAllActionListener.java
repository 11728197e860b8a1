/*
 * Forwards clicks of the select-all button to GruppiDiCollezioniFrame.onSelectAllCollections,
 * which puts every collection into each selected group.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SelectAllActionListener implements ActionListener {
    
    final GruppiDiCollezioniFrame frame;
    
    SelectAllActionListener(GruppiDiCollezioniFrame frame) {
        this.frame = frame;
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        frame.onSelectAllCollections(e);
    }
    
}
