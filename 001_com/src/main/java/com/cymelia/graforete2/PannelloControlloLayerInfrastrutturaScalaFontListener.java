/*
 * Relays each ChangeEvent, unchanged, to jSpinnerScalaFontStateChanged on the
 * PannelloControlloLayerInfrastrutturaSmall it was built with.
 */
package com.cymelia.graforete2;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class PannelloControlloLayerInfrastrutturaScalaFontListener implements ChangeListener {
    
    private final PannelloControlloLayerInfrastrutturaSmall outer;
    
    PannelloControlloLayerInfrastrutturaScalaFontListener(final PannelloControlloLayerInfrastrutturaSmall pannello){
        this.outer = pannello;
    }
    
    /**
     * Calls the handler directly, so it completes before this method returns to the event source.
     */
    @Override
    public void stateChanged(ChangeEvent ce) {
        outer.jSpinnerScalaFontStateChanged(ce);
    }
    
}
