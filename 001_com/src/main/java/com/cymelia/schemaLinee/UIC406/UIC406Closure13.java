/*
 * Action listener that passes every action event, unchanged, to datePickerDataActionPerformed on
 * the UIC406 instance supplied at construction.
 */
package com.cymelia.schemaLinee.UIC406;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class UIC406Closure13 implements ActionListener {
    final UIC406 uic406;
    
    UIC406Closure13(UIC406 uic) {
        this.uic406 = uic;
    }
    @Override
    public void actionPerformed(ActionEvent event) {
        this.uic406.datePickerDataActionPerformed(event);
    }
}
