/*
 * Forwards each action event unchanged to the held RestoreDatabaseDialog's toggleAutomaticRuntime
 * method; it keeps no state beyond that reference.
 */
package com.cymelia.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RestoreAutomaticRuntimeListener implements ActionListener {

    final RestoreDatabaseDialog dialog;

    RestoreAutomaticRuntimeListener(RestoreDatabaseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        dialog.toggleAutomaticRuntime(evt);
    }
}
