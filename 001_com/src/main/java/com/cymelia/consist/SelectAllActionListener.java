/*
 * Hands every action event to onAllungamentiCalcolatiChanged of the owner, unchanged. It holds no
 * state of its own besides the editor reference.
 */
package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Despite its name, forwards to onAllungamentiCalcolatiChanged.
 */
class SelectAllActionListener implements ActionListener{
    
    final EditorOrarioFamiglia owner;
    
    SelectAllActionListener(EditorOrarioFamiglia owner){
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent ae) 
    {
        owner.onAllungamentiCalcolatiChanged(ae);
    }
}
