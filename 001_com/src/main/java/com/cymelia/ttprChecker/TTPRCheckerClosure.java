/*
 * Forwards the window-closing event of a TTPRChecker window to that checker's formWindowClosing
 * handler, holding no other state.
 */
package com.cymelia.ttprChecker;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * closing window
 */
class TTPRCheckerClosure extends WindowAdapter {
    TTPRCheckerClosure(TTPRChecker parent) {
        this.checker = parent;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        checker.formWindowClosing(e);
    }

    final TTPRChecker checker;
}
