/*
 * An action listener that passes each action event to
 * CompliancyCheck.jComboBoxGruppoCollezioniActionPerformed and does nothing else.
 */
package com.cymelia.compliancycheck;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CompliancyCheckClosure7 implements ActionListener {

    final CompliancyCheck compliancyCheck;

    CompliancyCheckClosure7(CompliancyCheck compliancyCheck) {
        this.compliancyCheck = compliancyCheck;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        compliancyCheck.jComboBoxGruppoCollezioniActionPerformed(evt);
    }
}
