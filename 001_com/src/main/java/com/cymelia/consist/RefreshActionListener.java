/*
 * Hands every action event unchanged to the owner's applyFermataToSelection. No filtering takes
 * place here, and only the editor is stored.
 */
package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the action to applyFermataToSelection.
 */
class RefreshActionListener implements ActionListener{
    
    final EditorOrarioFamiglia owner;
    
    RefreshActionListener(EditorOrarioFamiglia owner){
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent ae) 
    {
        owner.applyFermataToSelection(ae);
    }
}
