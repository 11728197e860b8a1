/*
 * Action listener that forwards each action event, unchanged, to
 * jButtonCorridoioEliminaActionPerformed on the WorkingTimeTable given at construction.
 */
package com.cymelia.workingTimeTable.wtt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class WorkingTimeTableClosure10 implements ActionListener {

    //Constructor
    WorkingTimeTableClosure10(final WorkingTimeTable workingTimeTable) {
        super();
        this.workingTimeTable = workingTimeTable;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        workingTimeTable.jButtonCorridoioEliminaActionPerformed(evt);
    }

    /**
     * Set once in the constructor, so every event goes to this one instance.
     */
    private final WorkingTimeTable workingTimeTable;
}
