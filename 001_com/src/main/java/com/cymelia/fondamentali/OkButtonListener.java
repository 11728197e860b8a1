package com.cymelia.fondamentali;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards OK button presses to AngleDialog.onOk, which parses and validates the angle.
 */
class OkButtonListener implements ActionListener {

    final AngleDialog dialog;

    OkButtonListener(AngleDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        dialog.onOk(ev);
    }
}
