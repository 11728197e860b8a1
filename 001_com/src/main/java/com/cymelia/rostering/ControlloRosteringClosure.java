/*
 * Keeps the panel's set of selected collections in step with one collection's checkbox, adding or
 * removing its id. After a change, it calls selectById(-1) on the collection-group model.
 */
package com.cymelia.rostering;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Listener per la selezione delle collezioni.
 */
class ControlloRosteringClosure implements ItemListener {

    final Integer idColl;
    final ControlloRostering controlloRostering;

    ControlloRosteringClosure(ControlloRostering controlloRostering, Integer idCollezione) {
        this.controlloRostering = controlloRostering;
        idColl = idCollezione;
    }

    @Override
    public void itemStateChanged(ItemEvent ie) {

        if (ie.getStateChange() == ItemEvent.SELECTED) {
            controlloRostering.setCollezioniSelezionate.add(idColl);
        } else {
            controlloRostering.setCollezioniSelezionate.remove(idColl);
        }
        // The flag stays set while selectById runs, so any instance of this listener triggered by
        // that call skips this block instead of calling it again.
        if (!controlloRostering.isSelectingGroupOfCollections) {
            controlloRostering.isSelectingGroupOfCollections = true;
            controlloRostering.gruppoCollezioniModel.selectById(-1);
            controlloRostering.isSelectingGroupOfCollections = false;
        }
    }

}
