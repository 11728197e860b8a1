/*
 * Relays each ItemEvent, unchanged, to jCheckBoxLockDimensioniEtichetteItemStateChanged on the
 * PannelloControlloLayerInfrastrutturaSmall it holds, so that panel reacts to the checkbox.
 */
package com.cymelia.graforete2;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class PannelloControlloLayerInfrastrutturaLockDimensioniEtichetteListener
        implements ItemListener {

    /**
     * Set once in the constructor; it must be non-null, as every event dereferences it.
     */
    private final PannelloControlloLayerInfrastrutturaSmall outer;
    
    PannelloControlloLayerInfrastrutturaLockDimensioniEtichetteListener(final PannelloControlloLayerInfrastrutturaSmall pannello){
        this.outer = pannello;
    }
    
    @Override
    public void itemStateChanged(ItemEvent ie) {
        outer.jCheckBoxLockDimensioniEtichetteItemStateChanged(ie);
    }
    
}
