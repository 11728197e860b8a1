/*
 * Passes each action event to the TimetablePeriodDialog2 it was built with by calling onOk, so the
 * OK logic stays inside the dialog.
 */
package com.cymelia.railml;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkButtonListener implements ActionListener {
  final TimetablePeriodDialog2 dialog;


    OkButtonListener ( TimetablePeriodDialog2 candidate ) {
        dialog = candidate;
    }


    @Override
    public void actionPerformed ( ActionEvent event)
    {
        dialog.onOk( event);
    }
}
