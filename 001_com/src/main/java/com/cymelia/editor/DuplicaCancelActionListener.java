/*
 * Routes every action event to onCancel of the DuplicaTreniDialog2 supplied at construction, with
 * no filtering or state of its own.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DuplicaCancelActionListener implements ActionListener {
    
    final DuplicaTreniDialog2 target;
    
    DuplicaCancelActionListener(DuplicaTreniDialog2 target) {
        this.target = target;
    }
    
    @Override
    public void actionPerformed(ActionEvent evt) {
        target.onCancel(evt);
    }
}
