/*
 * Keeps controllo.tipiLocalitaPermessi in step with a list of checkboxes. On any item change, each
 * checkbox's text is compared with each location type's description, and a matching type is added
 * or removed according to the checkbox state. The controller's update and invalidation methods
 * then run once.
 */
package com.cymelia.orarioGrafico;

import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.IDatiTipoDiLocalita;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JCheckBox;

class ControlloStoricoTracceClosure66
    implements ItemListener {

    /**
     * Every element is cast to JCheckBox, so any other element type throws ClassCastException.
     */
    final LinkedList jcbTipiDiLocalita;
    final ControlloStoricoTracce controllo;

    ControlloStoricoTracceClosure66(ControlloStoricoTracce controllostoricotracce, LinkedList linkedlist) {
        super();
        controllo = controllostoricotracce;
        jcbTipiDiLocalita = linkedlist;
    }

    @Override
    public void itemStateChanged(ItemEvent itemevent) {
        // All checkboxes are re-read, not only the event source, so the ItemEvent itself is never
        // used.
        for (Iterator iterator = jcbTipiDiLocalita.iterator(); iterator.hasNext();) {
            JCheckBox jcheckbox = (JCheckBox) iterator.next();
            Iterator iterator1 = controllo.interfacciaOrario.getAnagrafica().getTipiDiLocalita().getElenco().iterator();
            while (iterator1.hasNext()) {
                IDatiTipoDiLocalita idatitipodilocalita = (IDatiTipoDiLocalita) iterator1.next();
                // Descriptions depend on the code type currently selected in tipoCodiceModel, so
                // matching follows that selection at event time.
                String descrizione = idatitipodilocalita.getDescrizione(controllo.tipoCodiceModel.getSelectedItem());
                // Checkboxes with null text match nothing. If several types share one description,
                // all of them change together.
                if (jcheckbox.getText() != null && jcheckbox.getText().equals(descrizione))
                    if (jcheckbox.isSelected())
                        controllo.tipiLocalitaPermessi.add(idatitipodilocalita);
                    else
                        controllo.tipiLocalitaPermessi.remove(idatitipodilocalita);
            }

        }

        // Runs only after the loop, so it sees the whole updated set.
        controllo.aggiornaTipiLocalitaPermessiStoriciTracce();
        controllo.invalidaStoriciTracce();
    }
}
