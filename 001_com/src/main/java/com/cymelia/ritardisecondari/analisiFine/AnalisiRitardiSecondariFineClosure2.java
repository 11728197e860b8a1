/*
 * Acts as an action listener that passes each event it receives to the load-data button handler of
 * the AnalisiRitardiSecondariFine it was built with.
 */
package com.cymelia.ritardisecondari.analisiFine;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AnalisiRitardiSecondariFineClosure2 implements ActionListener {

    final AnalisiRitardiSecondariFine fine;

    AnalisiRitardiSecondariFineClosure2(AnalisiRitardiSecondariFine fine) {
        this.fine = fine;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        fine.jButtonLoadDataActionPerformed(evt);
    }

}
