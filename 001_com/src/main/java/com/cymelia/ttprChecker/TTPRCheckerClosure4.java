/*
 * Action listener that routes each combo box action event unchanged to the given TTPRChecker's
 * jComboBoxGruppoCollezioniToCheckActionPerformed, with no own state.
 */
package com.cymelia.ttprChecker;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TTPRCheckerClosure4 implements ActionListener {
    TTPRCheckerClosure4(TTPRChecker parent) {
        this.checker = parent;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        checker.jComboBoxGruppoCollezioniToCheckActionPerformed(e);
    }

    final TTPRChecker checker;
}
