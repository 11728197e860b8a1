package com.cymelia.railml;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Routes the cancel button to the dialog's onCancel.
 */
class CancelButtonListener implements ActionListener {
  final TimetablePeriodDialog2 dialog;


    CancelButtonListener ( TimetablePeriodDialog2 candidate ) {
        dialog = candidate;
    }


    @Override
    public void actionPerformed ( ActionEvent event)
    {
        dialog.onCancel( event);
    }
}
