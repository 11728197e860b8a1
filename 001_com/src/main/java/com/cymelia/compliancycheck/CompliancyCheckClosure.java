/*
 * A window listener that passes the window-closing event to CompliancyCheck.formWindowClosing; no
 * other window event is handled.
 */
package com.cymelia.compliancycheck;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CompliancyCheckClosure extends WindowAdapter {

    final CompliancyCheck compliancyCheck;

    CompliancyCheckClosure(CompliancyCheck compliancyCheck) {
        this.compliancyCheck = compliancyCheck;
    }
    
    @Override
    public void windowClosing(WindowEvent evt) {
        compliancyCheck.formWindowClosing(evt);
    }
    
}
