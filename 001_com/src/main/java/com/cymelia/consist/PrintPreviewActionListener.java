/*
 * Passes each action event as-is to the editor's onStepSommaChanged. The only state is the owner
 * reference set in the constructor.
 */
package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Despite its name, forwards to onStepSommaChanged.
 */
class PrintPreviewActionListener implements ActionListener{
    
    final EditorOrarioFamiglia owner;
    
    PrintPreviewActionListener(EditorOrarioFamiglia owner){
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent ae) 
    {
        owner.onStepSommaChanged(ae);
    }

}
