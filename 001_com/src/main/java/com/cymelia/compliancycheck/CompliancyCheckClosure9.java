/*
 * Keeps the collezioniPermesse collection of CompliancyCheck in step with one selectable item for
 * a fixed collection id. After each toggle, it calls selectById(-1) on the collection-group model.
 */
package com.cymelia.compliancycheck;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class CompliancyCheckClosure9 implements ItemListener {

    final Integer idColl;
    final CompliancyCheck compliancyCheck;

    CompliancyCheckClosure9(CompliancyCheck compliancyCheck, Integer collezionePermessa) {
        this.compliancyCheck = compliancyCheck;
        this.idColl = collezionePermessa;
    }

    @Override
    public void itemStateChanged(ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            compliancyCheck.collezioniPermesse.add(idColl);
        } else {
            compliancyCheck.collezioniPermesse.remove(idColl);
        }
        // The flag is raised around the call, so any nested call of this listener during
        // selectById skips the reset and does not recurse.
        if (!compliancyCheck.isSelectingGroupOfCollections) {
            compliancyCheck.isSelectingGroupOfCollections=true;
            compliancyCheck.gruppoCollezioniModel.selectById(-1);
            compliancyCheck.isSelectingGroupOfCollections=false;
        }
    }
}
