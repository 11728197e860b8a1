/*
 * Relays each ItemEvent, selection and deselection alike, to the panel's
 * jCheckBoxLockDimensioniEtichetteItemStateChanged handler without inspecting it.
 */
package com.cymelia.graforete2;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class PannelloControlloLayerInfrastrutturaClosure6
        implements ItemListener {

    /**
     * Set once by the constructor and never reassigned; it must be non-null for itemStateChanged
     * to work.
     */
    private final PannelloControlloLayerInfrastruttura outer;
    
    PannelloControlloLayerInfrastrutturaClosure6(final PannelloControlloLayerInfrastruttura pannello){
        this.outer = pannello;
    }
    
    @Override
    public void itemStateChanged(ItemEvent ie) {
        outer.jCheckBoxLockDimensioniEtichetteItemStateChanged(ie);
    }
    
}
