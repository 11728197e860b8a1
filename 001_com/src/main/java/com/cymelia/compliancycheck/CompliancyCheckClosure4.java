/*
 * An action listener that passes each action event to
 * CompliancyCheck.jButtonEffettuaCompliancyCheckActionPerformed and does nothing else.
 */
package com.cymelia.compliancycheck;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CompliancyCheckClosure4 implements ActionListener {

    final CompliancyCheck compliancyCheck;

    CompliancyCheckClosure4(CompliancyCheck compliancyCheck) {
        this.compliancyCheck = compliancyCheck;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        compliancyCheck.jButtonEffettuaCompliancyCheckActionPerformed(evt);
    }
}
