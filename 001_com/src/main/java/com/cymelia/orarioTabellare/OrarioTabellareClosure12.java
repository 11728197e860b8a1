/*
 * Item listener for the family checkboxes. On each event it walks all of them, looks up each label
 * in tmFamiglie to get a family ID, and adds or removes that ID in famigliePermesse to match the
 * checkbox.
 */
package com.cymelia.orarioTabellare;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.JCheckBox;

class OrarioTabellareClosure12 implements ItemListener {
    final LinkedList jcbFamiglia;
    final Map tmFamiglie;
    final OrarioTabellare orarioTabellare;

    OrarioTabellareClosure12(OrarioTabellare orarioTabellare, LinkedList linkedList, Map treeMap) {
        this.orarioTabellare = orarioTabellare;
        this.jcbFamiglia = linkedList;
        this.tmFamiglie = treeMap;
    }

    @Override
    public void itemStateChanged(ItemEvent itemEvent) {
        for (Iterator it = jcbFamiglia.iterator(); it.hasNext();) {
            JCheckBox item = (JCheckBox)it.next();

            if (item.getText() == null) {
                continue;
            }

            // Labels that are not keys in tmFamiglie are ignored; the value is cast to Integer, so
            // the map must store Integer IDs.
            if (tmFamiglie.containsKey(item.getText())) {
                int idFam = ((Integer)tmFamiglie.get(item.getText())).intValue();

                if (item.isSelected()) {
                    orarioTabellare.famigliePermesse.add(idFam);
                } else {
                    orarioTabellare.famigliePermesse.remove(idFam);
                }
            }
        }
    }
}
