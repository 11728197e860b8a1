/*
 * Change listener that passes every stateChanged event, unchanged, to
 * jSpinnerScalaFermateStateChanged on the UIC406 instance supplied at construction.
 */
package com.cymelia.schemaLinee.UIC406;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class UIC406Closure12 implements ChangeListener {
    final UIC406 uic406;
    
    UIC406Closure12(UIC406 uic) {
        this.uic406 = uic;
    }
    @Override
    public void stateChanged(ChangeEvent event) {
        this.uic406.jSpinnerScalaFermateStateChanged(event);
    }
}
