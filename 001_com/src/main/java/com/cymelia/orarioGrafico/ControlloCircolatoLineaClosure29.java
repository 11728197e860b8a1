/*
 * An item listener that resynchronises the controller's categoriePermesse with every checkbox in
 * jcbCategorie after any change. Each box is matched to train categories by description under the
 * code type selected in tipoCodiceModel. The matching categories are then propagated and
 * invalidated.
 */
package com.cymelia.orarioGrafico;

import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JCheckBox;

class ControlloCircolatoLineaClosure29 implements ItemListener {
    final LinkedList jcbCategorie;
    final ControlloCircolatoLinea controllo;

    ControlloCircolatoLineaClosure29(ControlloCircolatoLinea controllo, LinkedList jcbCategorie) {
        this.controllo = controllo;
        this.jcbCategorie = jcbCategorie;
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
        Iterator iteratoreCheckBox = this.jcbCategorie.iterator();

        while(iteratoreCheckBox.hasNext()) {
            JCheckBox box = (JCheckBox)iteratoreCheckBox.next();
            Iterator iteratoreCategorie = this.controllo.interfacciaOrario.getAnagrafica().getCategorieTreno().getAll().iterator();

            while(iteratoreCategorie.hasNext()) {
                IDatiCategoriaTreno categoria = (IDatiCategoriaTreno)iteratoreCategorie.next();
                // A box with null text is skipped. The set holds category IDs, not category
                // objects, and every category whose description equals the box text is updated.
                if (box.getText() != null && box.getText().equals(categoria.getDescrizione(this.controllo.tipoCodiceModel.getSelectedItem()))) {
                    if (box.isSelected()) {
                        this.controllo.categoriePermesse.add(categoria.getID());
                    } else {
                        this.controllo.categoriePermesse.remove(categoria.getID());
                    }
                }
            }
        }

        this.controllo.aggiornaCategoriePermesseOrariGraficiBase();
        this.controllo.invalidaOrariGraficiBase();
    }
}
