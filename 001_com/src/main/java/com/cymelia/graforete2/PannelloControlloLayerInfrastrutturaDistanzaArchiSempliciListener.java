/*
 * Relays each ChangeEvent, unchanged, to jSpinnerDistanzaArchiSempliciStateChanged on the
 * PannelloControlloLayerInfrastrutturaSmall it wraps, and keeps no other state.
 */
package com.cymelia.graforete2;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class PannelloControlloLayerInfrastrutturaDistanzaArchiSempliciListener implements ChangeListener {
    
    private final PannelloControlloLayerInfrastrutturaSmall outer;
    
    PannelloControlloLayerInfrastrutturaDistanzaArchiSempliciListener(final PannelloControlloLayerInfrastrutturaSmall pannello){
        outer = pannello;
    }

    /**
     * The event object is handed on as received, so the handler can read its source through
     * getSource.
     */
    @Override
    public void stateChanged(ChangeEvent ce) {
        outer.jSpinnerDistanzaArchiSempliciStateChanged(ce);
    }
    
}
