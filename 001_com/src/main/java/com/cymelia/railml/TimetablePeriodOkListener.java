/*
 * Forwards the OK button's action to the period dialog's onOk, which records the selected row and
 * may ask for confirmation.
 */
package com.cymelia.railml;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TimetablePeriodOkListener implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent e) {
        this.dialog.onOk(e);
    }

    final TimetablePeriodDialog dialog;

    TimetablePeriodOkListener(final TimetablePeriodDialog dialog) {
        this.dialog = dialog;
    }

}
