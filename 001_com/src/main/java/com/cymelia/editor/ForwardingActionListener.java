/*
 * Despite its generic name, forwards every action event specifically to onOk of the
 * DuplicaTreniDialog2 it was built with.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ForwardingActionListener implements ActionListener {
    
    final DuplicaTreniDialog2 target;
    
    ForwardingActionListener(DuplicaTreniDialog2 target) {
        this.target = target;
    }
    
    @Override
    public void actionPerformed(ActionEvent evt) {
        target.onOk(evt);
    }
}
