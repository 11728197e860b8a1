/*
 * Only focus loss is forwarded, to ConfrontoScenari.jTable1FocusLost; focus gain keeps
 * FocusAdapter's empty handler and does nothing.
 */
package com.cymelia.circolato;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class ConfrontoScenariClosure7 extends FocusAdapter{
    
    final ConfrontoScenari scenari;

    ConfrontoScenariClosure7(ConfrontoScenari scenari) {
        this.scenari = scenari;
    }

    @Override
    public void focusLost(FocusEvent evt) {
        scenari.jTable1FocusLost(evt);
    }
    
}
