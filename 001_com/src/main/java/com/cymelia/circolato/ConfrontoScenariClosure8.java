/*
 * Only clicks are forwarded, to ConfrontoScenari.jTable1MouseClicked; all other mouse events keep
 * MouseAdapter's empty handlers.
 */
package com.cymelia.circolato;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ConfrontoScenariClosure8 extends MouseAdapter {
    
    final ConfrontoScenari scenari;

    ConfrontoScenariClosure8(ConfrontoScenari scenari) {
        this.scenari = scenari;
    }

    @Override
    public void mouseClicked(MouseEvent evt) {
        scenari.jTable1MouseClicked(evt);
    }
    
}
