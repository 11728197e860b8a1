/*
 * Item listener that passes every item-state change to jComboBoxTipiCodiceItemStateChanged of the
 * CreaCourses frame given at construction, holding no other state.
 */
package com.cymelia.ot;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class CreaCoursesClosure2 implements ItemListener {
    final CreaCourses creaCourses;
    
    CreaCoursesClosure2(final CreaCourses creaCourses) {
        super();
        this.creaCourses = creaCourses;
    }
    
    @Override
    public void itemStateChanged(final ItemEvent e) {
        this.creaCourses.jComboBoxTipiCodiceItemStateChanged(e);
    }
}
