/*
 * An item listener that resynchronises the controller's collezioniPermesse with the checkboxes in
 * mapCheckboxCollezioni. Each box is paired with the DatiCollezione entries in mapCollezioni whose
 * descrizione equals the box text. A matched box also resets the group selection, after which the
 * set is pushed to the charts and they are invalidated.
 */
package com.cymelia.orarioGrafico;

import com.cymelia.strutture.DatiCollezione;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;

import javax.swing.JCheckBox;

class ControlloCircolatoLineaClosure30 implements ItemListener {
    final ControlloCircolatoLinea controllo;

    ControlloCircolatoLineaClosure30(ControlloCircolatoLinea controllo) {
        this.controllo = controllo;
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
        Iterator iteratoreCheckBox = this.controllo.mapCheckboxCollezioni.values().iterator();

        while(iteratoreCheckBox.hasNext()) {
            JCheckBox box = (JCheckBox)iteratoreCheckBox.next();
            Iterator iteratoreCollezioni = this.controllo.mapCollezioni.values().iterator();

            while(iteratoreCollezioni.hasNext()) {
                DatiCollezione collezione = (DatiCollezione)iteratoreCollezioni.next();
                String descrizione = collezione.descrizione;
                // A box with null text matches no collection. If several collections share a
                // descrizione, one box updates all of them.
                if (box.getText() != null && box.getText().equals(descrizione)) {
                    if (box.isSelected()) {
                        this.controllo.collezioniPermesse.add(collezione.idCollezione);
                    } else {
                        this.controllo.collezioniPermesse.remove(collezione.idCollezione);
                    }

                    // Any manual toggle clears the group selection. The flag is raised while the
                    // custom entry (-1) is selected, so handlers watching the flag can ignore this
                    // programmatic change.
                    if (!this.controllo.isSelectingGroupOfCollections) {
                        this.controllo.isSelectingGroupOfCollections = true;
                        this.controllo.gruppoCollezioniModel.selectById(-1);
                        this.controllo.isSelectingGroupOfCollections = false;
                    }
                }
            }
        }

        this.controllo.aggiornaCollezioniPermesseOrariGraficiBase();
        this.controllo.invalidaOrariGraficiBase();
    }
}
