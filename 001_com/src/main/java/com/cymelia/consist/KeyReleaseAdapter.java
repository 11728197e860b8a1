package com.cymelia.consist;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Forwards every key release to the owner's edit cancel.
 */
class KeyReleaseAdapter extends KeyAdapter{
    final TimetableEditor owner;
    
    KeyReleaseAdapter(TimetableEditor owner){
        this.owner = owner;
    }

    @Override
    public void keyReleased(KeyEvent e) 
    {
        // Key filtering, if any, lives in cancelCellEdit.
        owner.cancelCellEdit(e);
    }
}
