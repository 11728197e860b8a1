/*
 * Relays each ItemEvent, unchanged, to the panel's jCheckBoxLockDimensioniArchiItemStateChanged
 * handler, leaving that handler to read which state change occurred.
 */
package com.cymelia.graforete2;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class PannelloControlloLayerInfrastrutturaClosure7
        implements ItemListener {

    private final PannelloControlloLayerInfrastruttura outer;
    
    PannelloControlloLayerInfrastrutturaClosure7(final PannelloControlloLayerInfrastruttura pannello){
        this.outer = pannello;
    }

    /**
     * There is no state check here, so the handler sees SELECTED and DESELECTED events alike.
     */
    @Override
    public void itemStateChanged(ItemEvent ie) {
        outer.jCheckBoxLockDimensioniArchiItemStateChanged(ie);
    }
    
}
