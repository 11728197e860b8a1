/*
 * Change listener that hands each ChangeEvent unchanged to the owning UIC405's
 * jSpinnerScalaFermateStateChanged method, keeping no state besides that owner.
 */
package com.cymelia.schemaLinee.UIC405;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class UIC405Closure16 implements ChangeListener {

    final UIC405 owner;

    UIC405Closure16(UIC405 uic405) {
        this.owner = uic405;
    }

    @Override
    public void stateChanged(ChangeEvent changeevent) {
        this.owner.jSpinnerScalaFermateStateChanged(changeevent);
    }
}
