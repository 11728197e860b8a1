/*
 * Item listener that passes every item-state change, selection and deselection alike, to
 * jRadioButtonPercorrenzaItemStateChanged on the given CircolatoMain.
 */
package com.cymelia.circolato;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class CircolatoMainClosure3 implements ItemListener {

    final CircolatoMain main;

    CircolatoMainClosure3(CircolatoMain main) {
        this.main = main;
    }

    @Override
    public void itemStateChanged(ItemEvent evt) {
        main.jRadioButtonPercorrenzaItemStateChanged(evt);
    }
}
