package com.cymelia.consist;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Passes null as the event, so addPassaggioAtBegin must accept null.
 */
class ResetTableAction extends AbstractAction{
    
    final EditorOrarioFamiglia owner;
    
    ResetTableAction(EditorOrarioFamiglia owner){
        this.owner = owner;
    }
    
    @Override
    public void actionPerformed(ActionEvent ae) 
    {
        // The null argument distinguishes this from ReloadActionListener.
        owner.addPassaggioAtBegin(null);
    }
}
