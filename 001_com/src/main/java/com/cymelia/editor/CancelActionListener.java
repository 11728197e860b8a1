/*
 * Forwards each action event from the component it is attached to into the cancel method of the
 * DuplicaTreniDialog passed at construction.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelActionListener implements ActionListener {
    
    final DuplicaTreniDialog owner;
    
    CancelActionListener(DuplicaTreniDialog owner) {
        this.owner = owner;
    }
    
    @Override
    public void actionPerformed(ActionEvent evt) {
        owner.cancel(evt);
    }
}
