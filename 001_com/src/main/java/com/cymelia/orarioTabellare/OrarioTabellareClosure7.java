/*
 * Passes every action event on to jButtonSalvaTemplateActionPerformed of the OrarioTabellare given
 * at construction; all the handling happens there.
 */
package com.cymelia.orarioTabellare;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OrarioTabellareClosure7 implements ActionListener {
    final OrarioTabellare orarioTabellare;

    OrarioTabellareClosure7(OrarioTabellare orarioTabellare) {
        this.orarioTabellare = orarioTabellare;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        orarioTabellare.jButtonSalvaTemplateActionPerformed(evt);
    }
}
