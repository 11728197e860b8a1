/*
 * Action listener that hands each action event, unchanged, to jRadioButtonSecondsActionPerformed
 * on the CircolatoMain instance supplied to its constructor.
 */
package com.cymelia.circolato;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CircolatoMainClosure9 implements ActionListener {

    final CircolatoMain main;

    CircolatoMainClosure9(CircolatoMain main) {
        this.main = main;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        main.jRadioButtonSecondsActionPerformed(evt);
    }
}
