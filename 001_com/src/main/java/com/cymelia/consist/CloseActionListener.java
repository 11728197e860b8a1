/*
 * Hands every action event to the owning editor's onShiftSimmetricoChanged. Nothing here inspects
 * the source or command, so any filtering must happen in that method.
 */
package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Despite its name, forwards to onShiftSimmetricoChanged.
 */
class CloseActionListener implements ActionListener{
    
    final EditorOrarioFamiglia owner;
    
    CloseActionListener(EditorOrarioFamiglia owner){
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent ae) 
    {
        owner.onShiftSimmetricoChanged(ae);
    }
}
