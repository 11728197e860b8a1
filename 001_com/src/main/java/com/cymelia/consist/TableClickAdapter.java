package com.cymelia.consist;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards every mouse click on the table to the owner.
 */
class TableClickAdapter extends MouseAdapter{
    
    final TimetableEditor owner;
    
    TableClickAdapter(TimetableEditor owner){
        this.owner = owner;
    }

    @Override
    public void mouseClicked(MouseEvent e) 
    {
        // Click count is not filtered here.
        owner.jTableOrarioFamigliaMouseClicked(e);
    }
}
