package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to onTrenoInTrenoChanged of the DuplicaTreniDialog2 it holds.
 */
class TrenoInTrenoActionListener implements ActionListener {
    
    final DuplicaTreniDialog2 target;
    
    TrenoInTrenoActionListener(DuplicaTreniDialog2 target) {
        this.target = target;
    }
    
    @Override
    public void actionPerformed(ActionEvent evt) {
        target.onTrenoInTrenoChanged(evt);
    }
}
