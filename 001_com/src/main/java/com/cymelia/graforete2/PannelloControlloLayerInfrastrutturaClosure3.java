/*
 * Relays each ChangeEvent, unchanged, to the panel's jSpinnerSpessoreLineeStateChanged handler, so
 * the reaction to the spinner lives in the panel.
 */
package com.cymelia.graforete2;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class PannelloControlloLayerInfrastrutturaClosure3 implements ChangeListener {

    private final PannelloControlloLayerInfrastruttura outer;
    
    PannelloControlloLayerInfrastrutturaClosure3(final PannelloControlloLayerInfrastruttura pannello){
        this.outer = pannello;
    }

    @Override
    public void stateChanged(ChangeEvent ce) {
        // The event is passed on as received, with no filtering or checks here.
        outer.jSpinnerSpessoreLineeStateChanged(ce);
    }
    
}
