/*
 * Item listener that forwards each item event to
 * jComboBoxTipiCodiceStazioniShortNameItemStateChanged on the WorkingTimeTable given at
 * construction.
 */
package com.cymelia.workingTimeTable.wtt;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class WorkingTimeTableClosure21 implements ItemListener {

    //Constructor
    WorkingTimeTableClosure21(final WorkingTimeTable workingTimeTable) {
        super();
        this.workingTimeTable = workingTimeTable;
    }

    @Override
    public void itemStateChanged(ItemEvent evt) {
        // Both selection and deselection fire itemStateChanged, so the target method receives both
        // kinds of event.
        workingTimeTable.jComboBoxTipiCodiceStazioniShortNameItemStateChanged(evt);
    }

    private final WorkingTimeTable workingTimeTable;
}
