/*
 * Relays each ChangeEvent, unchanged, to jSpinnerDistanzaArchiDoppiStateChanged on the
 * PannelloControlloLayerInfrastrutturaSmall given to its constructor.
 */
package com.cymelia.graforete2;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class PannelloControlloLayerInfrastrutturaDistanzaArchiDoppiListener implements ChangeListener {

    /**
     * Final and set once; a null constructor argument surfaces only later, as a
     * NullPointerException on the first event.
     */
    private final PannelloControlloLayerInfrastrutturaSmall outer;
    
    PannelloControlloLayerInfrastrutturaDistanzaArchiDoppiListener(final PannelloControlloLayerInfrastrutturaSmall pannello){
        this.outer = pannello;
    }

    @Override
    public void stateChanged(ChangeEvent ce) {
        outer.jSpinnerDistanzaArchiDoppiStateChanged(ce);
    }
    
}
