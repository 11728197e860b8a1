/*
 * Relays each ItemEvent, unchanged, to jCheckBoxLockDimensioniArchiItemStateChanged on the
 * PannelloControlloLayerInfrastrutturaSmall passed at construction.
 */
package com.cymelia.graforete2;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class PannelloControlloLayerInfrastrutturaLockDimensioniArchiListener
        implements ItemListener {

    private final PannelloControlloLayerInfrastrutturaSmall outer;
    
    PannelloControlloLayerInfrastrutturaLockDimensioniArchiListener(final PannelloControlloLayerInfrastrutturaSmall pannello){
        this.outer = pannello;
    }

    /**
     * Forwards both SELECTED and DESELECTED events, since no state check happens here.
     */
    @Override
    public void itemStateChanged(ItemEvent ie) {
        outer.jCheckBoxLockDimensioniArchiItemStateChanged(ie);
    }
    
}
