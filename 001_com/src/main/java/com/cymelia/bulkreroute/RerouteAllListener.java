/*
 * Forwards each action event unchanged to the dialog's onRerouteAll, keeping only the dialog
 * reference it was built with.
 */
package com.cymelia.bulkreroute;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RerouteAllListener implements ActionListener {

    final RerouteChoiceDialog dialog;

    RerouteAllListener(RerouteChoiceDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        dialog.onRerouteAll(evt);
    }

}
