package com.cymelia.consist;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Passes null as the event, so addPassaggioAtEnd must accept null.
 */
class ClearSelectionAction extends AbstractAction{

    final EditorOrarioFamiglia owner;
    
    ClearSelectionAction(EditorOrarioFamiglia owner){
        this.owner = owner;
    }
    
    @Override
    public void actionPerformed(ActionEvent ae) 
    {
        // The null argument distinguishes this key-bound action from the button-driven call.
        owner.addPassaggioAtEnd(null);
    }
    
}
