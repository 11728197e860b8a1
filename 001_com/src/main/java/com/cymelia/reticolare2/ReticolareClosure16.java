/*
 * Forwards each action event, unchanged, to jButtonImpostaTitoloActionPerformed on the Reticolare
 * given at construction, keeping the listener itself free of any behaviour or state.
 */
package com.cymelia.reticolare2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReticolareClosure16
        implements ActionListener {
    final Reticolare reticolare;

    ReticolareClosure16(Reticolare reticolare) {
        this.reticolare = reticolare;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.reticolare.jButtonImpostaTitoloActionPerformed(event);
    }
}
