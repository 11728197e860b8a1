/*
 * Window listener that forwards each window-closing event to formWindowClosing of the CreaCourses
 * frame given at construction, and does nothing else.
 */
package com.cymelia.ot;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CreaCoursesClosure extends WindowAdapter {
    final CreaCourses creaCourses;
    
    CreaCoursesClosure(final CreaCourses creaCourses) {
        super();
        this.creaCourses = creaCourses;
    }
    
    @Override
    public void windowClosing(final WindowEvent evt) {
        this.creaCourses.formWindowClosing(evt);
    }
}
