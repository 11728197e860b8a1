/*
 * Passes each action event, untouched, to the editor's onAllungaTDPChanged. It keeps no state
 * apart from the owner reference.
 */
package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Despite its name, forwards to onAllungaTDPChanged.
 */
class ConfirmActionListener implements ActionListener{ 
    
    final EditorOrarioFamiglia owner;
    
    ConfirmActionListener(EditorOrarioFamiglia owner){
        this.owner = owner;
    }
    
    @Override
    public void actionPerformed(ActionEvent ae) 
    {
        owner.onAllungaTDPChanged(ae);
    }
}
