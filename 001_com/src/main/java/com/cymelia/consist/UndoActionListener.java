/*
 * Hands each action event to the owner's onAllungamentiObbligatoriChanged, unchanged. The listener
 * keeps no state besides the editor reference.
 */
package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Despite its name, forwards to onAllungamentiObbligatoriChanged.
 */
class UndoActionListener implements ActionListener{
    
    final EditorOrarioFamiglia owner;
    
    UndoActionListener(EditorOrarioFamiglia owner){
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent ae) 
    {
        owner.onAllungamentiObbligatoriChanged(ae);
    }
}
