/*
 * Key listener that reacts only to typed keys, passing each KeyEvent unchanged to
 * jTextSoglieRitardoIngressoKeyTyped on the given CircolatoMain.
 */
package com.cymelia.circolato;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class CircolatoMainClosure2 extends KeyAdapter {

    final CircolatoMain main;

    CircolatoMainClosure2(CircolatoMain main) {
        this.main = main;
    }

    @Override
    public void keyTyped(KeyEvent evt) {
        main.jTextSoglieRitardoIngressoKeyTyped(evt);
    }
}
