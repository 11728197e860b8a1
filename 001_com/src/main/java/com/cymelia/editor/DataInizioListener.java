/*
 * Forwards action events from the start-date picker to the dialog, so the displayed duration is
 * recalculated after each change.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DataInizioListener implements ActionListener {
    final CreaScenarioDialog dialog;




    DataInizioListener(CreaScenarioDialog adaptee) {
        dialog = adaptee;
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.onDataInizioChanged(e);
    }


}
