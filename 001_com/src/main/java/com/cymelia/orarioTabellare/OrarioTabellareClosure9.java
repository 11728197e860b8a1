/*
 * Item listener for the category checkboxes. On each event it compares every checkbox label with
 * the description of every train category from interfacciaOrario.getAnagrafiche(), and adds or
 * removes the matching category's ID in categoriePermesse according to the checkbox.
 */
package com.cymelia.orarioTabellare;

import com.cymelia.strutture.IDatiCategoriaTreno;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JCheckBox;

class OrarioTabellareClosure9 implements ItemListener {
    final LinkedList jcbCategoria;
    final OrarioTabellare orarioTabellare;

    OrarioTabellareClosure9(OrarioTabellare orarioTabellare, LinkedList linkedList) {
        this.orarioTabellare = orarioTabellare;
        this.jcbCategoria = linkedList;
    }

    @Override
    public void itemStateChanged(ItemEvent itemEvent) {
        for (Iterator it = jcbCategoria.iterator(); it.hasNext();) {
            JCheckBox c = (JCheckBox)it.next();

            for (Iterator it2 = orarioTabellare.interfacciaOrario.getAnagrafiche().getCategorieTreno().getLista().iterator(); it2.hasNext();) {
                IDatiCategoriaTreno cat = (IDatiCategoriaTreno)it2.next();
                // Descriptions are read for orarioTabellare.tipoCodice at event time, so labels
                // built for another code type match nothing and leave categoriePermesse unchanged.
                String descrizione = cat.getDescrizione(orarioTabellare.tipoCodice);

                if (c.getText() == null) {
                    continue;
                }

                if (c.getText().equals(descrizione)) {
                    if (c.isSelected()) {
                        orarioTabellare.categoriePermesse.add(cat.getID());
                    } else {
                        orarioTabellare.categoriePermesse.remove(cat.getID());
                    }
                }
            }
        }
    }
}
