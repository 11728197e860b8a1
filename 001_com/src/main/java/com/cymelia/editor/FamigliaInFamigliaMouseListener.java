/*
 * Hands each mouse click to onFamigliaInFamigliaMouse of the DuplicaTreniDialog it holds, while
 * MouseAdapter leaves other mouse events empty.
 */
package com.cymelia.editor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class FamigliaInFamigliaMouseListener extends MouseAdapter {
    
    final DuplicaTreniDialog owner;
    
    FamigliaInFamigliaMouseListener(DuplicaTreniDialog owner) {
        this.owner = owner;
    }
    
    @Override
    public void mouseClicked(MouseEvent evt) {
        owner.onFamigliaInFamigliaMouse(evt);
    }
}
