/*
 * Action listener that forwards each action event, unchanged, to
 * jCheckBoxOrdinaColonneActionPerformed on the WorkingTimeTable given at construction.
 */
package com.cymelia.workingTimeTable.wtt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class WorkingTimeTableClosure11 implements ActionListener {

    //Constructor
    WorkingTimeTableClosure11(final WorkingTimeTable workingTimeTable) {
        super();
        this.workingTimeTable = workingTimeTable;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        workingTimeTable.jCheckBoxOrdinaColonneActionPerformed(evt);
    }

    /**
     * Set once in the constructor, so every event goes to this one instance.
     */
    private final WorkingTimeTable workingTimeTable;
}
