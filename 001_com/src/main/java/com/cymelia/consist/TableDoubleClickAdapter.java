package com.cymelia.consist;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards every click to onComposizioniTableClicked; the click count is checked there, if at all.
 */
class TableDoubleClickAdapter extends MouseAdapter{
    
    final EditorOrarioFamiglia owner;
    
    TableDoubleClickAdapter(EditorOrarioFamiglia owner){
        this.owner = owner;
    }

    @Override
    public void mouseClicked(MouseEvent e) 
    {
        // The event is handed on unchanged.
        owner.onComposizioniTableClicked(e);
    }
}
