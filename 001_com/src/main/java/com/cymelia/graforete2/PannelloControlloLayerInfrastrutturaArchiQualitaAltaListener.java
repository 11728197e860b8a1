/*
 * Forwards each ItemEvent, unchanged, to the panel's jCheckBoxArchiQualitaAltaItemStateChanged
 * handler, and keeps no state beyond that panel.
 */
package com.cymelia.graforete2;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class PannelloControlloLayerInfrastrutturaArchiQualitaAltaListener
        implements ItemListener {
    
    /**
     * Fixed at construction and dereferenced on every event, so it must not be null.
     */
    private final PannelloControlloLayerInfrastrutturaSmall outer;
    
    PannelloControlloLayerInfrastrutturaArchiQualitaAltaListener(final PannelloControlloLayerInfrastrutturaSmall pannello){
        this.outer = pannello;
    }

    @Override
    public void itemStateChanged(ItemEvent ie) {
        outer.jCheckBoxArchiQualitaAltaItemStateChanged(ie);
    }
}
