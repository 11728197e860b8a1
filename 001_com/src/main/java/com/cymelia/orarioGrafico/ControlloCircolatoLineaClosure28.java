/*
 * An item listener that rebuilds the controller's tipiLocalitaPermessi from a list of checkboxes,
 * then pushes the set to the charts and invalidates them. On any change it rescans every box, not
 * only the one that fired, and pairs boxes with types by displayed description.
 */
package com.cymelia.orarioGrafico;

import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.IDatiTipoDiLocalita;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JCheckBox;

class ControlloCircolatoLineaClosure28 implements ItemListener {
    final LinkedList jcbTipiDiLocalita;
    final ControlloCircolatoLinea controllo;

    ControlloCircolatoLineaClosure28(ControlloCircolatoLinea controllo, LinkedList jcbTipiDiLocalita) {
        this.controllo = controllo;
        this.jcbTipiDiLocalita = jcbTipiDiLocalita;
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
        Iterator iteratoreCheckBox = this.jcbTipiDiLocalita.iterator();

        while(iteratoreCheckBox.hasNext()) {
            JCheckBox box = (JCheckBox)iteratoreCheckBox.next();
            Iterator iteratoreTipi = this.controllo.interfacciaOrario.getAnagrafica().getTipiDiLocalita().getAll().iterator();

            while(iteratoreTipi.hasNext()) {
                IDatiTipoDiLocalita tipoLocalita = (IDatiTipoDiLocalita)iteratoreTipi.next();
                // The description depends on the code type currently selected in tipoCodiceModel.
                // Box labels must therefore match that same code type, or no type is paired with
                // the box.
                String descrizione = tipoLocalita.getDescrizione(this.controllo.tipoCodiceModel.getSelectedItem());
                // A box with null text matches nothing. If several types share one description, a
                // single box adds or removes all of them.
                if (box.getText() != null && box.getText().equals(descrizione)) {
                    if (box.isSelected()) {
                        this.controllo.tipiLocalitaPermessi.add(tipoLocalita);
                    } else {
                        this.controllo.tipiLocalitaPermessi.remove(tipoLocalita);
                    }
                }
            }
        }

        this.controllo.aggiornaTipiLocalitaPermessiOrariGraficiBase();
        this.controllo.invalidaOrariGraficiBase();
    }
}
