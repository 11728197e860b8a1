/*
 * Passes every mouse click on the table to the editor's onTableMouseClicked, whatever the click
 * count.
 */
package com.cymelia.consist;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TableClickAdapter extends MouseAdapter{
    
    final EditorOrarioFamiglia owner;
    
    TableClickAdapter(EditorOrarioFamiglia owner){
        this.owner = owner;
    }

    @Override
    public void mouseClicked(MouseEvent e) 
    {
        owner.onTableMouseClicked(e);
    }
}
