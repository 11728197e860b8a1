package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the action to jButtonSuAction.
 */
class MoveUpActionListener implements ActionListener{
    
    final TimetableEditor owner;
    
    MoveUpActionListener(TimetableEditor owner){
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent ae) 
    {
        // The event is handed on unchanged.
        owner.jButtonSuAction(ae);
    }
}
