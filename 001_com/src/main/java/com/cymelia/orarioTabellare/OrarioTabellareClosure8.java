/*
 * Delegates each action event to jButtonCaricaTemplateActionPerformed on the OrarioTabellare it
 * holds and adds no behaviour of its own.
 */
package com.cymelia.orarioTabellare;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OrarioTabellareClosure8 implements ActionListener {
    final OrarioTabellare orarioTabellare;

    OrarioTabellareClosure8(OrarioTabellare orarioTabellare) {
        this.orarioTabellare = orarioTabellare;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        orarioTabellare.jButtonCaricaTemplateActionPerformed(evt);
    }
}
