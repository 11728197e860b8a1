/*
 * Item listener that passes every item-state change to
 * jCheckBoxPiazzamentiDefaultSuSempliceBinarioItemStateChanged of the CreaCourses frame given at
 * construction, holding no other state.
 */
package com.cymelia.ot;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class CreaCoursesClosure6 implements ItemListener {
    final CreaCourses creaCourses;
    
    CreaCoursesClosure6(final CreaCourses creaCourses) {
        super();
        this.creaCourses = creaCourses;
    }
    
    @Override
    public void itemStateChanged(final ItemEvent e) {
        this.creaCourses.jCheckBoxPiazzamentiDefaultSuSempliceBinarioItemStateChanged(e);
    }
}
