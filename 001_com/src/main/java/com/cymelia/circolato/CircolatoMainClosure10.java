/*
 * Action listener that hands each action event, unchanged, to jRadioButtonMinutesActionPerformed
 * on the CircolatoMain instance supplied to its constructor.
 */
package com.cymelia.circolato;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CircolatoMainClosure10 implements ActionListener {

    final CircolatoMain main;

    CircolatoMainClosure10(CircolatoMain main) {
        this.main = main;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        main.jRadioButtonMinutesActionPerformed(evt);
    }
}
