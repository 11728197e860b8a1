/*
 * Relays each ChangeEvent, unchanged, to the panel's jSpinnerTrasparenzaZoneStateChanged handler;
 * the adapter holds nothing but the panel reference.
 */
package com.cymelia.graforete2;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class PannelloControlloLayerInfrastrutturaClosure9 implements ChangeListener {
    
    private final PannelloControlloLayerInfrastruttura outer;
    
    PannelloControlloLayerInfrastrutturaClosure9(final PannelloControlloLayerInfrastruttura pannello){
        this.outer = pannello;
    }

    /**
     * Delegates synchronously, so the handler finishes before this listener returns to the event
     * source.
     */
    @Override
    public void stateChanged(ChangeEvent ce) {
        outer.jSpinnerTrasparenzaZoneStateChanged(ce);
    }
    
}
