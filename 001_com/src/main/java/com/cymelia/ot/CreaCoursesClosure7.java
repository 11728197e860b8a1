/*
 * Action listener that passes every action event to jButtonApriDistribuzioniActionPerformed of the
 * CreaCourses frame given at construction, holding no other state.
 */
package com.cymelia.ot;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CreaCoursesClosure7 implements ActionListener {
    final CreaCourses creaCourses;
    
    CreaCoursesClosure7(final CreaCourses creaCourses) {
        super();
        this.creaCourses = creaCourses;
    }
    
    @Override
    public void actionPerformed(final ActionEvent e) {
        this.creaCourses.jButtonApriDistribuzioniActionPerformed(e);
    }
}
