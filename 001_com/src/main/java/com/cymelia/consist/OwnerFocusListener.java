package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * ActionListener that forwards the event to the owner editor.
 */
class OwnerFocusListener implements ActionListener {

    final TrainTimetableEditor owner;
    
    OwnerFocusListener(TrainTimetableEditor owner) {
        this.owner = owner;
    }
    
    public void actionPerformed(ActionEvent evt) {
        owner.addPassageAtLine(evt);
    }
    
}
