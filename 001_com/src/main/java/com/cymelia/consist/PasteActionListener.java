/*
 * Forwards each action event unchanged to onPercentualiChanged on the owning editor. It reads
 * nothing from the event and keeps only that reference.
 */
package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Despite its name, forwards to onPercentualiChanged.
 */
class PasteActionListener implements ActionListener{
    
    final EditorOrarioFamiglia owner;
    
    PasteActionListener(EditorOrarioFamiglia owner){
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent ae) 
    {
        owner.onPercentualiChanged(ae);
    }
    
}
