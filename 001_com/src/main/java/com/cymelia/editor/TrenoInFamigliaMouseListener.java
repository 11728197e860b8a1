package com.cymelia.editor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards only mouse clicks to onTrenoInFamigliaMouse of its DuplicaTreniDialog owner, unchanged.
 */
class TrenoInFamigliaMouseListener extends MouseAdapter {
    
    final DuplicaTreniDialog owner;
    
    TrenoInFamigliaMouseListener(DuplicaTreniDialog owner) {
        this.owner = owner;
    }
    
    @Override
    public void mouseClicked(MouseEvent evt) {
        owner.onTrenoInFamigliaMouse(evt);
    }
}
