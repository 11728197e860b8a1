/*
 * Item listener for the collection checkboxes. On any change it rescans every checkbox in
 * mapCheckboxCollezioni against every collection in mapCollezioni, matching label text to
 * descrizione, and adds or removes that collection's ID in collezioniPermesse to mirror the
 * checkbox state.
 */
package com.cymelia.orarioTabellare;

import com.cymelia.strutture.DatiCollezione;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

class OrarioTabellareClosure10 implements ItemListener {
    final OrarioTabellare orarioTabellare;

    OrarioTabellareClosure10(OrarioTabellare orarioTabellare) {
        this.orarioTabellare = orarioTabellare;
    }

    @Override
    public void itemStateChanged(ItemEvent evt) {
        for (JCheckBox c : orarioTabellare.mapCheckboxCollezioni.values()) {
            for (DatiCollezione dcoll : orarioTabellare.mapCollezioni.values()) {
                if (c.getText() == null) {
                    continue;
                }

                if (c.getText().equals(dcoll.descrizione)) {
                    if (c.isSelected()) {
                        orarioTabellare.collezioniPermesse.add(dcoll.idCollezione);
                    } else {
                        orarioTabellare.collezioniPermesse.remove(dcoll.idCollezione);
                    }

                    // Any matching change clears the group combo through selectById(-1), but not
                    // while isSelectingGroupOfCollections is already set; the flag stays raised
                    // during that call.
                    if (!orarioTabellare.isSelectingGroupOfCollections) {
                        orarioTabellare.isSelectingGroupOfCollections = true;
                        orarioTabellare.gruppoCollezioniModel.selectById(-1);
                        orarioTabellare.isSelectingGroupOfCollections = false;
                    }
                }
            }
        }
    }
}
