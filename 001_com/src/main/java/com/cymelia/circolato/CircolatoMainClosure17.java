/*
 * Action listener that hands each action event, unchanged, to jButtonAggiornaActionPerformed on
 * the CircolatoMain instance supplied to its constructor.
 */
package com.cymelia.circolato;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CircolatoMainClosure17 implements ActionListener {

    final CircolatoMain main;

    CircolatoMainClosure17(CircolatoMain main) {
        this.main = main;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        main.jButtonAggiornaActionPerformed(evt);
    }
}
