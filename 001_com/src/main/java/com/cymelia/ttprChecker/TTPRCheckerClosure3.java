/*
 * Action listener that hands each action event unchanged to the given TTPRChecker's
 * jButtonCalcolaActionPerformed, holding no other state.
 */
package com.cymelia.ttprChecker;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TTPRCheckerClosure3 implements ActionListener {
    TTPRCheckerClosure3(TTPRChecker parent) {
        checker = parent;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        checker.jButtonCalcolaActionPerformed(e);
    }

    final TTPRChecker checker;
}
