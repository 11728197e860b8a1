/*
 * Forwards each toggle of the reduced-performance box to the dialog, which clears the two numeric
 * options when the box becomes selected and refreshes the fields.
 */
package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReducedPerformanceListener implements ActionListener {

    private final DistributedLengtheningDialog dialog;

    ReducedPerformanceListener(DistributedLengtheningDialog distributedLengtheningDialog) {
        this.dialog = distributedLengtheningDialog;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        dialog.onReducedPerformanceToggled(evt);
    }
}
