/*
 * Item listener that passes every ItemEvent to jComboBoxTipiCodiceItemStateChanged on the
 * OrarioTabellare it was built with, keeping the handling inside that class.
 */
package com.cymelia.orarioTabellare;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class OrarioTabellareClosure2 implements ItemListener {
    final OrarioTabellare orarioTabellare;

    OrarioTabellareClosure2(OrarioTabellare orarioTabellare) {
        this.orarioTabellare = orarioTabellare;
    }

    @Override
    public void itemStateChanged(ItemEvent itemEvent) {
        orarioTabellare.jComboBoxTipiCodiceItemStateChanged(itemEvent);
    }
}
