/*
 * Action listener whose only job is calling jButtonEsportaCSVActionPerformed on the stored
 * OrarioTabellare with the event it receives, unchanged.
 */
package com.cymelia.orarioTabellare;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OrarioTabellareClosure6 implements ActionListener {
    final OrarioTabellare orarioTabellare;

    OrarioTabellareClosure6(OrarioTabellare orarioTabellare) {
        this.orarioTabellare = orarioTabellare;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        orarioTabellare.jButtonEsportaCSVActionPerformed(evt);
    }
}
