/*
 * An action listener that passes each action event to
 * CompliancyCheck.jDatePickerDataSelezionataActionPerformed and does nothing else.
 */
package com.cymelia.compliancycheck;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CompliancyCheckClosure3 implements ActionListener {

    final CompliancyCheck compliancyCheck;

    CompliancyCheckClosure3(CompliancyCheck compliancyCheck) {
        this.compliancyCheck = compliancyCheck;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        compliancyCheck.jDatePickerDataSelezionataActionPerformed(evt);
    }
}
