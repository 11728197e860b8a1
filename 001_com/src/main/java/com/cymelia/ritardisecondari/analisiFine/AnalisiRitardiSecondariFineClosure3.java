/*
 * Acts as an action listener that passes every event it receives to the type-name combo box
 * handler of the AnalisiRitardiSecondariFine it was built with.
 */
package com.cymelia.ritardisecondari.analisiFine;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AnalisiRitardiSecondariFineClosure3 implements ActionListener {

    final AnalisiRitardiSecondariFine fine;

    AnalisiRitardiSecondariFineClosure3(AnalisiRitardiSecondariFine fine) {
        this.fine = fine;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        fine.jComboBoxTypeNameActionPerformed(event);
    }
}
