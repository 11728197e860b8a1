/*
 * Relays every action event it receives, unchanged, to refreshColorRows on the editor passed to
 * the constructor.
 */
package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the action to refreshColorRows.
 */
class ApplyActionListener implements ActionListener{
    
    /**
     * Set once; a null owner only fails, with a NullPointerException, when an event arrives.
     */
    final EditorOrarioFamiglia owner;
    
    ApplyActionListener(EditorOrarioFamiglia owner){
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent ae) 
    {
        owner.refreshColorRows(ae);
    }
}
