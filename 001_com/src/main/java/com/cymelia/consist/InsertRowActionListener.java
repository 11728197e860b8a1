/*
 * Forwards every action event to the owner's removeCoursesBeforeSelection without looking at its
 * source or command.
 */
package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InsertRowActionListener implements ActionListener{
    
    final EditorOrarioFamiglia owner;
    
    InsertRowActionListener(EditorOrarioFamiglia owner){
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent ae) 
    {
        owner.removeCoursesBeforeSelection(ae);
    }
}
