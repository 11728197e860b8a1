/*
 * Keeps null in famigliePermesse exactly while the given checkbox is selected, so that collection
 * must accept null elements; the state is read from the checkbox, not from the event.
 */
package com.cymelia.orarioTabellare;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

class OrarioTabellareClosure11 implements ItemListener {
    final JCheckBox jcbNoFamiglia;
    final OrarioTabellare orarioTabellare;

    OrarioTabellareClosure11(OrarioTabellare orarioTabellare, JCheckBox jCheckBox) {
        this.orarioTabellare = orarioTabellare;
        this.jcbNoFamiglia = jCheckBox;
    }

    @Override
    public void itemStateChanged(ItemEvent itemEvent) {
        if (jcbNoFamiglia.isSelected()) {
            orarioTabellare.famigliePermesse.add(null);
        } else {
            orarioTabellare.famigliePermesse.remove(null);
        }
    }
}
