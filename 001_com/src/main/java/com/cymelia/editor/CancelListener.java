/*
 * Forwards the Cancel button's action to the dialog's cancel method, which closes it without
 * adding a scenario.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelListener implements ActionListener {
    final CreaScenarioDialog dialog;


    CancelListener(CreaScenarioDialog dialog) {
        this.dialog = dialog;
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.cancel(e);
    }


}
