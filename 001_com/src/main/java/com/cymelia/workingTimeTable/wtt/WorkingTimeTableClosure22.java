/*
 * Swing action whose actionPerformed ignores every event it receives, while holding the
 * WorkingTimeTable reference passed to its constructor.
 */
package com.cymelia.workingTimeTable.wtt;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class WorkingTimeTableClosure22 extends AbstractAction {

    //Constructor
    WorkingTimeTableClosure22(final WorkingTimeTable workingTimeTable) {
        super();
        this.workingTimeTable = workingTimeTable;
    }

    /**
     * Leaving this empty means whatever fires the action produces no effect.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        // intentionally does nothing
    }

    private final WorkingTimeTable workingTimeTable;
}
