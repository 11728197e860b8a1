/*
 * Forwards action events from the end-date picker to the dialog, so the displayed duration is
 * recalculated after each change.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DataFineListener implements ActionListener {
    final CreaScenarioDialog dialog;




    DataFineListener(CreaScenarioDialog adaptee) {
        dialog = adaptee;
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.onDataFineChanged(e);
    }


}
