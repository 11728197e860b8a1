/*
 * Relays each ItemEvent, unchanged, to jCheckBoxArchiQualitaAltaItemStateChanged on the
 * PannelloControlloLayerInfrastruttura it was built with.
 */
package com.cymelia.graforete2;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class PannelloControlloLayerInfrastrutturaClosure8
        implements ItemListener {
    
    /**
     * This is the only state; it is fixed at construction and dereferenced on every event, so it
     * must not be null.
     */
    private final PannelloControlloLayerInfrastruttura outer;
    
    PannelloControlloLayerInfrastrutturaClosure8(final PannelloControlloLayerInfrastruttura pannello){
        this.outer = pannello;
    }

    @Override
    public void itemStateChanged(ItemEvent ie) {
        outer.jCheckBoxArchiQualitaAltaItemStateChanged(ie);
    }
}
