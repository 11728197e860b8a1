package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the action to addPassaggioAtEnd with a non-null event.
 */
class ResetActionListener implements ActionListener{
    
    final EditorOrarioFamiglia owner;
    
    ResetActionListener(EditorOrarioFamiglia owner){
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent ae) 
    {
        // Unlike ClearSelectionAction, this passes the real event.
        owner.addPassaggioAtEnd(ae);
    }
}
