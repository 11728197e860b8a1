/*
 * Hands each mouse click to onCancellaFamigliaMouse of the DuplicaTreniDialog given at
 * construction, while MouseAdapter leaves other mouse events empty.
 */
package com.cymelia.editor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class CancellaFamigliaMouseListener extends MouseAdapter {
    
    final DuplicaTreniDialog owner;
    
    CancellaFamigliaMouseListener(DuplicaTreniDialog owner) {
        this.owner = owner;
    }
    
    @Override
    public void mouseClicked(MouseEvent evt) {
        owner.onCancellaFamigliaMouse(evt);
    }
}
