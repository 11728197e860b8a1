/*
 * Item listener that forwards each item event to jCheckBoxShowSecondsItemStateChanged on the
 * WorkingTimeTable given at construction.
 */
package com.cymelia.workingTimeTable.wtt;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class WorkingTimeTableClosure13 implements ItemListener {

    //Constructor
    WorkingTimeTableClosure13(final WorkingTimeTable workingTimeTable) {
        super();
        this.workingTimeTable = workingTimeTable;
    }

    @Override
    public void itemStateChanged(ItemEvent evt) {
        // Checking and unchecking both arrive here, so the target method must read the state
        // change itself.
        workingTimeTable.jCheckBoxShowSecondsItemStateChanged(evt);
    }

    private final WorkingTimeTable workingTimeTable;
}
