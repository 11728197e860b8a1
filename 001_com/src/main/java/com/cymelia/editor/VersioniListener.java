/*
 * Forwards checkbox clicks to the dialog, which shows a warning whenever the box ends up checked.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class VersioniListener implements ActionListener {
    final CreaScenarioDialog dialog;




    VersioniListener(CreaScenarioDialog adaptee) {
        dialog = adaptee;
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.onVersioniChanged(e);
    }


}
