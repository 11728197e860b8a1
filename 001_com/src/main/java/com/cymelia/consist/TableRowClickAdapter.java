package com.cymelia.consist;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards clicks on the run colour table to onColorTableClicked.
 */
class TableRowClickAdapter extends MouseAdapter{
    
    final EditorOrarioFamiglia owner;
    
    TableRowClickAdapter(EditorOrarioFamiglia owner){
        this.owner = owner;
    }

    @Override
    public void mouseClicked(MouseEvent e) 
    {
        // The event is handed on unchanged.
        owner.onColorTableClicked(e);
    }
}
