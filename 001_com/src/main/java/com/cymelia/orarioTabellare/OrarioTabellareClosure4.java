/*
 * Action listener that hands every event to jButtonListaTreniActionPerformed on the form instance
 * passed to its constructor, which does the actual work.
 */
package com.cymelia.orarioTabellare;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OrarioTabellareClosure4 implements ActionListener {
    final OrarioTabellare orarioTabellare;

    OrarioTabellareClosure4(OrarioTabellare orarioTabellare) {
        this.orarioTabellare = orarioTabellare;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        orarioTabellare.jButtonListaTreniActionPerformed(evt);
    }
}
