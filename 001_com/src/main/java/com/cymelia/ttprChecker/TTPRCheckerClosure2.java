/*
 * Action listener that hands each action event unchanged to the given TTPRChecker's
 * jButtonChecksFileActionPerformed, holding no other state.
 */
package com.cymelia.ttprChecker;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TTPRCheckerClosure2 implements ActionListener {
    TTPRCheckerClosure2(TTPRChecker parent) {
        checker = parent;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        checker.jButtonChecksFileActionPerformed(e);
    }

    final TTPRChecker checker;
}
