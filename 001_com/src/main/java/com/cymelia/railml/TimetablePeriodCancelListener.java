/*
 * Forwards the cancel button's action to the period dialog's onCancel, which clears the chosen
 * period and closes the dialog.
 */
package com.cymelia.railml;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TimetablePeriodCancelListener implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent e) {
        this.dialog.onCancel(e);
    }

    final TimetablePeriodDialog dialog;

    TimetablePeriodCancelListener(final TimetablePeriodDialog dialog) {
        this.dialog = dialog;
    }

}
