/*
 * An item listener that passes each item state change to
 * CompliancyCheck.jComboBoxTipoCodiceItemStateChanged and does nothing else.
 */
package com.cymelia.compliancycheck;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class CompliancyCheckClosure6 implements ItemListener {

    final CompliancyCheck compliancyCheck;

    CompliancyCheckClosure6(CompliancyCheck compliancyCheck) {
        this.compliancyCheck = compliancyCheck;
    }

    @Override
    public void itemStateChanged(ItemEvent evt) {
        compliancyCheck.jComboBoxTipoCodiceItemStateChanged(evt);
    }
}
