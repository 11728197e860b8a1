/*
 * Relays each action event, unchanged, to jButtonSalvaActionPerformed on the Reticolare given at
 * construction; the listener holds no state besides that reference.
 */
package com.cymelia.reticolare2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReticolareClosure5
        implements ActionListener {
    final Reticolare reticolare;

    ReticolareClosure5(Reticolare reticolare) {
        this.reticolare = reticolare;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.reticolare.jButtonSalvaActionPerformed(event);
    }
}
