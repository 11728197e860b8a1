/*
 * Item listener that hands each ItemEvent unchanged to the owning UIC405's
 * jRadioButtonOraNormaleItemStateChanged method, keeping no state besides that owner.
 */
package com.cymelia.schemaLinee.UIC405;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class UIC405Closure2 implements ItemListener {

    final UIC405 owner;

    UIC405Closure2(UIC405 uic405) {
        this.owner = uic405;
    }

    @Override
    public void itemStateChanged(ItemEvent itemevent) {
        this.owner.jRadioButtonOraNormaleItemStateChanged(itemevent);
    }
}
