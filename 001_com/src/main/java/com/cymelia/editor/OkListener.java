/*
 * Forwards the OK button's action to the dialog's confirm method, which validates the input and
 * adds the scenario.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkListener implements ActionListener {
    final CreaScenarioDialog dialog;


    OkListener(CreaScenarioDialog dialog) {
        this.dialog = dialog;
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.confirm(e);
    }


}
