/*
 * Keeps one schedule location in step with a checkbox. On each click it adds or removes that
 * location's passaggio in the family's symmetry set, using the family selected by
 * owner.idFamiglia.
 */
package com.cymelia.consist;

import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

class TrainStopCheckListener implements ActionListener{

    final JCheckBox checkBox;
    /**
     * Supplies the passaggio that is added or removed; fixed when the listener is built.
     */
    final DatiFamigliaPercorsoLocalita location;
    final EditorOrarioFamiglia owner;

    TrainStopCheckListener(EditorOrarioFamiglia owner,JCheckBox checkBox,DatiFamigliaPercorsoLocalita location){
        this.owner = owner;
        this.checkBox = checkBox;
        this.location = location;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        // ErroreFamigliaNonValida from either call is caught and ignored, so the checkbox keeps
        // its new state even if the update did not happen.
        try {
            // Reads the state after the click, so a tick adds the passaggio and an untick removes
            // it.
            if(this.checkBox.isSelected()){
                owner.interfacciaOrario.getFamiglie().addFamilySymmetryProgressive(owner.idFamiglia,this.location.passaggio);
            }else{
                owner.interfacciaOrario.getFamiglie().removeFamilySymmetryProgressive(owner.idFamiglia, this.location.passaggio);
            }
        } catch (ErroreFamigliaNonValida ex) {
        }
    }
    
}
