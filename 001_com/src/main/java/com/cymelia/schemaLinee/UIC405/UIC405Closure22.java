/*
 * Action listener that hands each ActionEvent unchanged to the owning UIC405's
 * jButtonSaveResultsActionPerformed method, keeping no state besides that owner.
 */
package com.cymelia.schemaLinee.UIC405;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class UIC405Closure22 implements ActionListener {

    final UIC405 owner;

    UIC405Closure22(UIC405 uic405) {
        this.owner = uic405;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent) {
        this.owner.jButtonSaveResultsActionPerformed(actionevent);
    }
}
