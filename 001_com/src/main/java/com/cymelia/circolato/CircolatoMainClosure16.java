/*
 * Action listener that hands each action event, unchanged, to
 * jButtonEsportaDistribuzioneActionPerformed on the CircolatoMain instance set once by its
 * constructor.
 */
package com.cymelia.circolato;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CircolatoMainClosure16 implements ActionListener {

    final CircolatoMain main;

    CircolatoMainClosure16(CircolatoMain main) {
        this.main = main;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        main.jButtonEsportaDistribuzioneActionPerformed(evt);
    }
}
