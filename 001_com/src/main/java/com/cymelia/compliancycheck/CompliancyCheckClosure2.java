/*
 * An action listener that passes each action event to CompliancyCheck.jButtonApriActionPerformed
 * and does nothing else.
 */
package com.cymelia.compliancycheck;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CompliancyCheckClosure2 implements ActionListener {

    final CompliancyCheck compliancyCheck;

    CompliancyCheckClosure2(CompliancyCheck compliancyCheck) {
        this.compliancyCheck = compliancyCheck;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        compliancyCheck.jButtonApriActionPerformed(evt);
    }
}
