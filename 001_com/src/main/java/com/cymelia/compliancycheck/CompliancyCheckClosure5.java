/*
 * A change listener that passes each state change to CompliancyCheck.jSpinnerOraInizioStateChanged
 * and does nothing else.
 */
package com.cymelia.compliancycheck;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class CompliancyCheckClosure5 implements ChangeListener {

    final CompliancyCheck compliancyCheck;

    CompliancyCheckClosure5(CompliancyCheck compliancyCheck) {
        this.compliancyCheck = compliancyCheck;
    }

    @Override
    public void stateChanged(ChangeEvent evt) {
        compliancyCheck.jSpinnerOraInizioStateChanged(evt);
    }
}
