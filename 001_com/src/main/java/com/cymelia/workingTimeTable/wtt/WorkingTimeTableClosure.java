/*
 * Window listener that passes a window-closing event straight to
 * WorkingTimeTable.formWindowClosing and leaves every other WindowAdapter callback empty.
 */
package com.cymelia.workingTimeTable.wtt;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WorkingTimeTableClosure extends WindowAdapter {

    //Constructor
    WorkingTimeTableClosure(final WorkingTimeTable workingTimeTable) {
        super();
        this.workingTimeTable = workingTimeTable;
    }

    @Override
    public void windowClosing(WindowEvent evt) {
        // The event is handed on unchanged, so formWindowClosing holds all of the closing
        // behaviour.
        workingTimeTable.formWindowClosing(evt);
    }

    private final WorkingTimeTable workingTimeTable;
}
