/*
 * Hands each action event, unchanged, to jButtonNuovoActionPerformed on the Reticolare stored at
 * construction, so replacing that method changes what this listener triggers.
 */
package com.cymelia.reticolare2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReticolareClosure3
        implements ActionListener {
    final Reticolare reticolare;

    ReticolareClosure3(Reticolare reticolare) {
        this.reticolare = reticolare;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.reticolare.jButtonNuovoActionPerformed(event);
    }
}
