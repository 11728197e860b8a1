/*
 * Action listener that hands each action event, unchanged, to
 * jButtonModificaListaTreniNodoActionPerformed on the CircolatoMain instance set once by its
 * constructor.
 */
package com.cymelia.circolato;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CircolatoMainClosure12 implements ActionListener {

    final CircolatoMain main;

    CircolatoMainClosure12(CircolatoMain main) {
        this.main = main;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        main.jButtonModificaListaTreniNodoActionPerformed(evt);
    }
}
