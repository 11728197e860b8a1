/*
 * Forwards each action event, untouched, to the editor's applyTransitoToSelection. The only state
 * held is the owner reference.
 */
package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the action to applyTransitoToSelection.
 */
class SaveActionListener implements ActionListener{
    
    final EditorOrarioFamiglia owner;
    
    SaveActionListener(EditorOrarioFamiglia owner){
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent ae) 
    {
        owner.applyTransitoToSelection(ae);
    }
}
