package com.cymelia.consist;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Forwards every key release to onTableKeyReleased.
 */
class KeyReleaseAdapter extends KeyAdapter{
    final EditorOrarioFamiglia owner;
    
    KeyReleaseAdapter(EditorOrarioFamiglia owner){
        this.owner = owner;
    }

    @Override
    public void keyReleased(KeyEvent e) 
    {
        // Key filtering, if any, lives in onTableKeyReleased.
        owner.onTableKeyReleased(e);
    }
}
