/*
 * Forwards each action event unchanged to the dialog's onRerouteSelected, keeping only the dialog
 * reference it was built with.
 */
package com.cymelia.bulkreroute;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RerouteSelectedListener implements ActionListener {

    final RerouteChoiceDialog dialog;

    RerouteSelectedListener(RerouteChoiceDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        dialog.onRerouteSelected(evt);
    }

}
