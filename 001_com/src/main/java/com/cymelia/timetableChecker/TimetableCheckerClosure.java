/*
 * Forwards window-closing events to the owning TimetableChecker's formWindowClosing; every other
 * window event keeps WindowAdapter's empty default.
 */
package com.cymelia.timetableChecker;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class TimetableCheckerClosure extends WindowAdapter {
    final TimetableChecker owner;
    
    TimetableCheckerClosure(TimetableChecker o) {
        owner = o;
    }
    
    @Override
    public void windowClosing(WindowEvent evt) {
        owner.formWindowClosing(evt);
    }
}
