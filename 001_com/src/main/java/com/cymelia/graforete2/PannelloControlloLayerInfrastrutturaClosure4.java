/*
 * Relays each ChangeEvent, unchanged, to the panel's jSpinnerDistanzaArchiSempliciStateChanged
 * handler; the adapter itself holds only the panel reference.
 */
package com.cymelia.graforete2;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class PannelloControlloLayerInfrastrutturaClosure4 implements ChangeListener {
    
    /**
     * Assigned once in the constructor, and must be non-null because stateChanged dereferences it.
     */
    private final PannelloControlloLayerInfrastruttura outer;
    
    PannelloControlloLayerInfrastrutturaClosure4(final PannelloControlloLayerInfrastruttura pannello){
        outer = pannello;
    }

    @Override
    public void stateChanged(ChangeEvent ce) {
        outer.jSpinnerDistanzaArchiSempliciStateChanged(ce);
    }
    
}
