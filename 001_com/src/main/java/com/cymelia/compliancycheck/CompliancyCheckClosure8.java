/*
 * Keeps the categoriePermesse collection of CompliancyCheck in step with one selectable item,
 * whose category id is fixed at construction.
 */
package com.cymelia.compliancycheck;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class CompliancyCheckClosure8 implements ItemListener {

    final Integer idCat;
    final CompliancyCheck compliancyCheck;

    CompliancyCheckClosure8(CompliancyCheck compliancyCheck, Integer categoriaPermessa) {
        this.compliancyCheck = compliancyCheck;
        this.idCat = categoriaPermessa;
    }

    @Override
    public void itemStateChanged(ItemEvent evt) {
        // Any state change other than SELECTED is treated as a deselection and removes the id.
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            compliancyCheck.categoriePermesse.add(idCat);
        } else {
            compliancyCheck.categoriePermesse.remove(idCat);
        }
    }
}
