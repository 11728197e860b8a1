/*
 * Calls the owner's markTransitRows for every action event, passing the event through unmodified.
 * No state is held beyond the editor reference.
 */
package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the action to markTransitRows.
 */
class PrintActionListener implements ActionListener{
    
    final EditorOrarioFamiglia owner;
    
    PrintActionListener(EditorOrarioFamiglia owner){
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent ae) 
    {
        owner.markTransitRows(ae);
    }
    
}
