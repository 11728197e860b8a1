/*
 * Forwards each action event to jComboBoxGruppoCollezioniActionPerformed on the stored
 * OrarioTabellare; the listener keeps no state besides that reference.
 */
package com.cymelia.orarioTabellare;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OrarioTabellareClosure5 implements ActionListener {
    final OrarioTabellare orarioTabellare;

    OrarioTabellareClosure5(OrarioTabellare orarioTabellare) {
        this.orarioTabellare = orarioTabellare;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        orarioTabellare.jComboBoxGruppoCollezioniActionPerformed(evt);
    }
}
