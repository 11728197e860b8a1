/*
 * Action listener that routes each combo box action event unchanged to the given TTPRChecker's
 * jComboBoxGruppoCollezioniToConsiderActionPerformed, with no own state.
 */
package com.cymelia.ttprChecker;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TTPRCheckerClosure5 implements ActionListener {
    TTPRCheckerClosure5(TTPRChecker parent) {
        this.checker = parent;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        checker.jComboBoxGruppoCollezioniToConsiderActionPerformed(e);
    }

    final TTPRChecker checker;
}
