package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to onTrenoInFamigliaChanged of the DuplicaTreniDialog2 it holds.
 */
class TrenoInFamigliaActionListener implements ActionListener {
    
    final DuplicaTreniDialog2 target;
    
    TrenoInFamigliaActionListener(DuplicaTreniDialog2 target) {
        this.target = target;
    }
    
    @Override
    public void actionPerformed(ActionEvent evt) {
        target.onTrenoInFamigliaChanged(evt);
    }
}
