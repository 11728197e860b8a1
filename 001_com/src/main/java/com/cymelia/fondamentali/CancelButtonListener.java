/*
 * Forwards each Cancel button action to the AngleDialog it was built with, by calling its
 * onCancel.
 */
package com.cymelia.fondamentali;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelButtonListener implements ActionListener {

    final AngleDialog dialog;

    CancelButtonListener(AngleDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        dialog.onCancel(ev);
    }
}
