/*
 * Action listener that passes every action event, unchanged, to
 * jRadioButtonAutomaticTitleActionPerformed on the UIC406 instance supplied at construction.
 */
package com.cymelia.schemaLinee.UIC406;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class UIC406Closure20 implements ActionListener {
    final UIC406 uic406;
    
    UIC406Closure20(UIC406 uic) {
        this.uic406 = uic;
    }
    @Override
    public void actionPerformed(ActionEvent event) {
        this.uic406.jRadioButtonAutomaticTitleActionPerformed(event);
    }
}
