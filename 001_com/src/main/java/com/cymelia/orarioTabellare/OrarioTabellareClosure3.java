/*
 * Action listener that forwards each ActionEvent unchanged to
 * OrarioTabellare.jComboBoxCorridoiActionPerformed and holds no state beyond the form reference.
 */
package com.cymelia.orarioTabellare;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OrarioTabellareClosure3 implements ActionListener {
    final OrarioTabellare orarioTabellare;

    OrarioTabellareClosure3(OrarioTabellare orarioTabellare) {
        this.orarioTabellare = orarioTabellare;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        orarioTabellare.jComboBoxCorridoiActionPerformed(actionEvent);
    }
}
