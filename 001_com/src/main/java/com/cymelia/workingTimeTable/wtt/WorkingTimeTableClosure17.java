/*
 * Action listener that forwards each action event, unchanged, to jButtonListaTreniActionPerformed
 * on the WorkingTimeTable given at construction.
 */
package com.cymelia.workingTimeTable.wtt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class WorkingTimeTableClosure17 implements ActionListener {

    //Constructor
    WorkingTimeTableClosure17(final WorkingTimeTable workingTimeTable) {
        super();
        this.workingTimeTable = workingTimeTable;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        workingTimeTable.jButtonListaTreniActionPerformed(evt);
    }

    /**
     * Set once in the constructor, so every event goes to this one instance.
     */
    private final WorkingTimeTable workingTimeTable;
}
