/*
 * Action listener that hands each action event, unchanged, to
 * jButtonModificaListaTreniActionPerformed on the CircolatoMain instance supplied to its
 * constructor.
 */
package com.cymelia.circolato;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CircolatoMainClosure11 implements ActionListener {

    final CircolatoMain main;

    CircolatoMainClosure11(CircolatoMain main) {
        this.main = main;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        main.jButtonModificaListaTreniActionPerformed(evt);
    }
}
