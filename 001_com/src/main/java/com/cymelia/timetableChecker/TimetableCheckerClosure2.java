/*
 * Forwards every action event it receives to the owning TimetableChecker's
 * jComboBoxTipoCodiceActionPerformed, so that handler can be registered wherever an ActionListener
 * is expected.
 */
package com.cymelia.timetableChecker;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TimetableCheckerClosure2 implements ActionListener {
    final TimetableChecker owner;

    TimetableCheckerClosure2(TimetableChecker o) {
        owner = o;
    }
    
    @Override
    public void actionPerformed(ActionEvent evt) {
        owner.jComboBoxTipoCodiceActionPerformed(evt);
    }
}
