/*
 * Relays every action event, unchanged, to removeFirstPassaggio on the owning editor. No check on
 * the source or the command is made here.
 */
package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Despite its name, forwards to removeFirstPassaggio.
 */
class ExportActionListener implements ActionListener{
    
    final EditorOrarioFamiglia owner;
    
    ExportActionListener(EditorOrarioFamiglia owner){
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent ae) 
    {
        owner.removeFirstPassaggio(ae);
    }
}
