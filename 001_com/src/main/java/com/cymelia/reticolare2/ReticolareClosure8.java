/*
 * Passes each action event, including the combo box's selection changes, to
 * jComboBoxTipoCodiceActionPerformed on the Reticolare held since construction, without examining
 * the event.
 */
package com.cymelia.reticolare2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReticolareClosure8
        implements ActionListener {
    final Reticolare reticolare;

    ReticolareClosure8(Reticolare reticolare) {
        this.reticolare = reticolare;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.reticolare.jComboBoxTipoCodiceActionPerformed(event);
    }
}
