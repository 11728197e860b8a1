/*
 * Action listener that forwards each action event, unchanged, to
 * jButtonBatchCreationActionPerformed on the WorkingTimeTable given at construction.
 */
package com.cymelia.workingTimeTable.wtt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class WorkingTimeTableClosure16 implements ActionListener {

    //Constructor
    WorkingTimeTableClosure16(final WorkingTimeTable workingTimeTable) {
        super();
        this.workingTimeTable = workingTimeTable;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        workingTimeTable.jButtonBatchCreationActionPerformed(evt);
    }

    /**
     * Set once in the constructor, so every event goes to this one instance.
     */
    private final WorkingTimeTable workingTimeTable;
}
