/*
 * Item listener that passes every item-state change, selection and deselection alike, to
 * jRadioButtonPercorrenzaAssolutaItemStateChanged on the given CircolatoMain.
 */
package com.cymelia.circolato;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class CircolatoMainClosure8 implements ItemListener {

    final CircolatoMain main;

    CircolatoMainClosure8(CircolatoMain main) {
        this.main = main;
    }

    @Override
    public void itemStateChanged(ItemEvent evt) {
        main.jRadioButtonPercorrenzaAssolutaItemStateChanged(evt);
    }
}
