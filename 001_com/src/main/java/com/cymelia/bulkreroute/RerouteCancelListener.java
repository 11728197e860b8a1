/*
 * Forwards each action event unchanged to the dialog's onCancel, keeping only the dialog reference
 * it was built with.
 */
package com.cymelia.bulkreroute;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RerouteCancelListener implements ActionListener {

    final RerouteChoiceDialog dialog;

    RerouteCancelListener(RerouteChoiceDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        dialog.onCancel(evt);
    }

}
