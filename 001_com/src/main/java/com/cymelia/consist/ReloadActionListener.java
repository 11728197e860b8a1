package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the action to addPassaggioAtBegin with a non-null event.
 */
class ReloadActionListener implements ActionListener{
    
    final EditorOrarioFamiglia owner;
    
    ReloadActionListener(EditorOrarioFamiglia owner){
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent ae) 
    {
        // Unlike ResetTableAction, this passes the real event.
        owner.addPassaggioAtBegin(ae);
    }
}
